/*
 * Writes bitmaps as full-quality JPEG files under two fixed external-storage folders, reads them
 * back, and scales them to a given width. Each file helper first creates its folder if it is
 * missing, and returns null only when that creation fails. saveTalkBitmap gets its file name from
 * setTalkFileNames, which also stores the name in the shared static talkPicName. The PS pair
 * writes and reads caller-named files in the user folder, so getBitmapPS finds what
 * saveTalkBitmapPS stored under the same name.
 */
package com.welmemex.msmedia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ClippingPicture {

	private static final String TAG ="ClippingPicture";
	public static final String TALK_FILES = "/sdcard/LinkerData/Cach/picture";
	public static final String TALK_FILES2 = "/sdcard/LinkerData/Cach/user/";
	/**
	 * talkPicName stays null until setTalkFileNames runs, while signinPicName starts as an empty
	 * string.
	 */
	public static String talkPicName,signinPicName="";
	
	public static String saveTalkBitmap(Bitmap bitmap) {
        String path = null;
        File myCaptureFile = new File(TALK_FILES);
        if (!myCaptureFile.exists()) {
            boolean isMkdir = myCaptureFile.mkdirs();
            if (!isMkdir) {
                return path;
            }
        }
        // The generated name only changes once per second, so two saves within the same second
        // write to the same file and the later one replaces it.
        File file = new File(myCaptureFile + "/" + setTalkFileNames());
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
        return file.getPath();
    }

	public static String saveTalkBitmapPS(Bitmap bitmap,String imgname) {
        String path = null;
        File myCaptureFile = new File(TALK_FILES2);
        if (!myCaptureFile.exists()) {
            boolean isMkdir = myCaptureFile.mkdirs();
            if (!isMkdir) {
                return path;
            }
        }
        File file = new File(myCaptureFile + "/" + imgname);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
        return file.getPath();
    }
	
	public static Bitmap getBitmapPS(String imgname) {

		Bitmap bitmap = null;
		File f = new File(TALK_FILES2);
		if (!f.exists()) {
			boolean isMkdir = f.mkdirs();
			if (!isMkdir) {
				return bitmap;
			}
		}
		File file = new File(f + "/" + imgname );
		try {
			FileInputStream fis = new FileInputStream(file.getPath());
			// decodeStream returns null when the bytes are not a decodable image; a missing file
			// is logged and also leaves the result null.
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "exception", e);
		}

		return bitmap;
	}

    public static String setTalkFileNames() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so names are IMG_ followed by date digits, an
        // underscore, time digits, and then _talk.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        talkPicName = dateFormat.format(date) + "_talk" + ".jpg";
        return talkPicName;
    }
    public static Bitmap resizeImage(Bitmap bitmap,int w)  
    {  
    	
           Bitmap BitmapOrg = bitmap;  
  
           int width = BitmapOrg.getWidth();  
           int height = BitmapOrg.getHeight();  
           int newWidth = w;  
  
           // Height keeps the source aspect ratio, and integer division drops any fraction: an
           // 800x600 bitmap with w 400 gives 400*600/800 = 300, so both scale factors come out as
           // 0.5.
           int newHeight = w*height/width;  
           Log.i("resize", "width" + newWidth + ",height" + newHeight);
  
           float scaleWidth=((float)newWidth)/width;  
           float scaleHeight=((float)newHeight)/height;  
  
           Matrix matrix = new Matrix();   
            
          matrix.postScale(scaleWidth, scaleHeight);
            
          // The matrix scales the whole source rectangle, and passing true turns on filtering for
          // smoother scaled pixels.
          Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,  
                             width, height, matrix, true);   
  
           return resizedBitmap;  
    }  
}
