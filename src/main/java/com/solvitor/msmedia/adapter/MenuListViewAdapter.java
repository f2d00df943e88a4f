/*
 * Builds a fixed side menu of MenuBean entries in the constructor and binds each one to a row with
 * an icon and a text. The order is user info, add, favorites, settings, then downloads only when
 * MsmediaApplication.isHndtVersion() is true, then exit, giving five or six entries. Unlike rows
 * cached per position, getView reuses convertView and binds it again on every call.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.bean.MenuBean;
import com.dravovel.mcpp.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<MenuBean> beans;
	private Resources r;
	
	public MenuListViewAdapter(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		beans = new ArrayList<MenuBean>();
		r = mContext.getResources();
		
		// Type codes stay fixed per entry while positions shift: exit has type 5 at position 4, or
		// at position 5 once the downloads entry with type 6 is added.
		MenuBean bean = new MenuBean();
		bean.setType(1);
		bean.setImgId(R.drawable.img_menu_login);
		bean.setDesc(r.getString(R.string.user_info));
		beans.add(bean);
		
		bean = new MenuBean();
		bean.setType(2);
		bean.setImgId(R.drawable.img_add);
		bean.setDesc(r.getString(R.string.add));
		beans.add(bean);
		
		bean = new MenuBean();
		bean.setType(3);
		bean.setImgId(R.drawable.my_de);
		bean.setDesc(r.getString(R.string.favorites));
		beans.add(bean);
		
		bean = new MenuBean();
		bean.setType(4);
		bean.setImgId(R.drawable.img_settings);
		bean.setDesc(r.getString(R.string.settings));
		beans.add(bean);
		
		// Added before exit so that exit is always the last entry.
		if(MsmediaApplication.isHndtVersion()){
			bean = new MenuBean();
			bean.setType(6);
			bean.setImgId(R.drawable.menu_download);
			bean.setDesc(r.getString(R.string.downloads));
			beans.add(bean);
		}
		
		bean = new MenuBean();
		bean.setType(5);
		bean.setImgId(R.drawable.img_exit);
		bean.setDesc(r.getString(R.string.exit));
		beans.add(bean);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int pos) {
		return beans.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_list_item, null);
		}
		// A recycled row is bound again to the entry at pos.
		MenuBean bean = beans.get(pos);
		ImageView imgMenuLst = (ImageView)convertView.findViewById(R.id.imgMenuLst);
		// The icon is set as the background, so it stretches to the ImageView's bounds instead of
		// being scaled as image content.
		imgMenuLst.setBackgroundResource(bean.getImgId());
		TextView txtMenuLst = (TextView)convertView.findViewById(R.id.txtMenuLst);
		txtMenuLst.setText(bean.getDesc());
		return convertView;
	}

}
