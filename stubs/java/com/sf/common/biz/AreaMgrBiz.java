/*
 * Host stand-in for the client shell's area service (com.sf.common.biz.AreaMgrBiz).
 */
package com.sf.common.biz;

import java.util.Map;

import com.sf.framework.util.system.SystemToolkit;

/**
 * The domestic cities the company delivers to, by destination code. The real host keeps them in
 * its local cache; here they are the host resource com/sf/common/biz/city(.properties), one
 * {@code code=name} line each, localised like any base name of SystemToolkit.loadLocalResource.
 */
public final class AreaMgrBiz {

	private AreaMgrBiz() {
	}

	/** City code to city name, in file order. */
	public static Map<String, String> getCityCodeName() {
		return SystemToolkit.loadLocalResource("/com/sf/common/biz/city", false);
	}
}
