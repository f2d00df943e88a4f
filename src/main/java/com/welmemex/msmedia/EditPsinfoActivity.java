/*
 * Lets the user edit their profile (nickname, sex, phone, mail address and head picture) and posts
 * it to the server. onCreate copies the stored profile from MsmediaApplication into fields through
 * EditInfoAsyncTask, which then fills the views. Tapping the picture opens a popup that starts the
 * gallery or camera, then a 1:1 crop, and the cropped bitmap is saved and its path kept in
 * headpic. The confirm button reads the form on a worker thread, calls uploadFileClient, and back
 * on the UI thread either stores the new values in preferences and finishes or shows an error.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.ClippingPicture;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPsinfoActivity extends Activity implements OnClickListener {
	private static final String TAG = "EditPsinfoActivity";
	private static final String CHARSET = "UTF-8";
	private ImageView backImg;
	private AutoCompleteTextView newname;
	private AutoCompleteTextView editinfo_email;
	private TextView phonenum;
	/**
	 * nickname, sex, headpic, phone and mialaddr start as the stored profile and are overwritten
	 * from the form just before uploading, so they always hold what the next upload sends.
	 */
	private String nickname;
	private String sex;
	private String headpic;
	/**
	 * Set only after a crop result arrives; until then the upload leaves out the picture part even
	 * though headpic holds the stored path.
	 */
	private boolean isEditheadpic;
	private String phone;
	private RadioGroup radioGroup1;
	private RadioButton editinfo_radio1;
	private RadioButton editinfo_radio2;
	private Button editinfo_ensure;
	private String mialaddr;
	private RelativeLayout info_head_rlt;
	private ImageView editinfo_img;
	private PopupWindow popupWindow;
	private ProgressDialog myDialog;
	/**
	 * Name under which ClippingPicture stores and reads the head picture bitmap, passed in by the
	 * starting intent.
	 */
	private String imgname;
	private TextView txtNick;
	private Resources r;
	
	// 用来标识请求照相功能的activity
	private static final int CAMERA = 1;
	// 用来标识请求gallery的activity
	private static final int PICTURE = 0;
	private static int RESULT_LOAD_IMAGE = 151;
	
	MsmediaApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so headpic is never null before the background task or a crop result fills
		// it.
		this.headpic = "";
		this.setContentView(R.layout.editpsinfo);
		app = (MsmediaApplication) this.getApplication();
		// The application keeps a list of live activities; onDestroy removes this one again.
		app.activities.add(this);

		Intent intent = this.getIntent();
		this.imgname = intent.getStringExtra("imgname");
		
		r = this.getResources();

		this.initView();
		this.backImg.setOnClickListener(this);
		this.editinfo_ensure.setOnClickListener(this);
		this.editinfo_img.setOnClickListener(this);
		// The argument is ignored; the task only copies stored values and updates the views when
		// done.
		EditInfoAsyncTask task = new EditInfoAsyncTask();
		task.execute("");
		
	}

	private void initView() {
		this.backImg = (ImageView)this.findViewById(R.id.backimg);
		this.info_head_rlt = (RelativeLayout) this.findViewById(R.id.info_head_rlt);
		this.editinfo_img = (ImageView) this.findViewById(R.id.editinfo_img);
		this.newname = (AutoCompleteTextView) this.findViewById(R.id.newname);
		this.phonenum = (TextView) this.findViewById(R.id.phonenum);
		this.editinfo_email = (AutoCompleteTextView) this
				.findViewById(R.id.editinfo_email);

		this.radioGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
		this.editinfo_radio1 = (RadioButton) this
				.findViewById(R.id.editinfo_radio1);
		this.editinfo_radio2 = (RadioButton) this
				.findViewById(R.id.editinfo_radio2);

		this.editinfo_ensure = (Button) this.findViewById(R.id.editinfo_ensure);
		
		this.txtNick = (TextView) this.findViewById(R.id.txtNick);
		if(MsmediaApplication.isZfVersion()){
			txtNick.setText(r.getString(R.string.user_nick));
		}else{
			txtNick.setText(r.getString(R.string.user_nick_name));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	// 上传文件
	public int uploadFileClient() {

		String fileurl = MsmediaApplication.URL + "/user/chginfo/"; // 访问的链接
		// Builds a new client for each call: HTTP 1.1, UTF-8 content, expect-continue, with plain
		// and TLS schemes on ports 80 and 443.
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParameters, true);

		// Waits at most 12000 ms for a pooled connection, 2000 ms to connect and 4000 ms between
		// reads, so a dead server fails the upload within seconds.
		ConnManagerParams.setTimeout(httpParameters, 12000);
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// 设置连接超时和 Socket 超时
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(clientConnectionManager,
				httpParameters);
		HttpPost request = new HttpPost(fileurl);
		HttpResponse response = null;

		MultipartEntity multiEntity = new MultipartEntity();

		// 组装头像图片参数
		String imgUrl = headpic;
		Log.i(TAG, "headpic:" + imgUrl);
		// With no new crop, imgUrl becomes empty and the headpic part is skipped, so the server
		// keeps the old picture.
		if(!isEditheadpic){
			imgUrl = "";
		}

		if (!"".equals(imgUrl)) {
			FileBody file = new FileBody(new File(imgUrl));
			multiEntity.addPart("headpic", file);
		}

		try {
			// Nickname and mail address are sent as UTF-8 so non-ASCII text survives. If a
			// constructor throws, the catch only logs and the request is still sent with the parts
			// added before it.
			StringBody param1 = new StringBody(this.nickname, java.nio.charset.Charset.forName(CHARSET));
			StringBody param2 = new StringBody(this.sex);
			StringBody param3 = new StringBody(this.phone);
			StringBody param4 = new StringBody(this.mialaddr, java.nio.charset.Charset.forName(CHARSET));
			StringBody param5 = new StringBody(MsmediaApplication.getToken());
			StringBody param6 = new StringBody(MsmediaApplication.apiSecretKey);
			multiEntity.addPart("nickname", param1);
			multiEntity.addPart("sex", param2);
			multiEntity.addPart("phone", param3);
			multiEntity.addPart("mailaddr", param4);
			multiEntity.addPart("token", param5);
			multiEntity.addPart("apiSecretKey", param6);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "exception", e);
			Log.i(TAG,"UnsupportedEncodingException");
		}

		request.setEntity(multiEntity);

		HttpEntity resEntity;
		// Only an answer with ret 1 counts as success; the server reports a rejected change with
		// another ret.
		try {
			response = client.execute(request);
			resEntity = response.getEntity();
			String jsondata = null;
			if (resEntity != null) {
				jsondata = EntityUtils.toString(resEntity);
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			// A missing ret reads as 0 through optInt, so a reply without it also gives -1, as
			// does an empty body.
			return jsondata != null && new JSONObject(jsondata).optInt("ret") == 1 ? 1 : -1;
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
			return -1;
		} catch (ClientProtocolException e) {
			Log.e(TAG, "exception", e);
			return -1;
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
			return -1;
		}

	}
	
	/**
	 * Runs doInBackground off the UI thread and onPostExecute on it, so the fields are set before
	 * any view reads them.
	 */
	public class EditInfoAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... url) {
			nickname = MsmediaApplication.getNickname();
			sex = MsmediaApplication.getSex();
			headpic = MsmediaApplication.getHeadpic();
			phone = MsmediaApplication.getPhone();
			mialaddr = MsmediaApplication.getMialaddr();

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		/**
		 * Fills the form from the fields. In both branches the picture comes from the bitmap
		 * stored under imgname, with the default drawable when none is found.
		 */
		protected void onPostExecute(Integer result) {

			newname.setText(nickname);
			Log.i(TAG, "headpic:" + headpic + ",imgname:" + imgname);
			if (CollectionUtil.isNotEmptyString(headpic)) {
				Bitmap bitmap = ClippingPicture.getBitmapPS(imgname);
				if (bitmap != null) {
					editinfo_img.setImageBitmap(bitmap);
				} else {
					editinfo_img
							.setImageResource(R.drawable.editinfo_img);
				}
			} else {
				Bitmap bitmap = ClippingPicture.getBitmapPS(imgname);
				if (bitmap != null) {
					editinfo_img.setImageBitmap(bitmap);
				} else {
					editinfo_img
							.setImageResource(R.drawable.editinfo_img);
				}
			}
			phonenum.setText(phone);
			editinfo_email.setText(mialaddr);
			// Sex "1" selects the first radio button and "2" the second; any other value leaves
			// the group unchanged.
			if (sex.equals("1")) {
				radioGroup1.check(R.id.editinfo_radio1);
			} else if (sex.equals("2")) {
				radioGroup1.check(R.id.editinfo_radio2);
			}
		}

	}

	@Override
	public void onClick(View thisView) {
		switch (thisView.getId()) {
		case R.id.backimg:
			this.finish();
			break;
		case R.id.editinfo_img:
			showCheckPhotoDialog();
			break;
		case R.id.editinfo_ensure:
			nickname = newname.getText().toString();
			editinfo_email.getText().toString();
			// An empty nickname stops the submit with a message before any dialog or thread is
			// started.
			if (!CollectionUtil.isNotEmptyString(nickname)) {
				RomoteFileLoader.showMsg(EditPsinfoActivity.this, "昵称不能为空！");
			} else {
				myDialog = new ProgressDialog(EditPsinfoActivity.this);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setTitle("正在提交...");
				myDialog.setMessage("请稍候...");
				myDialog.setIndeterminate(false);
				// The dialog can be cancelled, but the upload thread keeps running and its result
				// is still handled.
				myDialog.setCancelable(true);
				myDialog.show();
				// The answer is shown on the UI thread, so this thread needs no looper and ends
				// after the upload.
				Thread t = new Thread(new Runnable() {
					public void run() {
						// If neither radio button is checked, sex keeps the value loaded at start.
						if (radioGroup1.getCheckedRadioButtonId() == R.id.editinfo_radio1) {
							sex = "1";
						} else if (radioGroup1.getCheckedRadioButtonId() == R.id.editinfo_radio2) {
							sex = "2";
						}
						phone = phonenum.getText().toString();
						mialaddr = editinfo_email.getText().toString();
						final int result = uploadFileClient();
						runOnUiThread(new Runnable() {
							public void run() {
								if (result == 1) {
									// Only a result of 1 stores the form values under these
									// preference keys. Note the stored key is mialaddr while the
									// request part is mailaddr.
									SharedPreferences sp = MsmediaApplication.mPref;
									SharedPreferences.Editor ed = sp.edit();
									ed.putString("nickname", nickname);
									ed.putString("sex", sex);
									ed.putString("phone", phone);
									ed.putString("mialaddr", mialaddr);
									ed.commit();
									if (myDialog != null && myDialog.isShowing()) {
										myDialog.dismiss();
									}
									RomoteFileLoader.showMsg(EditPsinfoActivity.this,"修改成功");
									// A static flag that other screens can read after this one
									// finishes.
									MsmediaApplication.isEditPsSuccess = true;
									finish();
								} else {
									if (myDialog != null && myDialog.isShowing()) {
										myDialog.dismiss();
									}
									RomoteFileLoader.showMsg(EditPsinfoActivity.this, "网络有误，请稍后提交！");
								}
							}
						});
					}
				});
				t.start();
			}
			break;
		}
	}

	

	/**
	 * Shows a bottom popup with cancel, gallery and camera buttons. Its height is 318 scaled by
	 * the density GetParams reports; with a factor of 2.0 that is 636 pixels.
	 */
	private void showCheckPhotoDialog() {
		// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		View menuView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.checkphoto, null, true);
		// 设置自定义的Menu视图
		Button cancelbtn = (Button) menuView.findViewById(R.id.cancelbtn);
		Button photobtn = (Button) menuView.findViewById(R.id.photobtn);
		Button takephotobtn = (Button) menuView.findViewById(R.id.takephotobtn);
		// 设置弹出式菜单(加载menuView)
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				(int) (318 * new GetParams().getDeviceDisplayDensity(this)),
				true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popuwindow_bg));
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.PopupAnimation);// 设置动画
		// The view is used only to reach its window; Gravity.BOTTOM places the popup at the bottom
		// of the screen.
		popupWindow.showAtLocation((View) findViewById(R.id.editinfo_img),
				Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		cancelbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				popupWindow.dismiss();

			}
		});
		photobtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Gallery pick returns under PICTURE (0), and onActivityResult sends its URI to
				// the crop step.
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, PICTURE);
			}
		});

		takephotobtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				popupWindow.dismiss();
				// 调用照相机
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an output URI the camera returns a small bitmap in the data extra, which
				// onActivityResult passes to the crop.
				startActivityForResult(intent, CAMERA);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataintent) {
		super.onActivityResult(requestCode, resultCode, dataintent);
		// resultCode is not checked; a cancelled pick is skipped only because it usually brings no
		// intent. Both sources end in a crop with request code 520.
		switch (requestCode) {
		case PICTURE:
			if (dataintent != null) {
				startPhotoZoom(dataintent.getData(), 120);
			}
			break;
		case CAMERA:
			if (dataintent != null) {
				Bitmap b = (Bitmap) dataintent.getParcelableExtra("data");
				getCropImageIntent(b,120);
			}
			break;
		// The crop result: the bitmap is shown and saved, and only now is the new picture marked
		// for upload.
		case 520:
			if (dataintent != null) {
				setPicToView(dataintent);
				isEditheadpic = true;
			}
			break;
		}
	}

	/**
	 * Asks a crop activity for a square crop of the picked image, 120 by 120 for the 120 passed
	 * in. return-data makes the bitmap come back in the data extra that setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri, int outputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 520);
	}

	/**
	 * Does nothing when the result carries no extras, so headpic and the shown picture stay
	 * unchanged.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			editinfo_img.setImageBitmap(photo);
			// headpic becomes the path that ClippingPicture returns, which uploadFileClient sends
			// as a file part.
			this.headpic = ClippingPicture.saveTalkBitmapPS(photo, imgname);
			Log.i(TAG, "headpic:" + this.headpic);
		}
	}

	/**
	 * Builds a name from the current time to the second: the quoted IMG literal, an underscore,
	 * date and time, then .jpg.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity when it finishes
		// during an upload.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if(app!=null){
			app.activities.remove(this);
		}
	}

	/**
	 * Same crop request as startPhotoZoom, but the camera bitmap goes in the data extra since it
	 * has no URI; the result also comes back under 520.
	 */
	public void getCropImageIntent(Bitmap cameramap,int outputSize){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", cameramap);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 520);
	}
}
