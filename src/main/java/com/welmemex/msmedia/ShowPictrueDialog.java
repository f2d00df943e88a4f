package com.welmemex.msmedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.TouchView;

public class ShowPictrueDialog extends Activity {
	TouchView image;
	/** 标签打印 */
	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showpictrue);
		image = (TouchView) findViewById(R.id.imageview);
		// path stays empty when there are no extras, and an empty path skips loading.
		String path = "";
		if (getIntent().getExtras() != null) {
			path = getIntent().getStringExtra("bitmap_path");

		}
		Log.i(TAG, "getIntent().getExtras()  = " + getIntent().getExtras());
		if (!"".equals(path)) {
			Log.i(TAG, "ShowPictrueDialog  path = " + path);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// When the path cannot be decoded as a local file, the same path is handed to
			// RomoteFileLoader.returnBitMap2, off the UI thread; the picture is shown on it.
			if (bitmap == null) {
				final String remote = path;
				new Thread() {
					public void run() {
						final Bitmap fetched = RomoteFileLoader.returnBitMap2(remote);
						runOnUiThread(new Runnable() {
							public void run() {
								image.setImageBitmap(fetched);
							}
						});
					}
				}.start();
			}
			image.setImageBitmap(bitmap);

		}
	}
}
