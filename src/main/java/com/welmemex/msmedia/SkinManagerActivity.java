/*
 * Lists the installed skin packages in a grid and lets the user pick the active one. onCreate
 * attaches an adapter to the shared plugins list and starts a background scan of installed
 * packages that fills that list, with the host package placed first. When the scan finishes, the
 * entry matching the current skin is flagged and the grid is refreshed. Tapping an item flags it
 * alone, stores its package name in preferences and replaces MsmediaApplication.context with a
 * context built from the current skin package.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.SkinManagerAdapter;
import com.welmemex.msmedia.bean.PluginBean;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SkinManagerActivity
 * @Description: 管理已下载的皮肤包
 * 
 */
public class SkinManagerActivity extends Activity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	MsmediaApplication app;
	private RelativeLayout skinmanager_rlt;
	private ImageView backimg;
	private RelativeLayout skin_manager_rlt;
	private GridView skin_listview;
	private Button more_skin_btn;
	private SkinManagerAdapter skinManagerAdapter;
	private ProgressBar progressBar;
	private SharedPreferences pref;
	/**
	 * 10 is scaled by the density GetParams reports and truncated, so a density of 1.5 gives 15.
	 */
	private int paddingleft;

	/**
	 * The adapter, the background scan and the click handler all work on this one list instance.
	 * The scan adds to it and sets flags on its beans without replacing it, so
	 * notifyDataSetChanged is enough to show changes.
	 */
	private List<PluginBean> plugins = new ArrayList<PluginBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skinmanager);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);

		initView();

		pref = MsmediaApplication.mPref;

		paddingleft = (int) (10.0F * new GetParams()
				.getDeviceDisplayDensity(this));

		skinManagerAdapter = new SkinManagerAdapter(this, plugins, 0);
		skin_listview.setAdapter(skinManagerAdapter);
		skin_listview.setHorizontalSpacing(0);
		backimg.setOnClickListener(this);
		// Started after the adapter is attached, so the refresh in onPostExecute redraws the grid
		// with the scanned entries.
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
		skin_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PluginBean pBean = (PluginBean) skin_listview
						.getItemAtPosition(position);

				// Leaves exactly one bean flagged as current, the tapped one; clearing the others
				// keeps two items from showing as selected.
				for (int i = 0; i < plugins.size(); i++) {
					PluginBean pb = plugins.get(i);
					if (i == position)
						pb.setIsCurrent(1);
					else
						pb.setIsCurrent(0);
				}

				skinManagerAdapter.notifyDataSetChanged();
				// commit writes synchronously, so the choice is already stored under "package"
				// when the context below is built.
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("package", pBean.getPackageName());
				edit.commit();

				try {
					// CONTEXT_IGNORE_SECURITY lets this app load the skin package's resources. If
					// the package is missing, the error is only logged and the previous context
					// stays in place, while the preference already holds the new name.
					MsmediaApplication.context = createPackageContext(
							MsmediaApplication.getCurrentSkinPackagename(),
							CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "exception", e);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		backimg = (ImageView) findViewById(R.id.backimg);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		skinmanager_rlt = (RelativeLayout) findViewById(R.id.skinmanager_rlt);
		skin_listview = (GridView) findViewById(R.id.skin_listview);
		more_skin_btn = (Button) findViewById(R.id.more_skin_btn);
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			// GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but whose data
			// was kept.
			List<PackageInfo> pi_list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			// Only packages whose sharedUserId equals this string count as skins; every other
			// package is skipped.
			String sharedUID = "a.b.c";
			for (PackageInfo pi : pi_list) {
				PluginBean pbean = new PluginBean();
				if (sharedUID.equals(pi.sharedUserId)) {
					// The host package is inserted at index 0 so it always heads the grid, and
					// continue skips the branch for other skins.
					if (pi.packageName.equals(MsmediaApplication.packagename)) {
						pbean.setLabel(pm.getApplicationLabel(pi.applicationInfo)
								.toString());
						pbean.setPackageName(pi.packageName);
						try {
							Context context = createPackageContext(
									pi.packageName, CONTEXT_IGNORE_SECURITY);
							Resources resources = context.getResources();
							// The drawable ID comes from this app's R class, so the lookup finds
							// the skin's preview only where the skin package uses the same ID for
							// it.
							@SuppressWarnings("deprecation")
							Drawable drawable = resources
									.getDrawable(R.drawable.main_skin);
							pbean.setPic(drawable);
						} catch (PackageManager.NameNotFoundException e) {
							// When the context cannot be created, the bean is still added with its
							// label and package name but no picture.
							Log.e(TAG, "exception", e);
						}
						plugins.add(0, pbean);
						continue;
					} else if(!pi.packageName.contains("com.welmemex.msmedia.")){
						pbean.setLabel(pm.getApplicationLabel(pi.applicationInfo)
								.toString());
						pbean.setPackageName(pi.packageName);
						try {
							Context context = createPackageContext(
									pi.packageName, CONTEXT_IGNORE_SECURITY);
							Resources resources = context.getResources();
							@SuppressWarnings("deprecation")
							Drawable drawable = resources
									.getDrawable(R.drawable.main_skin);
							pbean.setPic(drawable);
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(TAG, "exception", e);
						}
						plugins.add(pbean);
					}
				}
			}

			// -1 means no skin was found and leads to a message; 1 means the grid has entries to
			// flag.
			if (plugins.size() == 0) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			switch (result) {
			case 1:
				// Clears flags until it meets the current skin package, then stops, so beans after
				// the match are left as they are.
				for (int i = 0; i < plugins.size(); i++) {
					PluginBean pBean = plugins.get(i);
					String packagenameString = pBean.getPackageName();
					if (packagenameString.equals(MsmediaApplication
							.getCurrentSkinPackagename())) {
						pBean.setIsCurrent(1);
						break;
					} else {
						pBean.setIsCurrent(0);
					}
				}
				skinManagerAdapter.notifyDataSetChanged();
				break;

			case -1:
				RomoteFileLoader.showMsg(SkinManagerActivity.this,
						"没有任何皮肤插件");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backimg:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the application's activity list that onCreate added it to.
		if (app != null) {
			app.activities.remove(this);
		}
	}
}
