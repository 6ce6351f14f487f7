/*
 * Shows the about text in a dialog sized from the screen and themed with the stored color.
 * onCreate picks an assets text file by the default locale through getLanguageEnv, decodes it as
 * GB2312 and puts it in the text view. A buy button opens a store page, records that it was shown
 * and closes the dialog; it is hidden in the paid build or once a purchase is recorded. The
 * context passed in must be an Activity, since onCreate casts it to read the display.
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
import android.widget.TextView;

import com.ixvanex.util.StaticValues;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ActivityAbout extends Dialog {
	public TextView text;
	Button buy;

	public TextView tv_title;
	private int currentColor = StaticValues.CURRENT_COLOR;

	Context context;
	public SharedPreferences mSharedPreferences;

	public ActivityAbout(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Only zh-CN, zh-TW, zh-HK, pt-BR and pt-PT get a country suffix. Any other locale yields the
	 * bare language code.
	 */
	private String getLanguageEnv() {   
        //取得当前的Locale   
        Locale l = Locale.getDefault();   
        String language = l.getLanguage();   
        // Lower-cased so that an upper-case country code such as "CN" matches the literal.
        String country = l.getCountry().toLowerCase();   
        if("zh".equals(language)){   
            if("cn".equals(country)){   
            	language = "zh-CN";   
            }   
            else if("tw".equals(country)){   
            	language = "zh-TW";   
            }   
            else if("hk".equals(country)){   
            	language = "zh-HK";   
            }   
        } else if("pt".equals(language)){   
            if("br".equals(country)){   
            	language = "pt-BR";   
            }   
            else if("pt".equals(country)){   
            	language = "pt-PT";   
            }   
        } 
        return language;   
    }   

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mSharedPreferences = context.getSharedPreferences("SharedPreferences",
				Activity.MODE_PRIVATE);
		currentColor = mSharedPreferences.getInt("color", currentColor);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundColor(currentColor);

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9);
		// Width is divided before multiplying: a width of 972 gives 324*4 = 1296.
		lp.height = lp.width / 3 * 4;
		getWindow().setAttributes(lp);
		
		text = (TextView) findViewById(R.id.abouttext);
		buy = (Button) findViewById(R.id.bt_buy);
		buy.setTextColor(currentColor);
		// Either condition alone hides the button.
		if (!StaticValues.IS_FREE)
			buy.setVisibility(View.GONE);
		if (mSharedPreferences.getBoolean("purchased", false)) {
			buy.setVisibility(View.GONE);
		}

		buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=com.ixvanex.cputemppurf"));
				context.startActivity(intent);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// The flag is stored with a synchronous commit before the dialog is dismissed.
				mEditor.putBoolean("purchase_showed", true);
				mEditor.commit();
				ActivityAbout.this.dismiss();
			}
		});

		InputStream is = null;

		try {

			// zh-CN gets the simplified text and zh-TW and zh-HK share one file. Every other
			// locale, including zh with another country, falls back to about.txt.
			if (getLanguageEnv().trim().equals("zh-CN")) {
				is = context.getAssets().open("about_zh.txt");
			}
			else if (getLanguageEnv().trim().equals("zh-TW") || getLanguageEnv().trim().equals("zh-HK"))
				is = context.getAssets().open("about_tw.txt");
			else is = context.getAssets().open("about.txt");

			byte[] buffer = new byte[is.available()];
			is.read(buffer);

			is.close();
			String content = new String(buffer, "GB2312");
			text.setText(content);

		}

		catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception and ends onCreate.
			throw new RuntimeException(e);
		}

	}

}
