/*
 * Shows a dialog asking the user to rate the app, with a buy button in the free build. onCreate
 * reads the saved colour, sizes the window and hides the buy option when StaticValues.IS_FREE is
 * false. It records "purchase_showed" as soon as the dialog is built. The rate button and the
 * checkbox both write "marked", and the buy button writes "purchased", all in the same
 * "SharedPreferences" file.
 */
package com.ixvanex.cputemp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvanex.util.StaticValues;

public class ActivityMarking extends Dialog {

	TextView tv_marking;
	CheckBox mark_check;
	Button mark_button;
	private int currentColor = StaticValues.CURRENT_COLOR;
	Button buy;
	public TextView tv_title;

	public SharedPreferences mSharedPreferences;
	Context context;
	public TextView text;

	public ActivityMarking(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marking);

		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		currentColor = mSharedPreferences.getInt("color", currentColor);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setBackgroundColor(currentColor);
		
		Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 
        lp.width = (int)(display.getWidth() * 0.9);
        // The height is 4/5 of the width: a 1080 px screen gives width 972, then 972 / 5 = 194 and
        // height 776.
        lp.height = (lp.width / 5) * 4;
        this.getWindow().setAttributes(lp);
        
		tv_marking = (TextView) findViewById(R.id.tv_marking);
		mark_check = (CheckBox) findViewById(R.id.mcheck);
		mark_button = (Button) findViewById(R.id.mbutton);
		buy = (Button) findViewById(R.id.bt_buy);
		mark_button.setTextColor(currentColor);
		buy.setTextColor(currentColor);
		// The paid build has nothing to sell, so the button is removed and the prompt switches to
		// the longer paid text.
		if(!StaticValues.IS_FREE){
			buy.setVisibility(View.GONE);	//don't display the buy button
			tv_marking.setText(R.string.mark_long_paid);
		}
		
		// Written on every creation, whether or not any button is later pressed, so
		// "purchase_showed" means the dialog was displayed.
		SharedPreferences.Editor e = mSharedPreferences.edit();
		e.putBoolean("purchase_showed", true);
		e.commit();
		
		mark_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				// Builds a market: scheme details link for this app's own package name.
				it.setData(Uri.parse("market://details?id="
						+ context.getPackageName()));
				context.startActivity(it);
				// "marked" is set to true once the viewer has been started, before the dialog
				// closes.
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putBoolean("marked", true);
				e.commit();
				dismiss();
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// "purchased" is recorded as soon as the link is opened, whatever happens in the
				// store afterwards.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=com.ixvanex.cputemppurf"));
				context.startActivity(it);
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putBoolean("purchased", true);
				e.commit();
				dismiss();
			}
		});

		// The checkbox sets or clears "marked" directly. Unchecking writes false, which a later
		// tap on the rate button sets back to true.
		mark_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putBoolean("marked", isChecked);
				e.commit();
			}
		});
	}
}
