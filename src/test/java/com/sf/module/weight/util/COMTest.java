/*
 * The test is skipped unless an executable socat is found on PATH. Otherwise socat links two ptys
 * under a temp dir, the serial port list property is pointed at one link, and COM opens it. The
 * test writes a scale frame to the other link every 250 ms until WeightUtil reads 1.25, or until
 * 40 tries have passed. The port is closed and socat destroyed in a finally.
 */
package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The serial scale read through COM (nrjavaserial) on a socat pty pair: the scale's frames written to one end
 * give the weight that WeightUtil reads from the other, as the weighing screen's reader does.
 */
class COMTest {

	@Test
	void readsTheScaleWeightFromASocatPty() throws Exception {
		Assumptions.assumeTrue(Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
				.anyMatch(d -> new File(d, "socat").canExecute()), "socat is not installed");
		File dir = Files.createTempDirectory("scale").toFile();
		// The process id in the name keeps runs from sharing a link.
		String port = dir + "/ttyComTest" + ProcessHandle.current().pid();
		File scale = new File(dir, "scale");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + scale)
				.inheritIO().start();
		COM com = null;
		try {
			// Waits up to 50 × 100 ms, 5 s, for socat to create both links.
			for (int i = 0; i < 50 && !(new File(port).exists() && scale.exists()); i++) {
				Thread.sleep(100);
			}
			// The property is set before COM.getInstance, so listPort offers this pty.
			System.setProperty("gnu.io.rxtx.SerialPorts", port);
			com = COM.getInstance();
			assertTrue(Arrays.asList(com.listPort()).contains(port));
			com.setCommName(port);
			assertTrue(com.isRun());

			String weight = "";
			try (OutputStream out = new FileOutputStream(scale)) {
				for (int i = 0; i < 40 && !"1.25".equals(weight); i++) {
					out.write("ST,GS,  1.25kg\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread.sleep(250);
					// The frame is written again and the weight read again until the value is
					// 1.25.
					weight = WeightUtil.getInstance().getDefaultWeight(false);
				}
			}
			assertEquals("1.25", weight);
		} finally {
			if (com != null && com.isRun()) {
				com.closePort();
			}
			socat.destroy();
		}
	}
}
