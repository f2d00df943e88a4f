/*
 * Shows a search screen with a text box and a fixed two-entry list. A non-empty query opens
 * NovelListActivity with the text and the marker 130. Tapping an entry opens
 * TopicSubscriptionsActivity for result, passing the tapped position and the entry's name. When a
 * child returns result code 800, that code is passed to this screen's caller and the screen
 * closes. The activity registers itself in the application's activities list for its lifetime.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.SearchAdapter;
import com.welmemex.msmedia.bean.SearchBean;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击搜索框，进入搜索界面
 */
public class SearchActivity extends Activity {
	private ImageView backimg; // 返回按钮
	private TextView topic_name;

	private SearchAdapter searchadapter;
	// ----search begin
	private ListView searchlst;// 搜索列表
	SearchBean searchlist;
	SearchBean searchlist0;
	SearchBean searchlist1;
	SearchBean searchlist2;
	SearchBean searchlist3;
	SearchBean searchlist4;
	/**
	 * Backs the adapter. Insertion order fixes each row's position: 0 is the first entry, 1 the
	 * second, and that number is later sent as "orderNum".
	 */
	List<SearchBean> list = new ArrayList<SearchBean>();

	// ------search end
	private RelativeLayout search_Rlt;//---searchrlt begin
	private EditText search_et;
	private Button searchconfirm_btn;

	MsmediaApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);

		backimg = (ImageView) findViewById(R.id.backimg); // 返回按钮
		topic_name = (TextView) findViewById(R.id.topic_name);
		// ---search begin
		searchlst = (ListView) findViewById(R.id.search_list);
		// ---search end
		// ----搜索框-----Rlt begin
		search_Rlt = (RelativeLayout) findViewById(R.id.search_Rlt);
		search_et = (EditText) findViewById(R.id.search_et);
		searchconfirm_btn = (Button) findViewById(R.id.searchconfirm_btn);
		search_et.setHint(R.string.search_segment);
		// ----搜索框-----Rlt end
		SearchBean searchlist = new SearchBean();
		searchlist.setsImg(R.drawable.search_theme2); // 主题订阅的图片
		searchlist.setsName("主题订阅");
		searchlist.setSsName("");
		searchlist.setrName("");
		// Added first, so this entry is always position 0.
		list.add(searchlist);
		SearchBean searchlist0 = new SearchBean();
		searchlist0.setsImg(R.drawable.search_theme1); // 排行榜的图片
		searchlist0.setsName("排行榜");
		searchlist0.setSsName("");
		searchlist0.setrName("");
		// Added second, so this entry is always position 1.
		list.add(searchlist0);
		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		searchconfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String searchcon=search_et.getText().toString();
				// Only an empty string is rejected; a query of spaces alone is still sent.
				if (searchcon.length()==0) {
					RomoteFileLoader.showMsg(SearchActivity.this, "请输入搜索内容！");
				}else {
					Intent intent = new Intent(SearchActivity.this,NovelListActivity.class);
					Bundle b=new Bundle();
					b.putString("searchcon", searchcon);
					b.putInt("wheretonovellist", 130);//-------130来自搜索
					// Both keys travel inside one Bundle attached as the intent's extras.
					intent.putExtras(b);
					SearchActivity.this.startActivity(intent);		
				}
				
			}
		});
		searchadapter = new SearchAdapter(this, list);
		searchlst.setAdapter(searchadapter);
		searchlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The row object comes back through the adapter and is cast to SearchBean, and its
				// name is sent as "programName".
				SearchBean sb=(SearchBean) searchlst.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, TopicSubscriptionsActivity.class);
				intent.putExtra("orderNum", position); 
				intent.putExtra("programName", sb.getsName().toString());
				// Request code 0 is not checked on return; onActivityResult switches on resultCode
				// only.
				startActivityForResult(intent, 0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("refreshmain", "onActivityResult--SearchActivity");
		switch (resultCode) {
		// 800 is passed up unchanged and this screen finishes, so a chain of screens opened from
		// here closes in one step.
		case 800:
			setResult(800);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check guards the case where onCreate failed before app was assigned.
		if(app!=null){
			app.activities.remove(this);
		}
	}

}
