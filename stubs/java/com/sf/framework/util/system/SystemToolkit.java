/*
 * Host stand-in for the client shell's toolkit (com.sf.framework.util.system.SystemToolkit):
 * message bundles, the user's own settings and local resource files.
 */
package com.sf.framework.util.system;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import com.sf.framework.HostSettings;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.integration.clientrpc.domain.ClientUser;

/**
 * Messages: plug-in "weight" is the module's bundle com.sf.module.weight.messages, "framework" and
 * "custom" are the host's bundles com.sf.framework.messages.framework / .custom, all in the
 * locale of {@link SystemLanguageUtil}. A missing key gives the key itself; arguments fill {0},
 * {1}... as MessageFormat does.
 */
public final class SystemToolkit {

	private static final Logger logger = LoggerFactory.getLogger(SystemToolkit.class);

	/** The module this host loads; getPluginMessage reads its bundle. */
	private static final String PLUGIN = "weight";

	private SystemToolkit() {
	}

	/** The bundle of the plug-in ("weight", "framework", "custom"), or null when there is none. */
	public static ResourceBundle getBundle(String plugin) {
		String base;
		if (PLUGIN.equals(plugin)) {
			base = "com.sf.module.weight.messages";
		} else if ("framework".equals(plugin) || "custom".equals(plugin)) {
			base = "com.sf.framework.messages." + plugin;
		} else {
			return null;
		}
		try {
			return ResourceBundle.getBundle(base, SystemLanguageUtil.getLocale(),
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException e) {
			logger.debug("no message bundle " + base);
			return null;
		}
	}

	/** A message of the module's own bundle. */
	public static String getPluginMessage(String key, Object... args) {
		return getPluginJarMessage(PLUGIN, key, args);
	}

	/** A message of the named plug-in's bundle. */
	public static String getPluginJarMessage(String plugin, String key, Object... args) {
		ResourceBundle bundle = getBundle(plugin);
		if (bundle == null || !bundle.containsKey(key)) {
			return key;
		}
		String text = bundle.getString(key);
		return args == null || args.length == 0 ? text : new MessageFormat(text, SystemLanguageUtil.getLocale()).format(args);
	}

	/**
	 * The signed-in user's own setting of that key (e.g. printer_server_name,
	 * ibs_invoice_printer_server_name, is_print_logo), or null when it is not set. The settings are
	 * the properties file {@code userconfig_<user id>.properties} in the data folder, read at each
	 * call so that a change applies at once.
	 */
	public static String getUserCacheConfig(String key) {
		ClientUser user = UserContent.getInstance().getUser();
		File file = new File(HostSettings.getDataDir(), "userconfig_" + (user == null ? "" : user.getId()) + ".properties");
		if (!file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			props.load(in);
		} catch (Exception e) {
			logger.error(e, "cannot read " + file);
		}
		return props.getProperty(key);
	}

	/**
	 * The key/value pairs of a properties resource on the class path, in file order (UTF-8). With
	 * exactFile the path names the file itself; otherwise it is a base name resolved by locale:
	 * {@code <path>_<language>_<COUNTRY>.properties}, then {@code <path>_<language>.properties},
	 * then {@code <path>.properties}. A missing file gives an empty map.
	 */
	public static Map<String, String> loadLocalResource(String path, boolean exactFile) {
		Map<String, String> map = new LinkedHashMap<>();
		InputStream in = null;
		if (exactFile) {
			in = SystemToolkit.class.getResourceAsStream(path);
		} else {
			Locale locale = SystemLanguageUtil.getLocale();
			String language = path + "_" + locale.getLanguage();
			String[] names = { language + "_" + locale.getCountry(), language, path };
			for (int i = locale.getCountry().isEmpty() ? 1 : 0; i < names.length && in == null; i++) {
				in = SystemToolkit.class.getResourceAsStream(names[i] + ".properties");
			}
		}
		if (in == null) {
			return map;
		}
		Properties ordered = new Properties() {

			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value) {
				return map.put((String) key, (String) value);
			}
		};
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			ordered.load(reader);
		} catch (Exception e) {
			logger.error(e, "cannot read " + path);
		}
		return map;
	}
}
