/*
 * Runs the whole app once and prints it rather than asserting. Temporary files stand in for the
 * sensor and current paths, and the detection lists point only at them. A separate JVM serves a
 * config line naming this device, kernel and sensor file at a free local port. The splash gets up
 * to 200 × 50 ms to finish, and each page is then selected and given three one-second ticks before
 * its visible text is printed. The finally block stops the current-writing thread and the server
 * process even when a step throws.
 */
package com.ixvanex.cputemp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvanex.TestHost;
import com.ixvanex.net.NetCore;
import com.ixvanex.util.CpuTempTestFactory;
import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start, not a test (`mvn test -Dtest=AppStart`): does the host's part for the app in
 * Robolectric. It makes stand-in sensor files and starts the config server stand-in, starts the
 * launcher activity as Android would, hands its result to ActivityMain, sends the battery
 * broadcast, lets the sampling loop tick, and prints what each page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		File dir = Files.createTempDirectory("cputemp").toFile();
		File sensor = new File(dir, "thermal_zone0_temp");
		Files.writeString(sensor.toPath(), "47000\n");
		File current = new File(dir, "current_now");
		Thread battery = new Thread(() -> {
			for (int i = 0; !Thread.interrupted(); i++) {
				try {
					// Every 100 ms the thread writes the next of -350000, -360000, -370000,
					// -380000 and -390000, then starts over. The ticks therefore see a changing
					// current.
					Files.writeString(current.toPath(), (-350000 - (i % 5) * 10000) + "\n");
					Thread.sleep(100);
				} catch (Exception e) {
					return;
				}
			}
		});
		battery.start();
		ReflectionHelpers.setStaticField(CpuTempTestFactory.class, "cputemp_urls", new String[] { sensor.getPath() });
		ReflectionHelpers.setStaticField(CurrentReaderFactory.class, "current_urls", new String[] { current.getPath() });

		int port;
		// Port 0 asks the system for any free port. The socket is closed again so the server
		// process can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File config = new File(dir, "configs.txt");
		// One line built from Build fields, the kernel version, the sensor path, the current time
		// and 1, separated by "|" as ConfigServer reads them.
		Files.writeString(config.toPath(), Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT + "|||"
				+ DeviceInfo.getKernelVersion() + "|" + sensor.getPath() + "|" + System.currentTimeMillis() + "|1\n");
		// A single-file source launch in a separate process, with stderr merged so readLine sees
		// its first message.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ConfigServer.java",
				"" + port, config.getPath(), new File(dir, "uploads.txt").getPath()).redirectErrorStream(true).start();
		// readLine blocks until the server prints its first line.
		System.out.println("config server: " + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		NetCore.ServerAddr = "http://127.0.0.1:" + port + "/CpuTemp-Android/";
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Detection runs on a worker thread, so the loop sleeps to let it work and idles the
			// looper to deliver its result.
			for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== detection ==");
			print(splash.getWindow().getDecorView(), "");
			Intent next = shadowOf(splash).getNextStartedActivity();

			// Sets 80% (80 × 100 / 100) and 31℃ (312 / 10) before ActivityMain registers its
			// receiver, which gets the sticky broadcast at once.
			TestHost.phone(80, 100, 312);
			ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
			android.support.v4.app.Fragment[] pages = { main.temp_frag, main.draw_frag, main.analyze_frag,
					main.setting_frag };
			for (int i = 0; i < pages.length; i++) {
				main.vp_main.setCurrentItem(i);
				for (int tick = 0; tick < 3; tick++) {
					// Real sleeps let the battery thread write new currents between ticks.
					Thread.sleep(300);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				}
				System.out.println("== " + main.vp_main.getAdapter().getPageTitle(i) + " ==");
				print(pages[i].getView(), "");
			}
			System.out.println("== stored ==");
			System.out.println(main.mSharedPreferences.getAll());
		} finally {
			battery.interrupt();
			server.destroy();
		}
	}

	/**
	 * Prints the non-empty text of every visible view, walking the tree depth first. A view that
	 * is not VISIBLE hides its whole subtree, and compound buttons get " [on]" or " [off]". The
	 * indent is passed unchanged, so the output stays flat.
	 */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText()
					+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
