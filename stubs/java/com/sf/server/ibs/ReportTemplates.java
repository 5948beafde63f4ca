/*
 * Stand-in for the report templates that the real client ships compiled in ibs_data/ (awb.jasper,
 * invoice.jasper): here they are kept as JRXML in ibs_data/ at the repository root and compiled at
 * the start.
 */
package com.sf.server.ibs;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Compiles the templates of a working folder's ibs_data/ for IBSPrinterUtil.
 */
public final class ReportTemplates {

	private static final Logger logger = LoggerFactory.getLogger(ReportTemplates.class);

	private ReportTemplates() {
	}

	/** Compiles each workDir/ibs_data/X.jrxml to X.jasper beside it when that is missing or older. */
	public static void compile(File workDir) {
		File[] sources = new File(workDir, "ibs_data").listFiles((dir, name) -> name.endsWith(".jrxml"));
		for (File source : sources == null ? new File[0] : sources) {
			File target = new File(source.getPath().replaceAll("\\.jrxml$", ".jasper"));
			if (target.lastModified() < source.lastModified()) {
				try {
					JasperCompileManager.compileReportToFile(source.getPath(), target.getPath());
					logger.info("report template compiled: " + target);
				} catch (JRException e) {
					logger.error(e, "cannot compile " + source);
				}
			}
		}
	}
}
