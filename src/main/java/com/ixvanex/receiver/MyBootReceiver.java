/*
 * On each broadcast it receives, reads the app's private preference file and starts the DeskTemp
 * service when "show" is set, and starts CpuTempService when either "analyze" or "alarm" is set.
 */
package com.ixvanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;

public class MyBootReceiver extends BroadcastReceiver {

	public SharedPreferences mSharedPreferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		if (mSharedPreferences.getBoolean("show", false)) {
			 Intent mIntent = new Intent(context,DeskTemp.class); 
			 
			 context.startService(mIntent);
		}
		
		// The else-if means CpuTempService gets a single start request even when both "analyze"
		// and "alarm" are true.
		if(mSharedPreferences.getBoolean("analyze", false))
		{
			Intent mIntent = new Intent(context, CpuTempService.class); 
			 
			context.startService(mIntent);
		}
		else if(mSharedPreferences.getBoolean("alarm", false))
		{
			Intent mIntent = new Intent(context, CpuTempService.class); 
			 
			context.startService(mIntent);
		}
	}

}
