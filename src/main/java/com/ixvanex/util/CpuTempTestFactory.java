package com.ixvanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Finds a CPU temperature file under /sys and the method that reads it (see CpuTempReaderFactory),
 * stores them, and reports the result to the listener on the thread that made the factory.
 */
public class CpuTempTestFactory {
	/**
	 * Tried in this order, each with methods 0, 1 and 2; the first that reads a plausible
	 * temperature wins.
	 */
	static String cputemp_urls[] = new String[] {
			"/sys/class/thermal/thermal_zone0/temp",
			"/sys/devices/virtual/thermal/thermal_zone0/temp",
			"/sys/class/hwmon/hwmon0/temp1_input",
			"/sys/class/hwmon/hwmon0/device/temp1_input",
			"/sys/class/hwmon/hwmon1/temp1_input",
			"/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
			"/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
			"/sys/devices/platform/s5p-tmu/curr_temp",
	};

	Context context;
	cputemp_test_listener inter_cputemp_test;
	String url = "";
	int temp = 0;

	public CpuTempTestFactory(Context context) {
		this.context = context;
	}

	/**
	 * Reads the file once as CpuTempReaderFactory.getCpuTemp does for the method. Null when the
	 * file can't be read or holds no number.
	 */
	static Long read(String url, int method) {
		File f = new File(url);
		try {
			switch (method) {
			case 0:
				return OneLineReader.getValue(f, false);
			case 1:
				return OneLineReader.getValue(f, true);
			case 2:
				String[] splits = CpuTempReaderFactory.readFileByLines(f).split(" ");
				if (splits.length > 1)
					return Long.parseLong(splits[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when the method reads a temperature within the range that getCpuTemp keeps.
	 */
	public static boolean testCpuTemp(String url, int method) {
		Long value = read(url, method);
		return value != null && value >= -30 && value <= 250;
	}

	private boolean test() {
		SharedPreferences.Editor e = context.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE).edit();
		for (String u : cputemp_urls) {
			for (int method = 0; method < 3; method++) {
				if (testCpuTemp(u, method)) {
					url = u;
					temp = read(u, method).intValue();
					e.putBoolean("cputemp_support", true);
					e.putString("cputemp_url", u);
					e.putInt("cputemp_method", method);
					e.commit();
					return true;
				}
			}
		}
		e.putBoolean("cputemp_support", false);
		e.commit();
		return false;
	}

	public void setCpuTempTestListener(cputemp_test_listener l) {
		inter_cputemp_test = l;
	}

	/**
	 * Set the listener first; the result is delivered through handler, not on the worker.
	 */
	public void start_test() {
		new workingThread().start();
	}

	public interface cputemp_test_listener {
		public void on_test_finish(boolean support, String url, int temp);
	}

	class workingThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message m = new Message();
			m.obj = test();
			handler.sendMessage(m);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			inter_cputemp_test.on_test_finish((boolean) msg.obj, url, temp);
		}
	};
}
