/*
 * Runs a loopback HTTP server in place of a QubeVu device and checks QubeVuUtil.capture and
 * readVolume against it. The server answers /qubevu/capture with an empty body and /qubevu/volume
 * with whatever volumeReply holds, and it counts the captures. The test switches the reply between
 * an OK body and an ERROR body.
 */
package com.sf.module.weight.util.qubevu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.module.weight.beans.VolumeInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class QubeVuUtilTest {

	/**
	 * Atomic, because the handler runs on the server's threads.
	 */
	private final AtomicInteger captures = new AtomicInteger();

	/**
	 * Volatile, because the test thread writes it and the handler thread reads it.
	 */
	private volatile String volumeReply;

	@Test
	void capturesAndReadsTheVolumeOfALoopbackDevice() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the address.
		HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/qubevu/capture", exchange -> answer(exchange, ""));
		device.createContext("/qubevu/volume", exchange -> answer(exchange, volumeReply));
		device.start();
		try {
			String ip = "127.0.0.1:" + device.getAddress().getPort();
			volumeReply = "status=OK\nlength=30.5\nwidth=20\nheight=10\n";

			QubeVuUtil.capture(ip);
			VolumeInfo info = QubeVuUtil.readVolume(ip);

			assertEquals(1, captures.get());
			assertTrue(info.isSuccess());
			assertEquals(30.5, info.getLength());
			assertEquals(20.0, info.getWidth());
			assertEquals(10.0, info.getHeight());

			volumeReply = "status=ERROR\nmessage=Nothing to measure\n";
			info = QubeVuUtil.readVolume(ip);
			assertFalse(info.isSuccess());
			assertEquals("Nothing to measure", info.getMessage());
		} finally {
			device.stop(0);
		}
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		if (exchange.getRequestURI().getPath().endsWith("capture")) {
			captures.incrementAndGet();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// A length of -1 means no body; 0 would mean a chunked body.
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
