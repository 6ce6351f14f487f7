/*
 * Copies one named file from the app's private data directory into a folder on external storage
 * and returns a status string. That string is the success text when the copy completes; otherwise
 * it is a message naming the step that failed, with the exception text where there is one.
 */
package com.ixvanex.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BackUpDB {

	private static String urlNull = "原文件路径不存在";
	private static String isFile = "原文件不是文件";
	private static String canRead = "原文件不能读";
	private static String message = "OK";
	private static String cFromFile = "创建原文件出错:";
	private static String ctoFile = "创建备份文件出错:";
	private static String fromFileUrlorg = "/data/data/com.ixvanex.cputemp/";
	private static String toFileUrlorg = "/sdcard/CpuTempRecordData/";

	public static String logDataServer(String needCopy) {
		String fromFileUrl = fromFileUrlorg + needCopy;
		String toFileUrl = toFileUrlorg + needCopy;
		File fromFile, toFile;
		try {
			fromFile = new File(fromFileUrl);
		} catch (Exception e) {
			return cFromFile + e.getMessage();
		}
		try {
			toFile = new File(toFileUrl);
		} catch (Exception e) {
			return ctoFile + e.getMessage();
		}
		if (!fromFile.exists()) {
			return urlNull;
		}
		if (!fromFile.isFile()) {
			return isFile;
		}
		if (!fromFile.canRead()) {
			return canRead;
		}

		// Missing backup folders are created first, and an earlier backup with the same name is
		// deleted before the copy.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists()) {
			toFile.delete();
		}
		if (!toFile.canWrite()) {
			System.out.println("can not write");
		}
		// Both streams are closed when the block ends, including when the copy throws.
		try (FileInputStream fosfrom = new FileInputStream(fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile)) {
			byte bt[] = new byte[1024];
			int c;
			// Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			System.out.println("backup success");
		} catch (Exception ex) {
			Log.e("hpo.ding.android.util.FileUtil.logDataServer()", ex
					.getMessage());
			return "备份失败!" + ex.toString();
		}
		return message;
	}

}
