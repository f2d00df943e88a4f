/*
 * Shows a gold-purchase screen that posts the user's token and API key to the aboutus endpoint in
 * the background and reports the outcome by toast. onCreate binds the views, sets the fixed
 * heading and starts MyAsyncTask. doInBackground returns a status code and stores the parsed ret
 * flag in aboutusResult, which onPostExecute reads to choose the message. The activity adds itself
 * to app.activities on create and removes itself on destroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PsGoldenActivity extends Activity implements View.OnClickListener
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Built from MsmediaApplication.URL when the instance is created.
     */
    private String strURL = MsmediaApplication.URL + "/inc/aboutus";

    private ImageView backimg;

    private TextView psgoldenintro;

    private ProgressBar progressBar;

    private RelativeLayout psgoldenbuy_top_Rlt;

    /**
     * Written by doInBackground only on the path that returns 1, so onPostExecute reads it only in
     * that case.
     */
    private int aboutusResult;

    MsmediaApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psgoldenbuy);

        app = (MsmediaApplication) getApplication();
        app.activities.add(this);

        initView();

        backimg.setOnClickListener(this);
        psgoldenintro.setText( "金币购买");
        new MyAsyncTask().execute(strURL);
    }

    private void initView()
    {
        backimg = (ImageView) findViewById(R.id.backimg);
        psgoldenintro = (TextView) findViewById(R.id.psgoldenintro);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        psgoldenbuy_top_Rlt = (RelativeLayout) findViewById(R.id.psgoldenbuy_top_rlt);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reapplies main_bg on every resume, not only at creation.
        psgoldenbuy_top_Rlt.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.main_bg));
    }

    /**
     * The status codes are 0 when RuntimeVariable.connectionStates is non-zero after the post, -1
     * when no response body came back, and 1 when a body was received and parsed.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(String... url)
        {
            String jsondata = null;

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            BasicNameValuePair tokenPair = new BasicNameValuePair("token",
                    MsmediaApplication.getToken());
            BasicNameValuePair secretPair = new BasicNameValuePair("apiSecretKey",
                    MsmediaApplication.apiSecretKey);
            params.add(tokenPair);
            HttpPostClient md = new HttpPostClient();
            jsondata = md.post(url[0], tokenPair, secretPair);

            // Checked before the null test, so a non-zero connection state gives the timeout
            // message even if a body arrived.
            if (RuntimeVariable.connectionStates != 0)
            {
                return 0;
            }

            if (jsondata == null)
            {
                return -1;
            }
            else
            {
                Log.i("json", "aboutus:" + jsondata);

                aboutusResult = parseJsondata(jsondata);

                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // The spinner is hidden for every outcome before the message is chosen.
            progressBar.setVisibility(View.GONE);

            switch (result)
            {
                case -1:
                    RomoteFileLoader.showMsg(PsGoldenActivity.this, "网络错误！");
                    break;
                case 0:
                    RomoteFileLoader.showMsg(PsGoldenActivity.this, "网络连接超时，请稍后再试！");
                    break;
                case 1: {
                    // A response that parsed but did not carry ret 1 still counts as a failure to
                    // the user.
                    if (aboutusResult != 1)
                    {
                        RomoteFileLoader.showMsg(PsGoldenActivity.this, "获取数据失败！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns 1 only when the object's ret field is exactly 1. Any other value, such as {"ret":2},
     * gives 0, and a missing key or malformed text is logged and also gives 0.
     */
    public int parseJsondata(String jsondata)
    {
        int result = 0;

        try
        {
            JSONObject jsonObject = new JSONObject(jsondata);
            result = jsonObject.getInt("ret");

            if (result != 1)
            {
                result = 0;
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "exception", e);
        }

        return result;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backimg:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (app != null)
        {
            app.activities.remove(this);

        }
    }
}
