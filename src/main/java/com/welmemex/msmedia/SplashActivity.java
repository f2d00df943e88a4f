/*
 * onCreate starts AppStatusService and then a SplashTask. The task fetches the splash bean on a
 * background thread, keeps it in MsmediaApplication.splashData and loads its picture through
 * FileOperator.getPhoto. onPostExecute shows the picture if there is one, and two seconds later
 * opens MainActivity_1 and finishes this activity.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.dravovel.mcpp.R;
import com.solvitor.msmedia.MainActivity_1;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.service.AppStatusService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.FileOperator;

/**
 * The launcher: shows the splash picture the server names (the cached one while a new one is
 * fetched for the next start), starts AppStatusService, then opens the main screen.
 */
public class SplashActivity extends Activity {
	/**
	 * Milliseconds counted from when loading ends, so the total wait is the network time plus two
	 * seconds.
	 */
	private static final long SPLASH_DELAY = 2000;
	private ImageView imgSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		imgSplash = (ImageView) findViewById(R.id.imgSplash);
		// Fills the picture cache map and makes the cache folder the splash bean is saved in.
		new FileOperator().loadPhotosPath(RuntimeVariable.programBitmaps);
		startService(new Intent(this, AppStatusService.class));
		new SplashTask().execute();
	}

	private class SplashTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			MsmediaApplication app = (MsmediaApplication) getApplication();
			// The URL is CUSTOMER_INFO_URL with the app version appended; the bean is kept in a
			// static field, so it outlives this activity.
			MsmediaApplication.splashData = app.getHttpService().getSplashBean(
					RuntimeVariable.CUSTOMER_INFO_URL + MsmediaApplication.version);
			if (MsmediaApplication.splashData != null
					&& CollectionUtil.isNotEmptyString(MsmediaApplication.splashData.getPic())) {
				return new FileOperator().getPhoto(MsmediaApplication.splashData.getPic());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			// With no bean, no pic or no bitmap, the layout's own image stays and the main screen
			// still opens after the delay.
			if (b != null) {
				imgSplash.setImageBitmap(b);
			}
			// postDelayed on the image view runs on the main thread; finish() removes the splash,
			// so Back doesn't return to it.
			imgSplash.postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(SplashActivity.this, MainActivity_1.class));
					finish();
				}
			}, SPLASH_DELAY);
		}
	}
}
