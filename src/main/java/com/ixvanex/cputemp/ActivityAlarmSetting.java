/*
 * Lets the user set the CPU and battery temperature alarm thresholds and turn the alarm's sound
 * and vibration on or off, all kept in shared preferences. Each seek bar holds its value as an
 * offset above a fixed minimum, and a label slides with the thumb through its left margin. A
 * threshold is saved only when the user lets go of the bar, while the label follows every move.
 * Each saved change, checkbox toggles included, is followed by a start request to CpuTempService.
 * The CPU section is hidden unless the "cputemp_support" preference is set, and it defaults to
 * false.
 */
package com.ixvanex.cputemp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;

public class ActivityAlarmSetting extends Dialog {

	public SeekBar sb_cputemp, sb_batterytemp;
	TextView tv_title;
	public TextView tv_cputemp;
	public TextView tv_batterytemp;

	public CheckBox vibrate, sound;

	TextView tv_title_cputemp;
	LinearLayout ll_cputemp;
	boolean issupport;
	
	Context context;
	public SharedPreferences mSharedPreferences;
	private int currentColor = StaticValues.CURRENT_COLOR;

	/**
	 * Lowest selectable thresholds; a bar's progress is the stored degree value minus these.
	 */
	int mincputemp = 50, minbatterytemp = 40;
	/**
	 * Pixels taken off the dialog width before the label margin is spread over the bar's range.
	 */
	int x=200;
	int widthPixels;
	
	public ActivityAlarmSetting(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Activity.MODE_PRIVATE);
		issupport = mSharedPreferences.getBoolean("cputemp_support", false);
		currentColor = mSharedPreferences.getInt("color", currentColor);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundColor(currentColor);

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9);
		lp.height = lp.width / 3 * 4;
		// Kept for the label margin formulas in onCreate and in both listeners.
		widthPixels = lp.width;
		getWindow().setAttributes(lp);

		sb_cputemp = (SeekBar) findViewById(R.id.sb_cputemp);
		tv_cputemp = (TextView) findViewById(R.id.tv_cputemp);
		sb_batterytemp = (SeekBar) findViewById(R.id.sb_batterytemp);
		tv_batterytemp = (TextView) findViewById(R.id.tv_batterytemp);
		ll_cputemp = (LinearLayout) findViewById(R.id.ll_alarm_cputemp);
		tv_title_cputemp = (TextView) findViewById(R.id.tv_alarm_title_cputemp);

		// When CPU temperature is not supported, the whole CPU threshold section is hidden.
		if (!issupport) {
			ll_cputemp.setVisibility(View.GONE);
			tv_title_cputemp.setVisibility(View.GONE);
		}
		// The default CPU threshold of 70 starts the bar at progress 20.
		sb_cputemp.setProgress(mSharedPreferences.getInt("alarmcputemp", 70)
				- mincputemp);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_cputemp
				.getLayoutParams();
		// The margin is the offset's share of the usable width: with widthPixels 972 and the
		// default 70, 772*20/49 gives 315 pixels. The CPU formula divides by 49 and the battery
		// one by 50.
		layoutParams.setMargins(
				(widthPixels - x) * (mSharedPreferences.getInt("alarmcputemp", 70)
						- mincputemp) / 49, 0, 0, 0);
		tv_cputemp.setLayoutParams(layoutParams);
		tv_cputemp
				.setText(convert.convertInt(mSharedPreferences.getInt("alarmcputemp", 70)));
		sb_batterytemp.setProgress(mSharedPreferences.getInt("alarmbatterytemp", 55)
				- minbatterytemp);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_batterytemp
				.getLayoutParams();
		// With the default 55 the battery offset is 15, so a 972-pixel dialog gives 772*15/50 =
		// 231 pixels.
		layoutParams2.setMargins((widthPixels - x)
				* (mSharedPreferences.getInt("alarmbatterytemp", 55)
						- minbatterytemp) / 50, 0, 0, 0);
		tv_batterytemp.setLayoutParams(layoutParams2);
		tv_batterytemp.setText(convert.convertInt(mSharedPreferences.getInt(
				"alarmbatterytemp", 55)));
		
		sound = (CheckBox) findViewById(R.id.cb_sound);
		vibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		// Both alarm outputs count as on when they were never stored.
		sound.setChecked(mSharedPreferences.getBoolean("alarmsound", true));
		vibrate.setChecked(mSharedPreferences.getBoolean("alarmvibrate", true));
		
		sb_cputemp
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Moves and relabels live with the same formula used at start-up, without
					// saving anything.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_cputemp
								.getLayoutParams();
						layoutParams
								.setMargins((widthPixels - x) * progress / 49, 0,
										0, 0);
						tv_cputemp.setLayoutParams(layoutParams);
						tv_cputemp.setText(convert.convertInt(mincputemp + progress));
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Reads the bar again, adds back the minimum and commits before starting the
					// service, so the service request comes after the new value is stored.
					public void onStopTrackingTouch(SeekBar seekBar) {

						SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						mEditor.putInt("alarmcputemp", sb_cputemp.getProgress()+mincputemp);
						mEditor.commit();
						Intent i = new Intent(context,
								CpuTempService.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);
					}
				});
		sb_batterytemp
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_batterytemp
								.getLayoutParams();
						layoutParams.setMargins((widthPixels - x) * progress / 50, 0,
								0, 0);
						tv_batterytemp.setLayoutParams(layoutParams);
						tv_batterytemp.setText(convert.convertInt(minbatterytemp
								+ progress));
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Same save-then-start order as the CPU bar, under the battery key.
					public void onStopTrackingTouch(SeekBar seekBar) {

						SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						mEditor.putInt("alarmbatterytemp", sb_batterytemp.getProgress()+minbatterytemp);
						mEditor.commit();
						Intent i = new Intent(context,
								CpuTempService.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);
					}
				});
		
		// Checkbox changes are saved at once, unlike the seek bars.
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putBoolean("alarmsound", arg1);
				mEditor.commit();
				Intent i = new Intent(context,
						CpuTempService.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(i);
			}
		});
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putBoolean("alarmvibrate", arg1);
				mEditor.commit();
				Intent i = new Intent(context,
						CpuTempService.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(i);
			}
		});
	}

}
