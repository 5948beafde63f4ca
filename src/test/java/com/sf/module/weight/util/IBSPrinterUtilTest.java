/*
 * Prints seed orders from the local IBS server through IBSPrinterUtil.printOrderService and reads
 * the text back from the PDF it writes in the working folder. Before any test runs, the setup
 * gives the server a new data folder, starts it, copies the two report templates into ibs_data
 * under the working folder and compiles them there. Each test notes a start time, prints, and then
 * takes the newest PDF changed since that time. Going by what the checks look for, print type "1"
 * gives the air waybill and "2" the commercial invoice.
 */
package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.server.ibs.IBSServer;
import com.sf.server.ibs.ReportTemplates;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IBSPrinterUtilTest {

	/** The working folder, where IBSPrinterUtil reads ibs_data/ and writes its PDF files. */
	private static final File WORK = new File(System.getProperty("user.dir"));

	@BeforeAll
	static void templates() throws Exception {
		// Set before the server starts, with a new empty temp folder on each run.
		System.setProperty("host.data.dir", Files.createTempDirectory("ibs-print").toString());
		IBSServer.start();
		Path target = Files.createDirectories(WORK.toPath().resolve("ibs_data"));
		for (String name : new String[] { "awb.jrxml", "invoice.jrxml" }) {
			// The templates come from ibs_data under basedir when that property is set, otherwise
			// under the current folder.
			Path source = Path.of(System.getProperty("basedir", "."), "ibs_data", name);
			Files.copy(source, target.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		}
		// Compiled in WORK, the folder in which the printer looks for ibs_data.
		ReportTemplates.compile(WORK);
	}

	@Test
	void writesTheLabelOfASeedOrderAsPdf() throws Exception {
		// The order is fetched with the WebServiceCallTest helpers, so it passes through the same
		// web service call and XML conversion as the program uses.
		List<IBSOrderConfirmed> orders = WebServiceCallTest.orders(WebServiceCallTest.query("880100000016", null, 0, 0));
		// One second back, so a PDF written in the same second still passes lastModified >= start
		// where file times are coarse.
		long start = System.currentTimeMillis() - 1000;

		// The map pairs the mail number with itself.
		IBSPrinterUtil.printOrderService(orders, Map.of("880100000016", "880100000016"), "1", 2, 1);

		String text = newestPdfText(start);
		for (String shown : new String[] { "880100000016", "Shenzhen Bright Electronics Co., Ltd.", "Chen Wei", "Westside Gadgets Inc.", "John Miller" }) {
			assertTrue(text.contains(shown), shown + " in " + text);
		}
	}

	@Test
	void printsAnOrderWithoutExpressTypeOrCargoList() throws Exception {
		List<IBSOrderConfirmed> orders = WebServiceCallTest.orders(WebServiceCallTest.query("880100000025", null, 0, 0));
		// With no express type, the label must still print and show the title and the mail number.
		orders.get(0).setExpressType(null);
		long start = System.currentTimeMillis() - 1000;

		IBSPrinterUtil.printOrderService(orders, null, "1", 2, 1);
		String label = newestPdfText(start);
		assertTrue(label.contains("IBS Air Waybill") && label.contains("880100000025"), label);

		// With no cargo list, the invoice must still print.
		orders.get(0).setCargos(null);
		start = System.currentTimeMillis() - 1000;
		IBSPrinterUtil.printOrderService(orders, null, "2", 2, 1);
		String invoice = newestPdfText(start);
		assertTrue(invoice.contains("Commercial Invoice") && invoice.contains("880100000025"), invoice);
	}

	/** The text of the first page of the newest PDF written since start. */
	private static String newestPdfText(long start) throws Exception {
		// max picks the newest matching PDF; get throws, and so fails the test, when no PDF was
		// written since start.
		File pdf = Arrays.stream(WORK.listFiles((dir, name) -> name.endsWith(".pdf")))
				.filter(f -> f.lastModified() >= start).max(Comparator.comparingLong(File::lastModified)).get();
		return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
	}
}
