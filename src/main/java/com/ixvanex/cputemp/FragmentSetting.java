/*
 * Binds the settings screen's switches, radio buttons and buttons to keys in the
 * "SharedPreferences" file and to the static flags convert.IsCel and DeskTemp.OVERLAY_MOVE.
 * onCreate loads the preferences and may force "analyze" off. onCreateView restores every control
 * from those keys and restarts DeskTemp or CpuTempService when its preference is on but the
 * service is not listed as running. Each switch listener commits its key and then starts or stops
 * the matching service. setAnalyze and setAnalyzeVisibility let other code drive the analyze
 * switch, and unit changes are reported through OnRBCheckedListener.
 */
package com.ixvanex.cputemp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvanex.cputemp.service.CpuTempService;
import com.ixvanex.cputemp.service.DeskTemp;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.convert;

public class FragmentSetting extends Fragment{

	public SwitchCompat alarm,analyze,show, overlay_move;
	public Button info,about,alarm_button;
	RadioGroup ConvertTemp;
	RadioButton cel,fer;
	/**
	 * Holds this fragment so the anonymous listeners can pass it to TaskReaderFactory.test.
	 */
	FragmentSetting setting_frag;
    Context context;
    public SharedPreferences mSharedPreferences;
    OnRBCheckedListener OnRBCheckedListener;
    /**
     * Copied from "cputemp_support" once in onCreate; when false, the analyze switch is hidden and
     * the analyze-driven service start is skipped.
     */
    boolean issupport;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting_frag = this;
		mSharedPreferences=getActivity().getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
		
		issupport=mSharedPreferences.getBoolean("cputemp_support",false);
		// "analyze" defaults to true and is forced off only when both getMethod() and test()
		// return below 1. Short-circuiting means test() runs only when the preference is on and
		// getMethod() is below 1.
		if(mSharedPreferences.getBoolean("analyze", true)&&(TaskReaderFactory.getMethod()<1)&&(TaskReaderFactory.test(setting_frag)<1)){
			SharedPreferences.Editor edit =mSharedPreferences.edit();
			edit.putBoolean("analyze", false);
			edit.commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View setting=inflater.inflate(R.layout.setting_view, null);
        show=(SwitchCompat)setting.findViewById(R.id.showswitch);
        alarm=(SwitchCompat)setting.findViewById(R.id.alarmswitch);
        analyze=(SwitchCompat)setting.findViewById(R.id.analyzeswitch);
        info=(Button)setting.findViewById(R.id.cpuinfo);
        about=(Button)setting.findViewById(R.id.about);
        ConvertTemp=(RadioGroup)setting.findViewById(R.id.convertgroup);
        cel=(RadioButton)setting.findViewById(R.id.celradio);
        fer=(RadioButton)setting.findViewById(R.id.ferradio);
        alarm_button = (Button) setting.findViewById(R.id.alarmbutton);
        /**********悬浮条移动switch********************/
        overlay_move=(SwitchCompat)setting.findViewById(R.id.sw_overlay_move);


        /*******单位转换**********/
        
        if(!issupport)analyze.setVisibility(View.GONE);
        
        // "IsCel" defaults to true, so a fresh install shows Celsius. The static convert.IsCel is
        // set here as well, so the saved unit is in force before any click.
        if(!mSharedPreferences.getBoolean("IsCel",true)){
        	cel.setChecked(false);
        	fer.setChecked(true);
        	convert.IsCel=false;
        }else{
        	cel.setChecked(true);
        	fer.setChecked(false);
        	convert.IsCel=true;
        }
        // Registered after the restore above, so restoring the radio state neither writes
        // preferences nor notifies the listener.
        ConvertTemp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
            SharedPreferences.Editor edit =mSharedPreferences.edit();
            if(checkedId==cel.getId()){
       	    edit.putBoolean("IsCel", true);
       	    convert.IsCel=true;
       	    }else if(checkedId==fer.getId()){
       	    edit.putBoolean("IsCel", false);
       	    convert.IsCel=false;	
            } 
            edit.commit();
             // Runs after the commit; OnRBCheckedListener must have been set through
             // setOnRbCheckedListener, or this call fails.
             OnRBCheckedListener.on_rb_checked();
			}
		});
          
        /*********悬浮框********************/
        /***********悬浮条移动******************/
        overlay_move.setChecked(mSharedPreferences.getBoolean("OverlayMove", true));
        // Kept equal to the "OverlayMove" preference; both the switch and the flag default to
        // true.
        DeskTemp.OVERLAY_MOVE = mSharedPreferences.getBoolean("OverlayMove", true);
        overlay_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                if(isChecked){
                    edit.putBoolean("OverlayMove", true);
                    DeskTemp.OVERLAY_MOVE = true;
                }else{
                    edit.putBoolean("OverlayMove", false);
                    DeskTemp.OVERLAY_MOVE = false;

                }
                edit.commit();
            }
        });
        // The overlay-move switch is shown only while the "show" preference is on, and the show
        // listener keeps it that way.
        show.setChecked(mSharedPreferences.getBoolean("show", false));
        if(mSharedPreferences.getBoolean("show", false)){
            overlay_move.setVisibility(View.VISIBLE);
        }else{
            overlay_move.setVisibility(View.GONE);
        }
        // The name is built from the package name, so it matches only when the package name equals
        // com.ixvanex.cputemp, the Java package that holds the service.
        if(mSharedPreferences.getBoolean("show", false)&&(!isServiceRunning(getActivity().getPackageName()+".service.DeskTemp"))){
			  Intent i=new Intent(getActivity(),DeskTemp.class);
		     i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     getActivity().startService(i);
        }
        // Turning the switch on starts DeskTemp and turning it off stops it; the preference is
        // committed after the service call.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		         SharedPreferences.Editor edit =mSharedPreferences.edit();
		         if(arg1){
		        	 edit.putBoolean("show", true);
                     overlay_move.setVisibility(View.VISIBLE);
				  Intent i=new Intent(getActivity(),DeskTemp.class);
			      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      getActivity().startService(i);
			   
		         }else{
		        	 edit.putBoolean("show", false);
                     overlay_move.setVisibility(View.GONE);
			    Intent i=new Intent(getActivity(),DeskTemp.class);
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    getActivity().stopService(i);	 
			}
		    edit.commit();
			}
		});
        /********温度过高报警********************/
        alarm.setChecked(mSharedPreferences.getBoolean("alarm", false));
        // The alarm preference is on but CpuTempService is not running, so the user is told it had
        // stopped and it is started again.
        if(mSharedPreferences.getBoolean("alarm", false)&&(!isServiceRunning(getActivity().getPackageName()+".service.CpuTempService"))){
        	Toast.makeText(getActivity(), R.string.alarm_has_stoped, Toast.LENGTH_SHORT).show();
		  Intent i=new Intent(getActivity(),CpuTempService.class);
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  getActivity().startService(i);
        }
        alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		         SharedPreferences.Editor edit =mSharedPreferences.edit();
		         if(arg1){
		        	 edit.putBoolean("alarm", true);
		        	 Toast.makeText(getActivity(), R.string.start_alarm, Toast.LENGTH_SHORT).show();
		         }else{
		        	 edit.putBoolean("alarm", false);
		        	 Toast.makeText(getActivity(), R.string.stop_alarm, Toast.LENGTH_SHORT).show();
		         }
		         edit.commit();
		         // The start request is sent in both branches, so the service is contacted
		         // whichever way the switch moved.
		         Intent i=new Intent(getActivity(),CpuTempService.class);
				 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 getActivity().startService(i);
			}
		});
        /**********温度分析********************/
        analyze.setChecked(mSharedPreferences.getBoolean("analyze", true));
        if(issupport&&mSharedPreferences.getBoolean("analyze", true)&&(!isServiceRunning(getActivity().getPackageName()+".service.CpuTempService"))){
        	System.out.println("start record");
		  Intent i=new Intent(getActivity(),CpuTempService.class);
	      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      getActivity().startService(i);
        }
        analyze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		         SharedPreferences.Editor edit =mSharedPreferences.edit();
		         if(arg1){
		        	 // When getMethod() is below 1, test() decides. On failure, setChecked(false)
		        	 // fires this listener again with false; that inner call commits false, shows
		        	 // stop_record and starts the service before this outer call commits false
		        	 // again.
		        	 if(TaskReaderFactory.getMethod()<1){
		        		 if(TaskReaderFactory.test(setting_frag)<1)
		        		 {
		        			 edit.putBoolean("analyze", false);
				        	 analyze.setChecked(false);
		        		 }
		        		 else{
		        			 edit.putBoolean("analyze", true);
				        	 Toast.makeText(getActivity(), R.string.start_record, Toast.LENGTH_SHORT).show();
		        		 }
		        	 }else{
		        		 edit.putBoolean("analyze", true);
		        		 Toast.makeText(getActivity(), R.string.start_record, Toast.LENGTH_SHORT).show();
		        	 }
		         }else{
		        	 edit.putBoolean("analyze", false);
		        	 Toast.makeText(getActivity(), R.string.stop_record, Toast.LENGTH_SHORT).show();
		         }
		         edit.commit();
		         Intent i=new Intent(getActivity(),CpuTempService.class);
				 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 getActivity().startService(i);
			}
		});
          info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			// The cast requires the host activity to be ActivityMain; the dialog takes its theme
			// from it.
			ActivityInfo aboutinfo= new ActivityInfo(getActivity(),((ActivityMain) getActivity()).getDialogTheme());
			aboutinfo.show();
			}
		});
          about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		   ActivityAbout	aboutshow= new ActivityAbout(getActivity(),((ActivityMain) getActivity()).getDialogTheme());
			aboutshow.show();
			}
		});
          alarm_button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
            	  ActivityAlarmSetting alarmsetting = new ActivityAlarmSetting(getActivity(),((ActivityMain) getActivity()).getDialogTheme());
            	  alarmsetting.show();
              }
          });
        
		return setting;
	}
	
	/**
	 * Matches the given full class name against every running service reported by ActivityManager,
	 * with Integer.MAX_VALUE as the limit, and returns true on the first match.
	 */
	private boolean isServiceRunning(String serviceName){
		FragmentActivity activity=getActivity();
		ActivityManager manager=(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo service:manager.getRunningServices(Integer.MAX_VALUE)){
			if(serviceName.equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
   
	/**
	 * If the switch exists and its state differs, setChecked runs the analyze listener with its
	 * own checks and writes. This method then stores i directly and starts CpuTempService, so i is
	 * what ends up saved.
	 */
	public void setAnalyze(boolean i){
		if(analyze!=null)analyze.setChecked(i);
		SharedPreferences.Editor edit =mSharedPreferences.edit();
		edit.putBoolean("analyze", i);
     	edit.commit();
		  Intent intent=new Intent(getActivity(),CpuTempService.class);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      getActivity().startService(intent);
	}
	
	/**
	 * The null check covers calls made before onCreateView has created the switch.
	 */
	public void setAnalyzeVisibility(boolean i){
		if(analyze!=null){
			if(i)analyze.setVisibility(View.VISIBLE);
			else analyze.setVisibility(View.GONE);
		}
	}
    /**
     * Must be set before the user changes the temperature unit.
     */
    public void setOnRbCheckedListener(OnRBCheckedListener OnRBCheckedListener){
		this.OnRBCheckedListener = OnRBCheckedListener;
	} 
    public interface OnRBCheckedListener{
		public void on_rb_checked();
	}
}
