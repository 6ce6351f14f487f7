/*
 * Shows the device's CPU description in a dialog. onCreate tints the title bar with the colour
 * saved under "color", sizes the window from the screen width, and fills a text view with the text
 * that readFileByLines returns for /proc/cpuinfo.
 */
package com.ixvanex.cputemp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvanex.util.StaticValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ActivityInfo extends Dialog {
	
	public TextView text;
	/**
	 * Default title colour, kept when the preferences hold no "color" entry.
	 */
	private int currentColor = StaticValues.CURRENT_COLOR;
	TextView tv_title;
	Context context;
	
	public ActivityInfo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		currentColor = mSharedPreferences.getInt("color", currentColor);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setBackgroundColor(currentColor);
		
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 
        // The width is 90% of the screen. The height is 4/3 of that, divided first in integers: a
        // 1080 px screen gives width 972, then 972 / 3 = 324 and height 1296.
        lp.width = (int)(display.getWidth() * 0.9);
        lp.height = (lp.width / 3) * 4;
        this.getWindow().setAttributes(lp); 
		
		text = (TextView)findViewById(R.id.cpuinfotext);
		text.setText(this.readFileByLines("/proc/cpuinfo"));
	}
	
	/**
	 * Returns "0" when the file does not exist. Otherwise each line is appended with a newline
	 * restored. After an IOException it returns whatever was read so far, which may be an empty
	 * string.
	 */
	public String readFileByLines(String fileName) {
		File file = new File(fileName);
		BufferedReader reader = null;
		String laststr = "";
		if(!file.exists())
			return "0";
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				tempString = tempString + "\n";
				laststr += tempString;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the reader here too when an exception stopped the loop before the close
			// above.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return laststr;
	}
}
