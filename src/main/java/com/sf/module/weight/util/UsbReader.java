/*
 * Loads the hidapi JNI library when the class initializes, then runs a background loop that finds
 * the HID device whose usage page is 0x008D, opens it, and reads reports from it. Only 6-byte
 * reports whose first byte is 3 and whose status byte is 2, 3 or 4 are copied and pushed to
 * registered observers through Observable. One shared instance comes from getInstance. bootstrap
 * starts the reader thread, and destoryThread clears the alive flag so the loop ends and releases
 * the device and manager. A failure inside the loop closes the device, empties the lookup cache
 * and retries after a pause.
 */
package com.sf.module.weight.util;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class UsbReader extends Observable implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(UsbReader.class);
	/**
	 * Read buffer handed to dev.read; only reads that return exactly 6 bytes are used.
	 */
	private final int BUFSIZE = 2048;
	/**
	 * Pause after each forwarded report, which limits how often observers are notified.
	 */
	private final long READ_UPDATE_DELAY_MS = 50;
	// USB标记（设备的 usage page）
	private final int usb = 0x008D;
	// 读取线程是否运行
	private volatile boolean alive = false;
	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static UsbReader usbReader = null;

	static {
		String os = System.getProperty("os.name", "win").toLowerCase();
		String arch = System.getProperty("os.arch", "x86");
		String root = System.getProperty("user.dir");
		// Windows-style path under user.dir; if lib\thirdparty\hidUSB does not exist,
		// root\thirdparty\hidUSB is used instead.
		StringBuilder prefix_dll = new StringBuilder(root).append("\\lib\\thirdparty\\hidUSB");
		if (!new File(prefix_dll.toString()).exists()) {
			prefix_dll = new StringBuilder(root).append("\\thirdparty\\hidUSB");
		}
		// The 64-bit library is chosen when os.arch contains "64" (amd64, x86_64); otherwise the
		// 32-bit one is loaded.
		boolean x64 = arch.indexOf("64") != -1;
		// Only a Windows os.name loads a library; any other system just logs an error and nothing
		// is loaded.
		if (os.indexOf("win") != -1) {
			String library = null;
			if (x64) {
				library = "\\hidapi-jni-64.dll";
			} else {
				library = "\\hidapi-jni-32.dll";
			}
			String path = prefix_dll.append(library).toString();
			logger.info("usb reader url: " + path);
			// System.load needs an absolute path, which comes from user.dir as the root.
			System.load(path);
		} else {
			logger.error("operating system can not be identified : " + os);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized UsbReader getInstance() {
		if (usbReader == null) {
			usbReader = new UsbReader();
		}
		return usbReader;
	}

	private UsbReader() {
	}

	/**
	 * Starts a reader thread only while alive is false, so a repeated call on a running reader
	 * does nothing.
	 */
	public void bootstrap() {
		if (!alive) {
			alive = true;
			new Thread(this).start();
		}
	}

	/**
	 * Only clears the flag; the loop exits after its current pass, and run's finally then closes
	 * the device and releases the manager.
	 */
	public void destoryThread() {
		alive = false;
	}

	public void run() {
		HIDDevice dev = null;
		HIDDeviceInfo deviceInfo = null;
		HIDManager hid_mgr = null;
		// Caches the found device info under the usage-page key, so the device list is scanned
		// only until a match is found or an error clears the cache.
		Map<Integer, HIDDeviceInfo> cashMap = new HashMap<Integer, HIDDeviceInfo>();

		byte[] buf = new byte[BUFSIZE];
		try {
			hid_mgr = HIDManager.getInstance();
			while (alive) {
				try {
					deviceInfo = getDevice(hid_mgr, cashMap);
					if (deviceInfo != null) {
						// The device is opened once and reused on later passes until an error
						// resets dev to null.
						if (dev == null) {
							dev = deviceInfo.open();
						}
						if (dev != null) {
							readBuffer(dev, buf);
						}
					}
				} catch (Exception e) {
					// Any failure closes and forgets the device, then pauses five seconds before the
					// next attempt finds and opens it again; the thread keeps running.
					try {
						if (dev != null)
							dev.close();
					} catch (IOException closeError) {
						logger.error(closeError);
					}
					dev = null;
					cashMap.clear();
					sleep(5000L);
					logger.error(e);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			try {
				if (dev != null)
					dev.close();
				if (hid_mgr != null)
					hid_mgr.release();
			} catch (Exception e) {
				logger.error(e);
			}
			System.gc();
		}
	}

	/**
	 * Returns the cached info, or scans listDevices and caches the first entry whose usage page
	 * equals usb; returns null when none matches, and run then simply loops again.
	 */
	private HIDDeviceInfo getDevice(HIDManager hid_mgr, Map<Integer, HIDDeviceInfo> cashMap) throws IOException {
		HIDDeviceInfo deviceInfo = cashMap.get(usb);
		if (deviceInfo == null) {
			HIDDeviceInfo[] devs = hid_mgr.listDevices();
			if (devs != null && devs.length > 0) {
				for (HIDDeviceInfo info : devs) {
					if (info.getUsage_page() == usb) {
						cashMap.put(usb, info);
						deviceInfo = info;
						break;
					}
				}
			}
		}
		return deviceInfo;
	}

	/**
	 * 读取加载DLL后过滤后的数据数据
	 * 
	 * @param dev
	 * @param buf
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	private void readBuffer(HIDDevice dev, byte[] buf) throws IOException, UnsupportedEncodingException {
		/**
		 * 只需要处理数据长度为6的消息，小于6或大于6的返回消息不需要，特殊标识说明如下
		 * buf[0] 如果为3，需要继续判断buf[1];否则为不需要消息
		 * buf[1] 为2、3、4时上报，其中2代表失败，不取重量值
		 * buf[2] 表示重量单位
		 * buf[3] 表示重量的指数，需要配合buf[4],buf[5]进行重量转换
		 * buf[4] buf[5] 表示重量值的低位与高位
		 */


		int n = dev.read(buf);
		// Reports of any other length, or with another first byte, are dropped silently.
		if (n == 6 && buf[0] == 3) {
			switch (buf[1]) {
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			// Status values other than 2, 3 and 4 return without notifying and without the delay.
			default:
				return;
			}
			// 刷新到UI
			changeMessage(buf, n);
			sleep(READ_UPDATE_DELAY_MS);
		}
	}

	/**
	 * An interrupt is logged and swallowed, so the caller carries on after a shorter sleep.
	 */
	private void sleep(Long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			logger.error(e);
		}
	}

	/**
	 * setChanged must come before notifyObservers, or no observer is called. The copy is trimmed
	 * to length and is separate from buf, so the next read cannot overwrite what observers hold.
	 * Nothing is sent once alive is false.
	 */
	public void changeMessage(byte[] message, int length) {
		setChanged();

		byte[] temp = new byte[length];
		System.arraycopy(message, 0, temp, 0, length);

		if (alive)
			notifyObservers(temp);
	}
}
