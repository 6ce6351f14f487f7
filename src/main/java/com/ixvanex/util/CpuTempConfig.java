/*
 * Chooses which file and read method the CPU temperature reader uses, and keeps that choice in
 * step with a remote configuration service. The constructor loads the current choice from the
 * shared preferences. It then starts a worker thread if none is recorded as running and the last
 * fetch is old enough. The worker asks the server for a config, retrying with fewer device details
 * while the server reports none. It stores any config found, tests it on the device, and reloads
 * the choice on success. The preference file is the state shared by the constructor, the worker
 * and CpuTempReaderFactory.
 */
package com.ixvanex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ixvanex.net.NetCore;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuTempConfig {

	Context context;
	int method = 0;// 0 one line int 1 one line long 2 lines int
	/**
	 * Path of the temperature file; it stays empty until the preferences mark temperature reading
	 * as supported.
	 */
	String cputemp_url = "";
	/**
	 * Static flag shared by all instances, set before a worker starts and cleared when its run
	 * ends; the constructor does not start another worker while it is set.
	 */
	static boolean is_running = false;

	public CpuTempConfig(Context c) {
		context = c;
		set_cputemp_config();
		SharedPreferences prefs = context.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		// Without a stored config, a fetch is allowed once 2 hours (7,200,000 ms) have passed
		// since the last one; with a config, only after 24 hours. A stored time of 0 means a first
		// run always qualifies.
		if (!prefs.getBoolean("has_cputemp_config", false)) {
			if (!is_running
					&& System.currentTimeMillis()
							- prefs.getLong("last_time_get_cputemp_config", 0L) > 2 * 3600 * 1000) {
				is_running = true;
				new getCputempConfigWorkingThread(context, prefs.getLong(
						"cputemp_config_date", 0L)).start();
			}

		} else {
			if (!is_running
					&& System.currentTimeMillis()
							- prefs.getLong("last_time_get_cputemp_config", 0L) > 24 * 3600 * 1000) {
				is_running = true;
				new getCputempConfigWorkingThread(context, prefs.getLong(
						"cputemp_config_date", 0L)).start();
			}
		}

	}

	/**
	 * Tests the candidate path and method up to 4 times, pausing 250 ms after each failure, so a
	 * config that never reads correctly is rejected after about one second. An interrupt ends the
	 * retries and counts as a failure.
	 */
	private boolean confirm(Thread t, String s, int method) {
		for (int i = 0; i < 4; i++) {
			try {
				if (CpuTempTestFactory.testCpuTemp(s, method)) {
					return true;
				}
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return false;
	}

	/**
	 * The fields change only when "cputemp_support" is true. A stored server config is used if it
	 * was also confirmed; otherwise the auto-tested path and method are used. When support is
	 * false, both fields keep their current values.
	 */
	private void set_cputemp_config() {
		SharedPreferences prefs = context.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		if (prefs.getBoolean("cputemp_support", false)) {
			if (prefs.getBoolean("has_cputemp_config", false)
					&& prefs.getBoolean("cputemp_config_is_support", false)) {
				method = prefs.getInt("cputemp_config_method", 0);
				cputemp_url = prefs.getString("cputemp_config_url", "");
				
				Log.e("test net url", "config  " + cputemp_url);
			} else {
				cputemp_url = prefs.getString("cputemp_url", "");
				method = prefs.getInt("cputemp_method", 0);
				Log.e("test net url", "auto test " + cputemp_url);
			}
		}
		// Refreshes the factory's cached file from the factory's own config instance. During the
		// first construction from CpuTempReaderFactory that instance is still unassigned, so this
		// call has no effect there; the later call from the worker does.
		CpuTempReaderFactory.validate();
		Log.e("test config", cputemp_url);
	}

	/**
	 * Runs one fetch cycle. Each reply is a JSON object whose "status" is 1 for a config found, 2
	 * when the stored config is already the latest, or -1 for none, which triggers the next, less
	 * specific query.
	 */
	class getCputempConfigWorkingThread extends Thread {
		Context context;
		Long last_time;

		getCputempConfigWorkingThread(Context context, Long last_time) {
			this.context = context;
			this.last_time = last_time;
		}

		@Override
		public void run() {
			super.run();
			Log.e("get config", "start");
			SharedPreferences prefs = context.getSharedPreferences(
					"SharedPreferences", Context.MODE_PRIVATE);
			try {
				JSONObject job = null;
				NetCore core = new NetCore();
				// The first query sends the full device identity: manufacturer-model-product, OS
				// release, build id, kernel version, the stored config date (0 when none) and the
				// device id.
				String result = core.GetCpuTempConfig(Build.MANUFACTURER + "-"
						+ Build.MODEL + "-"
						+ Build.PRODUCT, Build.VERSION.RELEASE,
						Build.ID, DeviceInfo.getKernelVersion(), last_time,
						DeviceInfo.getIMEI(context));
				job = new JSONObject(result);
				switch (job.getInt("status")) {
				// The config is saved and timestamped before it is tested. A rejected config
				// therefore still counts as fetched and falls under the 24-hour wait; only
				// "cputemp_config_is_support" records the test result.
				case 1:
					// config found
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("cputemp_config_url", job
							.getString("url"));
					editor.putLong("cputemp_config_date", job
							.getLong("date"));
					editor.putInt("cputemp_config_method", job
							.getInt("method"));
					editor.putBoolean("has_cputemp_config", true);
					editor.putLong("last_time_get_cputemp_config",
							System.currentTimeMillis());
					editor.commit();

					if (confirm(this, job
							.getString("url"), job.getInt("method"))) {
						editor = prefs.edit();
						editor.putBoolean(
								"cputemp_config_is_support", true);
						editor.putBoolean("cputemp_support", true);
						editor.commit();
						// Reloads the path and method into this instance now that the config is
						// confirmed.
						set_cputemp_config();
					} else {
						editor = prefs.edit();
						editor.putBoolean(
								"cputemp_config_is_support", false);
						editor.commit();
					}
					break;
				case 2:
					// this is the latest version config
					editor = prefs.edit();
					editor
							.putLong("last_time_get_cputemp_config", System
									.currentTimeMillis());
					editor.commit();
					break;
				case -1:

					// retry without the system version
					result = core.GetCpuTempConfig(Build.MANUFACTURER + "-"
							+ Build.MODEL + "-"
							+ Build.PRODUCT, "", Build.ID,
							DeviceInfo.getKernelVersion(), last_time,
							DeviceInfo.getIMEI(context));
					job = new JSONObject(result);
					switch (job.getInt("status")) {
					case 1:
						// config found
						editor = prefs.edit();
						editor.putString("cputemp_config_url", job
								.getString("url"));
						editor.putLong("cputemp_config_date", job
								.getLong("date"));
						editor.putInt("cputemp_config_method", job
								.getInt("method"));
						editor.putBoolean("has_cputemp_config", true);
						editor.putLong("last_time_get_cputemp_config",
								System.currentTimeMillis());
						editor.commit();

						if (confirm(this, job
								.getString("url"), job.getInt("method"))) {
							editor = prefs.edit();
							editor.putBoolean(
									"cputemp_config_is_support", true);
							editor.putBoolean("cputemp_support", true);
							editor.commit();
							set_cputemp_config();
						} else {
							editor = prefs.edit();
							editor.putBoolean(
									"cputemp_config_is_support", false);
							editor.commit();
						}
						break;
					case 2:
						// this is the latest version config
						editor = prefs.edit();
						editor.putLong("last_time_get_cputemp_config",
								System.currentTimeMillis());
						editor.commit();
						break;
					case -1:

						// retry without the kernel version
						result = core.GetCpuTempConfig(Build.MANUFACTURER
								+ "-" + Build.MODEL + "-"
								+ Build.PRODUCT, "", Build.ID,
								"", last_time,
								DeviceInfo.getIMEI(context));
						job = new JSONObject(result);
						switch (job.getInt("status")) {
						case 1:
							// config found
							editor = prefs.edit();
							editor.putString("cputemp_config_url", job
									.getString("url"));
							editor.putLong("cputemp_config_date", job
									.getLong("date"));
							editor.putInt("cputemp_config_method", job
									.getInt("method"));
							editor.putBoolean("has_cputemp_config", true);
							editor.putLong("last_time_get_cputemp_config",
									System.currentTimeMillis());
							editor.commit();

							if (confirm(this, job.getString("url"), job
									.getInt("method"))) {
								editor = prefs.edit();
								editor.putBoolean(
										"cputemp_config_is_support", true);
								editor.putBoolean("cputemp_support", true);
								editor.commit();
								set_cputemp_config();
							} else {
								editor = prefs.edit();
								editor.putBoolean(
										"cputemp_config_is_support", false);
								editor.commit();
							}
							break;
						case 2:
							// this is the latest version config
							editor = prefs.edit();
							editor.putLong("last_time_get_cputemp_config",
									System.currentTimeMillis());
							editor.commit();
							break;
						case -1:

							// retry with the device name only
							result = core.GetCpuTempConfig(Build.MANUFACTURER
									+ "-" + Build.MODEL + "-"
									+ Build.PRODUCT, "", "", "",
									last_time, DeviceInfo.getIMEI(context));
							job = new JSONObject(result);
							switch (job.getInt("status")) {
							case 1:
								// config found
								editor = prefs.edit();
								editor.putString("cputemp_config_url", job
										.getString("url"));
								editor.putLong("cputemp_config_date", job
										.getLong("date"));
								editor.putInt("cputemp_config_method", job
										.getInt("method"));
								editor.putBoolean("has_cputemp_config", true);
								editor.putLong("last_time_get_cputemp_config",
										System.currentTimeMillis());
								editor.commit();

								if (confirm(this,
										job.getString("url"), job
												.getInt("method"))) {
									editor = prefs.edit();
									editor.putBoolean(
											"cputemp_config_is_support", true);
									editor.putBoolean("cputemp_support", true);
									editor.commit();
									set_cputemp_config();
								} else {
									editor = prefs.edit();
									editor
											.putBoolean(
													"cputemp_config_is_support",
													false);
									editor.commit();
								}
								break;
							case 2:
								// this is the latest version config
								editor = prefs.edit();
								editor.putLong("last_time_get_cputemp_config",
										System.currentTimeMillis());
								editor.commit();
								break;
							// When all four queries report none, the stored-config flag is
							// cleared. Later fetches go back to the 2-hour interval, and
							// set_cputemp_config falls back to the auto-tested values.
							case -1:
								// no config

								editor = prefs.edit();
								editor.putBoolean("has_cputemp_config", false);
								editor.putLong("last_time_get_cputemp_config",
										System.currentTimeMillis());
								editor.commit();
								break;
							}
							break;
						}
						break;

					}
					break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			is_running = false;
		}
	}
}
