/*
 * Binds a list of topic subscription beans to rows that show a title, time, department name, a
 * background-loaded image and an action button, whose tag ("1", "2" or "3") decides on click
 * whether to subscribe, unsubscribe or open the child topic list. Subscribing runs AddTask, which
 * posts through getJsonData, reads "ret" and on success chains a PositionTask that stores an
 * ordering position in PlaystateDatabase. Unsubscribing posts through HttpPostClient in an
 * anonymous AsyncTask and deletes that stored position. Both paths set static reload flags in
 * RuntimeVariable, and subscribing also sets one in MsmediaApplication, so other screens refresh.
 * Every action except opening the child list needs a logged-in user.
 */
package com.welmemex.msmedia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.DisplayConstantsHolder;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.MainActivity;
import com.welmemex.msmedia.SonTopicSubscriptionsAvtivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubscriptionsAdapter extends BaseAdapter {
	// 定义Tag
	public static final String TAG = "TopicSubscriptionsAdapter";
	private Activity activity;
	private Context context; // 运行上下文
	private List<TopicSubscriptionsBean> list = null; // 自己定义的一个JavaBean
	private String imageURL; // 用于存放图片的URL
	private RomoteFileLoader showMessage = new RomoteFileLoader(); // 创建对象
	/**
	 * Shared by every AddTask: onPreExecute assigns it, and onPostExecute or onCancelled dismisses
	 * whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	/**
	 * 0 makes subscribe use the "/pd/" add endpoint; 1 makes rows whose type is not "lm" show a
	 * navigation arrow instead of a subscribe button.
	 */
	private int index;
	/**
	 * Chooses the unsubscribe endpoint, "pd" or "lm"; with any other value an unsubscribe click
	 * sends no request and shows no message.
	 */
	private String type; // 得到TAG类型
	private PlaystateDatabase playstateDatabase;
	private int gridviewWidth;
	private int gridviewHeight;

	private int leftMargin;
	private int rightMargin;
	private int paddingSpace;
	private int topAndbottomMargin;

	private DisplayConstantsHolder dsHolder;

	/**
	 * Converts fixed dp margins to pixels with the display density. For example, at density 2 and
	 * widthPixels 1080, the height is (1080 - 418) / 3 = 220 and the width is (1080 - 36 - 156 -
	 * 14) / 2 = 437, which is then clamped to 220.
	 */
	public TopicSubscriptionsAdapter(Context context,
			List<TopicSubscriptionsBean> list, int index, ListView listView,
			DisplayConstantsHolder dsHolder, String type) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.index = index;
		this.syncImageLoader = new SyncImageLoader();
		this.dsHolder = dsHolder;

		rightMargin = Math.round(78 * this.dsHolder.density);
		leftMargin = Math.round(18 * this.dsHolder.density);
		paddingSpace = Math.round(7 * this.dsHolder.density);
		topAndbottomMargin = Math.round(209 * this.dsHolder.density);
		gridviewHeight = (this.dsHolder.widthPixels - topAndbottomMargin) / 3;
		gridviewWidth = (this.dsHolder.widthPixels - leftMargin - rightMargin - paddingSpace) / 2;
		if (gridviewWidth > gridviewHeight) {
			gridviewWidth = gridviewHeight;
		}
		playstateDatabase = new PlaystateDatabase(context);
		this.type = type;
	}

	/**
	 * Same setup as the main constructor, and also keeps the owning activity.
	 */
	public TopicSubscriptionsAdapter(Context context,
			List<TopicSubscriptionsBean> list,
			TopicSubscriptionsActivity activity, int index, ListView listView,
			DisplayConstantsHolder dsHolder, String type) {
		this(context, list, index, listView, dsHolder, type);
		this.activity = activity;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 创建view put在了holder里面
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化一个视图Holder...
		ViewHolder holder;
		// 首次使用或无缓存时 加载布局
		if (convertView == null) {
			// Inflates and looks up the row views only once per row, caching them in the tag so
			// that recycled rows reuse the holder instead of calling findViewById again.
			holder = new ViewHolder();

			// 去加载View对应的布局
			convertView = inflater.inflate(R.layout.topic_subscriptions_item,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.timetxt = (TextView) convertView.findViewById(R.id.timetxt);
			holder.itemimage = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.departmentname = (TextView) convertView
					.findViewById(R.id.departmentname);
			holder.add = (ImageView) convertView.findViewById(R.id.ts_rname);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 是否小于标签的总长度
		if (position < list.size()) {
			// 定义Bean值
			final TopicSubscriptionsBean item = list.get(position);
			// 去获取图片的URL
			imageURL = item.getImageUrl();
			// 图片由 syncImageLoader 在后台加载; when the URL is empty no load happens and the
			// default image is shown.
			holder.itemimage
					.setImageResource(R.drawable.mainitem_default);
			// 去设置文本的内容
			holder.departmentname.setText(item.getDepartmentname());
			holder.timetxt.setText(item.getTimetxt().toString());
			holder.title.setText(item.getTitle().toString());
			final ImageView itemimage = holder.itemimage;
			// Records the position this recycled ImageView now shows, so the load callbacks can
			// drop results meant for an earlier position.
			itemimage.setTag(position);
			syncImageLoader.loadImageTop(position, imageURL,
					new SyncImageLoader.OnImageLoadListener() {

						@Override
						public void onImageLoad(Integer t, Drawable drawable) {
							// A recycled row has moved on to another position.
							if (t.equals(itemimage.getTag())) {
								itemimage.setImageDrawable(drawable);
							}
						}

						@Override
						public void onError(Integer t) {
							if (t.equals(itemimage.getTag())) {
								// Only the background is set here; the default image resource set
								// above stays as the image.
								itemimage.setBackgroundResource(R.drawable.mainitem_default);
							}
						}
					}, item.getId());
			// Tag scheme: "3" is a navigation arrow, "2" is subscribed and "1" is not subscribed.
			// For example, with index 1 an item of type "pd" gets the arrow, while an "lm" item
			// with subscribeFlag true gets "2".
			int addResouId = R.drawable.search_add;
			// 直播，已经订阅出现已订阅的图标
			if (index == 1 && !CollectionUtil.stringsEquals("lm", item.getType())) {
				addResouId = R.drawable.arrow_right;
				holder.add.setTag("3");
			} else {
				if (item.isSubscribeFlag()) {
					addResouId = R.drawable.search_add_sucess;
					holder.add.setTag("2");
				} else {
					holder.add.setTag("1");
				}
			}
			holder.add.setImageResource(addResouId);
			holder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the tag at click time rather than capturing it at bind time, so after
					// a successful subscribe sets "2" the next click unsubscribes.
					String tag = String.valueOf(holder.add.getTag());
					int tagInt = Integer.parseInt(tag);
					// Opening the child list (tag 3) is allowed without login; the other actions
					// send the user to LoginActivity with fromwhere 2.
					if (MsmediaApplication.isLogined() || tagInt == 3) {
						switch (tagInt) {
						case 3:
							Intent intent = new Intent(context,
									SonTopicSubscriptionsAvtivity.class);
							intent.putExtra("sonlist_url", item.getId());
							intent.putExtra("sonlist_name", item.getTitle());
							context.startActivity(intent);
							break;
						case 1:
							subscribe(item, position, holder.add);
							break;
						case 2:
							unSubscribe(item, holder.add);
							break;
						}
					} else {
						RomoteFileLoader.showMsg(context
								.getApplicationContext(), "请登录...");
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("fromwhere", 2);
						context.startActivity(intent);
					}

				}
			});
		}

		return convertView;
	}

	SyncImageLoader syncImageLoader;

	/**
	 * Returns the response body only for HTTP 200. It returns null for other statuses and when
	 * encoding or I/O fails, and AddTask turns that null into -1. It blocks on the network, so it
	 * is called from AddTask.doInBackground.
	 */
	public String getJsonData(String URL, List<NameValuePair> paramas) {
		String jsondata = null;
		HttpPost httpRequest = new HttpPost(URL);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				jsondata = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "exception", e);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "exception", e);
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
		}
		return jsondata;
	}

	/**
	 * Builds the InformationBean that AddTask appends to MainActivity.addList on success, and
	 * sends the token, type and API key as form parameters.
	 */
	private void subscribe(final TopicSubscriptionsBean item,
			final int position, final ImageView add) {
		InformationBean informationBean = new InformationBean();
		informationBean.setChannelID(item.getId());
		informationBean.setC_name(item.getTitle());
		informationBean.setC_icon(item.getImageUrl());
		informationBean.setType(item.getType());
		informationBean.setLm_type(item.getLm_Type());
		informationBean.setDelete("1");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair1 = new BasicNameValuePair("token",
				MsmediaApplication.getToken());
		NameValuePair pair3 = new BasicNameValuePair("type",
				informationBean.getType());
		NameValuePair pair4 = new BasicNameValuePair("apiSecretKey",
				MsmediaApplication.apiSecretKey);
		params.add(pair1);
		params.add(pair3);
		params.add(pair4);
		// 只记录type，不记录token和密钥
		Log.i("json", pair3.toString());
		// 初始化订阅的接口,直播的订阅list / 点播的订阅list
		String url_API = null;
		// The endpoint is chosen by the adapter's index, not by the item's type: index 0 posts to
		// the "/pd/" path.
		if (index == 0) {
			url_API = MsmediaApplication.URL + "/channel/order/add/pd/"
					+ list.get(position).getId();
		} else {
			url_API = MsmediaApplication.URL + "/channel/order/add/"
					+ list.get(position).getId();
		}
		AddTask addTask = new AddTask(informationBean, params, add, item);
		// 调用Exeute方法，执行异步任务
		addTask.execute(url_API);
	}

	/**
	 * 去去掉点播／直播的订阅的list中的数据
	 */
	private void unSubscribe(final TopicSubscriptionsBean item,
			final ImageView add) {
		// 获取当前的Id
		final String channelID = item.getId();
		String strURL1 = null;
		// Refuses while the channel being unsubscribed is the live channel currently playing
		// (play_status 1), and also refuses items flagged as not deletable.
		if (1 == RuntimeVariable.play_status
				&& CollectionUtil.stringsEquals(
						RuntimeVariable.CurrentLiveChannelID, channelID)) {
			RomoteFileLoader.showMsg(context, "请先暂停播放!");
		} else if (item.isDeleteAble() == false) {
			RomoteFileLoader.showMsg(context, "该资讯无法取消订阅!");
		} else {
			if (CollectionUtil.stringsEquals("pd", type)) {
				strURL1 = MsmediaApplication.URL + "/channel/order/del/pd/"
						+ channelID;
			}
			if (CollectionUtil.stringsEquals("lm", type)) {
				strURL1 = MsmediaApplication.URL + "/channel/order/del/"
						+ channelID;
			}
			if (strURL1 != null) {
				final NameValuePair pair2 = new BasicNameValuePair("token",
						MsmediaApplication.getToken());
				final NameValuePair pair3 = new BasicNameValuePair("apiSecretKey",
						MsmediaApplication.apiSecretKey);
				final String delURL = strURL1;
				// The POST runs off the UI thread; the result is handled on the UI thread, where
				// the views and toasts can be touched.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... args) {
						return new HttpPostClient().post(delURL,
								pair2, pair3);
					}

					@Override
					protected void onPostExecute(String jsondeleString) {
				// Any non-zero connection state is reported as a failure, whatever the response
				// says.
				if (RuntimeVariable.connectionStates != 0) {
					Log.i(TAG, "ChannelID-" + channelID + "取消订阅失败");
					RomoteFileLoader.showMsg(context, "取消订阅失败");
				} else {
					if (jsondeleString == null) {
						Log.i(TAG, "ChannelID-" + channelID + "取消订阅失败");
						RomoteFileLoader.showMsg(context, "取消订阅失败");
					} else {
						JSONObject json;
						try {
							json = new JSONObject(jsondeleString);
							// 取消成功
							if (json.getString("ret").equals("1")) {
								Log.i(TAG, "ChannelID-" + channelID + "取消订阅成功");
								RomoteFileLoader.showMsg(context, "取消订阅成功");
								// Drops the stored ordering position and resets the tag to "1", so
								// the next click subscribes again.
								playstateDatabase.delectPosition(
										RuntimeVariable.UID, channelID);
								add.setTag("1");
								RuntimeVariable.programsReloadFlag = true;
								RuntimeVariable.ReloadFlag = true;
								add.setImageResource(R.drawable.search_add);
							} else {
								RomoteFileLoader.showMsg(context, "取消订阅失败");
							}
						} catch (JSONException e) {
							RomoteFileLoader.showMsg(context, "取消订阅失败");
						}
					}
				}
					}
				}.execute();
			}
		}
	}
	
	/**
	 * 列表项的视图Holder
	 */
	static class ViewHolder {
		public TextView title;
		public TextView timetxt;
		public ImageView itemimage;
		public TextView departmentname;
		/**
		 * Action button; its String tag carries the state that the click listener parses.
		 */
		public ImageView add;
	}
	/**
	 * 异步订阅任务
	 */
	class AddTask extends AsyncTask<String, Void, Integer> {
		InformationBean informationBean;
		List<NameValuePair> params;
		ImageView add;
		TopicSubscriptionsBean item;

		public AddTask(InformationBean informationBean,
				List<NameValuePair> params, ImageView add,
				TopicSubscriptionsBean item) {
			this.informationBean = informationBean;
			this.params = params;
			this.add = add;
			this.item = item;
		}

		@Override
		protected Integer doInBackground(String... urls) {
			// Defaults to -1, so a null body or unparsable JSON reaches the "failed" branch.
			Integer ret = -1;
			String url_API = urls[0];
			String jsonDate = getJsonData(url_API, params);
			if (jsonDate != null) {
				Log.i(TAG, "JSON:" + jsonDate);
				try {
					JSONObject jsonObject = new JSONObject(jsonDate);
					ret = jsonObject.getInt("ret");
				} catch (JSONException e) {
					Log.e(TAG, "exception", e);
				}
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 弹出progressDialog
			progressDialog = ProgressDialog.show(context, null,
					"处理中,请稍候!", true);
			progressDialog.setCancelable(true);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			super.onPostExecute(ret);
			// 释放progressDialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Codes other than 1, 0 and -1 fall through silently, leaving the button as it was.
			switch (ret) {
			case 1:
				// 如果订阅成功了订阅
				MainActivity.addList.add(informationBean);
				MsmediaApplication.isMainrefresh = true;
				RuntimeVariable.programsReloadFlag = true;
				RuntimeVariable.ReloadFlag = true;
				add.setImageResource(R.drawable.search_add_sucess);
				add.setTag("2");
				item.setSubscribeFlag(true);
				PositionTask positionTask = new PositionTask();
				positionTask.execute(informationBean.getChannelID());
				break;
			// The server reports the channel as already subscribed; only the icon changes.
			case 0:
				RomoteFileLoader.showMsg(context.getApplicationContext(),
						"已经订阅过");
				add.setImageResource(R.drawable.search_add_sucess);
				break;
			case -1:
				RomoteFileLoader
						.showMsg(context.getApplicationContext(), "订阅失败");
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// 任务取消时关闭progressDialog
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 订阅成功的position设置
	 */
	class PositionTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Opens the database with the application-wide context, because this work runs after
			// the adapter's row may be gone.
			PlaystateDatabase playstateDatabase = new PlaystateDatabase(
					MsmediaApplication.getCallstatsContext());
			String sid = params[0];
			String uid = MsmediaApplication.uid;
			// A uid of "-1" means no user, so no position is stored.
			if (!"-1".equals(uid)) {
				// Appends the channel after the current last position. For example, a max of 4
				// stores 5, and -1 (nothing stored yet) stores 0.
				int position = playstateDatabase.getMaxPosition(uid);
				if (position != -1) {
					playstateDatabase.setPosition(uid, sid, position + 1);
				} else {
					playstateDatabase.setPosition(uid, sid, 0);
				}
			}
			return null;
		}

	}

}
