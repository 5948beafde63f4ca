/*
 * Host stand-in for the client shell's resource locator (com.sf.framework.core.content.SystemContent).
 */
package com.sf.framework.core.content;

import java.net.URL;

/**
 * Finds the module's views and resources and the host's stylesheet on the class path.
 */
public final class SystemContent {

	private static final String VIEWS = "/com/sf/module/weight/view/";

	private static final String CSS = "/com/sf/framework/ui/client.css";

	private SystemContent() {
	}

	/** The module's view of that name, given bare ("WeightLocalFXML") or with ".fxml"; null if there is none. */
	public static URL getFXMLUrl(String name) {
		URL url = SystemContent.class.getResource(VIEWS + name);
		if (url == null && !name.endsWith(".fxml")) {
			url = SystemContent.class.getResource(VIEWS + name + ".fxml");
		}
		return url;
	}

	/** The resource at path inside the package, e.g. ("module/weight", "media/x.mp3"); null if there is none. */
	public static URL getPackageURL(String packagePath, String path) {
		return SystemContent.class.getResource("/com/sf/" + packagePath + "/" + path);
	}

	/** The host stylesheet's URL, as Scene and Parent stylesheets take it. */
	public static String getFXCSS() {
		URL url = SystemContent.class.getResource(CSS);
		return url == null ? null : url.toExternalForm();
	}
}
