/*
 * Shows and toggles two settings on one screen: a fee flag kept in the application's shared
 * preferences and a voice level kept through ConfigManager. onCreate registers the activity in the
 * application's activity list, binds the views and paints each toggle image from its stored value.
 * onClick flips whichever value was tapped, repaints its image and stores the new value. onDestroy
 * removes the activity from the list, so each add has a matching remove.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.downloadversion.ConfigManager;

public class FeeSettingActivity extends Activity implements View.OnClickListener {
	public final static String TAG="FeeSettingActivity";
	MsmediaApplication app;
	private ImageView backimg,feesetting_onoff_img,voicesetting;
    private RelativeLayout aboutus_top_rlt;
    /**
     * Last fee flag read from MsmediaApplication.getFeeSetting(); it is read again on every tap
     * rather than trusted between taps.
     */
    private boolean isOnoff=false;
	ConfigManager configManager;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        /** Set Application **/
	        app = (MsmediaApplication) this.getApplication();
	        app.activities.add(this);
	        setContentView(R.layout.feesetting);
	        // Created before the voice image is painted below, because getVoice() decides which
	        // drawable that image starts with.
	        configManager = new ConfigManager(this); 
	        // initView must run before any drawable is set, or the ImageView fields are still
	        // null.
	        initView();
	        isOnoff=MsmediaApplication.getFeeSetting();
			   if (isOnoff) {
				   feesetting_onoff_img.setImageDrawable(MsmediaApplication.context.getResources()
	    				.getDrawable(R.drawable.feesetting_on));
		        } else {			        	
		        	feesetting_onoff_img.setImageDrawable(MsmediaApplication.context.getResources()
			            		.getDrawable(R.drawable.feesetting_off));
		        }	
			   if(configManager.getVoice()){
	     voicesetting.setImageDrawable(MsmediaApplication.context.getResources()
	 						.getDrawable(R.drawable.voice_hight_new));
			   }else{
				   voicesetting.setImageDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.voice_low_new));
				   
			   }
	        backimg.setOnClickListener(this);
	        feesetting_onoff_img.setOnClickListener(this);
	        voicesetting.setOnClickListener(this);
	    }
	 private void initView() {
	        backimg = (ImageView)findViewById(R.id.backimg);
	        aboutus_top_rlt = (RelativeLayout)findViewById(R.id.feesetting_top_rlt);
	        feesetting_onoff_img = (ImageView)findViewById(R.id.feesetting_onoff_img);
	        voicesetting =(ImageView)findViewById(R.id.voicesetting_onoff_img);
	    }
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }
	 public void onClick(View arg0) {
		  switch (arg0.getId()) {
		        case R.id.backimg:
		            FeeSettingActivity.this.finish();
		            break;
		        case R.id.feesetting_onoff_img:
		            // Reads the stored flag again instead of using isOnoff, so the toggle follows
		            // whatever value is stored now; for example, a stored true paints the off
		            // image and writes false.
		            isOnoff=MsmediaApplication.getFeeSetting();
		            Log.i(TAG, "isOnoff:"+isOnoff);
		            if(isOnoff){
		            	feesetting_onoff_img.setImageDrawable(MsmediaApplication.context.getResources()
			            		.getDrawable(R.drawable.feesetting_off));
			            SharedPreferences.Editor editor = MsmediaApplication.mPref.edit();
			    		editor.putBoolean("feesetting", false);
			    		// commit writes synchronously, so the UI thread waits until the preference
			    		// is saved.
			    		editor.commit();
		            }else{
		            	feesetting_onoff_img.setImageDrawable(MsmediaApplication.context.getResources()
					            		.getDrawable(R.drawable.feesetting_on));
					            SharedPreferences.Editor editor = MsmediaApplication.mPref.edit();
					    		editor.putBoolean("feesetting", true);
					    		editor.commit();
		            }
		            break;
		        case R.id.voicesetting_onoff_img:
		        	// Voice switches between two levels only: true shows the high image and is
		        	// stored as false after the tap, and false does the reverse.
		        	boolean hight=configManager.getVoice();
		        	if(hight){
		        		voicesetting.setImageDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.voice_low_new));
		        	    configManager.setVoice(false);
		        	}else{
		        	    voicesetting.setImageDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.voice_hight_new));
		        	    configManager.setVoice(true);
		        	}
		        	break;
		        default:
		            break;
		        }
		  
	 }
	 
	 
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        /** Remove Activity **/
	        if (app != null) {
	            app.activities.remove(this);
	        }
	    }
}
