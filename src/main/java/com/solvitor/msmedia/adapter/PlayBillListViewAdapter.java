/*
 * Builds the programme list on the live page from TopicSubscriptionsBean items and caches each row
 * by position and by bean id. When a row is built for the bean whose id matches
 * RuntimeVariable.CurrentLiveChannelID, changeLiveProgramViewStatus marks it as playing and
 * records it as currentView. To move the mark, resetCurrentLiveProgramViewStatus restores the row
 * held in currentView. getViewById then finds the row for a channel id, which can be passed to
 * changeLiveProgramViewStatus.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.view.ScrollLiveProgramTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 直播页面节目单适配器
 */
public class PlayBillListViewAdapter extends BaseAdapter {

	private Context context;
	private List<TopicSubscriptionsBean> list;
	private LayoutInflater lif;
	/**
	 * Rows keyed by position. getView reuses them and ignores convertView until
	 * notifyDataSetChanged clears this map.
	 */
	private Map<Integer, View> viewMap;
	/**
	 * Rows keyed by bean id for getViewById. Only rows built so far are present, so an id not yet
	 * shown returns null.
	 */
	private Map<String, View> idMap;
	private Resources r;
	/**
	 * Row last marked as playing. It is null until changeLiveProgramViewStatus first runs, and
	 * reset does nothing while it is null.
	 */
	private View currentView;

	public PlayBillListViewAdapter(Context context,
			List<TopicSubscriptionsBean> list) {
		this.context = context;
		this.list = list;
		lif = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewMap = new HashMap<Integer, View>();
		idMap = new HashMap<String, View>();
		r = context.getResources();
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
		if (null == view) {
			TopicSubscriptionsBean bean = list.get(position);
			view = lif.inflate(R.layout.playbill_item, null);
			ScrollLiveProgramTextView txtProgramName = (ScrollLiveProgramTextView) view
					.findViewById(R.id.txtProgramName);
			txtProgramName.setText(bean.getTitle());
			txtProgramName.setElement(bean);
                  			
			// Appending "" turns a null id into the string "null" before it is compared with the
			// live channel id.
			if(CollectionUtil.stringsEquals(bean.getId() + "", RuntimeVariable.CurrentLiveChannelID)){
				   this.changeLiveProgramViewStatus(txtProgramName);
			  }

			// Both maps hold the same row object, so marking a row found by id also changes the
			// row returned for its position.
			viewMap.put(position, view);
			idMap.put(bean.getId(), view);

		}
		return view;
	}
	
	
	
	/**
	 * 修改指定View的状态为当前播放状态
	 */
	
	public void changeLiveProgramViewStatus(View v) {
		// v must be the whole row, because txtProgramName is looked up inside it. The marked row
		// becomes currentView, replacing any earlier one.
		v.setBackgroundResource(R.drawable.live_program_bg_checked);
		ScrollLiveProgramTextView txtProgramName = (ScrollLiveProgramTextView) v
				.findViewById(R.id.txtProgramName);
		txtProgramName.setTextColor(r.getColor(R.color.white));
		txtProgramName.setGravity(Gravity.CENTER);

		this.setCurrentView(v);
	}

	/**
	 * 把之前的View状态恢复
	 */
	public void resetCurrentLiveProgramViewStatus() {
		if (currentView != null) {
			// Only the background and the text colour are restored here. currentView keeps
			// pointing at this row until the next mark.
			currentView.setBackgroundResource(R.drawable.live_program_bg);
			ScrollLiveProgramTextView txtProgramName = (ScrollLiveProgramTextView) currentView
					.findViewById(R.id.txtProgramName);
			txtProgramName.setTextColor(r.getColor(R.color.c_343232));
		}
	}

	
	public View getViewById(String channelID){
		return idMap.get(channelID);
	}

	/**
	 * Returns the map the adapter itself uses, so a caller changing it changes which rows getView
	 * reuses.
	 */
	public Map<Integer, View> getViewMap() {
		return viewMap;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the position cache makes every row rebuild on the next layout pass, and each
		// rebuilt row is checked again against the live channel id.
		viewMap.clear();
		super.notifyDataSetChanged();
	}
	
	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	
	
	
}
