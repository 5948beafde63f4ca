/*
 * Registers the weight module's plugin and exposes one task name mapped to its implementing class.
 */
package com.sf.module.weight;

import com.sf.framework.core.plugin.AbstractPlugin;

public class WeightPlugin extends AbstractPlugin
{

	public WeightPlugin()
	{
		super();
	}

	public String[][] getPluginTaskImpl()
	{
		return new String[][] {{"IBSOfflineTask", "com.sf.module.weight.task.IBSOfflineTask"}};
	}
}
