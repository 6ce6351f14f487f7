/*
 * Checks BattAttrTextReader, which picks a value out of lines of the form name: value. It also
 * checks BackUpDB, which copies a data file from the app's data folder to a backup folder on
 * external storage.
 */
package com.ixvanex.util;

import static com.ixvanex.TestHost.sensor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void battAttrTextReaderTakesThePositiveOrNegatedValue() throws Exception {
		// I_CHG 350 is nonzero, so it is returned as it stands; in the next case I_CHG is 0, so
		// I_MBAT 120 is returned negated as -120.
		assertEquals(Long.valueOf(350), BattAttrTextReader.getValue(sensor("status: 1\nI_CHG: 350\nI_MBAT: 90"), "I_MBAT", "I_CHG"));
		assertEquals(Long.valueOf(-120), BattAttrTextReader.getValue(sensor("I_CHG: 0\nI_MBAT: 120"), "I_MBAT", "I_CHG"));
		assertNull(BattAttrTextReader.getValue(new File("/no/such/file"), "I_MBAT", "I_CHG"));
	}

	@Test
	public void backUpCopiesTheDataFileToTheBackupFolder() throws Exception {
		File from = new File("/data/data/com.ixvanex.cputemp/backup-test.db");
		File to = new File("/sdcard/CpuTempRecordData/backup-test.db");
		List<File> made = new ArrayList<>();
		// Folders are listed deepest first and only those absent before are noted, so the finally
		// block can delete each once it is empty and leaves existing folders alone.
		for (String dir : new String[] { "/sdcard/CpuTempRecordData", "/sdcard", "/data/data/com.ixvanex.cputemp",
				"/data/data", "/data" })
			if (!new File(dir).exists())
				made.add(new File(dir));
		from.getParentFile().mkdirs();
		try {
			// The first call runs before the source file is written, so it must return the
			// missing-file message.
			assertEquals("原文件路径不存在", BackUpDB.logDataServer("backup-test.db"));
			Files.write(from.toPath(), new byte[3000]);
			assertEquals("OK", BackUpDB.logDataServer("backup-test.db"));
			assertEquals(3000, to.length());
		} finally {
			from.delete();
			to.delete();
			for (File dir : made)
				dir.delete();
		}
	}
}
