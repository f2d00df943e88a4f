/*
 * Runs the comment screen for one segment, whose id comes from the launching Intent's "segmentID"
 * extra, and lets the user post text with emoji tokens, a gallery or camera picture after an edit
 * step, or a hold-to-talk voice clip of up to 30 seconds. Every post goes through upload, which
 * checks the program and the login and then starts SenderAysncTask. On success flashContent
 * fetches the list on a worker thread, parseJson copies it into RuntimeVariable.commentBeans, and
 * the handler refreshes the adapter on the UI thread. A broadcast receiver also refreshes the list
 * when it sees "interactives_updated". Recording state is shared between the touch listener, the
 * timer thread and the handler.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.EditPhotoActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.util.ClippingPicture;
import com.welmemex.msmedia.util.ClippingSounds;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//互动
public class CommentInteractiveActivity extends BaseLiveActivity {

	/**
	 * Its adapter works on the comments copy, never on RuntimeVariable.commentBeans directly; each
	 * refresh clears this copy and refills it from the shared list.
	 */
	private ListView lstLiveInteractive;       //互动列表
	private ImageView imgLlayController;       //展开，折叠按钮
	private LinearLayout llayBottom;         //展开，折叠控制
	private ImageView imgExpression;           //表情
	private ImageView imgAtlas;                //图库
	private ImageView imgCamera;               //照像
	private ImageView img_mic_pencil;          //笔或MIC
	private Button btnTalk;                    //发语音按钮
	private LinearLayout llayBottomParent;     //下方底部背景
	private LinearLayout rlayText;           //文字布局
	private EditText edtMessage;               //文字编辑
	private Button btnSubmit;                  //发送文本
	private ImageView backImg;
	private List<CommentBean> comments;
	private CommentAdapter commentAdapter;
	
	private ImageView imgVoiceLogo;            //录音logo
	private AlertDialog voiceDialog;           //录音
	private Timer timer;					   //用于录音倒计时
	/**
	 * Counts down from 30. The timer thread decrements it each second and message case 2 of the
	 * handler sets it back to 30 for the next recording.
	 */
	private int timerSeconds = 30;             //录制声音的秒数
	private MediaRecorder mediaRecorder;	   //录制语音对象
	private TextView txtRecord;                //录下时间
	
	private LiveBroadCastReceiver liveBroadCastReceiver;                //广播接收者
	private Intent broadCastIntent;                                     //发广播用
	
	/**
	 * Set only when record() broadcast play_states 21; message case 2 checks it so the follow-up
	 * broadcast is sent only when that happened.
	 */
	private boolean paused;                    //是在点击语音时自动暂停播放(true),还是人为控制(false)
	private String itemID="";
	private String segmentId="";
	
	/**
	 * These codes serve both as startActivityForResult request codes and as upload types;
	 * TYPE_TEXT, TYPE_PICTURE and TYPE_VOICE also travel to SenderAysncTask as strings.
	 */
	private final int TYPE_TEXT = 1;
	private final int TYPE_PICTURE = 2;
	private final int TYPE_VOICE = 3;
	private final int TYPE_CAMERA = 4;
	private final int TYPE_EDIT_PICTURE = 5;
	
	
	/**
	 * Set when the 30-second timeout has already stopped the recording and queued its upload, so
	 * the following ACTION_UP skips a second upload and only clears the flag.
	 */
	private boolean holdFlag;
	/**
	 * Written in onActivityResult before the edit step and read by upload(TYPE_PICTURE) once
	 * EditPhotoActivity returns RESULT_OK.
	 */
	private String picturePath;
	/**
	 * Null or empty when no recording file could be made; ACTION_UP then neither stops the
	 * recorder nor uploads.
	 */
	private String voicePath;
	private View voiceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_interactive);
		//获取传递过来的segmentID
		Intent intent = this.getIntent();
		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws.
		segmentId = intent.getExtras().getString("segmentID");
		
		//UI
		initView();
		//初始化
		init();
	}
	

	/**
	 * Always returns true so the inflated menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_interactive, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in init(); it relies on init() having run during onCreate.
		unregisterReceiver(liveBroadCastReceiver);
		commentAdapter.voiceBeforeOndestory();
	}
	
	
	/**
	 * Builds one Intent that is reused for every play_states broadcast, and registers a receiver
	 * for that same action, so this activity also receives its own broadcasts; the receiver acts
	 * only on the "interactives_updated" key.
	 */
	@Override
	protected void init() {
		//先初始化服务,运行环境就是生命周期内
		super.initService();
		
		//发送广播的内容(意图)
		broadCastIntent = new Intent("broadcast.originator.livepage");
		
		//广播接收者
		liveBroadCastReceiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		registerReceiver(liveBroadCastReceiver, filter);
		
		
	}

	@Override
	protected void initView() {
		lstLiveInteractive = (ListView) findViewById(R.id.lstLiveInteractive);
		comments = new ArrayList<CommentBean>();
		// The list starts from whatever comments are already cached in RuntimeVariable, before any
		// network fetch.
		comments.addAll(RuntimeVariable.commentBeans);
		commentAdapter = new CommentAdapter(this, comments, lstLiveInteractive);
		lstLiveInteractive.setAdapter(commentAdapter);
		llayBottom = (LinearLayout) findViewById(R.id.llayBottom);
		
		imgExpression = (ImageView) findViewById(R.id.imgExpression);
		imgExpression.setClickable(true);
		imgExpression.setOnClickListener(this);
		
		imgAtlas = (ImageView) findViewById(R.id.imgAtlas);
		imgAtlas.setClickable(true);
		imgAtlas.setOnClickListener(this);
		
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgCamera.setClickable(true);
		imgCamera.setOnClickListener(this);
		
		imgLlayController = (ImageView) findViewById(R.id.imgLlayController);
		imgLlayController.setClickable(true);
		imgLlayController.setOnClickListener(this);
		
		img_mic_pencil = (ImageView) findViewById(R.id.img_mic_pencil);
		img_mic_pencil.setClickable(true);
		img_mic_pencil.setOnClickListener(this);
		
		rlayText = (LinearLayout) findViewById(R.id.llayText);
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		backImg = (ImageView) findViewById(R.id.comment_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The recording dialog is built once and reused; it cannot be dismissed by an outside
		// touch, so only ACTION_UP or the timeout closes it.
		voiceView = LayoutInflater.from(this).inflate(R.layout.record_voiceview, null);
		imgVoiceLogo = (ImageView) voiceView.findViewById(R.id.imgRecordLogo);
		voiceDialog = new AlertDialog.Builder(this).setView(voiceView).create();
		voiceDialog.setCanceledOnTouchOutside(false);
		txtRecord = (TextView) voiceView.findViewById(R.id.recordtime);
		
		btnTalk = (Button) findViewById(R.id.btnTalk);
		btnTalk.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // ACTION_DOWN shows the dialog and starts recording; ACTION_UP stops and releases
		        // the recorder, cancels the countdown and queues the upload through handler
		        // message 2.
		        if(v.getId() == R.id.btnTalk) {
		            Resources r = getResources();
		            switch(event.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                    btnTalk.setBackgroundDrawable(r.getDrawable(R.drawable.img_long_press_talk_pressed));
		                    voiceDialog.show();
		                    record();
		                    break;
		                case MotionEvent.ACTION_UP:
		                	// After a timeout the handler has already stopped the recorder and set
		                	// it to null, so this block is skipped; stop() can throw
		                	// RuntimeException on a very short take, so it is caught so that
		                	// release still runs.
		                	if(mediaRecorder != null && CollectionUtil.isNotEmptyString(voicePath)) {
			                	try {
			                		mediaRecorder.stop();
			                	} catch (RuntimeException e) {
			                		Log.e(TAG, "stop", e);
			                	}
			                    mediaRecorder.release();
		                	}
		                	if(timer != null) {
		                	  timer.cancel();  
		                	  timer.purge();  
		                	}
		                	voiceDialog.cancel();
		                    btnTalk.setBackgroundDrawable(r.getDrawable(R.drawable.img_long_press_talk));
		                    if(CollectionUtil.isNotEmptyString(voicePath)) {
		                    	if(!holdFlag) {
		                    		handler.sendEmptyMessage(2);
		                    	} else {
		                    		holdFlag = false;
		                    	}
		                    }
		                    break;
		            }
		        }
		        // Returning false leaves the touch unconsumed, so the button's own press handling
		        // still runs.
		        return false;
		    }
		});
		
		//底部布局使用
		llayBottomParent = (LinearLayout) findViewById(R.id.llayBottomParent);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Resources r = getResources();
		switch(id) {
		case R.id.imgExpression :
			createExpressionDialog();
			break;
		case R.id.imgAtlas :
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			intent.setType("image/*");
			startActivityForResult(intent, TYPE_PICTURE);
			break;
		case R.id.imgCamera :
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intentCamera, TYPE_CAMERA);
			break;
		case R.id.imgLlayController :
			
			// Android visibility constants are 0 VISIBLE, 4 INVISIBLE and 8 GONE. A visible panel
			// collapses and the defaults keep the collapsed backgrounds; a hidden panel expands
			// and switches to the expanded drawables.
			int visibility =llayBottom.getVisibility();
			int bgResourceId = R.drawable.img_interactive_bottom;
			int buttonResouceId = R.drawable.img_interactive_selector;
			switch(visibility) {
			case 0 :
				visibility = LinearLayout.GONE;
				break;
			case 4 :
			case 8 :
				visibility = LinearLayout.VISIBLE;
				bgResourceId = R.drawable.img_interactive_bottom_1;
				buttonResouceId = R.drawable.img_collapse_selector;
				break;
			}
			
			llayBottom.setVisibility(visibility);
			llayBottomParent.setBackgroundResource(bgResourceId);
			imgLlayController.setImageResource(buttonResouceId);
			break;
		case R.id.img_mic_pencil :
			
			// With the tag null or tag_mic, the text row is hidden, the talk button is shown and
			// the tag becomes tag_pencil. With tag_pencil the row is shown and the tag becomes
			// tag_mic. Each click therefore swaps between text and voice input.
			String tag = (String) img_mic_pencil.getTag();
			int imageResouceId = R.drawable.img_pencil_selector;
			String tagToSet = r.getString(R.string.tag_pencil);
			int rlayTextVisibility = LinearLayout.GONE;
			int btnTalkVisibility = LinearLayout.VISIBLE;
			if(CollectionUtil.stringsEquals(r.getString(R.string.tag_mic), tag)) {
				
			} else if(CollectionUtil.stringsEquals(r.getString(R.string.tag_pencil), tag)) {
				imageResouceId = R.drawable.img_mic_selector;
				tagToSet = r.getString(R.string.tag_mic);
				rlayTextVisibility = LinearLayout.VISIBLE;
				btnTalkVisibility = LinearLayout.GONE;
			}
			rlayText.setVisibility(rlayTextVisibility);
			btnTalk.setVisibility(btnTalkVisibility);
			img_mic_pencil.setImageResource(imageResouceId);
			img_mic_pencil.setTag(tagToSet);
			break;
		case R.id.btnSubmit :
			String content = edtMessage.getText().toString();
			// Only a non-empty text is sent; an empty box just shows a prompt and makes no
			// request.
			if(CollectionUtil.isNotEmptyString(content)) {
				upload(TYPE_TEXT);
			} else {
				RomoteFileLoader.showMsg(this, "请输入评论内容");
			}
			break;
		}

	}
	
	/**
	 * An empty current program id or a missing login stops the upload before any request. Text is
	 * read straight from the box, while picture and voice send the saved file path; every post
	 * goes to /comment/add/ plus segmentId.
	 */
	private void upload(int type) {
		String programId = RuntimeVariable.CurrentLiveProgramID;
		
		if(!CollectionUtil.isNotEmptyString(programId)) {
			RomoteFileLoader.showMsg(this, "当前没有可用节目信息！");
			return;
		}
		if (!MsmediaApplication.isLogined()) {
			showLoginActivity();
			return;
		}

		String result = "";
		String apiUrl = MsmediaApplication.URL+"/comment/add/"+segmentId;
		switch(type) {
		case TYPE_TEXT :
			result = edtMessage.getText().toString();
			break;
		case TYPE_PICTURE :
			result = picturePath;
			break;
		case TYPE_VOICE :
			result = voicePath;
			break;
		}

		SenderAysncTask sender = new SenderAysncTask();
		sender.execute(apiUrl, result, String.valueOf(type));
		
	}
	
	
	//开始录音
		private int record() {  
	    mediaRecorder = new MediaRecorder();
	    try {  
	        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
	        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
	        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	        voicePath = ClippingSounds.saveSounds();
	        if(CollectionUtil.isNotEmptyString(voicePath)) {
		        imgVoiceLogo.setImageResource(R.drawable.video_mic);
		        mediaRecorder.setOutputFile(voicePath);  
		        mediaRecorder.prepare();
		        mediaRecorder.start();
		        
		      // The first tick fires at once and then one fires each second with the values 30,
		      // 29, ..., 0. That makes 31 messages, and the one carrying 0 ends the recording in
		      // the handler.
		      timer = new Timer(); 
		      timer.scheduleAtFixedRate(new TimerTask() { 
		         public void run() { 
		        	 Message msg = new Message();
		        	 msg.what = 1;
		        	 msg.arg1 = timerSeconds--;
		        	 handler.sendMessage(msg);
		         } 
		      }, 0L, 1000); 
		        
		        //暂停播放
		        if(RuntimeVariable.play_status != 0) {
		        	HashMap<String, Object> contents = new HashMap<String, Object>();
	        		contents.put("play_states", 21);
	        		broadCastIntent.putExtra("broadcast_key", contents);
	        		sendBroadcast(broadCastIntent);
	        		paused = true;
		        }
	        } else {
	        	imgVoiceLogo.setImageResource(R.drawable.img_record_disable);
	        }
	    } catch (Exception e) {  
	    	Log.e(TAG, "record", e);
	    	mediaRecorder.release();
	    	mediaRecorder = null;
	    	voicePath = null;
	    	imgVoiceLogo.setImageResource(R.drawable.img_record_disable);
	    }     
	    return 0;  
	   }  
	   


	private void showLoginActivity() {
		RomoteFileLoader.showMsg(this, "请先登录...");
		Intent loginIntent = new Intent(this,LoginActivity.class);
		// "fromwhere" is set to 1 before opening the login screen.
		loginIntent.putExtra("fromwhere", 1);
		startActivity(loginIntent);
	}
	
	private void createExpressionDialog(){
        // Empty when created; createGridView fills it with the drawable ids, and the click
        // listener maps the grid position back to an id.
        final int[] arrExpressions = new int[107];
        final Dialog builder = new Dialog(this);
        GridView gridView = createGridView(arrExpressions);
        builder.setContentView(gridView);
        builder.setTitle("默认表情");
        builder.show();
        gridView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
            public void  onItemClick(AdapterView< ?> parent,  View view,  int position,  long id) {
                // Position 7 becomes "[f007]", 42 becomes "[f042]" and 106 becomes "[f106]". The
                // padding keeps every token six characters long, so the span 0..6 covers the whole
                // token with the image.
                Bitmap bitmap =BitmapFactory.decodeResource(getResources(), arrExpressions[position % arrExpressions.length]);
            
                ImageSpan imageSpan =new  ImageSpan(CommentInteractiveActivity.this, bitmap);
                String str;
                if(position< 10){
                    str ="[f00"+position+"]";
                }  else if(position< 100){
                  str ="[f0"+position+"]";
                }  else{
                   str ="[f"+position+"]";
                }
                SpannableString spannableString =new  SpannableString(str);
                spannableString.setSpan(imageSpan,0,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                edtMessage.append(spannableString);
                builder.dismiss();             
            }
        });
    }
    
    /**
     * Fills arrExpressions in place by looking up the R.drawable fields f000 to f106 through
     * reflection; the caller depends on this side effect. A failed lookup is logged and leaves 0
     * in that slot, and the grid cell is still added.
     */
    private GridView createGridView(final int[] arrExpressions){
        // 1.创建一个要返回的表情对象
        GridView view = new GridView( this);
        // 2.准备一个要填充数据的  集合
        List<Map<String,Object>> listItems =  new ArrayList<Map<String,Object>>();
        
        // 3.组装数据
        for (int i =0;i<107;i++){           
            
            try {
            if(i <10){
                arrExpressions[i]= Integer.parseInt(R.drawable. class.getDeclaredField("f00" + i).get(null).toString());               
            }else if (i <100){
                arrExpressions[i]= Integer.parseInt(R.drawable. class.getDeclaredField("f0" + i).get(null).toString());
            }else{
                arrExpressions[i]= Integer.parseInt(R.drawable. class.getDeclaredField("f" + i).get(null).toString());
            }
            } catch (NumberFormatException e) {
                Log.e(TAG, "exception", e);
            } catch (SecurityException e) {
               Log.e(TAG, "exception", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "exception", e);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "exception", e);
            } catch (IllegalAccessException e) {
               Log.e(TAG, "exception", e);
            }
            Map<String, Object>  listItem =  new HashMap<String, Object>();
            listItem.put( "image" ,arrExpressions[i]);            
            listItems.add(listItem);
        }
        // 4.创建一个SimpleAdapter
        SimpleAdapter simpleAdapter = new  SimpleAdapter( this,listItems, R.layout.team_layout_single_expression_cell,  new  String[] { "image"}, new  int[] { R.id.image});
        // 5.添加到数据源
        view.setAdapter(simpleAdapter);
        // 6.其他的参数
        view.setNumColumns(6);  
        view.setBackgroundColor(Color.rgb(214, 211, 214));
        view.setHorizontalSpacing(1);
        view.setVerticalSpacing(1);
        view.setLayoutParams( new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        return view;
        
    }

    
    @Override
    
    protected  void  onActivityResult( int  requestCode,  int  resultCode, Intent data) {
        // Gallery and camera results are both resized with 480, saved with saveTalkBitmap and
        // opened in EditPhotoActivity. Only the editor's result (TYPE_EDIT_PICTURE) leads to the
        // actual upload.
        super .onActivityResult(requestCode, resultCode, data);
             ContentResolver resolver = getContentResolver();
            //照片的原始资源地址
                    Bitmap photo = null;
                    Uri originalUri ;
                    Intent intent;
             switch (requestCode) {
             case TYPE_PICTURE :
	            	 if (data !=  null)   {
	            		 originalUri = data.getData();
	                        if (originalUri !=  null ) {
	                              try {
	                                   photo = MediaStore.Images.Media.getBitmap(resolver,  originalUri);
	                                   Bitmap newPhoto = ClippingPicture.resizeImage(photo, 480);
	                                   picturePath = ClippingPicture.saveTalkBitmap(newPhoto);
	                                   if(CollectionUtil.isNotEmptyString(picturePath)){
	                                	   intent = new Intent();
	                                	   intent.setClass(this, EditPhotoActivity.class);
	                                	   intent.putExtra("path", picturePath);
	                                	   startActivityForResult(intent, TYPE_EDIT_PICTURE);
	                                	   // Both bitmaps are recycled once the editor has been
	                                	   // started, since only the saved file path is used from
	                                	   // here on.
	                                	   photo.recycle();
	                                	   newPhoto.recycle();
	                                   } else {
		                            		RomoteFileLoader.showMsg(this, "图片处理异常!");
	                                   }
	                              }  catch (FileNotFoundException e) {
	                                   Log.e(TAG, "exception", e);
	                              }  catch (IOException e) {
	                            	  Log.e(TAG, "exception", e);
	                              }          
	                        }  
	            	 }
	            	 break;
             case TYPE_CAMERA :
            	 // The camera returns a bitmap in the "data" extra rather than a Uri.
            	 if(data != null && data.getExtras() != null) {
            		 photo = (Bitmap) data.getExtras().get("data");
            		 Bitmap newPhoto = ClippingPicture.resizeImage(photo, 480);
            		 picturePath = ClippingPicture.saveTalkBitmap(newPhoto);
            		 intent = new Intent();
            		 intent.setClass(this, EditPhotoActivity.class);
            		 intent.putExtra("path", picturePath);
            		 startActivityForResult(intent, TYPE_EDIT_PICTURE);
            	 }
            	 break;
             case TYPE_EDIT_PICTURE :
            	 // The upload runs only when the editor returns RESULT_OK with no result Intent;
            	 // it then uploads the picturePath saved before the edit step.
            	 if(data == null) {
            		 switch(resultCode) {
            		 case Activity.RESULT_OK :
            			 upload(TYPE_PICTURE);
            			 break;
            		 }
            	 }
            	 break;
             }
        
    }
	
	
	/**
	 * Runs the request on a plain Thread. It posts token and apiSecretKey to /comment/list/ plus
	 * segmentId, and only a parsed ret of 1 sends message 3 to the handler, which updates the
	 * views on the UI thread.
	 */
	private void flashContent(){
		new Thread( new Runnable(){

			@Override
			public void run() {
				String jsonDate = null;
				RuntimeVariable.CurrentPlayType currentPlayType = RuntimeVariable.currentPlayType;
				BasicNameValuePair tokenPair = new BasicNameValuePair("token", MsmediaApplication.getToken());
				BasicNameValuePair secretKeyPair = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
		        String url_list = MsmediaApplication.URL+"/comment/list/"+segmentId;
		        jsonDate = new HttpPostClient().post(url_list, tokenPair, secretKeyPair);
		        if (jsonDate != null) {
		        	Log.i("json-comment", jsonDate);
		        	int result = parseJson(jsonDate);
		        	if (result == 1) {
		        		Message msg = new Message();
		        		msg.what  = 3;
		        		handler.sendMessage(msg);
					}
		        	}
			}
		} ).start();
	}
	
/**
 * Reused for every parse; it is cleared first so that each fetch replaces the list instead of
 * adding to it.
 */
private List<CommentBean> cList = new ArrayList<CommentBean>();
	
	/**
	 * Returns the "ret" value from the response, or 0 if the JSON could not be read that far. When
	 * ret is 1, each element of "con" becomes a CommentBean, and the shared
	 * RuntimeVariable.commentBeans ends up holding the full parsed list.
	 */
	private int parseJson(String jsonDate) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonDate);
			result = jsonObject.getInt("ret");
			if (result == 1) {
				JSONArray rlcommentjArray = jsonObject.getJSONArray("con");
				MsmediaApplication.pastProgramID = MsmediaApplication.getidPlayID;
				cList.clear();
				JSONObject rlcommentoObject = null;
				for (int i = 0; i < rlcommentjArray.length(); i++) {
					CommentBean itemBean = new CommentBean();
					rlcommentoObject = (JSONObject) rlcommentjArray.get(i);

					itemBean.setR_id(rlcommentoObject.getString("r_id"));
					itemBean.setR_uid(rlcommentoObject.getString("r_uid"));
					String type = rlcommentoObject.getString("type");
					//0文本   1图片   2音频
					if (type.equals("1")) {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(0);
						
					}else if (type.equals("2")) {
						itemBean.setPic_url(rlcommentoObject.getString("pic_url"));
						itemBean.setCommentstyle(1);
					} else if (type.equals("3")) {
						itemBean.setMusic_url(rlcommentoObject.getString("music_url"));
						itemBean.setCommentstyle(2);
					} else {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(-1);
					}
					itemBean.setSegmentID(rlcommentoObject.getString("segmentID"));
					itemBean.setItemID(rlcommentoObject.getString("itemID"));
					itemBean.setR_name(rlcommentoObject.getString("r_name"));
					itemBean.setR_headpic(rlcommentoObject.getString("r_headpic"));
					itemBean.setR_time(rlcommentoObject.getString("r_time"));
					cList.add(itemBean);
					RuntimeVariable.commentBeans.clear();
					RuntimeVariable.commentBeans.addAll(cList);
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}

		return result;
	}
	
	/**
	 * 广播接收类
	 */
	private class LiveBroadCastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The extras must hold a "broadcast_key" map; the play_states broadcasts this activity
			// sends lack "interactives_updated" and so change nothing here.
			HashMap<String, Object> contents = (HashMap<String, Object>) bundle.get("broadcast_key");
			//互动数据已更新时刷新列表
			if (contents.containsKey("interactives_updated")) {
				comments.clear();
				comments.addAll(RuntimeVariable.commentBeans);
				commentAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Built on the main thread, so it runs timer ticks and fetch results from background threads
	 * on the UI thread. What 1 is a countdown tick, 2 uploads a finished voice clip and 3 shows a
	 * refreshed list.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				int time = msg.arg1;
                switch (time) {  
                // At 0 the timeout does everything ACTION_UP would do: it stops the timer and the
                // recorder and closes the dialog. holdFlag makes the later ACTION_UP skip its own
                // upload.
                case 0:
                	timer.cancel();  
                	timer.purge();
            		timer = null;
            		mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                	voiceDialog.cancel();
                	holdFlag = true;
					handler.sendEmptyMessage(2);
                    break;  
                default: 
                	txtRecord.setText("录音剩余:" + time + "秒");
                	break;
                } 
				break;
			case 2 :   
				// Resets the countdown before the next press; the upload then runs with the
				// voicePath saved by record().
				timerSeconds = 30;
					upload(TYPE_VOICE);
					if(paused) {
						HashMap<String, Object> contents = new HashMap<String, Object>();
		        		contents.put("play_states", 20);
		        		contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
		        		broadCastIntent.putExtra("broadcast_key", contents);
		        		sendBroadcast(broadCastIntent);
		        		paused = false;
					}
				break;
			case 3:
				comments.clear();
				comments.addAll(RuntimeVariable.commentBeans);
				commentAdapter.notifyDataSetChanged();
				RomoteFileLoader.showMsg(CommentInteractiveActivity.this, "发送成功!");			
				// After the list refresh, a "com.welmemex.msmedia.flashComment" broadcast is sent.
				Intent intent_flash = new Intent("com.welmemex.msmedia.flashComment");
				sendBroadcast(intent_flash);
				break;

			default:
				break;
			}

		};
	};
	
	/**
	 * Params are passed in the order url, content and type; type is parsed back to an int. The
	 * task returns 1 on success and 0 on failure, and a progress dialog covers the whole send.
	 */
	private class SenderAysncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("处理中,请稍候...");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissDiagLog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int success = 1;
			
			
			//url 发送地址, resource 要发送的内容, result 服务端返回结果
			String url = params[0];
			String resource =  params[1];
			String type = params[2];
			String result = "";
			
            String token = MsmediaApplication.getToken();
			
			// Text goes as "con", a picture as "pic" and a voice clip as "music". An unmatched type
			// leaves result as "", which counts as failure.
			switch(Integer.parseInt(type)) {
			case TYPE_TEXT :
				// Text goes in the third argument with code 1; picture and voice send their file
				// path in the second argument with codes 2 and 3, the same codes parseJson reads
				// back.
				boolean postResult = httpService.postContent(url, "", resource, token, 1);
				result = postResult == true ? "1" : null;
				break;
            case TYPE_PICTURE :	
				boolean postResult_2 = httpService.postContent(url, resource, "", token, 2);
				result = postResult_2 == true ? "1" : null;
            	break;
            case TYPE_VOICE :
   				boolean postResult_4 = httpService.postContent(url, resource, "", token, 3);
   				result = postResult_4 == true ? "1" : null;
				break;  
			}
			Log.i(TAG, "发送评论的地址:"+url);;
			return !CollectionUtil.isNotEmptyString(result) ? 0 : success;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
				RomoteFileLoader.showMsg(CommentInteractiveActivity.this,
						"发送失败，请稍后再试!");
				break;
			case 1:
				// A success clears the text box, even after a picture or voice post, and starts
				// the list refresh.
				edtMessage.setText("");
				//发送成功
					flashContent();
				break;
			}
			
		}
	}
}
