package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Yousheng scale frames (0xFF, status, three BCD bytes low first) read by COM from a pty pair made with socat,
 * the way the scale stand-in feeds the program. Skipped where socat is missing.
 */
class COMYoushengTest {

	@Test
	void readsYoushengFramesFromTheSerialPort(@TempDir Path dir) throws Exception {
		// The port's name is unique: the serial library locks ports by their file name.
		Path port = dir.resolve("ttyI6Yousheng");
		Path scale = dir.resolve("ttyI6YoushengScale");
		Process socat;
		try {
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + scale).start();
		} catch (IOException noSocat) {
			assumeTrue(false, "socat is not installed");
			return;
		}
		COM com = COM.getInstance();
		try {
			for (int i = 0; i < 50 && !(Files.exists(port) && Files.exists(scale)); i++) {
				Thread.sleep(100);
			}
			System.setProperty("gnu.io.rxtx.SerialPorts", port.toString());
			assertTrue(Arrays.asList(com.listPort()).contains(port.toString()));
			com.setCommName(port.toString());
			assertTrue(com.isRun());
			try (OutputStream out = new FileOutputStream(scale.toFile())) {
				// Status 0x43: decimal point 3, stable; digits 001234 are 12.34.
				send(com, out, 0x43, 0x34, 0x12, 0x00);
				assertEquals(12.34, com.readPortForYousheng(), 1e-9);
				// Not stable (0x03): no weight.
				send(com, out, 0x03, 0x34, 0x12, 0x00);
				assertEquals(0.0, com.readPortForYousheng(), 1e-9);
				// 1500.00 g, shown in kg.
				send(com, out, 0x43, 0x00, 0x00, 0x15);
				assertEquals("1.5", WeightUtil.getInstance().getYouShengWeight(true));
				// A scale at zero streams its frames; a full 60-byte read starts two bytes into one
				// frame (status bytes at 3, 8 ... 58) and ends inside the last: no weight.
				byte[] stream = new byte[60];
				for (int i = 2; i < stream.length; i += 5) {
					stream[i] = (byte) 0xFF;
					stream[i + 1] = 0x43;
				}
				send(com, out, stream);
				assertEquals(0.0, com.readPortForYousheng(), 1e-9);
			}
		} finally {
			com.closePort();
			socat.destroy();
		}
	}

	/** Writes one frame and waits until the port reports data. */
	private static void send(COM com, OutputStream out, int status, int low, int mid, int high) throws Exception {
		send(com, out, new byte[] { (byte) 0xFF, (byte) status, (byte) low, (byte) mid, (byte) high });
	}

	/** Writes the bytes and waits until the port reports data. */
	private static void send(COM com, OutputStream out, byte[] bytes) throws Exception {
		out.write(bytes);
		out.flush();
		for (int i = 0; i < 50 && !com.hasInput(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(100);
	}
}
