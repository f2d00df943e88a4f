/*
 * Fills a grid with one square cell per InformationBean channel, each cell gridviewWidth on both
 * sides, showing the channel name, a logo and, for type "pd", a running frame animation. The name
 * is coloured when MsmediaApplication reports this channel as the one currently playing. Logos are
 * fetched through RomoteFileLoader.returnBitMap inside getView, with a default drawable when no
 * bitmap comes back. exchange swaps two entries of the backing list in place.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;

/**
 * 首页适配器
 * 
 */
public class DataAdapter extends BaseAdapter {
	private int i;
	private ArrayList<InformationBean> lstDate;
	private Context context;
	private int gridviewWidth;
	private RelativeLayout itembg;
	private static final String TAG = "DateAdapter";
	FrameLayout.LayoutParams relatlParams;
	private RomoteFileLoader showMessage = new RomoteFileLoader();
	
	public DataAdapter(Context mContext, ArrayList<InformationBean> arrayList, int mgridviewWidth) {
		this.context = mContext;
		this.lstDate = arrayList;
		this.gridviewWidth = mgridviewWidth;
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps two entries by inserting and removing. With [A,B,C,D], start 1 and end 3: inserting D
	 * at 1 and dropping index 2 gives [A,D,C,D], then inserting B at 3 and dropping index 4 gives
	 * [A,D,C,B]. Both positions must be valid indices or getItem throws, and equal positions leave
	 * the list unchanged.
	 */
	public void exchange(int startPosition,int endPosition){
		Object endObject=getItem(endPosition);
		Object startObject=getItem(startPosition);
		lstDate.add(startPosition, (InformationBean) endObject);
		lstDate.remove(startPosition+1);
		lstDate.add(endPosition, (InformationBean) startObject);
		lstDate.remove(endPosition+1);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so nothing from a recycled convertView carries
		// over, such as an animation already started.
		convertView = LayoutInflater.from(context).inflate(R.layout.mainitem, null);
		// 动态设置布局
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridviewWidth,gridviewWidth);
		convertView.setLayoutParams(params);
		TextView txtAge = (TextView) convertView.findViewById(R.id.txt_userAge);
		ImageView imgTopic = (ImageView) convertView	.findViewById(R.id.topic_pic);
		itembg = (RelativeLayout) convertView.findViewById(R.id.itembg);
		final ImageView radiolive_anim = (ImageView) convertView.findViewById(R.id.radiolive_anim);
		LinearLayout radiolive_ll = (LinearLayout) convertView.findViewById(R.id.radiolive_anim_ll);
		
		
		InformationBean info = lstDate.get(position);
		Log.i("name", info.getC_name() + "");
		txtAge.setText(info.getC_name() + "");
		Log.i(TAG, "currentPlay:"+MsmediaApplication.currentPlay+",id1:"+MsmediaApplication.currentChannelID+",id2:"+info.getChannelID());
		// The highlight needs all three: a non-empty playingName, a matching channel ID and
		// currentPlay other than 3; otherwise the name is set to white.
		if(!"".equals(MsmediaApplication.playingName)&&(MsmediaApplication.currentChannelID.equals(info.getChannelID()))
				&&MsmediaApplication.currentPlay!=3){
			txtAge.setTextColor(MsmediaApplication.context.getResources().getColor(R.color.c_1fa3f8));
		}else{
			txtAge.setTextColor(MsmediaApplication.context.getResources().getColor(R.color.white));
		}
		String type = info.getType();
		String imageUrl = "";
		
		//判断广播logo是否为空图片
		String c_icon = info.getC_icon();
		// The logo field holds the text "null" when there is no logo; then imageUrl stays empty
		// and the default image is set.
		if(!c_icon.equals("null")){
			imageUrl=c_icon;
		}else{
			imgTopic.setImageResource(R.drawable.mainitem_default);
		}
		
		if("pd".equals(type)){
			Log.i(TAG, position+":"+type);
			radiolive_ll.setVisibility(View.VISIBLE);
			radiolive_anim.setBackgroundResource(R.anim.anim_radiolive);
			final AnimationDrawable frameAnimation = (AnimationDrawable)radiolive_anim.getBackground();
		
			// The animation starts just before the first draw, and the listener removes itself so
			// it runs once per row view.
			radiolive_anim.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					radiolive_anim.getViewTreeObserver().removeOnPreDrawListener(this);
					frameAnimation.start();
					return true;
				}
			});
			
		}else{
			radiolive_ll.setVisibility(View.GONE);
		}
		Log.i("--", "----");
		Log.i("url", imageUrl + "");
		Log.i("--", "-------");
		// 图片的下载和加载
		Bitmap btmap = showMessage.returnBitMap(imageUrl, gridviewWidth, gridviewWidth/2);
		// A null bitmap falls back to the default picture, replacing any image set above.
		if (btmap != null) {
			imgTopic.setImageBitmap(btmap);
		} else {
			imgTopic.setImageResource(R.drawable.mainitem_default);
		}
		return convertView;

	}
	
}
