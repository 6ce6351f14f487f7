/*
 * Returns the current CPU temperature as an int, reading the file and method chosen by
 * CpuTempConfig, which is created on first use and reused afterwards.
 */
package com.ixvanex.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuTempReaderFactory {
	/**
	 * Fallback reading that is returned until a value in range arrives.
	 */
	static Long last = 40L;
	static Long temp;
	static File cpuTempFile = null;

	static CpuTempConfig config = null;

	public static int getCpuTemp(Context context) {
		if (config == null)
			config = new CpuTempConfig(context);
		if (cpuTempFile == null)
			cpuTempFile = new File(config.cputemp_url);
		switch (config.method) {
		case 0:
			temp = OneLineReader.getValue(cpuTempFile, false);
			break;
		case 1:
			temp = OneLineReader.getValue(cpuTempFile, true);
			break;
		// Method 2 reads the whole file and takes the first space-separated token, but only when
		// at least two tokens exist; otherwise temp keeps whatever an earlier call left in it.
		case 2:
			String ss = readFileByLines(cpuTempFile);
			String[] splits = ss.split(" ");
			if (splits.length > 1) {
				temp = Long.parseLong(splits[0]);
			}
			break;
		}
		// keep the last plausible reading when the new one is out of range
		if (temp != null && temp >= -30 && temp <= 250)
			last = temp;
		return last.intValue();
	}

	public static String readFileByLines(File f) {
		if (!f.exists())
			return "";
		String content = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
			String tempString = null;

			while ((tempString = reader.readLine()) != null) {
				content += tempString;
			}
		} catch (IOException e) {
			e.printStackTrace();

		}

		return content;
	}

	public static void validate() {
		if (config != null)
			cpuTempFile = new File(config.cputemp_url);

	}

}
