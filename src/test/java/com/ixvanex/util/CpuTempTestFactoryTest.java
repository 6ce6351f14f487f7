/*
 * Checks CpuTempTestFactory, whose testCpuTemp tries one sensor file with one read method. Its
 * start_test goes through the static cputemp_urls list, reports the outcome to the listener and
 * stores it in preferences.
 */
package com.ixvanex.util;

import static com.ixvanex.TestHost.prefs;
import static com.ixvanex.TestHost.sensor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvanex.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CpuTempTestFactoryTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void testCpuTempReadsAsEachMethodAndRefusesBadFiles() throws Exception {
		// Each file holds 45 degrees written a different way: plain, in thousandths and with a
		// unit suffix.
		String degrees = sensor("45").getPath(), milli = sensor("45000").getPath(), words = sensor("45 C").getPath();
		assertTrue(CpuTempTestFactory.testCpuTemp(degrees, 0));
		// Method 0 reads the value as it stands, so 45000 is rejected; method 1 turns it into 45
		// and accepts it.
		assertFalse(CpuTempTestFactory.testCpuTemp(milli, 0));
		assertTrue(CpuTempTestFactory.testCpuTemp(milli, 1));
		assertFalse(CpuTempTestFactory.testCpuTemp(words, 0));
		assertTrue(CpuTempTestFactory.testCpuTemp(words, 2));
		assertFalse(CpuTempTestFactory.testCpuTemp(degrees, 2));
		// A negative reading and a non-numeric one are rejected, as is a missing file.
		assertFalse(CpuTempTestFactory.testCpuTemp(sensor("-31").getPath(), 0));
		assertFalse(CpuTempTestFactory.testCpuTemp(sensor("hot C").getPath(), 2));
		assertFalse(CpuTempTestFactory.testCpuTemp("/no/such/file", 1));
	}

	@Test
	public void startTestStoresTheFirstUsableFileAndTellsTheListener() throws Exception {
		File milli = sensor("47000");
		// The files are tried in order, so the missing file and the non-numeric one fail before
		// the third is found; the static field keeps this list for later tests, which each set
		// their own.
		CpuTempTestFactory.cputemp_urls = new String[] { "/no/such/file", sensor("n/a").getPath(), milli.getPath() };
		Object[] result = new Object[3];
		CpuTempTestFactory factory = new CpuTempTestFactory(RuntimeEnvironment.getApplication());
		factory.setCpuTempTestListener((support, url, temp) -> {
			result[0] = support;
			result[1] = url;
			result[2] = temp;
		});
		factory.start_test();
		// start_test reports on its own schedule, so the test waits until the listener has filled
		// result.
		TestHost.waitFor(() -> result[0] != null);

		assertEquals(true, result[0]);
		assertEquals(milli.getPath(), result[1]);
		assertEquals(47, result[2]);
		assertTrue(prefs().getBoolean("cputemp_support", false));
		assertEquals(milli.getPath(), prefs().getString("cputemp_url", ""));
		// Method 1 is stored because the file holds 47000, which reads as 47 with that method.
		assertEquals(1, prefs().getInt("cputemp_method", -1));
	}

	@Test
	public void startTestWithoutUsableFileStoresNoSupport() throws Exception {
		// Support is preset to true so the assert shows that a failed test writes false rather
		// than leaving the old value.
		prefs().edit().putBoolean("cputemp_support", true).commit();
		CpuTempTestFactory.cputemp_urls = new String[] { "/no/such/file", sensor("9999999").getPath() };
		Object[] support = new Object[1];
		CpuTempTestFactory factory = new CpuTempTestFactory(RuntimeEnvironment.getApplication());
		factory.setCpuTempTestListener((s, url, temp) -> support[0] = s);
		factory.start_test();
		TestHost.waitFor(() -> support[0] != null);

		assertEquals(false, support[0]);
		assertFalse(prefs().getBoolean("cputemp_support", true));
	}
}
