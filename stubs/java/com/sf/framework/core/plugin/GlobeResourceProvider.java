/*
 * Host stand-in for the client shell's global message bundle
 * (com.sf.framework.core.plugin.GlobeResourceProvider).
 */
package com.sf.framework.core.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import com.sf.framework.util.system.SystemToolkit;

/**
 * The bundle handed to FXMLLoader: the module's keys, then the host's framework and custom keys.
 */
public final class GlobeResourceProvider {

	private GlobeResourceProvider() {
	}

	public static ResourceBundle getResourceBundle() {
		List<ResourceBundle> bundles = new ArrayList<>();
		for (String plugin : new String[] { "weight", "framework", "custom" }) {
			ResourceBundle bundle = SystemToolkit.getBundle(plugin);
			if (bundle != null) {
				bundles.add(bundle);
			}
		}
		return new ResourceBundle() {

			@Override
			protected Object handleGetObject(String key) {
				for (ResourceBundle bundle : bundles) {
					if (bundle.containsKey(key)) {
						return bundle.getObject(key);
					}
				}
				return null;
			}

			@Override
			public Enumeration<String> getKeys() {
				Set<String> keys = new LinkedHashSet<>();
				bundles.forEach(b -> keys.addAll(b.keySet()));
				return Collections.enumeration(keys);
			}
		};
	}
}
