/*
 * Lists apps by the average CPU temperature recorded while they ran. onCreateView starts
 * workingThread, which calls init_list to trim old rows and read the "record" table away from the
 * UI thread, then posts an empty message. The handler then shows either the list or the no-record
 * text. The refresh methods re-notify that adapter after data or colour changes, so they depend on
 * init_list having filled app_usage_infos with at least one entry.
 */
package com.ixvanex.cputemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvanex.adapter.AppUsageListAdapter;
import com.ixvanex.util.DBHelper;
import com.ixvanex.util.app_usage_info;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentAnalyze extends Fragment {
	ListView AnalyzeList;
	TextView no_record_text;
	public ArrayList<app_usage_info> app_usage_infos;
	SQLiteDatabase db;
	String[] package_names;
	AppUsageListAdapter AnalyzeAdapter;
	
	/**
	 * Runs on workingThread, not the UI thread, with the activity that workingThread took on the UI
	 * thread. It first deletes rows older than 14 days, then rebuilds app_usage_infos.
	 */
	private void init_list(Context context){
		DBHelper tempDBHelper = new DBHelper(context);
		this.db = tempDBHelper.getReadableDatabase();
		this.trim_record();
		
		PackageManager packagemanager = context.getPackageManager();
		List<PackageInfo> packageInfo = packagemanager.getInstalledPackages(0);
		app_usage_infos = new ArrayList<app_usage_info>();
		// Grouping by "app" yields one row per distinct package name that has records.
		Cursor c = db.query("record", new String[]{"app"}, "app is not null", null, "app", null, null);
		int count = c.getCount();
		this.package_names = new String[count];
		int num = 0;
		while(c.moveToNext()){
			int app_column = c.getColumnIndex("app");
			package_names[num] = c.getString(app_column);
			num += 1;
		}
		c.close();
		
		for(int i = 0; i < count; i++){
			//-- every loop for an app
			app_usage_info aui = new app_usage_info(package_names[i]);
			// Fetches every recorded session for this one package.
			c = db.rawQuery("select count,ctemp,starttime,endtime from record where app=?", new String[]{aui.app_package});
			long total_tp = 0;
			int total_count = 0;
			
			while(c.moveToNext()){
				int count_column = c.getColumnIndex("count");
				int ctemp_column = c.getColumnIndex("ctemp");
				// Builds a count-weighted mean. For rows (count 10, ctemp 40) and (count 30, ctemp
				// 50), total_tp = 400 + 1500 = 1900 and total_count = 40, so cputempper = 47 after
				// integer truncation of 47.5.
				total_tp += c.getInt(ctemp_column) * c.getInt(count_column);
				total_count += c.getInt(count_column);
			}
			c.close();
			aui.cputempper = (int)(total_tp / total_count ); 

			// query icon and name
			for(int j = 0; j < packageInfo.size(); j++){
				PackageInfo packageInfo2 = packageInfo.get(j);
				if(aui.app_package.equals(packageInfo2.packageName)){
					try{
						// If the label cannot be loaded or cast to String, the package name is
						// shown instead.
						aui.app_name = (String) packageInfo2.applicationInfo.loadLabel(packagemanager);
					}catch(Exception e){
						aui.app_name = aui.app_package;
					}
					try{
						aui.icon = packageInfo2.applicationInfo.loadIcon(packagemanager);	
					}catch (Exception e){}
					// FLAG_SYSTEM is set for apps preinstalled on the system image.
					if((packageInfo2.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){//判断是否为非系统预装的应用程序
						aui.isSysApp = false;
					} else {
						aui.isSysApp = true;
					}
					break;
				}
			}
			
			//sort app by cpu temp
			if(aui.app_name != null && aui.icon != null){
				if(app_usage_infos.size() != 0){
					for(int k = 0; k < this.app_usage_infos.size(); k++){
						if(app_usage_infos.get(k).cputempper <= aui.cputempper){
							app_usage_infos.add(k, aui);
							break;
						}else{
							if(k == (app_usage_infos.size() - 1)){
								app_usage_infos.add(aui);
								break;
							}
						}
					}
				}else{
					app_usage_infos.add(aui);					
				}
			}
		}
		db.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(app_usage_infos.size() > 0){
				// A trailing entry with package "null" is appended after the real ones, but only
				// when the list has real entries.
				app_usage_infos.add(new app_usage_info("null"));
				FragmentActivity g = getActivity();
				// getActivity returns null if the fragment was detached while the thread ran, and
				// then no adapter is set.
				if(g != null){
					AnalyzeAdapter = new AppUsageListAdapter(g, app_usage_infos);
					AnalyzeList.setAdapter(AnalyzeAdapter);
				}
			}else{
				no_record_text.setVisibility(View.VISIBLE);
			}
		}
	};
	
	class workingThread extends Thread{
		// Taken when the thread is made, as the user may leave the screen before it runs.
		Context context = getActivity();

		@Override
		public void run() {
			super.run();
			init_list(context);
			Message m = new Message();
			handler.sendMessage(m);	
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.analyze, null);
		this.AnalyzeList = (ListView) v.findViewById(R.id.lv_analyze);
		this.no_record_text = (TextView) v.findViewById(R.id.tv_no_record);
		this.no_record_text.setVisibility(View.GONE);
		workingThread t = new workingThread();
		t.start();
		return v;
	}
	
	public void refresh()
	{
		// Both refresh methods need app_usage_infos, which is null until init_list assigns it, and
		// the adapter, which the handler builds only for a non-empty list.
		if(this.app_usage_infos.size() > 0){
			this.AnalyzeAdapter.notifyDataSetChanged();
		}
	}
	
	public void refresh(int color)
	{
		if(this.app_usage_infos.size() > 0){
			this.AnalyzeAdapter.changecolor(color);
			this.AnalyzeAdapter.notifyDataSetChanged();
		}
	}
	
	public void trim_record(){
		// 14 days in milliseconds is 1,209,600,000, which fits in int arithmetic before widening
		// to long.
		long interval = 14 * 1000 * 60 * 60 * 24;
		long current = System.currentTimeMillis();
		// The fixed-width "yyyy-MM-dd HH:mm:ss" form sorts as text in time order, so the string
		// "<" comparison works only if starttime is stored in the same format.
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	    String date = sDateFormat.format(new Date(current - interval));
	    this.db.execSQL("delete from record where starttime <'" + date + "'");
	}
	
}
