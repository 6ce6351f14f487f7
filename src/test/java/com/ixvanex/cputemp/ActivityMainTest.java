/*
 * Drives the app under Robolectric as a user would. Each test starts the launcher activity from
 * the package's launch intent, waits for its detection thread, checks what it reports, and builds
 * ActivityMain from the intent it started. Before each test, TestHost resets the app's statics and
 * sets the phone state: 40 of 50 battery, 35.6 degrees, 3072 MB RAM with 1024 MB free. That state
 * gives the expected 80%, 35℃ and 2048 MB used. The tests cover the sampled values, the unit
 * switch, and the rating prompt on back.
 */
package com.ixvanex.cputemp;

import static com.ixvanex.TestHost.prefs;
import static com.ixvanex.TestHost.sensor;
import static com.ixvanex.TestHost.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvanex.TestHost;
import com.ixvanex.util.CpuTempTestFactory;
import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.widget.DrawT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.reset();
		// 40 × 100 / 50 gives "Battery 80%", and 356 / 10 gives 35℃.
		TestHost.phone(40, 50, 356);
	}

	/** Starts the launcher as Android does, lets detection finish, and starts the screen it asks for. */
	ActivityMain startFromSplash(String sensorText) throws Exception {
		// Detection tries only this one file, so its text decides the temperature path.
		ReflectionHelpers.setStaticField(CpuTempTestFactory.class, "cputemp_urls",
				new String[] { sensor(sensorText).getPath() });
		// A path that cannot exist makes battery current unsupported, which hides the current
		// views on the main screen.
		ReflectionHelpers.setStaticField(CurrentReaderFactory.class, "current_urls", new String[] { "/no/such/file" });
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
		// Detection reports through a handler on the main looper, so the looper has to be run
		// until the splash finishes.
		TestHost.waitFor(splash::isFinishing);
		assertEquals("Cpu Temp -- Support", ((TextView) splash.findViewById(R.id.tv_cputemp)).getText().toString());
		assertEquals("Battery current -- Not Support",
				((TextView) splash.findViewById(R.id.tv_battery_current)).getText().toString());
		// The intent the splash started carries its result, so ActivityMain is built from it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityMain.class, next).setup().get();
	}

	static String text(ActivityMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsTheSampledValues() throws Exception {
		ActivityMain main = startFromSplash("47000");
		// Three ticks of the main looper run three samples.
		tick(3);

		assertEquals("Battery 80%", text(main, R.id.tv_battery));
		assertEquals("Battery temperature 35℃", text(main, R.id.tv_battery_temp));
		assertEquals("RAM 3072MB", text(main, R.id.tv_mem));
		assertEquals("Used 2048MB", text(main, R.id.tv_mem_used));
		assertTrue(text(main, R.id.tv_cpuusage).matches("CPU usage \\d+%"));
		assertEquals(View.GONE, main.findViewById(R.id.tv_battery_current).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.currentdrawLayoutdraw).getVisibility());
		// The chart text stays empty until the charts page has been selected.
		assertEquals("", text(main, R.id.temptext));

		main.vp_main.setCurrentItem(1);
		tick(2);
		// The sensor text 47000 is shown as 47℃.
		assertEquals(" CPU temperature: 47℃", text(main, R.id.temptext));
		assertEquals("48℃", text(main, R.id.textmaxtemp));
		assertEquals("46℃", text(main, R.id.textmintemp));
		// a redraw without a new sample starts the chart from the same newest sample
		DrawT chart = (DrawT) ((ViewGroup) main.findViewById(R.id.tempdrawLayoutdraw)).getChildAt(0);
		int newest = chart.point;
		chart.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(newest, chart.point);
	}

	@Test
	public void unitChangeShowsFahrenheitAtOnceEverywhere() throws Exception {
		// 47℃ becomes 47 × 1.8 + 32 = 116.6 and is shown as 116℉.
		ActivityMain main = startFromSplash("47");
		main.vp_main.setCurrentItem(1);
		tick(2);
		main.findViewById(R.id.ferradio).performClick();
		// One tick lets the sampling loop write the new unit into the charts.
		tick(1);

		assertFalse(prefs().getBoolean("IsCel", true));
		assertEquals(" CPU temperature: 116℉", text(main, R.id.temptext));
		main.vp_main.setCurrentItem(0);
		tick(1);
		// The battery's 35℃ gives 35 × 1.8 + 32 = 95℉.
		assertEquals("Battery temperature 95℉", text(main, R.id.tv_battery_temp));
	}

	@Test
	public void backAsksForARatingOnceAndTheRateButtonOpensTheStore() throws Exception {
		ActivityMain main = startFromSplash("47");
		// The first back press shows the dialog and keeps the screen open.
		main.onBackPressed();
		ActivityMarking dialog = (ActivityMarking) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());

		// The rate button opens the store page and stores "marked".
		dialog.findViewById(R.id.mbutton).performClick();
		assertEquals("market://details?id=com.ixvanex.cputemp",
				shadowOf(app).getNextStartedActivity().getData().toString());
		assertTrue(prefs().getBoolean("marked", false));
		// The second back press finds "marked" set and leaves.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backLeavesAtOnceOnceMarked() throws Exception {
		// Storing "marked" before the start means the very first back press leaves and no dialog
		// is made.
		prefs().edit().putBoolean("marked", true).commit();
		ActivityMain main = startFromSplash("47");
		main.onBackPressed();

		assertTrue(main.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
