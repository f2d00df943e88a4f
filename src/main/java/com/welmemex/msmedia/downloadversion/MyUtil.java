/*
 * Static helpers with no shared state: network checks (whether the active network is mobile, and
 * which of two APN names the preferred carrier entry maps to), a check for either of two system
 * property files, lenient JSON parsing, a version comparison against an installed package, and
 * conversion of a byte count into a value and unit pair. Most failures are absorbed and turned
 * into false, null or a default result instead of being thrown. isApplicationUpdatable is the one
 * exception, throwing on a null context.
 */
package com.welmemex.msmedia.downloadversion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtil {
	private static final String TAG="MyUtil";
	//判断当前网络是否是移动网络
	public static Boolean isMOBILE(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		Boolean flag ; 
		// getActiveNetworkInfo yields null when no network is connected, and the resulting
		// NullPointerException lands in the catch, giving false.
		try {
			String currentType = mNetworkInfo.getTypeName();
			if ( currentType.toUpperCase().equals("MOBILE")){
				flag = true ;
			}else { 
				flag = false ;
			}
		} catch (Exception e) {
			flag = false ; 
		}
		return flag ; 
	}
	
	//获取是CMNET还是CMWAP
	public static String getAPN(Context context) {
		Cursor mCursor = null ; 
		try { 
    			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
    			mCursor = context.getContentResolver().query(uri, null, null,null, null);
    			// Only the first row of the preferred APN is examined, and no row or a null cursor
    			// falls through to the final null.
    			if (mCursor != null && mCursor.moveToNext()) {
    				String uri_apn = mCursor.getString(mCursor.getColumnIndex("proxy"));
    				// A null proxy column throws here and is caught, returning null, while any
    				// other proxy value, including an empty one, maps to CMNET.
    				if (uri_apn.equals("10.0.0.172"))
    					return "CMWAP";
    				else
    					return "CMNET";
    			}
		} catch (Exception e) {
			return null ;
		} finally { 
			if ( mCursor != null )
				mCursor.close();
		}
		return null;
	}
	
	//首先从/opl/etc/properties.xml中读取，如果不存在，则从/opl/etc/product_properties.xml中读取
    public static boolean isOMS() {
    	// Only tests whether one of the two files could be opened, and the stream is not read.
    	return (getPropertyStream() != null) ? true: false;
    }
    private static FileInputStream getPropertyStream(){
    	FileInputStream is = null;
    	try {
    		File file=new File("/opl/etc/properties.xml");
    		if(file.exists()){
    			is = new FileInputStream(new File("/opl/etc/properties.xml"));
    		}else{
    			File file1=new File("/opl/etc/product_properties.xml");
    			if(file1.exists())
    				is = new FileInputStream(new File("/opl/etc/product_properties.xml"));
    		}
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}
		return is;
    }
    
    public static JSONObject stringToJsonObject(String content) {
    	JSONObject jsonObject = null;
    	
    	// Null or empty input yields null, the same as malformed JSON.
    	if(!TextUtils.isEmpty(content)) {
    		try {
    			jsonObject = new JSONObject(content);
    		}catch(JSONException e) {
    			Log.e(TAG, "exception", e);
    		}
    	}
    	return jsonObject;
    }
    

    /**
     * Return whether the installed version of the given package is older than the given version code.
     * @param context        a valid Android context
     * @param packageName    the packageName of in-updating application
     * @param newVersionCode the new version code of packages which will compare to
     * @return the given application can update its version
     */
    public static boolean isApplicationUpdatable(Context context, String packageName,
            int newVersionCode) {
    	boolean canUpdate = false;
        // An empty or null package name returns false without touching the context.
        if (!TextUtils.isEmpty(packageName)) {
            if (context == null) {
                throw new IllegalArgumentException("context may not be null.");
            }
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info.versionCode < newVersionCode) {
                    canUpdate = true;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                canUpdate = false;
            }
        }
        return canUpdate;
    }
    
	public static String[] traffic_unit(long size) {
		String[] afterchange=new String[2];
		Float temp ;
		try {
			// Zero and negative sizes both report "0" with unit "B".
			if (size>0){
				if (size<1024){
					afterchange[0]=size+"";
					afterchange[1]="B";
				}else if ((size >= 1024) && (size < 1048576)) {
					// Rounds to two decimals: 1536 gives 1.5 (150/100) with unit K, and 1500 gives
					// 1.46484375, then 146, then 1.46 K.
					temp=(float)size/1024;
					afterchange[0]=(Math.round(temp*100)/(float)100)+"";;
					afterchange[1]="K";
				}else if ((size >= 1048576) && (size <1073741824)){
					temp=(float)size/1024/1024;
					afterchange[0]=(Math.round(temp*100)/(float)100)+"";
					afterchange[1]="M";
				}else if ((size>=1073741824)&&(size<1099511627776l)){
					temp=(float)size/1024/1024/1024;
					afterchange[0]=(Math.round(temp*100)/(float)100)+"";;
					afterchange[1]="G";
				}else{
					temp=(float)size/1024/1024/1024/1024;
					afterchange[0]=(Math.round(temp*100)/(float)100)+"";;
					afterchange[1]="T";
				}
			}else{
				afterchange[0]="0";
				afterchange[1]="B";
			}
		}catch (Exception e) {
		}
		return afterchange;
	}
	
}
