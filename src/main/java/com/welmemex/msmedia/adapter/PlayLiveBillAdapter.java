/*
 * Shows a live channel's program bill, with each row giving a program's start-end time and name,
 * and highlights the row of the program on air. getView builds the row for each position once,
 * keeps it in viewHolderMap and returns that cached view on later calls instead of using
 * convertView. The same rows are indexed by program id in viewsMap, with their beans in
 * programMap, so changeProgramScheduleItem can recolour them when the live program changes without
 * rebuilding. notifyDataSetChanged empties all three maps, so the next getView calls rebuild rows
 * from the current list.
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

public class PlayLiveBillAdapter extends BaseAdapter {

	private List<ProgramScheduleBean> list;
	private LayoutInflater inflater;
	/**
	 * Row view for each list position; while an entry exists, getView returns it without inflating
	 * or rebinding.
	 */
	private Map<Integer,View> viewHolderMap = new HashMap<Integer,View>();
	/**
	 * Row view for each program id; a repeated id keeps only the last row built for it, and only
	 * that row is updated by changeProgramScheduleItem.
	 */
	private Map<String,View> viewsMap = new HashMap<String,View>();
	private Map<String,ProgramScheduleBean> programMap = new HashMap<String,ProgramScheduleBean>();

	public PlayLiveBillAdapter(Context context,List<ProgramScheduleBean> list) {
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
	        	view = inflater.inflate(R.layout.play_bill_item, null);
	            holder.programtxt = (TextView)view.findViewById(R.id.txtProgram);
	            holder.programimg = (ImageView)view.findViewById(R.id.imgLiveSybol);
	            holder.playBillName = (TextView)view.findViewById(R.id.play_bill_name);
	            
	            view.setTag(holder);
	            ProgramScheduleBean bean = list.get(position);
	            StringBuilder builder = new StringBuilder();
	            builder.append(bean.getStartTime()).append("-").append(bean.getEndTime().trim());
	            holder.programtxt.setText(builder.toString().trim());
	            
	            String programName = bean.getPragramName().trim();
	            holder.playBillName.setText(programName);
	            // A row is highlighted only when its program id matches
	            // RuntimeVariable.CurrentLiveProgramID and DateUtil.timeBetweenNow returns true
	            // for its start and end. Otherwise the text stays black and the live icon is made
	            // INVISIBLE, so it still takes its space in the layout.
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
	            holder.playBillName.setTextColor(view.getResources().getColor(setColor));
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
	 * Reapplies the highlight rule to every row built so far, for use after
	 * RuntimeVariable.CurrentLiveProgramID changes. Only the time text colour and the live icon
	 * change here. Positions not yet shown get the rule when getView first builds them.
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
	        public TextView playBillName;
	    }
	
	
	/**
	 * The caches must be cleared before the base call, or getView would keep returning rows bound
	 * to the old list.
	 */
	@Override
	public void notifyDataSetChanged() {
		programMap.clear();
		viewHolderMap.clear();
		viewsMap.clear();
		super.notifyDataSetChanged();
	}
}
