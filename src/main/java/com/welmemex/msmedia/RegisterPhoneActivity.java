/*
 * First registration step: the user enters an 11-digit phone number, and SendVerifyAsyncTask posts
 * it to "/user/registerMessage" with smsType and businessType "1", asking the server to send a
 * code. onPreExecute shows a non-cancelable progress dialog, doInBackground posts and reduces the
 * outcome to an int, and onPostExecute dismisses the dialog and either reports an error or opens
 * RegisterActivity for request code 11. When RegisterActivity finishes with result 11,
 * onActivityResult closes this screen too, so both steps leave together. The Handler, showDialog
 * and registerServer use the same status codes as RegisterActivity.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends Activity {

    private static final String TAG = "RegisterPhoneActivity";
    MsmediaApplication app;
    private EditText newUser;
    private Button registerBtn;
    private Button checkclause;
    private ImageView regback_btn;
    private RelativeLayout register_Rlt;
    private LinearLayout regist_llt;
    private ProgressDialog mDialog;
    private SharedPreferences mPreferences;
    private String token;
    private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
    private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

    /**
     * The SMS request goes to this endpoint; RegisterActivity then posts the code and password to
     * "/user/register".
     */
    private String url_API = MsmediaApplication.URL + "/user/registerMessage";
    private String jsonDate;
    /**
     * Set in onClick before the task runs and read by doInBackground and onPostExecute, which also
     * passes it on as the "phone" extra.
     */
    private String newusername;
    /**
     * Raw server "ret" kept beside the task's own result so onPostExecute can tell a failed send
     * from other refusals.
     */
    private int registerresult;
    /**
     * 处理界面显示
     */
    Handler handler = new Handler()
    {


        @Override
        public void handleMessage(Message msg)
        {
            // Cases follow RegisterActivity's codes: 1 success, 0 user exists, -1 failure; other
            // values leave the progress dialog open.
            switch (msg.what)
            {
                case 1:
                    mDialog.cancel();
                    showDialog("注册成功！");
                    // 保存用户名，清空密码
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // Saves the typed phone under the "username" key (RegisterActivity uses
                    // "phone") and blanks the saved password.
                    editor.putString("username", newUser.getText().toString());
                    editor.putString("password",  "");
                    editor.commit();
                    break;
                case 0:
                    mDialog.cancel();
                    Toast.makeText(RegisterPhoneActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    mDialog.cancel();
                    Toast.makeText(RegisterPhoneActivity.this,  "注册失败", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registerphone);
        app = (MsmediaApplication) getApplication();
        app.activities.add(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //获取各组件

        newUser = (EditText) findViewById(R.id.newUser_input);

        registerBtn = (Button) findViewById(R.id.registerbtn);
        regback_btn = (ImageView) findViewById(R.id.backimg);
        register_Rlt = (RelativeLayout) findViewById(R.id.register_Rlt);
        regist_llt = (LinearLayout) findViewById(R.id.regist_llt);
        checkclause = (Button) findViewById(R.id.checkclause);


        // 为注册按钮添加事件监听
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                newusername = newUser.getText().toString();

                // Only emptiness and length are checked; "1380013800" (10 chars) gets the
                // wrong-number message.
                if (newusername.equals("")) {
                    RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "请输入手机号");
                } else {
                    if (newusername.length()!=11){
                        RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "请输入正确的手机号!");
                    }else {
                        // A new task object is created per click because an AsyncTask instance can
                        // execute only once.
                        SendVerifyAsyncTask sendVerifyAsyncTask = new SendVerifyAsyncTask();
                        sendVerifyAsyncTask.execute(url_API);
                    }


                }

            }

        });
        checkclause.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(RegisterPhoneActivity.this,ServiceRuleActivity.class);
                startActivity(intent);
            }
        });
        regback_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                RegisterPhoneActivity.this.finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is examined: 11 comes from RegisterActivity's success dialog, while
        // pressing back there gives RESULT_CANCELED (0), so this screen stays open for another
        // attempt.
        switch (resultCode){
            case 11:
                finish();
                break;

        }

    }
    /**
     * Client with 5 s connect and 10 s read timeouts from the constants above.
     */
    public HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams,REQUEST_TIMEOUT);

        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        HttpClient client = new DefaultHttpClient(httpParams);

        return client;

    }


    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * 注册成功后弹窗提醒用户，确认后关闭当前界面
     *
     * @param message
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注册");
        builder.setMessage(message);
        // OK dismisses the dialog and finishes this activity without setting a result.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(RegisterPhoneActivity.this, MainActivity.class);
                RegisterPhoneActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 将密码转换为密文（md5方式）
     *
     * @param text 即password密码原文
     * @return 密码密文
     */
    public String md5(String text)
    {
        // Same conversion as RegisterActivity.md5: chars truncated to bytes, digest written as 32
        // lowercase hex chars, or "" when MD5 is unavailable.
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return "";
        }

        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];

        byte[] md5Bytes = msgDigest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
    /**
     *	发起注册请求到服务器
     * */
    private int registerServer(String phone, String password) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair npusername = new BasicNameValuePair("username", phone);
        NameValuePair npuser = new BasicNameValuePair("psw", password);
        NameValuePair npphone = new BasicNameValuePair("ver", MsmediaApplication.version);


        NameValuePair npKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
        HttpPostClient httpPostClient = new HttpPostClient();
        jsonDate = httpPostClient.post(url_API, npusername, npuser, npphone, npKey);

        Log.i("json", jsonDate);
        return parseJson(jsonDate);
    }

    private int parseJson(String jsonDate){
        // Defaults to -2 when the body is not JSON or "ret" is missing or not an integer.
        int code = -2;
        try {
            JSONObject json = new JSONObject(jsonDate);
            code = json.getInt("ret");
        } catch (JSONException e) {
            Log.e(TAG, "exception", e);
        }
        return code;
    }
    private class SendVerifyAsyncTask extends AsyncTask<String, Integer, Integer> {


        @Override
        protected Integer doInBackground(String... strurl) {
            // The task's codes differ from the server's: 0 network error, 2 no response, 1 server
            // ret 1, -1 any other ret.
            Integer integer ;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair npphone = new BasicNameValuePair("username",newusername);
            NameValuePair nproletype = new BasicNameValuePair("smsType", "1");
            NameValuePair nprolename = new BasicNameValuePair("businessType", "1");
            Log.i(TAG, "sendurl:" + strurl[0]);
            HttpPostClient httpPostClient = new HttpPostClient();
            String jsondata = httpPostClient.post(strurl[0], npphone,nproletype, nprolename);
            Log.i(TAG, "connectstate: "+ RuntimeVariable.connectionStates);
            // A nonzero RuntimeVariable.connectionStates outranks a null body, so it shows
            // "network error" rather than "no response".
            if(RuntimeVariable.connectionStates != 0){
                integer = 0;
            }else if(jsondata == null){
                integer = 2;
            }else{
                Log.i(TAG, "jsonDate:" + jsondata);
                registerresult = parseJson(jsondata);
                // Only ret 1 counts as success; registerresult keeps the raw value for
                // onPostExecute.
                if (registerresult == 1){
                    integer = 1;
                }else {
                    integer = -1;
                }
            }

            return integer;
        }
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Guarded because mDialog may be null or already closed when this runs.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (result){
                case 0:
                    RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "网络错误");
                    break;
                case 1:
                    // Request code 11 matches the result code RegisterActivity sets on success,
                    // which onActivityResult checks.
                    Intent intent_regpsw = new Intent(RegisterPhoneActivity.this, RegisterActivity.class);
                    intent_regpsw.putExtra("phone", newusername);
                    startActivityForResult(intent_regpsw, 11);
                    break;
                case -1:
                    // ret 0 shows "send failed"; any other ret, including -2 from unreadable JSON,
                    // shows "already registered".
                    if (registerresult == 0){
                        RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "发送失败");
                    }else
                        RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "已经注册过");
                    break;
                case 2:
                    RomoteFileLoader.showMsg(RegisterPhoneActivity.this, "服务器没有响应");
                    break;
                default:
                    break;
            }

        }

        protected void onPreExecute(){

            super.onPreExecute();
            // Indeterminate and non-cancelable, so the user cannot start a second request while
            // this one runs.
            mDialog = ProgressDialog.show(RegisterPhoneActivity.this, null, "正在验证手机，请稍候...", true);
            mDialog.setCancelable(false);
        }

    }
}
