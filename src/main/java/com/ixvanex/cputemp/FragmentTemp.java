/*
 * Shows CPU usage and frequency, memory totals and battery level in a fragment, and tints its
 * three gauge widgets and the memory swatch with StaticValues.CURRENT_COLOR. onCreateView binds
 * every widget and then calls the registered OnTempViewInitFinish listener. The refresh methods
 * should only be called after that, because the widget fields stay null until the view is created.
 * They write only while isShowing is true, which show toggles. The longer overloads delegate to
 * the shorter ones and then reveal their extra label.
 */
package com.ixvanex.cputemp;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.widget.batteryUsageView;
import com.ixvanex.widget.cpuUsageView;
import com.ixvanex.widget.memUsageView;

public class FragmentTemp extends Fragment {
	private TextView tv_cpuusage, tv_cpufre, tv_mem, tv_battery, tv_battery_temp,
			tv_battery_current, tv_memused;
	private ImageView iv_mem;

	private cpuUsageView cpuUsageView;
	private memUsageView memUsageView;
	private batteryUsageView batteryUsageView;

	/**
	 * Set once the view is built, but no code here reads it.
	 */
	boolean hasInit = false;

	public FragmentTemp() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts true, so refreshes apply until show(false) is called. Updates made while it is false
	 * are dropped, not queued.
	 */
	boolean isShowing = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.temp_view_new, null);
		tv_cpuusage = (TextView) currentView.findViewById(R.id.tv_cpuusage);
		tv_cpufre = (TextView) currentView.findViewById(R.id.tv_cpufre);
		tv_mem = (TextView) currentView.findViewById(R.id.tv_mem);
		tv_memused = (TextView) currentView.findViewById(R.id.tv_mem_used);
		tv_battery = (TextView) currentView.findViewById(R.id.tv_battery);
		tv_battery_temp = (TextView) currentView
				.findViewById(R.id.tv_battery_temp);
		tv_battery_current = (TextView) currentView
				.findViewById(R.id.tv_battery_current);
		iv_mem = (ImageView) currentView.findViewById(R.id.iv_mem);
		cpuUsageView = (cpuUsageView) currentView
				.findViewById(R.id.cpu_usage_view);
		memUsageView = (memUsageView) currentView
				.findViewById(R.id.mem_usage_view);
		batteryUsageView = (batteryUsageView) currentView
				.findViewById(R.id.battery_usage_view);

		// These two labels stay hidden until the matching five-argument or two-argument refresh
		// overload first supplies a value.
		tv_battery_temp.setVisibility(View.GONE);
		tv_battery_current.setVisibility(View.GONE);

		iv_mem.setImageDrawable(new ColorDrawable(StaticValues.CURRENT_COLOR));
		cpuUsageView.setColor(StaticValues.CURRENT_COLOR);
		memUsageView.setColor(StaticValues.CURRENT_COLOR);
		batteryUsageView.setColor(StaticValues.CURRENT_COLOR);

		// A listener must be set before the view is created. Otherwise the whole process exits
		// here instead of returning a view.
		hasInit = true;
		if (OnTempViewInitFinish == null)
			System.exit(0);
		OnTempViewInitFinish.initFinish();
		return currentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void refresh_battery(int percentage) {
		if (isShowing) {
			batteryUsageView.setUsage(percentage);
			tv_battery.setText(getString(R.string.page1_battery) + " "
					+ percentage + "%");
		}
	}

	/**
	 * Shows the percentage through the single-argument overload, then the formatted temperature.
	 * Once shown, the temperature label stays visible.
	 */
	public void refresh_battery(int percentage, int temp) {
		if (isShowing) {
			refresh_battery(percentage);
			tv_battery_temp.setText(getString(R.string.page1_battery_temp)
					+ " " + convert.convertInt(temp));
			tv_battery_temp.setVisibility(View.VISIBLE);
		}
	}

	public void refresh_cpu(int percentage, int freq, int totalMem, int freeMem) {
		if (isShowing) {
			cpuUsageView.setUsage(percentage);
			tv_cpuusage.setText(getString(R.string.page1_cpuusage) + " "
					+ percentage + "%");
			tv_cpufre.setText(getString(R.string.page1_frequency) + " " + freq
					+ "mhz");
			// Used memory is derived rather than passed in: a total of 2048 and 512 free displays
			// as 1536MB.
			memUsageView.setAngle(totalMem, freeMem);
			tv_mem.setText(getString(R.string.page1_ram) + " " + totalMem
					+ "MB");
			tv_memused.setText(getString(R.string.page1_mem_used) + " "
					+ (totalMem - freeMem) + "MB");
		}
	}

	public void refresh_cpu(int percentage, int freq, int totalMem, int freeMem,
			int current) {
		if (isShowing) {
			refresh_cpu(percentage, freq, totalMem, freeMem);
			tv_battery_current.setText(getString(R.string.page1_current) + " "
					+ current + "ma");
			tv_battery_current.setVisibility(View.VISIBLE);
		}
	}

	public void show(boolean isShowing) {
		this.isShowing = isShowing;
	}

	/**
	 * Only invoked from onCreateView, once per view creation.
	 */
	OnTempViewInitFinish OnTempViewInitFinish;

	public void setOnTempViewInitFinish(OnTempViewInitFinish os) {
		this.OnTempViewInitFinish = os;
	}

	public interface OnTempViewInitFinish {
		public void initFinish();
	}
}
