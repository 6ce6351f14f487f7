/*
 * Feeds a list view with one row per app: an icon, a name, the average CPU temperature and a bar
 * whose length and shade grow with that temperature. The constructor fixes the bar's scale from
 * the list and reads the stored theme color. getView reuses rows through a holder kept in each
 * view's tag and sizes each bar with layout weights against that scale. The list needs at least
 * two entries, since the scale reads the first and the second-to-last.
 */
package com.ixvanex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.cputemp.R;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.app_usage_info;
import com.ixvanex.util.convert;

import java.util.List;

public class AppUsageListAdapter extends BaseAdapter {

	Context mCtx;
	private LayoutInflater inflater;
	private List<app_usage_info> list;//存放数据

	int color, maxtemp, mintemp;
	public SharedPreferences mSharedPreferences;

	public AppUsageListAdapter(Context ctx, List<app_usage_info> mlist) {
		this.mCtx = ctx;
		inflater = LayoutInflater.from(mCtx);
		list = mlist;
		// For a list ordered hottest first, one above the first value and two below the
		// second-to-last one keep both bar weights in getView positive.
		maxtemp = list.get(0).cputempper + 1;
		mintemp = list.get(list.size() - 2).cputempper - 2;

		mSharedPreferences = mCtx.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		color = mSharedPreferences.getInt("color",
				StaticValues.CURRENT_COLOR);
		if (color == 0xFF96AA39) {
			color = 0xFF689F38;
		}
		// strip the alpha channel; it is set per item in getView
		color -= 0xff << 24;
	}

	/**
	 * Stored as given; getView adds the per-row alpha, shifted into the top byte, to this value.
	 */
	public void changecolor(int c) {
		color = c;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppUsageItemViewHolder holder;
		// Rows are recycled, so each branch below must reset what the other one changed,
		// visibility included.
		if (convertView == null) {
			holder = new AppUsageItemViewHolder();
			convertView = inflater.inflate(R.layout.analyze_item, null);
			holder.rl_text = (RelativeLayout) convertView.findViewById(R.id.rl_text);
			holder.iv_app = (ImageView) convertView.findViewById(R.id.iv_app);
			holder.tv_app_temp_progress = (TextView) convertView.findViewById(R.id.tv_app_temp_progress);
			holder.tv_empty = (TextView) convertView.findViewById(R.id.tv_empty);
			holder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.tv_app_cputemp = (TextView) convertView.findViewById(R.id.tv_app_cputemp);
			convertView.setTag(holder);
		} else {
			holder = (AppUsageItemViewHolder) convertView.getTag();
		}
		app_usage_info itemInfo = (app_usage_info) getItem(position);
		// Entries whose package is the literal string "null" hide the name block and the icon.
		if (itemInfo.app_package.equals("null")) {
			holder.rl_text.setVisibility(View.GONE);
			holder.iv_app.setVisibility(View.GONE);
		} else {
			holder.rl_text.setVisibility(View.VISIBLE);
			holder.iv_app.setVisibility(View.VISIBLE);
			if (itemInfo.icon != null) {
				holder.iv_app.setImageDrawable(itemInfo.icon);
			} else {
				holder.iv_app.setImageResource(R.drawable.empty_icon);
			}
			// With mintemp 38 and maxtemp 61, an item at 60 gets a filled weight of 22 and an
			// empty weight of 1.
			holder.tv_app_temp_progress.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, itemInfo.cputempper-mintemp));
			holder.tv_empty.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, maxtemp- itemInfo.cputempper));
			holder.tv_app_name.setText(itemInfo.app_name);
			holder.tv_app_cputemp.setText(mCtx.getString(R.string.average_cpu_temp)
					+ convert.convertInt(itemInfo.cputempper));
			// alpha grows with the temperature, from 47 up to 254
			int c = (itemInfo.cputempper-mintemp)*(128+79)/(maxtemp-mintemp)+79-32;
			holder.tv_app_temp_progress.setBackgroundColor(c*(1<<24)+color);
			holder.iv_app.setBackgroundColor(c*(1<<24)+color);
		}
		return convertView;
	}

	public class AppUsageItemViewHolder {
		RelativeLayout rl_text;
		ImageView iv_app;
		TextView tv_app_temp_progress;
		TextView tv_empty;
		TextView tv_app_name;
		TextView tv_app_cputemp;
	}

}
