/*
 * Collects a feedback message with a title, name and e-mail, checks it, and posts it to the
 * server. A TextWatcher caps the content at MAXNUM characters and keeps a remaining-characters
 * counter current. The confirm button checks the e-mail and non-empty content before sendFeedback
 * runs. The post runs on a worker thread, and its JSON answer is read on the UI thread by
 * parseJsonData, where a ret of 1 clears the form. The activity joins the application's activity
 * list in onCreate and leaves it in onDestroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private ImageView backimg;
    private RelativeLayout feedback_top_rlt;
    private EditText contentEditText;
    private EditText titleEditText,nameEditText,mailEditText;
    private Button    feedback_confirm;
    private TextView tv_num;
    /**
     * Content limit in characters; both the first counter text in initView and the trimming in
     * afterTextChanged use it.
     */
    private int MAXNUM = 140;
    /**
     * Built when the instance is created, from whatever MsmediaApplication.URL holds at that
     * moment.
     */
    private String strURL=MsmediaApplication.URL + "/inc/advice";// 设置反馈验证地址
    MsmediaApplication app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i("mainpic", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        /** Set Application **/
        app = (MsmediaApplication) this.getApplication();
        app.activities.add(this);
        
        // Lets the UI thread do disk and network work without StrictMode objecting.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build(); 
        StrictMode.setThreadPolicy(policy); 

        initView();
        
        backimg.setOnClickListener(this);
        feedback_confirm.setOnClickListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Keeps the latest full text so afterTextChanged can tell whether the limit was
                // passed.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 提示剩余多少字
                int number = MAXNUM - s.length();
                tv_num.setText("("+"剩余"+number+")");
                selectionStart = contentEditText.getSelectionStart();
                selectionEnd = contentEditText.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed. With 141
                // characters and the cursor at 141, delete(140, 141) leaves 140. The counter first
                // shows -1; the edits then re-enter this watcher with the trimmed text, and it
                // shows 0.
                if (temp.length() > MAXNUM) {
                    s.delete(selectionStart - 1, selectionEnd);

                    int tempSelection = selectionStart;
                    contentEditText.setText(s);
                    contentEditText.setSelection(tempSelection);// 恢复光标位置

                }
            }
        });
    }

    private void initView() {
        backimg = (ImageView)findViewById(R.id.backimg);
        contentEditText = (EditText)findViewById(R.id.feedbackcontentet);
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_num.setText("(剩余"+MAXNUM+")");
        feedback_confirm = (Button)findViewById(R.id.feedback_confirm);
        titleEditText = (EditText)findViewById(R.id.feedbacktitleet);
        nameEditText = (EditText)findViewById(R.id.feedbacknameet);
        mailEditText = (EditText)findViewById(R.id.feedbackmailet);
        feedback_top_rlt = (RelativeLayout)findViewById(R.id.feedback_top_rlt);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.backimg:
            FeedbackActivity.this.finish();
            break;
        case R.id.feedback_confirm:
        	Log.i("mainpic", "onClick");
        	 Log.i("mainpic", "contentEditText:"+contentEditText.getText().toString());
        	
        	/*邮箱校验*/
        	Pattern MyPattern = Pattern.compile(".+@.+\\.[a-z]+");
        	Matcher mMatcher = MyPattern.matcher(mailEditText.getText().toString());
        	if(!mMatcher.matches()){
        		RomoteFileLoader.showMsg(FeedbackActivity.this, "邮箱地址输入不正确");
        		mailEditText.requestFocus();
        		// break leaves the switch, so sendFeedback is skipped and focus goes to the field
        		// to fix; the e-mail is checked before the content.
        		break;
        	}
        	
            if(contentEditText.getText().toString().equals("")){
            	RomoteFileLoader.showMsg(FeedbackActivity.this, "反馈内容不能为空");
            	contentEditText.requestFocus();
            	break;
            }
            sendFeedback();
            break;

        default:
            break;
        }
        
    }
    
    protected void sendFeedback(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each pair is passed straight to HttpPostClient.post, together with apiSecretKey.
		NameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
		NameValuePair title = new BasicNameValuePair("title", titleEditText.getText().toString());
		NameValuePair content = new BasicNameValuePair("content", contentEditText.getText().toString());
		NameValuePair name = new BasicNameValuePair("name", nameEditText.getText().toString());
		NameValuePair mailaddr = new BasicNameValuePair("mailaddr", mailEditText.getText().toString());
		NameValuePair apiSecretKey=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
		params.add(token);
		params.add(title);
		params.add(content);
		params.add(name);
		params.add(mailaddr);
		
		
		HttpPostClient ht = new HttpPostClient();

		// The post runs off the UI thread, and its answer is shown on it.
		new Thread() {
			public void run() {
				// A blocking network call, kept off the UI thread; the views are touched only
				// inside runOnUiThread.
				String jsondata = ht.post(strURL, token,title,content,name, mailaddr,apiSecretKey);
				runOnUiThread(new Runnable() {
					public void run() {
						// 检查connectionStates状态
						if (RuntimeVariable.connectionStates != 0) {
							Log.i("mainpic", "connect"+RuntimeVariable.connectionStates);
							RomoteFileLoader.showMsg(FeedbackActivity.this, "网络连接失败，请稍后再试");
						}

						if (jsondata!=null) {
							Log.i("mainpic", jsondata);
							int result = parseJsonData(jsondata);
							// Any ret other than 1, including the 0 returned for unreadable JSON,
							// counts as a failed send.
							if (result != 1) {
								RomoteFileLoader.showMsg(FeedbackActivity.this, "发送失败");

							} else {
								RomoteFileLoader.showMsg(FeedbackActivity.this, "发送成功");
								contentEditText.setText("");
								titleEditText.setText("");
								nameEditText.setText("");
								mailEditText.setText("");
								return;
							}
						}
					}
				});
			}
		}.start();
        
	}
    
    
    /**
     * 解析服务器返回的结果码
     * 
     * @param content
     * @return
     */
    private int parseJsonData(String content) {
        int result = 0;
        try {
            JSONObject obj = new JSONObject(content);
            // getInt throws JSONException when "ret" is missing or not a number, so '{"ret":1}'
            // gives 1, while "{}" or plain text fall through to the 0 below.
            result = obj.getInt("ret");
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "json parse error", e);
        }
        result = 0;
        return result;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** Remove Activity **/
        if (app != null) {
            // Pairs with the add in onCreate.
            app.activities.remove(this);
        }
    }
}
