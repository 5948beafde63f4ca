package com.sf.framework;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Host stand-in: the settings of the client shell that loads the module (which user signs in,
 * the data folder, the ports of the replacement servers and devices). They are read from
 * {@code host.properties} in stubs/; a Java system property of the same name overrides a value.
 */
public final class HostSettings {

	private static final Properties PROPS = new Properties();

	static {
		try (InputStream in = HostSettings.class.getResourceAsStream("/host.properties")) {
			if (in != null) {
				PROPS.load(in);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read host.properties", e);
		}
	}

	private HostSettings() {
	}

	/** The setting of that name, a system property first. */
	public static String get(String key) {
		return System.getProperty(key, PROPS.getProperty(key));
	}

	public static int getInt(String key) {
		return Integer.parseInt(get(key).trim());
	}

	/** The program's data folder (local caches and the replacement servers' stores), made on first use. */
	public static File getDataDir() {
		File dir = new File(get("host.data.dir"));
		dir.mkdirs();
		return dir;
	}
}
