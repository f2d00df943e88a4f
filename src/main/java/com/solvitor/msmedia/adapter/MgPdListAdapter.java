/*
 * Builds one list row per TopicSubscriptionsBean with a picture, a title and a listen button, and
 * caches each row by position and by bean id. getView binds a row only once. The picture comes
 * from fileOperator.getPhoto, or a default drawable when that returns null. The title takes the
 * highlight colour when the app is living and the bean id equals
 * RuntimeVariable.CurrentLiveChannelID. Tapping listen stores the bean in RuntimeVariable and
 * opens ProgramLiveActivity. After the live channel changes, liveTextChannelChanged recolours the
 * rows already built, because cached rows are not bound again.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.ProgramLiveActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MgPdListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater lif;

	private List<TopicSubscriptionsBean> beans;

	/**
	 * Rows keyed by list position. getView returns a stored row instead of inflating a new one and
	 * ignores convertView, so a row is bound once until notifyDataSetChanged clears this map.
	 */
	private Map<Integer, View> viewMap;

	/**
	 * Rows keyed by bean id, read by liveTextChannelChanged. A later row with the same id replaces
	 * the earlier entry, and this map is not cleared with viewMap.
	 */
	private Map<String, View> programIdMap;

	private FileOperator fileOperator;

	private RomoteFileLoader showMessage;
	private int pdType;

	public MgPdListAdapter(Context context,
			List<TopicSubscriptionsBean> beans, int pdType) {
		mContext = context;
		lif = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.beans = beans;
		viewMap = new HashMap<Integer, View>();
		fileOperator = new FileOperator();
		showMessage = new RomoteFileLoader();

		programIdMap = new HashMap<String, View>();
		
		
		this.pdType=pdType;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row for this position skips all binding below.
		View  view = viewMap.get(position);
		if (view == null) {
			view=lif.inflate(R.layout.mg_pd_list_item, null);
			ImageView imgMgpd = (ImageView) view.findViewById(R.id.imgMgpd);
			TextView txtPdName = (TextView) view.findViewById(R.id.txtPdName);
			Button btnListen = (Button) view.findViewById(R.id.btnListen);
			final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.rlayAnimation);
			final ImageView imgSymbol = (ImageView)view.findViewById(R.id.imgSymbol);
			final TopicSubscriptionsBean bean = beans.get(position);
			String imageUrl = bean.getImageUrl();

			// A null bitmap means no stored picture for this url, so the default item drawable is
			// shown instead.
			Bitmap btmap = fileOperator.getPhoto(imageUrl);
			if (btmap == null) {
				imgMgpd.setImageResource(R.drawable.mainitem_default);
			} else {
				imgMgpd.setImageBitmap(btmap);
				
			}

			

			// Highlight the channel that is currently live
			int colorResouce = R.color.c_4a4a4a;
			// Both tests must pass. For example, with living() false, a bean whose id equals
			// CurrentLiveChannelID keeps the normal c_4a4a4a colour.
			if (MsmediaApplication.living()
					&& CollectionUtil.stringsEquals(
							RuntimeVariable.CurrentLiveChannelID,
							bean.getId())) {
				colorResouce = R.color.c_1fa3f8;
			}
			
			txtPdName.setText(bean.getTitle());
			txtPdName.setTextColor(mContext.getResources().getColor(colorResouce));

 			btnListen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ProgramLiveActivity.class);
					// The channel name and id are written to global state before the activity
					// starts, and the same id also goes in the channelID extra.
					RuntimeVariable.CurrentLiveChannelName = bean.getTitle();
					RuntimeVariable.CurrentLiveChannelID = bean.getId();
					i.putExtra("fromwhere", "first");
					i.putExtra("channelID", bean.getId());
					mContext.startActivity(i);
				}
			});
			
			
			
			// Caching here, after the listener is attached, means later calls for this position
			// return the fully bound row.
			viewMap.put(position, view);
			// Map channel id to its item view
			
			programIdMap.put(bean.getId(), view);
			

		}
		return view;

	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the position cache makes the next getView calls inflate and bind fresh rows
		// from beans. programIdMap is left as is.
		viewMap.clear();
		super.notifyDataSetChanged();
	}
	
	
	
	
	// Refresh the title colour of every channel according to the live channel
	public void liveTextChannelChanged() {
		// Only rows already built by getView are in programIdMap. Rows not yet shown get the right
		// colour when getView first binds them.
		for (Map.Entry<String, View> entry : programIdMap.entrySet()) {
			// Each entry starts from the normal colour, so a row highlighted earlier is reset when
			// the live channel moves to another id.
			int colorResouce = R.color.c_4a4a4a;
			if (MsmediaApplication.living() && CollectionUtil.stringsEquals(
					RuntimeVariable.CurrentLiveChannelID, entry.getKey())) {
				colorResouce = R.color.c_1fa3f8;
			}

			TextView txtProgram = (TextView) entry.getValue().findViewById(
					R.id.txtPdName);

			txtProgram.setTextColor(mContext.getResources().getColor(
					colorResouce));

		}
	}


}
