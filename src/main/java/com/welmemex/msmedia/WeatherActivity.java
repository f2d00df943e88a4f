/*
 * Shows a four-day forecast: the current day's temperature, date, weather and wind, plus
 * temperatures, icons and date labels for the next three days. onResume starts a WeatherAsyncTask
 * when nothing is loaded yet or when the shared MsmediaApplication.REFLESH_WEATHER flag is set,
 * which WeatherSettingActivity raises after a city change. The task fetches the body off the main
 * thread with HttpPostClient.getJsonData and turns it into a WeatherBean through JsonParser. On
 * success it stores the bean and calls showWeather to fill the views. The activity stays in the
 * application's activities list from onCreate to onDestroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.WeatherBean;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.WeatherPic;

import java.util.Calendar;

public class WeatherActivity extends Activity implements View.OnClickListener{

	private LinearLayout weather_llt;
	private TextView citynametxt,
				mainTemp,
				mainDate,
				mainDescription,
				next1Description,
				next2Description,
				next3Description;
	private ImageView backimg,
				mainWeather,
				next1Weather,
				next2Weather,
				next3Weather,
				setting;
	/**
	 * Last forecast whose getFl() was non-null; it stays null until the first successful download,
	 * and while it is null showWeather draws no forecast.
	 */
	private WeatherBean weatherBean;
	/**
	 * Copied from weatherBean on each draw; showWeather reads temp at indexes 0 to 3 and the other
	 * arrays at index 0, so the bean must supply at least four temperatures.
	 */
	private String temp[] , weather[], wind[], fl[];
	MsmediaApplication app;
	int intpic[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		app = (MsmediaApplication) this.getApplication();
		app.activities.add(this);
		initView();
		// Must come after initView, which looks up backimg; the settings icon gets its listener
		// inside initView.
		backimg.setOnClickListener(this);
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to Chinese weekday
	 * names; any other value falls back to Sunday's name.
	 */
	private String getWeek(int week){
		String weekName;
		switch(week){
			case 1:
				weekName ="星期日";
				break;
			case 2:
				weekName ="星期一";
				break;
			case 3:
				weekName ="星期二";
				break;
			case 4:
				weekName ="星期三";
				break;
			case 5:
				weekName ="星期四";
				break;
			case 6:
				weekName ="星期五";
				break;
			case 7:
				weekName ="星期六";
				break;
			default:
				weekName ="星期日";
				break;
		}
		return weekName;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads the forecast of the city chosen in WeatherSettingActivity (北京 until one is chosen)
		// on first show and after the city changes.
		if (weatherBean == null || MsmediaApplication.REFLESH_WEATHER) {
			// Cleared before the download starts, so a later resume does not fetch again unless
			// the settings screen raises the flag anew.
			MsmediaApplication.REFLESH_WEATHER = false;
			String cityNum = new ConfigManager(this).getCityNumber();
			new WeatherAsyncTask().execute(MsmediaApplication.weatherURL
					+ ("".equals(cityNum) ? "101010100" : cityNum) + ".html");
		}
		// Runs at once, before the task finishes: on first show it only sets the background, and
		// afterwards it redraws the previous forecast until onPostExecute replaces it.
		showWeather();
	}

	private void showWeather() {
		if(weatherBean!=null){
			temp = weatherBean.getTemp();
			weather = weatherBean.getWeather();
			wind = weatherBean.getWind();
			fl = weatherBean.getFl();
			WeatherPic wpc = new WeatherPic();
			// Only element 1 of the returned array is used, as the current day's icon.
			intpic = wpc.getWeatherPic(weather[0]);
			Calendar calendar = Calendar.getInstance();
			// Each add moves the calendar one more day, giving tomorrow, the day after and the
			// third day; MONTH is zero-based, hence the +1, so a MONTH of 11 prints as 12月.
			calendar.add(Calendar.DATE,1);
			int mouth1 = calendar.get(Calendar.MONTH)+1;
			int week1 = calendar.get(Calendar.DAY_OF_WEEK);
			int date1 = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DATE,1);
			int mouth2 = calendar.get(Calendar.MONTH)+1;
			int week2 = calendar.get(Calendar.DAY_OF_WEEK);
			int date2 = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DATE,1);
			int mouth3 = calendar.get(Calendar.MONTH)+1;
			int week3 = calendar.get(Calendar.DAY_OF_WEEK);
			int date3 = calendar.get(Calendar.DAY_OF_MONTH);
			Log.i("week", week1+""+week2+""+week3);
			String next1  = getWeek(week1)+"  "+mouth1+"月"+date1+"日";
			String next2  = getWeek(week2)+"  "+mouth2+"月"+date2+"日";
			String next3  = getWeek(week3)+"  "+mouth3+"月"+date3+"日";
			citynametxt.setText(weatherBean.getCityNum());
			mainWeather.setImageResource(intpic[1]);
			mainTemp.setText(temp[0]);
			mainDate.setText(weatherBean.getWeek()+"  "+weatherBean.getDate());
			mainDescription.setText(weather[0]+"  "+wind[0]);
			// Read at indexes 0 to 2, one icon per following day, matching temp[1] to temp[3]
			// below.
			int nextpic[] = wpc.getElseWeatherPic(weather);
			next1Weather.setImageResource(nextpic[0]);
			next2Weather.setImageResource(nextpic[1]);
			next3Weather.setImageResource(nextpic[2]);
			next1Description.setText(temp[1]+"  "+next1);
			next2Description.setText(temp[2]+"  "+next2);
			next3Description.setText(temp[3]+"  "+next3);
			
		}
		// Set on every call, even when no forecast has been loaded yet.
		weather_llt.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.main_bg));
	}
	
	private void initView() {
		backimg = (ImageView)findViewById(R.id.backimg);
		setting = (ImageView)findViewById(R.id.weather_setting);
		citynametxt = (TextView)findViewById(R.id.citynametxt);
		mainWeather = (ImageView)findViewById(R.id.weatherlog1);
		next1Weather = (ImageView)findViewById(R.id.weatherlog2);
		next2Weather = (ImageView)findViewById(R.id.weatherlog3);
		next3Weather = (ImageView)findViewById(R.id.weatherlog4);
		mainTemp = (TextView)findViewById(R.id.temprature1);
		mainDate = (TextView)findViewById(R.id.date1);
		mainDescription = (TextView)findViewById(R.id.describe1);
		next1Description = (TextView)findViewById(R.id.next1txt);
		next2Description = (TextView)findViewById(R.id.next2txt);
		next3Description = (TextView)findViewById(R.id.next3txt);
		weather_llt = (LinearLayout)findViewById(R.id.weather_llt);
		setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.backimg:
				this.finish();
				break;
			case R.id.weather_setting:
			{
				Intent intent = new Intent(WeatherActivity.this,WeatherSettingActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	private class WeatherAsyncTask extends AsyncTask<String, Integer, WeatherBean> {
		@Override
		protected WeatherBean doInBackground(String... url) {
			String body = new HttpPostClient().getJsonData(url[0]);
			// An empty body skips JsonParser and yields null, which onPostExecute reports as a
			// network failure.
			return "".equals(body) ? null : new JsonParser().weatherJson(body);
		}

		@Override
		protected void onPostExecute(WeatherBean result) {
			// A bean without fl data also counts as a failure, so weatherBean keeps the last good
			// forecast and the screen is not redrawn.
			if (result == null || result.getFl() == null) {
				RomoteFileLoader.showMsg(WeatherActivity.this, "获取天气信息失败，请您检查网络");
			} else {
				weatherBean = result;
				showWeather();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app!=null){
			// Drops the entry added in onCreate.
			app.activities.remove(this);
		}
	}
}
