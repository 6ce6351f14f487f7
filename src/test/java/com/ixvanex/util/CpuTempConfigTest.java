/*
 * Checks how the app fetches its CPU temperature sensor config and uploads test data, against the
 * ConfigServer program from stubs/ running as its own process on a free local port. startServer
 * launches it once for the class and blocks until its first output line, and setUp points NetCore
 * at it before each test. Each test writes the config file the server reads on every request,
 * starts a fetch through getCpuTemp and waits for CpuTempConfig to finish. It then checks what was
 * stored in preferences.
 */
package com.ixvanex.util;

import static com.ixvanex.TestHost.prefs;
import static com.ixvanex.TestHost.sensor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.ixvanex.TestHost;
import com.ixvanex.net.NetCore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * The sensor config fetch and the upload against the config server stand-in (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class CpuTempConfigTest {
	static Process server;
	static File configs, uploads;
	static String addr;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed again so the server
		// process can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		configs = File.createTempFile("configs", ".txt");
		uploads = File.createTempFile("uploads", ".txt");
		// Runs the server as a single-file source program on the same JVM as the tests; its
		// arguments are the port, the config file it reads on each request and the file uploads
		// are appended to.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ConfigServer.java",
				"" + port, configs.getPath(), uploads.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its listening line, so no test sends a request before it
		// is bound; error output is merged so an early failure also ends the wait.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// The server only checks that the request path ends with the endpoint name, so this prefix
		// can be anything.
		addr = "http://127.0.0.1:" + port + "/CpuTemp-Android/";
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void setUp() {
		TestHost.reset();
		NetCore.ServerAddr = addr;
	}

	static void serve(String release, String device, String kernel, String url, long date, int method)
			throws Exception {
		// Replaces the file with a single line in the server's field order
		// model|release|device|kernel|url|date|method, with the model formed from MANUFACTURER,
		// MODEL and PRODUCT so that it matches this device.
		Files.writeString(configs.toPath(), Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT + "|" + release
				+ "|" + device + "|" + kernel + "|" + url + "|" + date + "|" + method + "\n");
	}

	static int fetch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int temp = CpuTempReaderFactory.getCpuTemp(app);
		// The value returned reflects the state before the fetch; waiting for is_running to clear
		// lets the asserts see what the fetch stored.
		TestHost.waitFor(() -> !CpuTempConfig.is_running);
		return temp;
	}

	@Test
	public void configOfThisDeviceIsStoredConfirmedAndRead() throws Exception {
		File file = sensor("52000");
		serve(Build.VERSION.RELEASE, Build.ID, DeviceInfo.getKernelVersion(), file.getPath(), 5000, 1);
		// The line matches this device exactly, so the config is stored; the later read uses it,
		// taking 52000 from the file with method 1 to give 52.
		assertEquals(40, fetch());

		assertTrue(prefs().getBoolean("has_cputemp_config", false));
		assertEquals(file.getPath(), prefs().getString("cputemp_config_url", ""));
		assertEquals(5000, prefs().getLong("cputemp_config_date", 0));
		assertTrue(prefs().getBoolean("cputemp_config_is_support", false));
		assertTrue(prefs().getBoolean("cputemp_support", false));
		assertEquals(52, CpuTempReaderFactory.getCpuTemp(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void deviceKnownByItsModelIsFoundByTheFallbackAndAFileThatFailsIsNotUsed() throws Exception {
		// Release, device and kernel differ from this device, and the server treats only a sent
		// empty field as matching anything, so this line is found only by a request that sends the
		// model alone; its file then fails the check, leaving both support flags false.
		serve("0.0", "other-id", "0.0.0", "/no/such/file", 5000, 0);
		fetch();

		assertTrue(prefs().getBoolean("has_cputemp_config", false));
		assertEquals("/no/such/file", prefs().getString("cputemp_config_url", ""));
		assertFalse(prefs().getBoolean("cputemp_config_is_support", true));
		assertFalse(prefs().getBoolean("cputemp_support", false));
	}

	@Test
	public void unknownDeviceStoresNoConfigWithTheTime() throws Exception {
		// Empty fields in a line do not act as wildcards and the model differs, so the server
		// answers status -1 and only the time of the attempt is stored.
		Files.writeString(configs.toPath(), "other-model|||||/sys/temp|5000|0\n");
		long before = System.currentTimeMillis();
		fetch();

		assertFalse(prefs().getBoolean("has_cputemp_config", true));
		assertTrue(prefs().getLong("last_time_get_cputemp_config", 0) >= before);
	}

	@Test
	public void currentConfigOnlyRenewsTheTime() throws Exception {
		File file = sensor("48");
		prefs().edit().putBoolean("cputemp_support", true).putBoolean("has_cputemp_config", true)
				.putBoolean("cputemp_config_is_support", true).putString("cputemp_config_url", file.getPath())
				.putInt("cputemp_config_method", 0).putLong("cputemp_config_date", 5000).commit();
		// The line carries the same date 5000 as the stored config but a new url and method; the
		// asserts require the stored url and method 0 to stay and only the fetch time to change.
		serve(Build.VERSION.RELEASE, Build.ID, DeviceInfo.getKernelVersion(), "/sys/newer", 5000, 1);
		long before = System.currentTimeMillis();

		// The preset config is used, and method 0 reads the file's 48 unchanged.
		assertEquals(48, fetch());
		assertTrue(prefs().getLong("last_time_get_cputemp_config", 0) >= before);
		assertEquals(file.getPath(), prefs().getString("cputemp_config_url", ""));
		assertEquals(0, prefs().getInt("cputemp_config_method", -1));
	}

	@Test
	public void uploadPostsTheTestData() throws Exception {
		String answer = new NetCore().UploadCpuTempTestData("{\"model\":\"x\",\"temp\":45}");

		assertEquals(1, new org.json.JSONObject(answer).getInt("status"));
		// The server appends json_data plus a newline to the uploads file, and no other test in
		// this class uploads, so the file holds exactly this line.
		assertEquals("{\"model\":\"x\",\"temp\":45}\n", Files.readString(uploads.toPath()));
	}
}
