/*
 * Guides the user to grant usage access, which the foreground-app reader needs. A two-page pager
 * shows help pictures picked by locale. The set button opens the system usage-access settings and
 * starts workingThread, which checks again each second while the dialog stays up. When access
 * appears, workingThread switches TaskReaderFactory to method 2, saves that as "record_method",
 * turns analysis on in the settings fragment and dismisses. Any dismissal that leaves the method
 * below 1 saves that method, turns analysis off and shows a toast.
 */
package com.ixvanex.cputemp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.util.StaticValues;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.widget.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityGetPermission extends Dialog {

    Button btn_set, btn_cancel;
    /**
     * Created with the dialog, so the polling runnable runs on the looper of the thread that built
     * it.
     */
    private Handler handler = new Handler();
    public SharedPreferences mSharedPreferences;
    private int currentColor = StaticValues.CURRENT_COLOR;

    /**
     * Supplies the activity for context, display and preferences, and receives the analysis on or
     * off result.
     */
    FragmentSetting setting_frag;

    ViewPager pg_get_permission;

    TextView tv_title;

    /**
     * The fragment must already be attached, since getActivity() supplies the dialog's context
     * here.
     */
    public ActivityGetPermission(FragmentSetting setting_frag, int theme) {
        super(setting_frag.getActivity(), theme);
        this.setting_frag = setting_frag;
    }

    /**
     * Only zh-CN, zh-TW, zh-HK, pt-BR and pt-PT carry a country suffix. Other locales give the bare
     * language code.
     */
    private String getLanguageEnv() {
        //取得当前的Locale
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            } else if ("hk".equals(country)) {
                language = "zh-HK";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permission);
        // The listener reads mSharedPreferences, which is assigned further down in onCreate, so no
        // dismissal may happen before that assignment.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether from the cancel button or from the success path
                // in workingThread.
                if (TaskReaderFactory.getMethod() < 1) {
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putInt("record_method", TaskReaderFactory.getMethod());
                    mEditor.commit();
                    setting_frag.setAnalyze(false);
                    Toast.makeText(setting_frag.getActivity(),
                            R.string.can_not_get_foreground_app, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        mSharedPreferences = setting_frag.getActivity().getSharedPreferences("SharedPreferences",
                Context.MODE_PRIVATE);
        currentColor = mSharedPreferences.getInt("color", currentColor);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_set = (Button) findViewById(R.id.btn_set);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_title.setBackgroundColor(currentColor);

        Display display = setting_frag.getActivity().getWindowManager()
                .getDefaultDisplay();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);
        // Integer division comes first, so a 972-pixel width gives a height of 1296.
        lp.height = lp.width / 3 * 4;
        getWindow().setAttributes(lp);

        pg_get_permission = (ViewPager) findViewById(R.id.vp_get_permission);
        pg_get_permission.setPageMargin(10);
        pg_get_permission.setAdapter(new Adapter(setting_frag.getActivity()));

        btn_set.setTextColor(currentColor);
        btn_cancel.setTextColor(currentColor);

        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                setting_frag.getActivity().startActivity(intent);
                // A delay of 0 queues the first check right away; while access is still missing,
                // each run reposts itself after a second.
                handler.postDelayed(workingThread, 0);
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Pages are built once in the constructor as two image views chosen by locale, and the pager
     * reuses those same view objects for each position.
     */
    class Adapter extends PagerAdapter {
        Context context;
        List<ImageView> pic;

        public Adapter(Context context) {
            this.context = context;
            pic = new ArrayList<>();
            if (getLanguageEnv().trim().equals("zh-CN")) {
                DynamicHeightImageView view0 = new DynamicHeightImageView(context);
                view0.setImageResource(R.drawable.pic_help_1_zh);
                pic.add(view0);
                DynamicHeightImageView view1 = new DynamicHeightImageView(context);
                view1.setImageResource(R.drawable.pic_help_2_zh);
                pic.add(view1);
            } else if (getLanguageEnv().trim().equals("zh-TW") || getLanguageEnv().trim().equals("zh-HK")) {
                DynamicHeightImageView view0 = new DynamicHeightImageView(context);
                view0.setImageResource(R.drawable.pic_help_1_tw);
                pic.add(view0);
                DynamicHeightImageView view1 = new DynamicHeightImageView(context);
                view1.setImageResource(R.drawable.pic_help_2_tw);
                pic.add(view1);
            } else {
                DynamicHeightImageView view0 = new DynamicHeightImageView(context);
                view0.setImageResource(R.drawable.pic_help_1);
                pic.add(view0);
                DynamicHeightImageView view1 = new DynamicHeightImageView(context);
                view1.setImageResource(R.drawable.pic_help_2);
                pic.add(view1);
            }
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pic.get(position));
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two images that each locale branch adds.
            return 2;
        }


        /**
         * Each page's key is the view itself, so isViewFromObject can compare by identity and
         * destroyItem removes that same view.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pic.get(position), 0);
            return pic.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    // polls once a second until usage access is granted, then switches the record method
    private Runnable workingThread = new Runnable() {

        // Stops once the dialog is no longer showing, since nothing is reposted; closing with the
        // cancel button therefore ends the polling.
        public void run() {
            Log.e("detect thread", "run");
            if (isShowing()) {
                // True means access is still missing, so the check runs again after one second.
                if (TaskReaderFactory.needPermissionForBlocking(setting_frag.getActivity())) {
                    handler.postDelayed(this, 1000);
                } else {
                    // Method 2 is set both in the factory and in preferences, so it applies now
                    // and is also stored.
                    TaskReaderFactory.setMethod(2);
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putInt("record_method", 2);
                    mEditor.commit();
                    setting_frag.setAnalyze(true);
                    dismiss();
                }
            }
        }
    };
}
