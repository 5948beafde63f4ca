/*
 * Declares a callback that receives an updated ClientWeightVolumeFX value.
 */
package com.sf.module.weight.form;

import com.sf.common.domain.ClientWeightVolumeFX;

public interface IUpdateVolumeValue {
	public void updateVolumeValue(ClientWeightVolumeFX clientWeightVolumeFX);
}
