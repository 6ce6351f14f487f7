/*
 * Tests the settings page's jobs under Robolectric: the floating overlay, the temperature alarm,
 * per-app recording and its list, usage access, boot start, and the info and about dialogs.
 * startMain stores the keys detection would store for a sensor file and builds ActivityMain
 * without the splash. Robolectric queues started services and activities without running them. The
 * tests therefore read the queue with nextService or getNextStartedActivity and build or start the
 * service themselves. Ticks advance the main looper one second at a time, and waitFor covers jobs
 * that finish on a worker thread.
 */
package com.ixvanex.cputemp;

import static com.ixvanex.TestHost.prefs;
import static com.ixvanex.TestHost.sensor;
import static com.ixvanex.TestHost.tick;
import static com.ixvanex.TestHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvanex.TestHost;
import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;
import com.ixvanex.util.DBHelper;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.app_usage_info;
import com.ixvanex.widget.DynamicHeightImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The settings page's jobs, each run from its switch or button, with the host starting what the
 * app asks it to start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Saved because the recording test replaces the default time zone; tearDown puts it back for
	 * later tests.
	 */
	TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Before
	public void setUp() {
		TestHost.reset();
		// No scale extra, so the app uses 100 and shows 50%; temperature 300 is kept as 30℃. The
		// broadcast is sticky, so receivers registered later still get it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
				.putExtra("temperature", 300));
	}

	/** The main screen on a device whose detection found the sensor file. */
	ActivityMain startMain(File sensor) {
		// Detection's keys, with method 0 reading the sensor file's number as it stands.
		prefs().edit().putBoolean("Tested_3.4", true).putBoolean("cputemp_support", true)
				.putString("cputemp_url", sensor.getPath()).putInt("cputemp_method", 0).commit();
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	static String nextService(Application app) {
		Intent started = shadowOf(app).getNextStartedService();
		// Null once every queued service start has been taken.
		return started == null ? null : started.getComponent().getClassName();
	}

	/** As Android runs a started service: the start reaches it before what its onCreate posted. */
	static CpuTempService startService() {
		CpuTempService service = Robolectric.buildService(CpuTempService.class).get();
		service.onCreate();
		// Start id 1; the alarm test later sends start id 2 to the same service.
		service.onStartCommand(null, 0, 1);
		return service;
	}

	static void drag(View v, int dx, int dy) {
		// Down at (100, 100), then move and up at the offsets 10 ms apart, so the view sees one
		// drag of (dx, dy).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	static void processes(ActivityManager am, String... names) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		for (String name : names)
			list.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + list.size(), null));
		shadowOf(am).setProcesses(list);
	}

	@Test
	public void overlayShowsTheTemperatureMovesWhileAllowedAndOpensTheMainScreen() throws Exception {
		// Turning "analyze" off keeps the recording job and its usage-access dialog out of this
		// test.
		prefs().edit().putBoolean("analyze", false).commit();
		ActivityMain main = startMain(sensor("52"));
		// The switch stores "show", shows the move switch and asks for DeskTemp.
		main.findViewById(R.id.showswitch).performClick();
		assertTrue(prefs().getBoolean("show", false));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sw_overlay_move).getVisibility());
		assertEquals(DeskTemp.class.getName(), nextService(app));

		// The host starts the overlay itself, because Robolectric only queues the start.
		DeskTemp overlay = Robolectric.buildService(DeskTemp.class).create().startCommand(0, 1).get();
		tick(1);
		Button button = ReflectionHelpers.getField(overlay, "mFloatView");
		assertEquals("52℃", button.getText().toString());
		// the window type that gets touches on Android 8 and later
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).type);
		drag(button, 30, 60);
		// A drag of (30, 60) is stored as the overlay's new position.
		assertEquals(30, prefs().getInt("x", -1));
		assertEquals(60, prefs().getInt("y", -1));

		main.findViewById(R.id.sw_overlay_move).performClick();
		assertFalse(prefs().getBoolean("OverlayMove", true));
		// With moving off, a second drag leaves the stored x at 30.
		drag(button, 10, 10);
		assertEquals(30, prefs().getInt("x", -1));

		// A long press on the overlay opens the main screen.
		button.performLongClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void overlayWithoutASensorShowsTheEstimateFromTheBatteryTemperature() {
		// No sensor keys are stored and reset cleared IS_CPUTEMP_SUPPORT, so the overlay has no
		// sensor file.
		DeskTemp overlay = Robolectric.buildService(DeskTemp.class).create().startCommand(0, 1).get();
		tick(2);
		String shown = ((Button) ReflectionHelpers.getField(overlay, "mFloatView")).getText().toString();
		int estimate = Integer.parseInt(shown.replace("℃", ""));
		// battery 30℃ plus the usage part, which each tick may move down by 0.4 at most
		assertTrue(shown, estimate >= 29 && estimate <= 30 + 70 / 1.8 + 1);
	}

	@Test
	public void alarmNotifiesWhenATemperatureReachesItsThreshold() throws Exception {
		prefs().edit().putBoolean("analyze", false).commit();
		File file = sensor("58");
		ActivityMain main = startMain(file);
		main.findViewById(R.id.alarmswitch).performClick();
		assertTrue(prefs().getBoolean("alarm", false));
		main.findViewById(R.id.alarmbutton).performClick();
		ActivityAlarmSetting dialog = (ActivityAlarmSetting) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_alarm_cputemp).getVisibility());
		// seekBar.setProgress does not call onStopTrackingTouch, so the test calls the listener,
		// where progress 10 is stored as 60.
		dialog.sb_cputemp.setProgress(10);
		shadowOf(dialog.sb_cputemp).getOnSeekBarChangeListener().onStopTrackingTouch(dialog.sb_cputemp);
		assertEquals(60, prefs().getInt("alarmcputemp", 0));
		assertEquals("60℃", dialog.tv_cputemp.getText().toString());

		CpuTempService service = startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		tick(2);
		// 58 is below the 60 threshold, so no notification is posted.
		assertEquals(0, shadowOf(nm).size());
		write(file, "61");
		tick(2);
		// At 61 the service posts notification id 1.
		Notification cpu = shadowOf(nm).getNotification(1);
		assertEquals("CPU temperature high", shadowOf(cpu).getContentTitle());
		assertEquals("The CPU temperature is 61℃", shadowOf(cpu).getContentText());

		dialog.sound.performClick();
		// The sound toggle is off before this start, and the assertion below checks that the next
		// notification has no default sound.
		service.onStartCommand(null, 0, 2);
		// 560 tenths is 56℃; the battery alarm reuses notification id 1.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
				.putExtra("temperature", 560));
		tick(1);
		Notification battery = shadowOf(nm).getNotification(1);
		assertEquals("Battery temperature high", shadowOf(battery).getContentTitle());
		assertEquals(0, battery.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void alarmEndsWhenItsServiceIsStopped() throws Exception {
		File file = sensor("50");
		prefs().edit().putBoolean("Tested_3.4", true).putBoolean("cputemp_support", true)
				.putString("cputemp_url", file.getPath()).putBoolean("alarm", true).putBoolean("analyze", false).commit();
		CpuTempService service = startService();
		tick(2);
		// After onDestroy, a sensor at 75 must not post anything.
		service.onDestroy();
		write(file, "75");
		tick(2);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void recordingWritesARecordOnEachAppChangeAndListsTheHottestFirstOfTheLastTwoWeeks() throws Exception {
		// "com.example." is 12 characters, so substring(12) makes the labels "game" and "mail".
		for (String name : new String[] { "com.example.game", "com.example.mail" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.nonLocalizedLabel = name.substring(12);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ContentValues old = new ContentValues();
		old.put("app", "com.example.game");
		// a clock in the afternoon, where 12-hour times would be ambiguous
		TimeZone.setDefault(new SimpleTimeZone((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))
				.get(Calendar.HOUR_OF_DAY) + 24) % 24 * 3600000, "afternoon"));
		// 15 days old, older than the two weeks the list keeps.
		old.put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 15 * 86400000L)));
		old.put("ctemp", 90);
		old.put("count", 100);
		new DBHelper(app).getWritableDatabase().insert("record", null, old);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		processes(am, "com.example.game", "com.example.mail");
		File file = sensor("50");
		ActivityMain main = startMain(file);
		TestHost.waitFor(() -> main.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
		// The old record is gone once the list's worker has finished.
		assertEquals(0, new DBHelper(app).getReadableDatabase().query("record", null, null, null, null, null, null).getCount());
		assertEquals(3, TaskReaderFactory.getMethod());
		assertEquals(CpuTempService.class.getName(), nextService(app));

		// The host runs the service that startMain asked for.
		startService();
		tick(2);
		// With mail first and the sensor at 62, the switch of apps writes a record for the time
		// game was first.
		processes(am, "com.example.mail", "com.example.game");
		write(file, "62");
		tick(4);
		processes(am, "com.example.game", "com.example.mail");
		tick(2);

		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ListView list = again.findViewById(R.id.lv_analyze);
		TestHost.waitFor(() -> list.getAdapter() != null);
		// Mail averages 62℃ and game 50℃, so the list puts mail before game.
		assertEquals("com.example.mail", ((app_usage_info) list.getAdapter().getItem(0)).app_package);
		assertEquals("com.example.game", ((app_usage_info) list.getAdapter().getItem(1)).app_package);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("mail", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("Average CPU temperature: 62℃",
				((TextView) row.findViewById(R.id.tv_app_cputemp)).getText().toString());
		Cursor times = new DBHelper(app).getReadableDatabase().rawQuery("select starttime from record", null);
		while (times.moveToNext())
			assertTrue(times.getString(0), Integer.parseInt(times.getString(0).substring(11, 13)) >= 15);
	}

	@Test
	public void perAppListOpensTheRecordsOfDatabaseVersionOne() throws Exception {
		// A table without the count column, marked as version 1, so DBHelper must open it from
		// that version.
		SQLiteDatabase old = app.openOrCreateDatabase("CpuTempRecordData.db", 0, null);
		old.execSQL("create table record(app varchar(50), starttime date not null, ctemp int)");
		old.execSQL("insert into record values('com.example.game', '2099-01-01 00:00:00', 50)");
		old.setVersion(1);
		old.close();
		ActivityMain main = startMain(sensor("50"));
		// The list's worker finishing shows the empty notice, which the test waits for.
		TestHost.waitFor(() -> main.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
	}

	@Test
	public void perAppListLoadsWhenTheScreenIsLeftBeforeItsWorkerEnds() throws Exception {
		prefs().edit().putBoolean("analyze", false).commit();
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// A write transaction on another connection keeps the worker's database access waiting
		// until endTransaction.
		db.beginTransaction(); // holds the list's worker at the database
		ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
		View noRecord = screen.get().findViewById(R.id.tv_no_record);
		// The screen is destroyed while its worker is still waiting.
		screen.pause().stop().destroy();
		db.endTransaction();
		// After the worker is released, it must still fill in the destroyed screen's list.
		TestHost.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
	}

	ActivityGetPermission openUsageAccessDialog() throws Exception {
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "UsageAccessSettings";
		// Gives the usage-access settings intent an activity to resolve to.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
				settings);
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
				AppOpsManager.MODE_DEFAULT);
		// "analyze" is not turned off here, so the main screen asks for usage access through this
		// dialog.
		startMain(sensor("50"));
		return (ActivityGetPermission) ShadowDialog.getLatestDialog();
	}

	@Test
	public void usageAccessDialogTurnsRecordingOnOnceGranted() throws Exception {
		ActivityGetPermission dialog = openUsageAccessDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_set).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Two ticks without access leave the dialog open.
		tick(2);
		assertTrue(dialog.isShowing());

		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);
		// One tick after the grant, the dialog sees it and closes.
		tick(1);
		assertFalse(dialog.isShowing());
		// Method 2 is kept both in TaskReaderFactory and as "record_method".
		assertEquals(2, TaskReaderFactory.getMethod());
		assertEquals(2, prefs().getInt("record_method", 0));
		assertTrue(prefs().getBoolean("analyze", false));
	}

	@Test
	public void helpPictureCanBeCleared() {
		DynamicHeightImageView picture = new DynamicHeightImageView(app);
		picture.setImageResource(R.drawable.pic_help_1);
		picture.setImageBitmap(null);
		// A resource id of 0 after a null bitmap must leave no drawable.
		picture.setImageResource(0);
		assertNull(picture.getDrawable());
	}

	@Test
	public void usageAccessDialogDismissedWithoutAccessTurnsRecordingOff() throws Exception {
		ActivityGetPermission dialog = openUsageAccessDialog();
		// Cancel without access stores "analyze" false and method 0.
		dialog.findViewById(R.id.btn_cancel).performClick();

		assertFalse(dialog.isShowing());
		assertFalse(prefs().getBoolean("analyze", true));
		assertEquals(0, prefs().getInt("record_method", -1));
	}

	@Test
	public void bootStartsTheOverlayAndTheServiceAsTheSettingsSay() {
		// With all three set, boot starts DeskTemp and then CpuTempService, and nothing else.
		prefs().edit().putBoolean("show", true).putBoolean("analyze", true).putBoolean("alarm", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		tick(1);
		assertEquals(DeskTemp.class.getName(), nextService(app));
		assertEquals(CpuTempService.class.getName(), nextService(app));
		assertNull(nextService(app));

		// "alarm" stays true, so the boot still starts CpuTempService without the overlay.
		prefs().edit().putBoolean("show", false).putBoolean("analyze", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		tick(1);
		assertEquals(CpuTempService.class.getName(), nextService(app));
		assertNull(nextService(app));
	}

	@Test
	public void cpuInfoAndAboutDialogsShowTheirText() throws Exception {
		prefs().edit().putBoolean("analyze", false).commit();
		ActivityMain main = startMain(sensor("50"));
		main.findViewById(R.id.cpuinfo).performClick();
		// The dialog shows the host's /proc/cpuinfo lines, each ending in a newline.
		String cpuinfo = String.join("\n", Files.readAllLines(Path.of("/proc/cpuinfo"))) + "\n";
		assertEquals(cpuinfo, ((com.ixvanex.cputemp.ActivityInfo) ShadowDialog.getLatestDialog()).text.getText().toString());

		Locale locale = Locale.getDefault();
		try {
			// Each case is a language, a country and the start of the expected about text.
			String[][] cases = { { "en", "US", "CPU Temperature 3.4" }, { "zh", "CN", "CPU温度 3.4" },
					{ "zh", "HK", "CPU温度 3.4\n\n显示CPU温度、CPU使用率和频率、记忆体" } };
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				main.findViewById(R.id.about).performClick();
				assertTrue(((ActivityAbout) ShadowDialog.getLatestDialog()).text.getText().toString().startsWith(c[2]));
			}
		} finally {
			// The default locale is restored even when an assertion fails, so later tests keep
			// their strings.
			Locale.setDefault(locale);
		}
	}
}
