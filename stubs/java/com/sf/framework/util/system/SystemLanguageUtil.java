/*
 * Host stand-in for the client shell's language setting (com.sf.framework.util.system.SystemLanguageUtil).
 */
package com.sf.framework.util.system;

import java.util.Locale;

import com.sf.framework.HostSettings;

/**
 * The locale of the host's texts, from the setting host.locale ("en", "zh_CN"; the JVM's when
 * unset).
 */
public final class SystemLanguageUtil {

	private SystemLanguageUtil() {
	}

	public static Locale getLocale() {
		String tag = HostSettings.get("host.locale");
		return tag == null || tag.isBlank() ? Locale.getDefault() : Locale.forLanguageTag(tag.trim().replace('_', '-'));
	}

	public static boolean isChinese() {
		return "zh".equals(getLocale().getLanguage());
	}
}
