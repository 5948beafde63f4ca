/*
 * Host stand-in for the client shell's Excel export (com.sf.framework.util.file.ExcelUtil), over
 * Apache POI HSSF.
 */
package com.sf.framework.util.file;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.sf.framework.util.lang.BeanUtil;

/**
 * Writes rows of beans as an Excel 97 (.xls) workbook.
 */
public final class ExcelUtil {

	private ExcelUtil() {
	}

	/**
	 * One sheet: a header row of the map's keys, then one row per bean holding the property each
	 * key maps to (numbers as numbers, dates as "yyyy-MM-dd HH:mm:ss", the rest as text, null as
	 * an empty cell). Closes the stream.
	 */
	public static void exportWeightExcel(Map<String, String> columns, List<?> beans, OutputStream out) throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (OutputStream o = out; HSSFWorkbook book = new HSSFWorkbook()) {
			HSSFSheet sheet = book.createSheet();
			HSSFRow header = sheet.createRow(0);
			int c = 0;
			for (String title : columns.keySet()) {
				header.createCell(c++).setCellValue(title);
			}
			int r = 1;
			for (Object bean : beans) {
				HSSFRow row = sheet.createRow(r++);
				c = 0;
				for (String property : columns.values()) {
					Object value = bean == null ? null : BeanUtil.getProperty(bean, property);
					if (value instanceof Number) {
						row.createCell(c).setCellValue(((Number) value).doubleValue());
					} else if (value instanceof Date) {
						row.createCell(c).setCellValue(dateFormat.format((Date) value));
					} else if (value != null) {
						row.createCell(c).setCellValue(value.toString());
					}
					c++;
				}
			}
			book.write(o);
		}
	}
}
