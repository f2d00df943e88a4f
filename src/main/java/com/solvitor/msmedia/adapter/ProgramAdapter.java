/*
 * Builds list rows for InformationBean programmes and caches each row by position and by channel
 * id. getView picks a row's decoration from the item's type fields. An addButton item shows only a
 * fixed add image. Some fd and lm items hide the on-demand area. pd items show an animation or a
 * still image depending on pdtype, and lm items of type 2, 3 or 4 hide the animation area.
 * Pictures are scaled to 139 by 93 through resizeImage. exchange swaps two items and triggers a
 * rebuild, and liveChannelTextChanged recolours rows already built when the live channel changes.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramAdapter extends BaseAdapter {

	/**
	 * Log tag taken from the runtime class name, used when binding a row throws.
	 */
	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private LayoutInflater lif;

	private List<InformationBean> grograms;

	private Resources r;

	private RomoteFileLoader showMessage;

	private FileOperator fileOperator;

	/**
	 * Rows keyed by position. getView returns a stored row and ignores convertView until
	 * notifyDataSetChanged clears this map.
	 */
	private Map<Integer, View> viewMap;
	
	//频道ID与视图的映射
	private Map<String, View> programIdMap;

	public ProgramAdapter(Context c, List<InformationBean> grograms) {
		viewMap = new HashMap<Integer, View>();
		showMessage = new RomoteFileLoader();
		mContext = c;
		lif = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.grograms = grograms;
		r = mContext.getResources();
		fileOperator = new FileOperator();
		programIdMap = new HashMap<String, View>();
	}

	@Override
	public int getCount() {
		return grograms.size();
	}

	@Override
	public Object getItem(int position) {
		return grograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 交换两个位置上的节目
	 */
	public void exchange(int start, int end) {
		// The two positions are put in order, then the items are swapped. For example, exchange(4,
		// 1) reads items 1 and 4 and writes item 4 at position 1 and item 1 at position 4. An
		// index out of range throws from getItem before anything is written.
		int position1 = start;
		int position2 = end;

		if (position1 > position2) {
			position1 = end;
			position2 = start;
		}

		Object obj1 = getItem(position2);
		Object obj2 = getItem(position1);

		grograms.set(position1, (InformationBean) obj1);
		grograms.set(position2, (InformationBean) obj2);

		// This override clears viewMap, so both swapped positions are rebuilt with their new
		// items.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);

		if (view == null) {
			view = lif.inflate(R.layout.program_item, null);
			// Any exception while binding is logged below. The partly bound row is still cached
			// and returned.
			try {
				InformationBean program = grograms.get(position);

				ImageView imgProgram = (ImageView) view
						.findViewById(R.id.imgProgram);
				TextView txtProgram = (TextView) view
						.findViewById(R.id.txtProgram);

				RelativeLayout rlayProgramBg = (RelativeLayout) view
						.findViewById(R.id.rlayProgramBg);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.llayliveprogram_anim);
				final ImageView imgProgramliveAnim = (ImageView) ll.
						findViewById(R.id.img_programlive_anim);

				// 取出textview父layout并取消该layout背景
				RelativeLayout rllayProgramName = (RelativeLayout) txtProgram
						.getParent();

				rllayProgramName.setBackgroundDrawable(null);
				txtProgram.setText(program.getC_name());

				// addButton rows return early with only the add image. They are cached in neither
				// viewMap nor programIdMap, so every getView call for them inflates a new row.
				if (CollectionUtil.stringsEquals(program.getType(),
						"addButton")) {
					InputStream is = r
							.openRawResource(R.drawable.hunanaddlist);
					BitmapDrawable bmpDraw = new BitmapDrawable(is);
					Bitmap bmp = bmpDraw.getBitmap();

					imgProgram.setImageDrawable(showMessage.resizeImage(bmp,
							139, 93));

					return view;
				} else if (CollectionUtil.stringsEquals("fd",
						program.getType())
						|| (CollectionUtil.stringsEquals("lm",
								program.getType()) && CollectionUtil
								.stringsEquals("4", program.getLm_type()))
						// 河南电台版本中lm_type为1的栏目不显示点播按钮
						|| (MsmediaApplication.isHndtVersion()
								&& CollectionUtil.stringsEquals("lm",
										program.getType()) && CollectionUtil
									.stringsEquals("1", program.getLm_type()))) {
					// Reached for fd items, for lm items with lm_type 4, and in the isHndtVersion
					// build for lm items with lm_type 1. The background layout and the animation
					// area are both removed from layout.
					rlayProgramBg.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
				}

				// 取出图片
				String picUrl = program.getC_icon();
				Bitmap btmap = fileOperator.getPhoto(picUrl);

				if (btmap == null) {
					Drawable mgDrawable = r
							.getDrawable(R.drawable.mainitem_default);
					// The default drawable is cast to BitmapDrawable so it goes through the same
					// 139 by 93 resize as a stored picture.
					btmap = ((BitmapDrawable) mgDrawable).getBitmap();
					Drawable mgDrawable1 = showMessage.resizeImage(btmap, 139,
							93);

					imgProgram.setImageDrawable(mgDrawable1);

				} else {
					Drawable mgDrawable = showMessage.resizeImage(btmap, 139,
							93);

					imgProgram.setImageDrawable(mgDrawable);
				}

				// Only the highlight is set here. A row that is not live keeps the layout's text
				// colour until liveChannelTextChanged sets c_ffffff on it.
				if (MsmediaApplication.living()
						&& CollectionUtil.stringsEquals(
								RuntimeVariable.CurrentLiveChannelID,
								program.getChannelID())) {
					txtProgram.setTextColor(r.getColor(R.color.c_1fa3f8));
				}

				// For pd items, ll is made visible again even if the check above hid it. pdtype 1
				// gets the animated background, 2 gets a still image, and other values keep the
				// layout's defaults.
				if (CollectionUtil.stringsEquals("pd", program.getType())) {
					ll.setVisibility(View.VISIBLE);
					if (CollectionUtil.stringsEquals("1", program.getPdtype())) {
						ll.setBackgroundResource(R.drawable.programlive_anim_bg);
						imgProgramliveAnim
								.setBackgroundResource(R.anim.anim_programlive);
						// The frame animation is taken from the background just set from
						// R.anim.anim_programlive, so the cast relies on that resource being a
						// frame animation.
						final 	AnimationDrawable frameAnimation = (AnimationDrawable) imgProgramliveAnim
					            .getBackground();
						// 在绘制前启动帧动画
                        imgProgramliveAnim.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                        {
                            @Override
                            public boolean onPreDraw()
                            {
                                // The listener removes itself on the first pre-draw, so the
                                // animation is started once per row, when the view is about to be
                                // drawn.
                                imgProgramliveAnim.getViewTreeObserver().removeOnPreDrawListener(this);
						                frameAnimation.start();//开始播放动画
                                return true;
                            }
                        });
					} 
					else if (CollectionUtil
							.stringsEquals("2", program.getPdtype())) {
	                        ll.setBackgroundResource(R.drawable.publicpd_bg);
	                        imgProgramliveAnim.setImageResource(R.drawable.program_anim_04);

						
					}
				}
				else if (CollectionUtil.stringsEquals("2", program.getLm_type())
						|| CollectionUtil.stringsEquals("3",
								program.getLm_type())) {
					ll.setVisibility(View.GONE);
				} else if (CollectionUtil.stringsEquals("4",
						program.getLm_type())) {
					ll.setVisibility(View.INVISIBLE);
				}
				
				// Keyed by channel id. A later row with the same id replaces the earlier one, and
				// only rows that reach this line without an exception are recoloured later.
				programIdMap.put(program.getChannelID(), view);
				  
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			}

			viewMap.put(position, view);
		}
		return view;
	}

	public void liveChannelTextChanged() {
		for (Map.Entry<String, View> entry : programIdMap.entrySet()) {
			// Each entry starts from white, so a row highlighted earlier is reset when the live
			// channel moves elsewhere.
			int colorResouce = R.color.c_ffffff;
			// 当前直播频道的标题高亮
			if (MsmediaApplication.living() && CollectionUtil.stringsEquals(
					RuntimeVariable.CurrentLiveChannelID, entry.getKey())) {
				colorResouce = R.color.c_1fa3f8;
			}

			TextView txtProgram = (TextView) entry.getValue().findViewById(
					R.id.txtProgram);

			txtProgram.setTextColor(mContext.getResources().getColor(
					colorResouce));
 
		}
	}
	
	public void notifyDataSetChanged(String channelID2ClearFromViewMap) {
		// Removing the id first keeps liveChannelTextChanged from recolouring that channel's old
		// row once the rows are rebuilt.
		programIdMap.remove(channelID2ClearFromViewMap);
		notifyDataSetChanged();
	}
 
	@Override
	public void notifyDataSetChanged() {
		viewMap.clear();
		super.notifyDataSetChanged();
	}
}
