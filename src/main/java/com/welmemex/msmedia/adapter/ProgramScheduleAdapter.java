/*
 * Shows a program schedule where each row holds one line of text, "start-end  name", plus a live
 * icon, and highlights the program on air. getView builds the row for each position once and
 * caches it in viewHolderMap, so convertView is not used. viewsMap and programMap index the same
 * rows and beans by program id. changeProgramScheduleItem recolours the cached rows in place, and
 * notifyDataSetChanged clears all three maps so rows are rebuilt from the list.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramScheduleAdapter extends BaseAdapter {

	private List<ProgramScheduleBean> list;
	private LayoutInflater inflater;
	private Map<String,View> viewsMap = new HashMap<String,View>();
	/**
	 * Cached row per position; changes to the list appear only after notifyDataSetChanged clears
	 * this map, because until then getView does not rebind.
	 */
	private Map<Integer,View> viewHolderMap = new HashMap<Integer,View>();
	private Map<String,ProgramScheduleBean> programMap = new HashMap<String,ProgramScheduleBean>();

	public ProgramScheduleAdapter(Context context,List<ProgramScheduleBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
			View view = viewHolderMap.get(position); 
	        if(view == null) { 
	        	ViewHolder holder = new ViewHolder();		
	        	view = inflater.inflate(R.layout.programscheduleitem, null);
	            holder.programtxt = (TextView)view.findViewById(R.id.txtProgram);
	            holder.programimg = (ImageView)view.findViewById(R.id.imgLiveSybol);
	            view.setTag(holder);
	            
	            ProgramScheduleBean bean = list.get(position);
	            StringBuilder builder = new StringBuilder();
	            // Example: start "08:00", end "09:00 " and name " News" give "08:00-09:00  News".
	            // The end time and name are trimmed here, and the start time only by the final
	            // trim.
	            builder.append(bean.getStartTime()).append("-").append(bean.getEndTime().trim()).append("  ").append(bean.getPragramName().trim());
	            holder.programtxt.setText(builder.toString().trim());
	            
	            // The highlight colour and a visible live icon apply only when the program id
	            // equals RuntimeVariable.CurrentLiveProgramID and DateUtil.timeBetweenNow returns
	            // true for the row's start and end.
	            int setColor = R.color.black;
				int state = View.INVISIBLE;
				String starTiem = bean.getStartTime();
				String endTime = bean.getEndTime();
				if(CollectionUtil.stringsEquals(RuntimeVariable.CurrentLiveProgramID, bean.getProgramid())){
					if(DateUtil.timeBetweenNow(starTiem, endTime)){
						setColor = R.color.c_1fa3f8;
						state = View.VISIBLE;
					}
				}	            
	            holder.programtxt.setTextColor(view.getResources().getColor(setColor));
				holder.programimg.setVisibility(state);
				programMap.put(bean.getProgramid(), bean);
				viewsMap.put(bean.getProgramid(), view);
	            viewHolderMap.put(position, view);
	        } else { 
	                ViewHolder holder = (ViewHolder) view.getTag(); 
	        }
        return view;
    }
	
	
	/**
	 * Recomputes colour and icon visibility for every cached row with the same rule as getView.
	 * getView fills programMap and viewsMap together, so each key met here has a bean.
	 */
	public void changeProgramScheduleItem(){
		for(Map.Entry<String, View>  entry : viewsMap.entrySet()){
			int setColor = R.color.black;
			int state = View.INVISIBLE;
			View view = entry.getValue();
			ProgramScheduleBean bean = programMap.get(entry.getKey());
			String starTiem = bean.getStartTime();
			String endTime = bean.getEndTime();
			if(CollectionUtil.stringsEquals(RuntimeVariable.CurrentLiveProgramID, entry.getKey())){
				if(DateUtil.timeBetweenNow(starTiem, endTime)){
					setColor = R.color.c_1fa3f8;
					state = View.VISIBLE;
				}
			}			
			TextView txtProgram = (TextView)view.findViewById(R.id.txtProgram);
			txtProgram.setTextColor(view.getResources().getColor(setColor));
			ImageView imgLiveSybol = (ImageView)view.findViewById(R.id.imgLiveSybol);
			imgLiveSybol.setVisibility(state);
		}
	}

	
	public final class ViewHolder {
	        public TextView programtxt;
	        public ImageView programimg;
	    }
	
	
	/**
	 * Clearing before the base call makes the next getView calls inflate and bind rows from the
	 * current list rather than return stale cached ones.
	 */
	@Override
	public void notifyDataSetChanged() {
		programMap.clear();
		viewHolderMap.clear();
		viewsMap.clear();
		super.notifyDataSetChanged();
	}
}
