/*
 * Shows the image file named by the "path" intent extra and lets the user confirm or cancel it.
 * The choice goes back to the caller as RESULT_OK or RESULT_CANCELED, with no data attached. Like
 * the other screens, it adds itself to app.activities and removes itself on destroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 
 *         选完图片后页面类
 * 
 */
public class EditPhotoActivity extends Activity implements View.OnClickListener {
	private ImageView editphotoimg;
	private Button Cancelbtn;
	private Button OKbtn;
	MsmediaApplication app;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		setContentView(R.layout.editphoto);
		initView();
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		Bitmap photo = null;
		// If the file is missing, the exception is only logged and photo stays null, so the
		// ImageView shows nothing. The same happens when decodeStream cannot decode the data and
		// returns null.
		try {
			FileInputStream finputstream = new FileInputStream(path);
			photo = BitmapFactory.decodeStream(finputstream);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "exception", e);
		}
		editphotoimg.setImageBitmap(photo);
		OKbtn.setOnClickListener(this);
		Cancelbtn.setOnClickListener(this);

	}

	// 初始化组件
	private void initView() {
		editphotoimg = (ImageView) findViewById(R.id.editphotoimg);
		OKbtn = (Button) findViewById(R.id.editokbtn);
		Cancelbtn = (Button) findViewById(R.id.editcancelbtn);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editokbtn:
			// No result Intent is attached, so the caller must keep track of the path it passed
			// in.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.editcancelbtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null)
			app.activities.remove(this);
	}

}
