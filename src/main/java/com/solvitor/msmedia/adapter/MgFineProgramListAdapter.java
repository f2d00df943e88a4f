/*
 * Shows topic subscription items as rows with a picture and a title, plus extra widgets chosen by
 * the type fixed at construction. Each row is built once per position and cached in viewMap, with
 * convertView left unused; notifyDataSetChanged clears the cache so the list, held by reference,
 * is read again. Types -2, 13 and 14 hide the support-count views and show RetImage, 17 shows the
 * count and hides RetImage, and any other type leaves the layout as inflated.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MgFineProgramListAdapter extends BaseAdapter{

	private LayoutInflater lif;
	private List<TopicSubscriptionsBean> list;
	private Context mContext;
	private Map<Integer, View> viewMap;
	//图片加载
	private FileOperator fileOperator;
	private RomoteFileLoader showMessage;
	/**
	 * One type applies to every row of this adapter; it is read only in getView's switch.
	 */
	private int type;
	
	public MgFineProgramListAdapter(Context mContext,List<TopicSubscriptionsBean> list,int type){
		this.mContext = mContext;
		lif = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		viewMap = new HashMap<Integer, View>();
		fileOperator =  new FileOperator();
		showMessage = new  RomoteFileLoader();
		this.type=type;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);
		if (view == null) {
			TopicSubscriptionsBean bean = list.get(position);
			view = lif.inflate(R.layout.mg_fine_program_item, null);
			ImageView imgFineProgram = (ImageView) view.findViewById(R.id.imgFineProgram);
			ImageView RetImage= (ImageView) view.findViewById(R.id.RetImage);
			TextView txtSupportsCount=(TextView)view.findViewById(R.id.txtSupportsCount);
			TextView supportNum=(TextView)view.findViewById(R.id.supportNum);
			RelativeLayout stuRel = (RelativeLayout)view.findViewById(R.id.stuRel);
			String imageUrl = bean.getImageUrl();
			Bitmap bitmap = fileOperator.getPhoto(imageUrl);
			// With no bitmap for the image URL, the default mainitem picture is shown.
			if (bitmap == null) {
				imgFineProgram.setImageResource(R.drawable.mainitem_default);
			}else{
				imgFineProgram.setImageBitmap(bitmap); 
			}
			
			TextView txtFineProgram = (TextView) view.findViewById(R.id.txtFineProgram);
			txtFineProgram.setText(bean.getTitle());
			// Example: an adapter built with type 13 gives every row a visible RetImage and no
			// support count.
			switch (type) {
			case -2:
			case 13:
			case 14:
				txtSupportsCount.setVisibility(View.GONE);
				stuRel.setVisibility(View.GONE);
				supportNum.setVisibility(View.GONE);
				RetImage.setVisibility(View.VISIBLE);
				break;
			case 17:
				txtSupportsCount.setVisibility(View.VISIBLE);
				RetImage.setVisibility(View.GONE);
				txtSupportsCount.getText().toString();
				
				// Appending "" turns the count into a String, so setText gets text rather than an
				// int, which it would read as a resource id.
				supportNum.setText(bean.getSupportCount()+"");
				break;
			default:
				break;
			} 
			
			viewMap.put(position, view);
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Emptying the cache before the base call makes the following redraws inflate and bind
		// fresh rows.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

}
