/*
 * Lets the user pick a province and a city from two drop-down lists and saves the choice through
 * ConfigManager. Each province's cities come from the resource array at the same position in
 * arrays, so R.array.provinces and arrays must stay in the same order. Pressing the change button
 * stores the province, the city and the derived city code. It then sets
 * MsmediaApplication.REFLESH_WEATHER so WeatherActivity reloads on its next resume, and starts a
 * WeatherAsyncTask that only checks the download and reports a failure. PRO and CITY record
 * whether each list is open; every path that hides a list also clears its flag and resets its
 * arrow and background.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

public class WeatherSettingActivity extends Activity implements View.OnClickListener{
	private final String TAG = this.getClass().getSimpleName();
	private ImageView backImg;
	private TextView changeBtn;
	private TextView provinceSpinner;
	private TextView citySpinner;
	private TextView nowCity;
	private ProgressDialog dialog;
	ConfigManager configManager;
    private RelativeLayout mRelativeLayout;
	private ListView proListView;
	private ListView cityListView;
	/**
	 * Province names and the cities of the chosen province; both start empty and are filled in
	 * init.
	 */
	String[] prs = new String[0];
	String[] citys = new String[0]; 
    private ImageView proImageView,cityImageView;
	/**
	 * True while the province list (PRO) or the city list (CITY) is shown; a click on a header
	 * opens or closes its list depending on this flag.
	 */
	private boolean PRO = false;
	private boolean CITY = false;
	/**
	 * Backing lists handed to the adapters. The city list is cleared and refilled in place, so
	 * city_adapter, which holds this same object, shows the new cities after notifyDataSetChanged.
	 */
	List<String> cityList = new ArrayList<String>();
	List<String> provinceList = new ArrayList<String>();
	private MyAdapter city_adapter,province_adapter;
	/**
	 * Position of the saved province in prs, used to load its cities; stays 0 when nothing is
	 * saved or the saved name is not found.
	 */
	private int cityIndex = 0;
	/**
	 * Resource arrays of city names, one per province, indexed by the province's position in
	 * R.array.provinces; getCityNum relies on the same order.
	 */
	private int[] arrays = {R.array.beijing,R.array.shanghai,R.array.tianjin,
			R.array.chongqing,R.array.heilongjiang,R.array.jilin,R.array.liaoning,R.array.neimenggu
			,R.array.hebei,R.array.shanxi_10,R.array.shanxi_11,R.array.shandong
			,R.array.xinjiang,R.array.xizang,R.array.qinghai,R.array.gansu
			,R.array.ningxia,R.array.henan,R.array.jiangsu,R.array.hubei
			,R.array.zhejiang,R.array.anhui,R.array.fujian,R.array.jiangxi
			,R.array.hunan,R.array.guizhou,R.array.sichuan,R.array.guangdong
			,R.array.yunnan,R.array.guangxi,R.array.hainan
			,R.array.xianggang,R.array.aomen,R.array.taiwan};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_setting);
		configManager = new ConfigManager(this);
		init();
	}
	
	/**
	 * 初始化View
	 */
	private void init() {
		backImg = (ImageView) findViewById(R.id.backimg);
		changeBtn = (TextView) findViewById(R.id.city_change);
		provinceSpinner = (TextView) findViewById(R.id.province);
		citySpinner = (TextView) findViewById(R.id.city);
		nowCity = (TextView) findViewById(R.id.locationCity);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.mainRl);
		proImageView = (ImageView)findViewById(R.id.pro_image);
		cityImageView = (ImageView)findViewById(R.id.city_image);
		mRelativeLayout.setOnClickListener(this);
		// With nothing saved, the current-city label falls back to 北京 and the city header below
		// falls back to the first city of the province at cityIndex.
		if(!"".equals(configManager.getWeatherCity())){
			nowCity.setText(configManager.getWeatherCity());
		}else{
			nowCity.setText("北京");
		}
		proListView = (ListView)findViewById(R.id.province_listView);
		cityListView = (ListView)findViewById(R.id.city_listView);
		prs = getResources().getStringArray(R.array.provinces);
		if(!"".equals(configManager.getWeatherProvince())){
			provinceSpinner.setText(configManager.getWeatherProvince());
			for(int i=0;i<prs.length;i++){
				if(configManager.getWeatherProvince().equals(prs[i])){
					cityIndex = i;
					break;
				}
			}
		}else{
			provinceSpinner.setText(prs[0]);
		}
		citys = getResources().getStringArray(arrays[cityIndex]);
		if(!"".equals(configManager.getWeatherCity())){
			citySpinner.setText(configManager.getWeatherCity());
		}else{
			citySpinner.setText(citys[0]);
		}
		for(String p:prs){
			provinceList.add(p);
		}
		province_adapter = new MyAdapter(provinceList);
		proListView.setAdapter(province_adapter);
		cityList.clear();
		for(String c:citys){
			cityList.add(c);
		}
		city_adapter = new MyAdapter(cityList);
		cityListView.setAdapter(city_adapter);
		backImg.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		provinceSpinner.setOnClickListener(this);
		citySpinner.setOnClickListener(this);
		// Picking a province loads its cities by the same position, resets the city header to the
		// first of them and closes the province list.
		proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				proImageView.setImageResource(R.drawable.weather_setting_down);
				provinceSpinner.setText(prs[position]);
				citys = getResources().getStringArray(arrays[position]);
				citySpinner.setText(citys[0]);
				proListView.setVisibility(View.GONE);
				provinceSpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				PRO = false;
				cityList.clear();
				for(String c:citys){
					cityList.add(c);
				}
				city_adapter.notifyDataSetChanged();
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cityImageView.setImageResource(R.drawable.weather_setting_down);
				// position indexes citys, which holds the same cities last copied into cityList,
				// so the clicked row and the text match.
				citySpinner.setText(citys[position]);
				citySpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				cityListView.setVisibility(View.GONE);
				CITY = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backimg:
				this.finish();
				break;
			// A tap on the background closes both lists.
			case R.id.mainRl:
				cityImageView.setImageResource(R.drawable.weather_setting_down);
				proImageView.setImageResource(R.drawable.weather_setting_down);
				
				cityListView.setVisibility(View.GONE);
				proListView.setVisibility(View.GONE);
				
				provinceSpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				citySpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				PRO = false;
				CITY = false;
				break;
			case R.id.city_change:
				{
				cityImageView.setImageResource(R.drawable.weather_setting_down);
				proImageView.setImageResource(R.drawable.weather_setting_down);
				
				cityListView.setVisibility(View.GONE);
				proListView.setVisibility(View.GONE);
				
				provinceSpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				citySpinner.setBackgroundColor(getResources().getColor(R.color.gray));
				PRO = false;
				CITY = false;
				// 地名变化
				nowCity.setText(citySpinner.getText().toString());
				if (configManager != null) {
					if(!"".equals(provinceSpinner.getText().toString())){
						// The province is written only when it differs from the saved one.
						if(!configManager.getWeatherProvince().equals(provinceSpinner.getText().toString())){
							configManager.setWeatherProvince(provinceSpinner.getText().toString());
						}
					}
					if(!"".equals(citySpinner.getText().toString())){
						// 城市未变化时不再请求天气
						if(configManager.getWeatherCity().equals(citySpinner.getText().toString())){
							break;
						}
						configManager.setWeatherCity(citySpinner.getText().toString());
					}

				}
				// WeatherActivity reads and clears this flag in onResume, so it fetches the new
				// city when it is shown again.
				MsmediaApplication.REFLESH_WEATHER=true;
				
				// 开启异步后台任务请求天气数据
				String cityNum =
						getCityNum(provinceSpinner.getText().toString(),citySpinner.getText().toString());
				// 设置城市代号
				configManager.setCityNumber(cityNum);
				// The code is saved before the request so WeatherActivity builds its URL from the
				// same code; this task's download only decides whether the failure message
				// appears.
				WeatherAsyncTask weathertask = new WeatherAsyncTask();
				String weatherurl = MsmediaApplication.weatherURL+cityNum+".html";
				weathertask.execute(weatherurl);
				}
				break;
			case R.id.province:
				// Opening shows the up arrow and the dark background; closing restores the down
				// arrow and gray.
				if(!PRO){
					proImageView.setImageResource(R.drawable.weather_setting_up);
					provinceSpinner.setBackgroundColor(getResources().getColor(R.color.darkgray));
					proListView.setVisibility(View.VISIBLE);
					PRO = true;
				}else{
					proImageView.setImageResource(R.drawable.weather_setting_down);
					provinceSpinner.setBackgroundColor(getResources().getColor(R.color.gray));
					proListView.setVisibility(View.GONE);
					PRO = false;
				}
				break;
			case R.id.city:
				if(!CITY){
					cityImageView.setImageResource(R.drawable.weather_setting_up);
					citySpinner.setBackgroundColor(getResources().getColor(R.color.darkgray));
					cityListView.setVisibility(View.VISIBLE);
					CITY = true;
				}else{
					cityImageView.setImageResource(R.drawable.weather_setting_down);
					citySpinner.setBackgroundColor(getResources().getColor(R.color.gray));
					cityListView.setVisibility(View.GONE);
					CITY = false;
				}
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Builds the city code from positions in the resource arrays: the province at index i gives
	 * provinceNum 10101 + i, the first four provinces have fixed codes, index 33 (10134) matches
	 * three names, and every other province appends the 1-based city position as two digits plus
	 * "01". Example: province index 4 and its third city give 10105, 03, 01, that is 101050301;
	 * its twelfth city gives 101051201.
	 */
	private String getCityNum(String province,String cityname){
		String cityID = null;
		int provinceNum = 0;
		int cityNum = -1;
		int index = 0;
		String[] pro = getResources().getStringArray(R.array.provinces);
		for(int i=0;i<pro.length;i++){
			if(province.equals(pro[i])){
				provinceNum = i+10101;
				index = i;
				break;
			}
		}
		// provinceNum is at least 10101 once a match is found, so 0 means the province name is not
		// in the list, and null is returned.
		if(provinceNum==0){
			return null;
		}else{
			switch(provinceNum){
				case 10101:cityID="101010100";break;
				case 10102:cityID="101020100";break;
				case 10103:cityID="101030100";break;
				case 10104:cityID="101040100";break;
				// Only these three names yield a code for this province; any other city leaves
				// cityID null.
				case 10134:
					if("台北".equals(cityname)){
						cityID = "101340101";
					}
					if("高雄".equals(cityname)){
						cityID = "101340201";
					}
					if("台中".equals(cityname)){
						cityID = "101340401";
					}
					break;
				default:
				{
					String[] city=getResources().getStringArray(arrays[index]);
					for(int i=0;i<city.length;i++){
						if(cityname.equals(city[i])){
							cityNum = i+1;
							break;
						}
					}
					// cityNum stays -1 when the city name is not in the province's array, so
					// neither branch runs and null is returned; the "0" pads positions 1 to 9 to
					// two digits.
					if(cityNum>=0&&cityNum<10){
						cityID = provinceNum+"0"+cityNum+"01";
					}
					if(cityNum>=10){
						cityID = provinceNum+""+cityNum+"01";
					}
				}
			}
		}
		return cityID;
	}
	
	/**
	 * ListView的适配器
	 */
	class MyAdapter extends BaseAdapter{

	    private LayoutInflater inflater = LayoutInflater.from(WeatherSettingActivity.this);
	    private List<String> list;
	    
	    public MyAdapter(List<String> list)
	    {
	        // Keeps the caller's list itself, so later changes to it appear after
	        // notifyDataSetChanged.
	        this.list = list;
	    }
	    
	    public int getCount() {
	        return list.size();
	    }

	    public Object getItem(int position) {
	        return list.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView textView = null;
	        
	        // New rows are inflated once and their TextView is cached as a tag under
	        // R.id.textview; recycled rows read it back instead of searching the view tree.
	        if (convertView == null)
	        {
	            convertView = inflater.inflate(R.layout.baselist_item , null);
	            textView = (TextView) convertView.findViewById(R.id.textview);
	            convertView.setTag(R.id.textview, textView);
	        }
	        else
	        {
	            textView = (TextView) convertView.getTag(R.id.textview);
	        }
	        
	        if (textView != null)
	        {
                textView.setText(list.get(position));
	        }
	        
	        return convertView;
	    }
	    
	}
	private class WeatherAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... weatherstr) {
			// Becomes -1 for an empty body and 1 otherwise; the body is only logged, never parsed
			// or stored.
			Integer result = 0;
			String weatherjsondata = new HttpPostClient().getJsonData(weatherstr[0]);
			Log.i(TAG,"weatherURL ========" + weatherstr[0]);
			if ("".equals(weatherjsondata)) {
				result = -1;
			}else{
				result=1;
				Log.i(TAG,"-------------------------------------weatherdata:" +
						 weatherjsondata);
				
			} 
			return result;
		}
 

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog from onPreExecute may already be gone if the user cancelled it.
			if(dialog != null){
				dialog.dismiss();
			}
			if(result.intValue() == -1 ){
				RomoteFileLoader.showMsg(WeatherSettingActivity.this, "获取天气信息失败，请您检查网络");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(WeatherSettingActivity.this,
					null, "正在为您更新天气信息");
			// Cancelable lets the user dismiss the dialog with back; the download keeps running
			// and onPostExecute still reports its result.
			dialog.setCancelable(true);
		}

		@Override
		protected void onCancelled() {
			// Dismissed here as well, because onPostExecute is not called for a cancelled task.
			super.onCancelled();
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}

}
