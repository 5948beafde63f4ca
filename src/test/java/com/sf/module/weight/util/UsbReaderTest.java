package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * HID scale reports handed by UsbReader to its observers, as the weighing screens attach UsbUnitParse. No HID
 * device exists here: the reports go in through changeMessage, where the reading thread puts them.
 */
class UsbReaderTest {

	@Test
	void observersParseWeightReports() {
		UsbReader reader = UsbReader.getInstance();
		UsbUnitParse parse = new UsbUnitParse();
		reader.addObserver(parse);
		reader.bootstrap();
		try {
			// Status 4, unit g, exponent -1, value 1234 (low 210, high 4): 123.4 g.
			reader.changeMessage(new byte[] { 3, 4, 2, -1, (byte) 210, 4 }, 6);
			assertEquals("0.123", parse.getWeightValue());
			assertEquals("KG", parse.getUnit());
			// Unit oz, exponent 0, value 24: 1.5 lbs.
			reader.changeMessage(new byte[] { 3, 4, 11, 0, 24, 0 }, 6);
			assertEquals("1.500", parse.getWeightValue());
			assertEquals("LBS", parse.getUnit());
			// Status 2 is a failed reading.
			reader.changeMessage(new byte[] { 3, 2, 2, -1, (byte) 210, 4 }, 6);
			assertEquals("0", parse.getWeightValue());
		} finally {
			reader.deleteObserver(parse);
			reader.destoryThread();
		}
	}
}
