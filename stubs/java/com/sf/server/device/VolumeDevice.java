/*
 * Stand-in for the QubeVu volume device (a camera that measures the parcel under it), which is not
 * attached here. It answers QubeVuUtil's HTTP protocol on 127.0.0.1 at HostSettings'
 * host.volume.device.port; the device's address for the module is then "127.0.0.1:<port>".
 */
package com.sf.server.device;

import com.sf.framework.HostSettings;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What lies under the camera is the file {@code volume-device.txt} in the data folder: one line
 * "length width height" in centimetres, e.g. {@code 30 20 10}; no file or a blank one is nothing
 * under the camera. {@code GET /qubevu/capture} measures it, {@code GET /qubevu/volume} answers the
 * last measurement (status=OK with length, width, height; else status=ERROR with a message).
 */
public final class VolumeDevice {

	private static final Logger logger = LoggerFactory.getLogger(VolumeDevice.class);

	private static HttpServer server;

	/** The reply to /qubevu/volume, as the last capture left it. */
	private static volatile String lastVolume = "status=ERROR\nmessage=volume device: nothing captured yet\n";

	private VolumeDevice() {
	}

	/** Starts the device on 127.0.0.1 at host.volume.device.port, once. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		int port = HostSettings.getInt("host.volume.device.port");
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			logger.error(e, "volume device stand-in cannot listen on 127.0.0.1:" + port);
			return;
		}
		server.createContext("/qubevu/capture", exchange -> {
			lastVolume = measure();
			answer(exchange, "");
		});
		server.createContext("/qubevu/volume", exchange -> answer(exchange, lastVolume));
		server.start();
		logger.info("volume device stand-in on 127.0.0.1:" + port);
	}

	/** Measures what lies under the camera now, as a /qubevu/volume reply. */
	private static String measure() {
		File file = new File(HostSettings.getDataDir(), "volume-device.txt");
		String[] sides = {};
		try {
			if (file.isFile()) {
				sides = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
			}
		} catch (IOException e) {
			logger.error(e, "cannot read " + file);
		}
		if (sides.length != 3) {
			return "status=ERROR\nmessage=volume device: nothing under the camera\n";
		}
		return "status=OK\nlength=" + sides[0] + "\nwidth=" + sides[1] + "\nheight=" + sides[2] + "\n";
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
