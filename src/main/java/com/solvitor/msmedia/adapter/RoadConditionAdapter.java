/*
 * Lists road condition entries, each row showing a name and its road text followed by a clickable
 * sound icon. Rows are cached by position and rebuilt after notifyDataSetChanged. Tapping the icon
 * shows a toast, then sends message 101 to the Handler given at construction, carrying that row's
 * road text under the key sourceText. The Handler's owner decides what happens next.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.RoadConcitionBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadConditionAdapter extends BaseAdapter {
	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private LayoutInflater lif;

	private List<RoadConcitionBean> roadInfoList;

	/**
	 * Rows keyed by position. getView returns a stored row and ignores convertView, so the tag and
	 * spans below are set only once per row until the map is cleared.
	 */
	private Map<Integer, View> viewMap;
	
	private Handler handler;

	public RoadConditionAdapter(Context c, List<RoadConcitionBean> roadInfoList,Handler handler) {
		mContext = c;
		lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.roadInfoList = roadInfoList;
		viewMap = new HashMap<Integer, View>();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return roadInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return roadInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写getView方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);

		if (view == null) {
			view = lif.inflate(R.layout.roadinfo_item, null);
			TextView typeTxt = (TextView) view.findViewById(R.id.roadinfo_type);
			TextView content = (TextView) view.findViewById(R.id.roadinfo_txt);
			RoadConcitionBean roadInfo = roadInfoList.get(position);
			String  typeStr = roadInfo.getName();
			String contentStr = roadInfo.getRoadInfo();
			typeTxt.setText(typeStr);
			// The bounds give the image span its size. A top of 8 with the bottom at the intrinsic
			// height makes the icon 8 pixels shorter than its intrinsic height.
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.sound);
			drawable.setBounds(0, 8, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// Both spans cover all four characters of this text, so the image is drawn in their
			// place and the whole image is the tap target.
			SpannableString spannableString = new SpannableString("pics");
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// The tag is set when the row is built. Because rows are rebuilt after
			// notifyDataSetChanged, it matches the list order at that time.
			content.setTag(position); //保存当前position的值
			ClickableSpan clickSpan = new ClickableSpan() {

	            @Override
	            public void onClick(View v) {
	            	String sss = "哈哈，成功了额";
	            	Toast.makeText(mContext, sss, Toast.LENGTH_SHORT).show();
	            	// v is the content TextView that holds the span, so its tag is this row's
	            	// position.
	            	int tag = Integer.parseInt(v.getTag().toString()); //获取绑定到该控件tag对象
	            	String source = roadInfoList.get(tag).getRoadInfo(); //通过tag值取出对应的list,注意当list改变了tag也应该改变
	            	// The Handler gets what 101 with the road text in a Bundle under sourceText,
	            	// and handles it on the Handler's own thread.
	            	Message msg = new Message();  
	                msg.what = 101;  
	                Bundle data = new Bundle();  
	                data.putString("sourceText", source);  
	                msg.setData(data);  
	                handler.sendMessage(msg);  
	            	
	            }

	        };  
	        spannableString.setSpan(imageSpan,0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        spannableString.setSpan(clickSpan, 0, spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // setText replaces any earlier content, and append adds the icon span after the road
	        // text.
	        content.setText(contentStr);
	        content.append(spannableString);
	        // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan.
	        content.setMovementMethod(LinkMovementMethod.getInstance());
	         
			viewMap.put(position, view);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		viewMap.clear();
		super.notifyDataSetChanged();
	}

}
