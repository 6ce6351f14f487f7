/*
 * Shows a draggable always-on-top button with a temperature reading refreshed once a second while
 * the service runs. onCreate loads preferences, builds the overlay, registers a battery receiver
 * and starts the cpuUsage runnable on the main-thread handler. With CPU temperature support the
 * runnable reads the temperature directly. Otherwise it estimates one from CPU usage between two
 * samples plus the battery temperature that the receiver stores in BatteryT. Dragging saves the
 * button's position, which createFloatView restores on the next start.
 */
package com.ixvanex.cputemp.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.cputemp.R;
import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.CpuUsage;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.util.cpuUsageInfo;

public class DeskTemp extends Service {
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	Button mFloatView;
	long recentClickT = 0;
	int statusbar;
	public SharedPreferences mSharedPreferences;
	float tempIni; 
	public int limitedTemp = 39;
	
	public boolean color = false;
	public boolean size = false;
	public boolean Vibrator = false;
	public boolean Vibrated = false;
	
	public static boolean OVERLAY_MOVE = true;
	
	int Lx;
	int Ly;
	float BatteryT;
	boolean issupport;

	BatteryReceiver batteryReceiver;
	IntentFilter intentFilter;

	boolean isfirst;

	cpuUsageInfo last = new cpuUsageInfo(0, 0);
	cpuUsageInfo tempUsageInfo = new cpuUsageInfo(0, 0);
	
	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = getSharedPreferences("SharedPreferences",  
                Context.MODE_PRIVATE);  
		// The unit choice must be set before the runnable formats its first reading through
		// convert.convertInt.
		convert.InitConvert(mSharedPreferences.getBoolean("IsCel", true));
		OVERLAY_MOVE  = mSharedPreferences.getBoolean("OverlayMove", true);
		StaticValues.loadTestResults(mSharedPreferences);

		// The overlay is built before the runnable is posted, because each run writes into
		// mFloatView.
		createFloatView();
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		this.registerReceiver(batteryReceiver, intentFilter);

		tempIni = 6;
		isfirst = true;
		issupport = StaticValues.IS_CPUTEMP_SUPPORT;
		handler.postDelayed(cpuUsage, 0);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		this.unregisterReceiver(batteryReceiver);
		// Dropping all pending callbacks stops the runnable, which otherwise reposts itself every
		// second.
		handler.removeCallbacksAndMessages(null);
	}
	
	private Handler handler = new Handler();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createFloatView() {
		
		// -1 marks a position never saved; the saved place is used only when both values are set.
		Lx = mSharedPreferences.getInt("x", -1);
		Ly = mSharedPreferences.getInt("y", -1);
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		// A system overlay gets no touches, and Android 8 takes only the application overlay.
		wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
		
		wmParams.format = PixelFormat.RGBA_8888;
		
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE 
	               | LayoutParams.FLAG_LAYOUT_IN_SCREEN 
	               | LayoutParams.FLAG_FULLSCREEN;
		
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.desk_temp_view, null);
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView = (Button) mFloatLayout.findViewById(R.id.float_id);
		mFloatView.setShadowLayer(3, 0, 0, Color.BLACK);
		
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		
		statusbar = getStatusBarHeight(this);
		if (Lx != -1 && Ly != -1) {
			wmParams.x = Lx;
			wmParams.y = Ly;
			// Over the status bar the text is drawn at 18 instead of 27, e.g. a saved y of 20 with
			// a 24-pixel bar gives the small size.
			if (Ly < statusbar) {
				mFloatView.setTextSize(18);
			} else {
				mFloatView.setTextSize(27);
			}
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
		
		mFloatView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent();  
                intent.setClass(getApplicationContext(), ActivityMain.class);  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(intent);  
				return false;
			}
		});
		
		
		mFloatView.setOnTouchListener(new OnTouchListener() {
			float lastX = -1;
			float lastY = -1;
			float ActionDownX = -1;
			float ActionDownY = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// OVERLAY_MOVE is static and read on every event, so turning moving off takes
				// effect without rebuilding the view.
				if(OVERLAY_MOVE){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = event.getRawX();
						lastY = event.getRawY();
						ActionDownX = lastX;
						ActionDownY = lastY;
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves by the raw-screen delta since the last event, e.g. a finger going
						// from 300 to 340 adds 40 to x; raw coordinates stay valid while the
						// window shifts under the finger.
						wmParams.x += (int) (event.getRawX() - lastX);
						wmParams.y += (int) (event.getRawY() - lastY);
						lastX = event.getRawX();
						lastY = event.getRawY();
	
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						break;
					case MotionEvent.ACTION_UP:
						// The dropped position is saved under the same keys createFloatView reads
						// at start.
						Editor editor = mSharedPreferences.edit(); 
						editor.putInt("x", wmParams.x);
						editor.putInt("y", wmParams.y);
						editor.commit();  
						if (wmParams.y < statusbar) {
							mFloatView.setTextSize(18);
						} else {
							mFloatView.setTextSize(27);
						}
						break;
					default:
						break;
					}
				}
				// Returning false leaves the event to the button, so its long-click handler still
				// fires.
				return false;
			}
		});
		
	}
	
	/**
	 * Reads the internal status bar height dimension through reflection and converts it to pixels;
	 * any failure is logged and yields 0, so no position then counts as over the status bar.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			Class<?> cls = Class.forName("com.android.internal.R$dimen");
			Object obj = cls.newInstance();
			Field field = cls.getField("status_bar_height");
			int id = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	private Runnable cpuUsage = new Runnable() {

		@Override
		public void run() {
			float temp = 0;

			if (issupport) {   
				temp = CpuTempReaderFactory.getCpuTemp(DeskTemp.this);
			} else {
				tempUsageInfo = CpuUsage.readUsage(tempUsageInfo);
				// A negative usage skips the estimate: the display falls back to 0 and the two
				// samples are not swapped.
				int usage = cpuUsageInfo.getUsage(last, tempUsageInfo);
				if (usage >= 0) { 
					// The first sample has no predecessor, so last.total is still 0; the second
					// seeds the estimate, e.g. usage 48 gives (48 - 30) / 1.8 = 10, and until then
					// the display shows 0.
					if (last.total != 0 && isfirst) {
						if (usage > 30) { 
							tempIni = (float) ((usage - 30) / 1.8);
						} else {
							tempIni = usage / 4;
						}
						isfirst = false;
					} else if (!isfirst) {
						float temp1;
						if (CpuUsage.coreNum > 2) {
							temp1 = (float) (usage / 1.8);/*with more than two cores, use a smaller divisor to raise the estimate*/
						} else {
							temp1 = (float) (usage / 2.1);
						}
 
						// More than 2 away from the usage target, the estimate moves 0.1 to 0.6
						// toward it each second; within 2, the random amount subtracted or added
						// lies between -0.4 and 0.1.
						if (tempIni > temp1) { 
							if (tempIni - temp1 < 2) {
								tempIni -= ((float) (Math.random() / 2 - .4));
							} else {
								tempIni -= ((float) (Math.random() / 2 + .1));
							}
							
						} else {
							if (temp1 - tempIni < 2) {
								tempIni += ((float) (Math.random() / 2 - .4));
							} else {
								tempIni += ((float) (Math.random() / 2 + .1));
							}
						}

					}

					// Truncates the sum to two decimals, e.g. tempIni 10.0 and BatteryT 31.5 give
					// 4150 and 41.5, shown as 41 after the int cast below.
					int temp2 = (int) ((tempIni + BatteryT) * 100);
					temp = temp2 / 100f;
					if (isfirst) {
						temp = 0;
					}
					
					//swap the two samples so the current reading becomes the previous one for the next turn
					cpuUsageInfo info = last;
					last = tempUsageInfo; 
					tempUsageInfo = info;
				}
			}
			mFloatView.setText(convert.convertInt((int) temp));
			handler.postDelayed(this, 1000);
		}
	};

	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The battery extra is in tenths of a degree, so 315 becomes 31.5; a missing or
				// zero value falls back to 25.
				BatteryT = (intent.getIntExtra("temperature", 0) / 10f);
				if (BatteryT == 0)
					BatteryT = 25;
			}
		}
	}
}
