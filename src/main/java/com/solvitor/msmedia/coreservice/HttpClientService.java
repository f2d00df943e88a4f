/*
 * Sends the app's server requests and turns the replies into strings, numbers, flags or beans.
 * Most calls go through post(URL, params), which starts from the token and API key defaults,
 * merges the caller's map, and hands the result to HttpPostClient. Replies are returned raw or
 * parsed with Gson, org.json or JsonParser. Program and splash data are also saved through
 * FileOperator so a stored copy can be read later. Multipart uploads pick their parts from a type
 * code, and most failures are swallowed and reported as null, false, an empty string or a default
 * code.
 */
package com.solvitor.msmedia.coreservice;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.bean.ProgramBean;
import com.solvitor.msmedia.bean.SplashBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.HttpPostClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientService {

	private HttpPostClient httpClient;
	private JsonParser jsonParser;
	private FileOperator fileOperator;
	private Gson gson;

	public HttpClientService() {
		httpClient = new HttpPostClient();
		jsonParser = new JsonParser();
		fileOperator = new FileOperator();
		gson = new Gson();
	}

	/**
	 * Reads the program list that the URL overload last saved, without any network call.
	 */
	public ProgramBean getSubscriedPrograms() {
		return fileOperator.loadPrograms();
	}

	public ProgramBean getSubscriedPrograms(String URL) {
		ProgramBean pb = null;
		String programsStr = post(URL);
		try {
			// Any exception here is swallowed, so the caller may get null or a bean that was
			// parsed but never saved.
			pb = gson.fromJson(programsStr,
					new TypeToken<ProgramBean>() {
					}.getType());
			// Publishes the consume type in a static field of the application for other code to
			// read.
			MsmediaApplication.consumeType = pb.getConsumeType();
			// Appends the "addButton" item before saving, so the copy loaded by the no-argument
			// overload contains it too.
			specialProcess(pb);
			fileOperator.saveProgramBean(pb);
		} catch (Exception e) {
		}
		return pb;

	}
	
	/* 获取广告列表 */
	public String getAdvList(String URL) {
		return post(URL);
	}
	
	/* 获取信息列表 */
	public String getInfomation(String URL) {
		return post(URL);
	}
	
	/* 获取正在播放的节目ID */
	public String getCurrentProgramID(String URL) {
		return post(URL);
	}

	/**
	 * The token given here replaces the default token, because post() merges caller parameters
	 * after the defaults.
	 */
	public String getLiveDatas(String URL, String token, String startTime,
			String endTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		params.put("token", token);
		return post(URL, params);
	}

	/**
	 * The empty map is not merged, so only the default token and API key are sent.
	 */
	public String getLiveDatas(String URL) {
		Map<String, String> params = new HashMap<String, String>();
		return post(URL, params);
	}

	public String getCurrentChannelInfo(String URL, String platformType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platformType", platformType);
		return post(URL, params);
	}

	/**
	 * Type 2 sends the file as "picture" and type 3 as "radio"; any other value sends no file
	 * part. The UID part is always taken from MsmediaApplication.uid.
	 */
	public boolean postFile(String url, String filePath, String uid, int type) {
		boolean success;
		MultipartEntity reqEntity = new MultipartEntity();
		FileBody file = new FileBody(new File(filePath));
		switch (type) {
		case 2:
			reqEntity.addPart("picture", file);
			break;
		case 3:
			reqEntity.addPart("radio", file);
			break;
		default:
			break;
		}
		try {
			StringBody UID = new StringBody(MsmediaApplication.uid);
			reqEntity.addPart("UID", UID);
		} catch (UnsupportedEncodingException e) {
			// If the UID part cannot be encoded, nothing is sent and false is returned.
			return false;
		}
		success = httpClient.postFile(url, reqEntity);
		return success;
	}



	/**
	 * The token is always sent as UTF-8. Type 1 sends the text as "con" with no file, type 2 sends
	 * the file as "pic", type 3 as "music", and any other value sends only the token.
	 */
	public boolean postContent(String url, String filePath, String text,
			String token, int type) {
		boolean success = false;
		MultipartEntity reqEntity = new MultipartEntity();
		FileBody file = new FileBody(new File(filePath));
		try {
			reqEntity.addPart("token", new StringBody(token, Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Log.e("postcontentFile", e.toString());
			return false;
		}

		switch (type) {
		case 1:
			try {
				reqEntity.addPart("con", new StringBody(text, Charset
						.forName("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				Log.e("postcontentFile", e.toString());
				return false;
			}
			break;
		case 2:
			reqEntity.addPart("pic", file);
			break;
		case 3:
			reqEntity.addPart("music", file);
			break;
		default:
			break;
		}
		success = httpClient.postFile(url, reqEntity);
		return success;
	}

	/**
	 * Votes read the "Rt" key and default to 1, while activity sign-ups read "ret" and default to
	 * 0.
	 */
	public int vote(String url, Map<String, String> params) {
		return participate(url, params, "Rt", 1);
	}

	public int participateInActivities(String url, Map<String, String> paramsMap) {
		return participate(url, paramsMap, "ret", 0);
	}

	/**
	 * The result argument is both the default and the return value. It is returned unchanged when
	 * the reply is empty or a JSONException is thrown. For example, a reply {"ret":"1"} with key
	 * "ret" gives 1.
	 */
	private int participate(String url, Map<String, String> params,
			String resultKey, int result) {
		String jsonReuslt = post(url, params);
		if (CollectionUtil.isNotEmptyString(jsonReuslt)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonReuslt);
				result = Integer.parseInt(jsonObject.getString(resultKey));
			} catch (JSONException e) {
			}
		}
		return result;
	}

	/**
	 * Both Wi-Fi calls use getJsonData instead of post, so the default token and API key are not
	 * added.
	 */
	public String getWifiState(String URL) {
		return httpClient.getJsonData(URL);
	}

	public String sendWifiCommand(String URL) {
		return httpClient.getJsonData(URL);
	}

	public List<TopicSubscriptionsBean> getTopicSubscriptionsBeanList(String URL) {
		String jsonResult = post(URL);
		return jsonParser.parseTopicSubscriptionsBeans(jsonResult);
	}

	public String getReplayIntros(String url, Map<String, String> paramsMap) {
		return post(url, paramsMap);
	}

	public String getSearchResult(String url, Map<String, String> paramsMap) {
		return post(url, paramsMap);
	}

	/**
	 * Returns true only when the reply's "ret" is exactly 1. A missing, null or non-JSON reply
	 * throws inside the try, which gives false.
	 */
	public boolean signUp(String url, Map<String, String> paramsMap) {
		boolean resultBoolean;
		try {

			String resultStr = post(url, paramsMap);
			int ret = new JSONObject(resultStr).getInt("ret");
			if (1 == ret) {
				resultBoolean = true;
			} else {
				resultBoolean = false;
			}
		} catch (Exception e) {
			resultBoolean = false;
		}
		return resultBoolean;
	}

	public String post(String URL) {
		return post(URL, null);
	}

	/**
	 * The defaults are put first and the caller's map second, so a caller key with the same name
	 * wins. A null or empty map sends only the defaults.
	 */
	public String post(String URL, Map<String, String> paramsMap) {
		Map<String, String> params = setDefaultValues();
		if (CollectionUtil.isNotEmptyMap(paramsMap)) {
			params.putAll(paramsMap);
		}

		String result = httpClient.post(URL, params);
		return result;
	}

	private Map<String, String> setDefaultValues() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MsmediaApplication.getToken());
		params.put("apiSecretKey", RuntimeVariable.API_KEY);
		return params;
	}

	/**
	 * Loads the cached splash first, then downloads, parses the "con" field and saves the new
	 * copy. The cached copy is returned when there is one, so a fresh download only shows on a
	 * later call. If the download fails, the cache is returned, which may be null.
	 */
	public SplashBean getSplashBean(String url) {
		SplashBean sp;
		SplashBean splashBean = fileOperator.loadSplashBean();
		try {
			String jsonString = httpClient.getJsonData(url);
			JSONObject j = new JSONObject(jsonString);
			String jsCon = j.getString("con");
			sp = gson.fromJson(jsCon, new TypeToken<SplashBean>() {
			}.getType());
			fileOperator.saveSplashBean(sp);
			if (splashBean == null) {
				splashBean = sp;
			}
		} catch (Exception e) {
		}
		return splashBean;
	}

	/**
	 * 特殊添加"+"号
	 * 
	 */
	private void specialProcess(ProgramBean pb) {
		// Appends an InformationBean typed "addButton" to the end of the program's content list.
		List<InformationBean> infos = pb.getCon();

		InformationBean addButton = new InformationBean();
		addButton.setType("addButton");
		infos.add(addButton);
	}

	/**
	 * Does a plain GET with a new DefaultHttpClient. It returns the body only on status 200; any
	 * other status or error returns an empty string.
	 */
	public String getUrl(String url) {
		String pollUrl = "";
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				pollUrl = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollUrl;
	}
}
