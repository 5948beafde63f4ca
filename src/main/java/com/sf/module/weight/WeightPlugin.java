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
		// Returns an empty table, so this plugin registers no task implementations.
		return new String[][] {};
	}
}
