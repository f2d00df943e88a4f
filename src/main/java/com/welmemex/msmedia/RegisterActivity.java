/*
 * Second registration step, after the phone number is accepted: it takes the phone passed in the
 * launching intent, checks the six-digit code and twice-typed password, and posts them with an MD5
 * of the password to "/user/register". The click handler validates on the UI thread, shows the
 * progress dialog and starts RegisterThread; the worker calls registerServer, which posts and maps
 * the outcome to an int. That int reaches the UI thread as Message.what, where the Handler closes
 * the dialog and shows the result. The fields phone and mDialog are shared across these steps, so
 * both must be set before the thread starts.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

/*
 * 注册
 */
public class RegisterActivity extends Activity {

    MsmediaApplication app ;
    private static final String TAG = "RegisterActivity";
    private EditText newPassword;
    private EditText confirmPassword;
    private EditText newUser;
    private Button registerBtn;
    private ImageView regback_btn;
    private RelativeLayout register_Rlt;
    private LinearLayout regist_llt;
    private ProgressDialog mDialog;
    private SharedPreferences mPreferences;
    private String token;
    private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
    private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

    /**
     * Built once from MsmediaApplication.URL when the activity object is created.
     */
    private String url_API = MsmediaApplication.URL + "/user/register";
    private String jsonDate;
    private String phone;

    /**
     * 处理界面显示
     */
    Handler handler = new Handler()
    {


        @Override
        public void handleMessage(Message msg)
        {
            // Message.what carries registerServer's status: 1 success, 0 user exists, -1 failure,
            // -2 no response or unreadable JSON, -3 network error; any other value matches no case
            // and leaves the progress dialog up.
            switch (msg.what)
            {
                case 1:
                    mDialog.cancel();
                    showDialog("注册成功！");
                    // 保存手机号，清空密码
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // Stores the phone received from the intent, not the typed code, and blanks
                    // any saved password.
                    editor.putString("phone", phone);
                    editor.putString("password",  "");
                    editor.commit();
                    break;
                case 0:
                    mDialog.cancel();
                    Toast.makeText(RegisterActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    mDialog.cancel();
                    Toast.makeText(RegisterActivity.this,  "注册失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    mDialog.cancel();
                    Toast.makeText(RegisterActivity.this, "服务器没有响应", Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    mDialog.cancel();
                    Toast.makeText(RegisterActivity.this,"网络错误", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regist);
        app = (MsmediaApplication) getApplication();
        app.activities.add(this);
        Intent mIntent = getIntent();
        // Phone number checked by RegisterPhoneActivity; it is later sent as the "username"
        // parameter.
        phone = mIntent.getStringExtra("phone");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //获取各组件
        newUser = (EditText) findViewById(R.id.newUser_input);
        newPassword = (EditText) findViewById(R.id.newPassword_input);
        confirmPassword = (EditText) findViewById(R.id.Confirm_input);
        registerBtn = (Button) findViewById(R.id.registerbtn);
        regback_btn = (ImageView) findViewById(R.id.backimg);
        register_Rlt = (RelativeLayout) findViewById(R.id.register_Rlt);
        regist_llt = (LinearLayout) findViewById(R.id.regist_llt);
        // 为注册按钮添加事件监听
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newusername = newUser.getText().toString();
                String newpassword = newPassword.getText().toString();
                String confirmpwd = confirmPassword.getText().toString();
                // Checks run in order (empty fields, then password match, then lengths), so only
                // the first failure is shown; e.g. code "12345" with matching passwords gets the
                // six-digit-code message, and password "abc12" (5 chars) the password-length one.
                if (newusername.equals("") || newpassword.equals("")) {
                    RomoteFileLoader.showMsg(RegisterActivity.this, "验证码或密码不能为空!");
                } else {
                    if (newpassword.equals(confirmpwd)) {
                        if (newusername.length()!=6){
                            RomoteFileLoader.showMsg(RegisterActivity.this, "请输入六位验证码!");
                        }else if (newpassword.length()<6){
                            RomoteFileLoader.showMsg(RegisterActivity.this, "为了安全，请您设置六位以上密码!");
                        }else {
                            // The dialog must exist before the thread starts because every Handler
                            // case calls mDialog.cancel().
                            mDialog = new ProgressDialog(RegisterActivity.this);
                            mDialog.setTitle("注册");
                            mDialog.setMessage("正在注册，请稍候...");
                            mDialog.show();
                            // 开启一个新线程，在新线程里执行耗时的方法
                            Thread loginThread = new Thread(new RegisterThread());
                            loginThread.start();// 线程启动
                        }

                    } else {
                        Toast.makeText(RegisterActivity.this, "您两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });
        regback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }
    /**
     * Client with a 5 s connect timeout and a 10 s wait-for-data timeout, from the constants
     * above.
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

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 注册成功后弹窗提醒用户，确认后返回结果并关闭当前界面
     *
     * @param message
     */
    private void showDialog(String message) {
        // Success dialog; its OK button sets result code 11, which
        // RegisterPhoneActivity.onActivityResult treats as the signal to finish as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注册");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(11);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 用线程去请求注册，避免阻塞主线程
     */
    class RegisterThread implements Runnable{

        @Override
        public void run() {

            // The fields are read again here at run time rather than reusing the values checked in
            // onClick.
            String username = newUser.getText().toString();
            String password = md5(newPassword.getText().toString());
            Log.i(TAG, "phone:"+phone );
            Log.i(TAG, "code:"+username );
            // smsType and businessType "1" match the values sent with the SMS request in
            // RegisterPhoneActivity.
            int registerValidate = registerServer(phone,username,"1","1",password,MsmediaApplication.version);

            Message msg = handler.obtainMessage();
            msg.what = registerValidate;
            // The status is posted to the Handler because UI work must run on the main thread.
            handler.sendMessage(msg);
        }

    }
    /**
     * 将密码转换为密文（md5方式）
     *
     * @param text 即password密码原文
     * @return 密码密文
     */
    public String md5(String text)
    {
        MessageDigest msgDigest = null;
        try {
            // If MD5 is unavailable the method returns "" and that empty string is sent as the
            // password.
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return "";
        }

        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to byte, keeping only its low 8 bits, so ASCII passwords are hashed as
        // their plain ASCII bytes.
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];

        byte[] md5Bytes = msgDigest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and yields "ff";
            // values under 16 get a leading "0" (10 gives "0a"), so 16 digest bytes always yield
            // 32 hex chars.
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
    private int registerServer(String phone, String code, String smsType, String businessType, String password, String ver) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair npphone = new BasicNameValuePair("username", phone);
        NameValuePair npuser = new BasicNameValuePair("psw", password);
        NameValuePair npver = new BasicNameValuePair("ver", ver);
        NameValuePair npcode = new BasicNameValuePair("code", code);
        NameValuePair nproletype = new BasicNameValuePair("smsType", smsType);
        NameValuePair nprolename = new BasicNameValuePair("businessType", businessType);
        NameValuePair npKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
        HttpPostClient httpPostClient = new HttpPostClient();
        jsonDate = httpPostClient.post(url_API, npphone, npuser, npver, npcode, nproletype, nprolename);
        // The RuntimeVariable.connectionStates flag is checked first, so a nonzero state reports
        // -3 even if a body came back; a null body with state 0 reports -2.
        if(RuntimeVariable.connectionStates != 0){
            return -3;
        }else if(jsonDate == null){
            return -2;
        }
        Log.i(TAG, "registe-json:" + jsonDate);
        return parseJson(jsonDate);
    }
    private int parseJson(String jsonDate){
        // Defaults to -2, so malformed JSON or a missing or non-integer "ret" (getInt throws
        // JSONException) is reported as "no server response"; {"ret":0} gives 0.
        int code = -2;
        try {
            JSONObject json = new JSONObject(jsonDate);
            code = json.getInt("ret");
        } catch (JSONException e) {
            Log.e(TAG, "exception", e);
        }
        return code;
    }

}
