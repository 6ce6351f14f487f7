/*
 * Records CPU temperature, usage, frequency and, where supported, battery current samples into
 * fixed-length ring buffers, and draws each series on its own DrawT chart with max/min and time
 * labels. onCreateView allocates the 300-slot arrays, reads the frequency bounds from cpufreq and
 * sizes the chart containers from the screen. It then calls the OnDrawViewInitFinish callback, so
 * the listener must be set first, and refresh must not run before this. Each refresh writes one
 * sample at the shared index point and widens the running bounds. Only while show(true) is in
 * effect does it push arrays, bounds and labels to the views; the four-argument refresh also
 * handles current.
 */
package com.ixvanex.cputemp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvanex.util.FreReader;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.convert;
import com.ixvanex.widget.DrawT;

import java.io.File;

public class FragmentDraw extends Fragment 
{
	public TextView temptext,usagetext,templtime,temprtime,usageltime,usagertime,freltime,
		frertime,fretext,currentltime,currentrtime,currenttext;
	public TextView tempmaxtext,tempmintext,usagemaxtext,usagemintext,fremaxtext,fremintext
	,currentmaxtext,currentmintext;
	/**
	 * maxX and maxY are the chart container size in pixels; n is the buffer length shared by every
	 * array and passed to every DrawT.
	 */
	public int maxX,maxY,n;
	/**
	 * point is the next slot to write, shared by all series so their arrays stay aligned by index.
	 * The max/min fields are axis bounds that only widen, except fremax/fremin, which are fixed
	 * from sysfs.
	 */
	public int point,tempmax,tempmin,usagemax,usagemin,fremax,fremin,currentmax,currentmin;
	public int[] temps,usages,fres,currents;
	LinearLayout templayout,usagelayout,frelayout,currentlayout;
	DrawT tempview,usageview,freview,currentview;
	Context context;
	boolean hasInit=false;
	/**
	 * Gates only the drawing; samples are stored whether or not this is true.
	 */
	boolean isShowing=false;
	/**
	 * Set through setOnDrawViewInitFinish and must be non-null by the time onCreateView runs.
	 */
	OnDrawViewInitFinish OnDrawViewInitFinish;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**********************载入视图和变量声明*****************************/
		context=getActivity();
		// 300 slots per series; the same n goes to each DrawT so every chart plots the same number
		// of points.
		n=300;
		temps=new int[n];
		usages=new int[n];
		fres=new int[n];
		point=0;
		tempmax=0;
		// Minimums start at 200 and maximums at 0 so the first sample replaces both; e.g. a first
		// temperature of 40 gives tempmax 41 and tempmin 39.
		tempmin=200;
		usagemax=0;
		usagemin=200;
		// The cpufreq files hold kHz, so dividing by 1000 gives MHz, matching the "mhz" label.
		// parseInt throws if the text read is not a plain integer.
		fremax=(Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))))/1000;
		fremin=(Integer.parseInt(FreReader.readFileByLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"))))/1000;
		View draw= inflater.inflate(R.layout.draw_view, null);
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int x = dm.widthPixels;
		int y = dm.heightPixels;
		// Example: a 1080x1920 screen gives a 945x320 container, and each DrawT is built 935 wide,
		// leaving 10 px.
		maxX=x*7/8;
		maxY=y/6;
		
		/************************初始化视图*****************************/
		/*****温度*****/
		templayout=(LinearLayout)draw.findViewById(R.id.tempdrawLayoutdraw);
		templayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,maxY));
		tempview=new DrawT(context, maxX-10, maxY,n);
		templayout.addView(tempview);
		/*****使用率******/
		usagelayout=(LinearLayout)draw.findViewById(R.id.usagedrawLayoutdraw);
		usagelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,maxY));
		usageview=new DrawT(context, maxX-10, maxY,n);
		usagelayout.addView(usageview);	
		/*****频率******/
		frelayout=(LinearLayout)draw.findViewById(R.id.fredrawLayoutdraw);
		frelayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,maxY));
		freview=new DrawT(context, maxX-10, maxY,n);
		frelayout.addView(freview);
		
		/************引用各个textview*********************/
		/********温度*****/
		tempmaxtext=(TextView)draw.findViewById(R.id.textmaxtemp);
		tempmintext=(TextView)draw.findViewById(R.id.textmintemp);
		templtime=(TextView)draw.findViewById(R.id.temptextearlytime);
		temprtime=(TextView)draw.findViewById(R.id.temptextlatertime);
		temptext=(TextView)draw.findViewById(R.id.temptext);
		/******使用率*****/
		usagemaxtext=(TextView)draw.findViewById(R.id.textmaxusage);
		usagemintext=(TextView)draw.findViewById(R.id.textminusage);
		usageltime=(TextView)draw.findViewById(R.id.usagetextearlytime);
		usagertime=(TextView)draw.findViewById(R.id.usagetextlatertime);
		usagetext=(TextView)draw.findViewById(R.id.usagetext);
		/******频率*****/
		fremaxtext=(TextView)draw.findViewById(R.id.textmaxfre);
		fremintext=(TextView)draw.findViewById(R.id.textminfre);
		freltime=(TextView)draw.findViewById(R.id.fretextearlytime);
		frertime=(TextView)draw.findViewById(R.id.fretextlatertime);
		fretext=(TextView)draw.findViewById(R.id.fretext);
		/*******电流*****/
		if(StaticValues.IS_BATTERYCURRENT_SUPPORT){	
		currents=new int[n];
		currentmax=0;
		currentmin=200;
		currentlayout=(LinearLayout)draw.findViewById(R.id.currentdrawLayoutdraw);
		currentlayout.setLayoutParams(new LinearLayout.LayoutParams(maxX,maxY));
		currentview=new DrawT(context, maxX-10, maxY,n);
		currentlayout.addView(currentview);
		
		currentmaxtext=(TextView)draw.findViewById(R.id.textmaxcurrent);
		currentmintext=(TextView)draw.findViewById(R.id.textmincurrent);
		currentltime=(TextView)draw.findViewById(R.id.currenttextearlytime);
		currentrtime=(TextView)draw.findViewById(R.id.currenttextlatertime);
		currenttext=(TextView)draw.findViewById(R.id.currenttext);
		}else{
			currentlayout=(LinearLayout)draw.findViewById(R.id.currentdrawLayoutdraw);
			currentlayout.setVisibility(View.GONE);
		}
		hasInit=true;
		
		// Ends the whole process when no listener was registered, so setOnDrawViewInitFinish must
		// be called before the view is created.
		if(OnDrawViewInitFinish==null)System.exit(0);
		OnDrawViewInitFinish.initFinish();
		return draw;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void refresh(int tempss,int usagess,int fress){
	    // Ring buffer: after 300 samples point is 300, so the next write resets it to 0, stores in
	    // slot 0 and leaves point at 1. Both branches perform the same write.
	    if(point!=n){
			    temps[point]=tempss;
			    usages[point]=usagess;
			    fres[point]=fress;
			    point=point+1;
	    }else{
	    	point=0;
	            temps[point]=tempss;
			    usages[point]=usagess;
			    fres[point]=fress;
			    point=point+1;
	    }
	    /******调整温度坐标*******/
	    if (tempss>tempmax)tempmax=tempss+1;
		if (tempss<tempmin)tempmin=tempss-1;
	    /******调整使用率坐标*******/
	    if (usagess>usagemax)usagemax=usagess;
		if (usagess<usagemin)usagemin=usagess;
		/*****频率和电流先不写********/
		if(isShowing){
		/********温度视图*************/
		tempview.max=tempmax;
		tempview.min=tempmin;
		// point-1 is the slot just written, so the view knows which sample is newest; the array
		// itself is handed over, so the view reads the live buffer.
		tempview.point=point-1;
		tempview.temp=temps;
		tempview.invalidate();
		tempmaxtext.setText(convert.convertInt(tempmax));
		tempmintext.setText(convert.convertInt(tempmin));
	    temptext.setText(" "+getString(R.string.cpu_temp)+convert.convertInt(tempss));
	    /********使用率视图*************/
	    usageview.max=usagemax;
		usageview.min=usagemin;
		usageview.point=point-1;
		usageview.temp=usages;
		usageview.invalidate();
		usagemaxtext.setText(usagemax+"%");
		usagemintext.setText(usagemin+"%");
		usagetext.setText(" "+getString(R.string.cpu_usage)+usagess+"%");
		/********频率视图*************/
	
		freview.max=fremax;
		freview.min=fremin;
		freview.point=point-1;
		freview.temp=fres;
		freview.invalidate();
		fremaxtext.setText("" + fremax);
		fremintext.setText("" + fremin);
		fretext.setText(" "+getString(R.string.cpu_fre)+fress+"mhz");
		Time t=new Time();
		t.setToNow();// 取得系统时间。
		int hour=t.hour; // 0-23
		int minute=t.minute;
		int second=t.second;
		temprtime.setText(hour+":"+minute+":"+second);
		usagertime.setText(hour+":"+minute+":"+second);
		frertime.setText(hour+":"+minute+":"+second);
		// The left label is the current time minus five minutes with the hour wrapped: 14:20:05
		// gives 14:15:05, and 0:03:10 gives 23:58:10. Fields are not zero-padded.
		int oldmin=0;
		int oldhour=0;
		if (minute-5>=0){
			oldmin=minute-5;
			oldhour=hour;
		}else{
			oldmin=minute+55;
			if(hour-1>=0){
				oldhour=hour-1;
				}else{
				oldhour=23;
				}
		}
	
		templtime.setText(oldhour+":"+oldmin+":"+second);
		usageltime.setText(oldhour+":"+oldmin+":"+second);
		freltime.setText(oldhour+":"+oldmin+":"+second);
		}
	}
	
	public void refresh(int temperature,int usage,int fre,int current){
		// Only the magnitude is stored and shown, so -350 becomes 350.
		current=Math.abs(current);
	    if(point!=n){
			    temps[point]=temperature;
			    usages[point]=usage;
			    fres[point]=fre;
			    currents[point]=current;
			    point=point+1;
	    }else{
	    	point=0;
	            temps[point]=temperature;
			    usages[point]=usage;
			    fres[point]=fre;
			    currents[point]=current;
			    point=point+1;
	    }
	    /******调整温度坐标*******/
	    if (temperature>tempmax)tempmax=temperature+1;
		if (temperature<tempmin)tempmin=temperature-1;
	    /******调整使用率坐标*******/
	    if (usage>usagemax)usagemax=usage;
		if (usage<usagemin)usagemin=usage;
		/*****频率和电流********/
		if(current>currentmax)currentmax=current+10;
		if(current<currentmin)currentmin=current-10;
		if(currentmin<0)currentmin=0;
		
		if(isShowing){
		/********温度视图*************/
		tempview.max=tempmax;
		tempview.min=tempmin;
		tempview.point=point-1;
		tempview.temp=temps;
		tempview.invalidate();
		tempmaxtext.setText(convert.convertInt(tempmax));
		tempmintext.setText(convert.convertInt(tempmin));
	    temptext.setText(" "+getString(R.string.cpu_temp)+convert.convertInt(temperature));
	    /********使用率视图*************/
	    usageview.max=usagemax;
		usageview.min=usagemin;
		usageview.point=point-1;
		usageview.temp=usages;
		usageview.invalidate();
		usagemaxtext.setText(usagemax+"%");
		usagemintext.setText(usagemin+"%");
		usagetext.setText(" "+getString(R.string.cpu_usage)+usage+"%");
		/********频率视图*************/
	
		freview.max=fremax;
		freview.min=fremin;
		freview.point=point-1;
		freview.temp=fres;
		freview.invalidate();
		fremaxtext.setText("" + fremax);
		fremintext.setText("" + fremin);
		fretext.setText(" "+getString(R.string.cpu_fre)+fre+"mhz");
		/********电流视图***********/
		currentview.max=currentmax;
		currentview.min=currentmin;
		currentview.point=point-1;
		currentview.temp=currents;
		currentview.invalidate();
		currentmaxtext.setText("" + currentmax);
		currentmintext.setText("" + currentmin);
		currenttext.setText(" "+getString(R.string.current_text)+current+"ma");
		Time t=new Time();
		t.setToNow();// 取得系统时间。
		int hour=t.hour; // 0-23
		int minute=t.minute;
		int second=t.second;
		temprtime.setText(hour+":"+minute+":"+second);
		usagertime.setText(hour+":"+minute+":"+second);
		frertime.setText(hour+":"+minute+":"+second); 
		currentrtime.setText(hour+":"+minute+":"+second); 
		int oldmin=0;
		int oldhour=0;
		if (minute-5>=0){
			oldmin=minute-5;
			oldhour=hour;
		}else{
			oldmin=minute+55;
			if(hour-1>=0){
				oldhour=hour-1;
				}else{
				oldhour=23;
				}
		}
	
		templtime.setText(oldhour+":"+oldmin+":"+second);
		usageltime.setText(oldhour+":"+oldmin+":"+second);
		freltime.setText(oldhour+":"+oldmin+":"+second);
		currentltime.setText(oldhour+":"+oldmin+":"+second);
		}
	}
	
	/**
	 * Must be called before onCreateView.
	 */
	public void setOnDrawViewInitFinish(OnDrawViewInitFinish OnDrawViewInitFinish){
		this.OnDrawViewInitFinish=OnDrawViewInitFinish;
	}
	/*********回调接口初始化监听接口********/
	public interface OnDrawViewInitFinish{
		public void initFinish();
	}
	
	/**
	 * show(false) keeps recording but stops drawing; show(true) takes effect on the next refresh,
	 * not at once.
	 */
	public void show(boolean i){
		isShowing=i;
	}
}
