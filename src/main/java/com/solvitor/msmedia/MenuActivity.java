/*
 * Shows the app's menu list and maps the type of the tapped MenuBean to an action: 1 submission, 2
 * downloads, 3 topic subscriptions, 4 settings, 5 exit dialog, 6 favourites. Types 1 and 2 need a
 * logged-in user and open LoginActivity otherwise; type 1 tests isLogined and type 2 compares uid
 * with "-1". The activity adds itself to application.activities in init and removes itself in
 * onDestroy. Exiting first stops whichever player currentPlay names, then calls the application's
 * exit.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvitor.msmedia.adapter.MenuListViewAdapter;
import com.solvitor.msmedia.bean.MenuBean;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.PsInfoResultActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.RomoteFileLoader;

/**
 * 菜单中间页
 */
public class MenuActivity extends Activity {

	private ImageView imgBack;// 返回按钮
	private ListView lstMenu;// 菜单列表
	private MsmediaApplication application;// 全局对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		imgBack = (ImageView) findViewById(R.id.backimg);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lstMenu = (ListView) findViewById(R.id.lstMenu);
		final MenuListViewAdapter adapter = new MenuListViewAdapter(this);
		lstMenu.setAdapter(adapter);

		lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Branches on the item's type rather than its position, so reordering the
				// adapter's items keeps each action; types outside 1 to 6 do nothing.
				MenuBean menuBean = (MenuBean) adapter.getItem(position);
				int type = menuBean.getType();
				switch (type) {
				case 1:
					// 报送
					Intent intent = null;
					if (!MsmediaApplication.isLogined())// 没登陆
						intent = new Intent(MenuActivity.this,
								LoginActivity.class);
					else
						intent = new Intent(MenuActivity.this,
								PsInfoResultActivity.class);
					// Either target is started with no extras.
					startActivity(intent);
					break;
				case 2:
					// 我的下载
					if ("-1".equals(MsmediaApplication.uid)) {
						RomoteFileLoader.showMsg(getApplicationContext(),
								"请登录后查看");
						Intent intent1 = new Intent(MenuActivity.this,
								LoginActivity.class);
						startActivity(intent1);
						return;
					}
					Intent downloadIntent = new Intent(MenuActivity.this,
							DownFavorActivity.class);
					// Downloads and favourites both open DownFavorActivity with "fromWhere" 12;
					// "isSelector" is 1 here and 0 under type 6.
					downloadIntent.putExtra("fromWhere", 12);// 下载
					downloadIntent.putExtra("isSelector", 1);
					startActivity(downloadIntent);
					break;
				case 3:
					// 主题订阅
					Intent intent3 = new Intent(MenuActivity.this,
							TopicSubscriptionsActivity.class);
					// The title passed as "name" keeps its inner spaces.
					intent3.putExtra("name", "订    阅");
					startActivity(intent3);
					break;
				case 4:
					// 设置
					Intent intent4 = new Intent(MenuActivity.this,
							SettingActivity.class);
					startActivity(intent4);
					break;
				case 5:
					// 退出
					dialogExit();
					break;
				case 6:
					// 我的收藏
					Intent downloadIntent2 = new Intent(MenuActivity.this,
							DownFavorActivity.class);
					downloadIntent2.putExtra("fromWhere", 12);
					downloadIntent2.putExtra("isSelector", 0);
					startActivity(downloadIntent2);
					break;
				}
			}
		});

		// Registered after the listeners are set; onDestroy removes it again, and dialogExit hands
		// this activity to the application's exit.
		application = (MsmediaApplication) getApplication();
		application.activities.add(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Consumes the menu key on press, so it does nothing on this screen; other keys go to
			// super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.activities.remove(this);
	}

	/**
	 * 退出提示框
	 */
	protected void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// currentPlay 1 sends MediaPlayService a "pause" command with the current
						// url, 2 sends AACPlayerService RADIO_STOP, and any other value starts no
						// service.
						if (MsmediaApplication.currentPlay == 1) {
							Intent sintent = new Intent();
							sintent.setClass(MenuActivity.this,
									MediaPlayService.class);
							sintent.putExtra("play", "pause");
							sintent.putExtra("url",
									MsmediaApplication.novel_currentUrl);
							startService(sintent);
						} else if (MsmediaApplication.currentPlay == 2) {
							Intent mintent = new Intent();
							mintent.setClass(MenuActivity.this,
									AACPlayerService.class);
							mintent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_STOP);
							startService(mintent);
						}
						// Runs after any player intent is sent, or when none is; the dialog has
						// already been dismissed.
						MsmediaApplication.getInstance().exit(MenuActivity.this);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves playback and activities as they
						// are.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
