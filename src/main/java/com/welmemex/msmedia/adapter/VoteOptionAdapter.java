/*
 * Shows vote options as rows of text with a checkbox, and keeps a single choice in the caller's
 * isSelect map keyed by row position. Checking one option clears every other entry and redraws the
 * list from the map. The vote count text is filled in but hidden.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravovel.mcpp.R;

import java.util.HashMap;
import java.util.List;

/**
 * 投票选项的adapter
 */
public class VoteOptionAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;

	private Context context;
	LayoutInflater inflater;

	TextView opt_con_txt;
	TextView opt_des_txt;
	CheckBox voteoptCbox;

	/**
	 * Replaced by the caller's map in the constructor. It needs an entry for every position,
	 * because getView unboxes isSelect.get(pos) straight into setChecked.
	 */
	HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();

	public VoteOptionAdapter(Context context,
			List<HashMap<String, String>> list, HashMap<Integer, Boolean> isSelect) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.isSelect = isSelect;
	}

	/**
	 * 获得大小
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 获得条目
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获得条目id
	 */
	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * 设置视图的view
	 */
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		// Inflates a fresh row on every call instead of reusing the recycled view, so the view
		// fields always point at the last row built.
		view = inflater.inflate(R.layout.rlvoteoptionlistitem, null);
		opt_con_txt = (TextView) view.findViewById(R.id.opt_con_txt);
		opt_des_txt = (TextView) view.findViewById(R.id.opt_des_txt);
		opt_des_txt.setVisibility(View.GONE);
		voteoptCbox = (CheckBox) view.findViewById(R.id.vote_opt_cbox);
		voteoptCbox.setChecked(isSelect.get(pos));
		if (pos < list.size()) {
			HashMap<String, String> item = list.get(pos);
			opt_con_txt.setText(item.get("vote_con").toString());
			opt_des_txt.setText("(已有" + item.get("vote_des").toString() + "票)");
			voteoptCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecking only stores false. Checking also clears the other indices: with 3
					// options, checking 1 gives {0:false, 1:true, 2:false}, and the refresh
					// redraws every checkbox from that map.
					isSelect.put(pos, isChecked);
					//必须放在前面执行,先put 再检测选中
					if(buttonView.isChecked()){
						for(int i=0;i<list.size();i++){
							if(i!=pos){
								isSelect.put(i, false);
							}
						}
					}
					VoteOptionAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return view;
	}

}
