/*
 * Runs two hardware probes at launch, CPU temperature and battery current, shows whether each is
 * supported, and then opens ActivityMain. Each listener sets its own flag and checks the other's.
 * Whichever finishes second writes "Tested_3.4", pauses 500 ms and switches screens, so the order
 * in which the probes finish does not matter. Only the battery result is stored in preferences;
 * the CPU callback's url and temp are not kept.
 */
package com.ixvanex.cputemp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvanex.util.CpuTempTestFactory;
import com.ixvanex.util.CurrentReaderFactory;

public class ActivitySplash extends Activity{
	
	SharedPreferences mSharedPreferences;
 	TextView tv_cputemp;
	TextView tv_batterycurrent;
	
	/**
	 * Set true when the matching probe has reported, and read by the other listener to decide
	 * whether to leave the splash screen.
	 */
	boolean cpu = false;
	boolean battery = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		tv_cputemp = (TextView)this.findViewById(R.id.tv_cputemp);
		tv_batterycurrent = (TextView)this.findViewById(R.id.tv_battery_current);
		
		this.mSharedPreferences = this.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		
		CpuTempTestFactory cputempt = new CpuTempTestFactory(this);
		cputempt.setCpuTempTestListener(new CpuTempTestFactory.cputemp_test_listener(){
			@Override
			public void on_test_finish(boolean support, String url, int temp) {
				if(support){
					// Green text for a supported probe and red for an unsupported one, as ARGB
					// values.
					tv_cputemp.setTextColor(0xFF689F38);
					tv_cputemp.setText("Cpu Temp -- Support");
				}else{
					tv_cputemp.setTextColor(0xFFC74B46);
					tv_cputemp.setText("Cpu Temp -- Not Support");
				}
				cpu = true;
				if(battery){
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putBoolean("Tested_3.4", true);
					e.commit();
					try{
						// Here this is the anonymous listener, so the wait only pauses up to 500
						// ms on its own monitor, keeping the results on screen briefly. An
						// interruption is ignored.
						synchronized(this){
							this.wait(500);
						}
					}catch(Exception e1){}
					Intent it = new Intent(ActivitySplash.this, ActivityMain.class);
					// Finishing the splash removes it from the back stack, so Back from the main
					// screen does not return here.
					ActivitySplash.this.finish();
					ActivitySplash.this.startActivity(it);
				}
			}
		});
		
		CurrentReaderFactory batteryc = new CurrentReaderFactory();
		batteryc.setCurrentTestListener(new CurrentReaderFactory.battery_current_test_listener(){
			@Override
			public void on_test_finish(boolean support, String url, boolean convert_current) {
				if(support){
					// The source path and conversion flag are written only when the current can be
					// read. On failure only the support flag is set to false, and older path
					// values are left as they were.
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putBoolean("batterycurrent_support", true);
					e.putString("batterycurrent_url", url);
					e.putBoolean("batterycurrent_convert", convert_current);
					e.commit();
					
					tv_batterycurrent.setTextColor(0xFF689F38);
					tv_batterycurrent.setText("Battery current -- Support");
				}else{
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putBoolean("batterycurrent_support", false);
					e.commit();
					
					tv_batterycurrent.setTextColor(0xFFC74B46);
					tv_batterycurrent.setText("Battery current -- Not Support");
				}
				battery = true;
				if(cpu){
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putBoolean("Tested_3.4", true);
					e.commit();
					try{
						synchronized(this){
							this.wait(500);
						}
					}catch(Exception e1){}
					Intent it = new Intent(ActivitySplash.this, ActivityMain.class);
					ActivitySplash.this.finish();
					ActivitySplash.this.startActivity(it);
				}
			}
		});
	
		batteryc.start_test();
		cputempt.start_test();
	}
}
