/*
 * Decodes 6-byte scale reports, received as Observer updates, into a weight string with three
 * decimals and a unit name. Each update overwrites the shared fields current_unit and result,
 * which getWeightValue and getUnit read afterwards. Grams are converted to kilograms and ounces to
 * pounds, and getUnit reports the converted unit names to match.
 */
package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.CommonUtil;

import java.math.BigDecimal;
import java.util.Observable;
import java.util.Observer;

public class UsbUnitParse implements Observer {

	/**
	 * Indexed by the unit byte data[2]. A negative value or one above 12 throws, and the catch in
	 * parse then sets result to "0".
	 */
	private static String[] UNIT_RATE = new String[13];
	private static final Logger logger = LoggerFactory.getLogger(UsbUnitParse.class);

	static {
		/**
		 * 0 units
		 * 1 mg
		 * 2 g
		 * 3 kg
		 * 4 cd
		 * 5 taels
		 * 6 gr
		 * 7 dwt
		 * 8 tonnes
		 * 9 tons
		 * 10 ozt
		 * 11 oz
		 * 12 lbs
		 */
		UNIT_RATE[0] = "UNITS";
		UNIT_RATE[1] = "MG";
		UNIT_RATE[2] = "G";
		UNIT_RATE[3] = "KG";
		UNIT_RATE[4] = "CD";
		UNIT_RATE[5] = "TAELS";
		UNIT_RATE[6] = "GR";
		UNIT_RATE[7] = "DWT";
		UNIT_RATE[8] = "TONNES";
		UNIT_RATE[9] = "TONS";
		UNIT_RATE[10] = "OZT";
		UNIT_RATE[11] = "OZ";
		UNIT_RATE[12] = "LBS";
	}

	// OZ单位转化为Lbs
	private final double OZ_TO_LBS = 0.0625;
	// G单位转化为Kg
	private final double G_TO_KG = 0.001;

	private String current_unit = null;
	private String result = null;

	@Override
	public void update(Observable o, Object arg) {
		byte[] msgBuf = (byte[]) arg;
		parse(msgBuf);
	}

	/**
	 * 解析接口返回的重量消息
	 * 
	 * @param data
	 */
	@SuppressWarnings("PMD")
	public void parse(byte[] data) {

		try {
			if (2 != data[1]) {
				// The unit is taken before the other checks; a status of 2 leaves the previous
				// unit untouched and sets result to "0".
				this.current_unit = UNIT_RATE[data[2]];
				// Bytes are signed, so adding 256 restores the unsigned value, e.g. -12 becomes
				// 244.
				int low = data[4] < 0 ? data[4] + 256 : data[4];
				int high = data[5] < 0 ? data[5] + 256 : data[5];

				if (CommonUtil.isNotEmpty(current_unit)) {
					Double convert = null;
					// 再次获取OZ与G单位转换
					if (current_unit.equalsIgnoreCase(UNIT_RATE[11])) {
						convert = OZ_TO_LBS;
					} else if (current_unit.equalsIgnoreCase(UNIT_RATE[2])) {
						convert = G_TO_KG;
					}
					// Weight = 10^data[3] × (high·256 + low), with data[3] a signed exponent.
					// Example: exponent -1, high 1, low 244 gives raw 500 and value 50; with unit
					// G it is multiplied by 0.001 and formatted as "0.050". In OZ, raw 32 with
					// exponent 0 gives 32 × 0.0625, formatted as "2.000".
					BigDecimal exp = new BigDecimal(Math.pow(10, data[3]));
					BigDecimal b = new BigDecimal((high << 8) | low);
					BigDecimal value = exp.multiply(b);
					if(convert!=null)
					{
						value = value.multiply(new BigDecimal(convert));
					}
					result = String.format("%.3f", value.doubleValue());
				}

			} else {
				// 2: 数据位错误；
				result = "0";
			}
		} catch (Exception e) {
			// 异常信息，返回0
			logger.error("UsbUnitParse parse error." + e.getLocalizedMessage());
			result = "0";
		}
	}

	/**
	 * 获取当前称的重量值
	 * 
	 * @return
	 */
	public String getWeightValue() {
		return result;
	}

	/**
	 * Renames OZ to LBS and G to KG to match the conversion done in parse; it rewrites
	 * current_unit itself, and the next parse resets it.
	 */
	public String getUnit() {
		if (UNIT_RATE[11].equals(current_unit)) {
			current_unit = UNIT_RATE[12];
		} else if (UNIT_RATE[2].equals(current_unit)) {
			current_unit = UNIT_RATE[3];
		}
		return current_unit;
	}
}
