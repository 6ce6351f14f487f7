/*
 * Runs the main screen: four pages in a ViewPager and a sampling loop on the main thread. Once a
 * second the loop reads the CPU temperature, CPU usage, the first core's frequency, memory and,
 * where supported, the battery current, and pushes them into the overview and chart pages. The
 * loop starts only after both of those pages report that their views exist, because every tick
 * writes into them. Battery level and temperature arrive through a receiver into two fields, and
 * the next tick reads them. onDestroy stops the loop and unregisters the receiver.
 */
package com.ixvanex.cputemp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.util.FreReader;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;

import java.io.File;

/**
 * The main screen: overview, charts, per-app temperatures and settings in a ViewPager, fed once a
 * second by a sampling loop that starts when the overview and the charts have their views.
 */
public class ActivityMain extends AppCompatActivity {

	public SharedPreferences mSharedPreferences;
	ViewPager vp_main;
	FragmentTemp temp_frag = new FragmentTemp();
	FragmentDraw draw_frag = new FragmentDraw();
	FragmentAnalyze analyze_frag = new FragmentAnalyze();
	FragmentSetting setting_frag = new FragmentSetting();
	int[] titles = { R.string.page_overview, R.string.page_charts, R.string.page_apps,
			R.string.page_settings };
	/**
	 * Set by the two pages' init callbacks; start_loop needs both of them true.
	 */
	boolean temp_init = false, draw_init = false;

	BatteryReceiver batteryReceiver;
	/**
	 * Both stay null until the first battery broadcast arrives; the tick checks them before use.
	 */
	Integer batteryPercentage, batteryTemp;
	/**
	 * Two buffers that trade places each tick, so one keeps the previous reading. Both start at
	 * (0, 0), so the first tick measures usage against that zero sample.
	 */
	cpuUsageInfo last = new cpuUsageInfo(0, 0);
	cpuUsageInfo tempUsageInfo = new cpuUsageInfo(0, 0);
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made anew with their listeners, so none is restored from the saved state.
		super.onCreate(null);
		mSharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		StaticValues.loadTestResults(mSharedPreferences);
		// Celsius unless "IsCel" was stored false, which the Fahrenheit radio button stores.
		convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
		setContentView(R.layout.activity_main);

		temp_frag.setOnTempViewInitFinish(new FragmentTemp.OnTempViewInitFinish() {
			@Override
			public void initFinish() {
				temp_init = true;
				start_loop();
			}
		});
		draw_frag.setOnDrawViewInitFinish(new FragmentDraw.OnDrawViewInitFinish() {
			@Override
			public void initFinish() {
				draw_init = true;
				start_loop();
			}
		});
		// The overview and the charts take the new unit on their next tick.
		setting_frag.setOnRbCheckedListener(new FragmentSetting.OnRBCheckedListener() {
			@Override
			public void on_rb_checked() {
				// app_usage_infos stays null until the per-app page has loaded its list, so
				// nothing is refreshed before then.
				if (analyze_frag.app_usage_infos != null)
					analyze_frag.refresh();
			}
		});

		vp_main = (ViewPager) findViewById(R.id.vp_main);
		// With four pages, a limit of 3 keeps every page's fragment alive. The loop can then write
		// into the overview and the charts whichever page is on screen.
		vp_main.setOffscreenPageLimit(3);
		vp_main.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The index matches titles, and getCount keeps it within 0..3.
				Fragment[] pages = { temp_frag, draw_frag, analyze_frag, setting_frag };
				return pages[position];
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		vp_main.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each of the two sampled pages is told whether it is now the page on screen.
				temp_frag.show(position == 0);
				draw_frag.show(position == 1);
			}
		});

		batteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current state as soon as
		// it is registered.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private void start_loop() {
		if (temp_init && draw_init) {
			// Removing first means a second init callback restarts the loop rather than running a
			// second copy of it.
			handler.removeCallbacks(sample);
			handler.post(sample);
		}
	}

	private Runnable sample = new Runnable() {
		@Override
		public void run() {
			int cputemp = CpuTempReaderFactory.getCpuTemp(ActivityMain.this);
			tempUsageInfo = CpuUsage.readUsage(tempUsageInfo);
			int usage = cpuUsageInfo.getUsage(last, tempUsageInfo);
			// swap the two samples so the current reading becomes the previous one for the next turn
			cpuUsageInfo info = last;
			last = tempUsageInfo;
			tempUsageInfo = info;
			// The file's value is divided by 1000 before display.
			int freq = Integer.parseInt(FreReader.readFileByLines(new File(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) / 1000;
			ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(mem);
			// Bytes to MB: 3072 << 20 bytes gives 3072.
			int totalMem = (int) (mem.totalMem / 1048576);
			int freeMem = (int) (mem.availMem / 1048576);

			// The variants without the current are used both when the device lacks support and
			// when the reader returns null.
			Long current = StaticValues.IS_BATTERYCURRENT_SUPPORT ? CurrentReaderFactory.getValue() : null;
			if (current != null) {
				temp_frag.refresh_cpu(usage, freq, totalMem, freeMem, current.intValue());
				draw_frag.refresh(cputemp, usage, freq, current.intValue());
			} else {
				temp_frag.refresh_cpu(usage, freq, totalMem, freeMem);
				draw_frag.refresh(cputemp, usage, freq);
			}
			if (batteryTemp != null)
				temp_frag.refresh_battery(batteryPercentage, batteryTemp);
			else if (batteryPercentage != null)
				temp_frag.refresh_battery(batteryPercentage);
			// Reschedules itself, so the loop runs until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Level as a percentage of scale, with 100 when no scale is sent. For example,
				// level 40 of scale 50 gives 40 × 100 / 50 = 80.
				batteryPercentage = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
				// The broadcast's temperature is in tenths of a degree, so 356 is kept as 35 by
				// integer division.
				if (intent.hasExtra("temperature"))
					batteryTemp = intent.getIntExtra("temperature", 0) / 10;
			}
		}
	}

	public int getDialogTheme() {
		return R.style.DialogTheme;
	}

	/**
	 * Asks for a rating once, instead of leaving, until "marked" is stored.
	 */
	@Override
	public void onBackPressed() {
		// CAN_ASK_MARK is static and cleared here. A second back press in the same process leaves
		// even if the dialog was closed without rating.
		if (StaticValues.CAN_ASK_MARK && !mSharedPreferences.getBoolean("marked", false)) {
			StaticValues.CAN_ASK_MARK = false;
			new ActivityMarking(this, getDialogTheme()).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(sample);
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
