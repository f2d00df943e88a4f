/*
 * Plain mutable holder for one forecast. The four String arrays hold one value per day, and
 * setters store the caller's array as given. Getters hand back that same array, so changes made
 * through either side show up in the bean. cityid can be set but never read back through this
 * class.
 */
package com.welmemex.msmedia.bean;

/**
 * One weather forecast: city name (kept as CityNum), date, week day, city id, and four days of
 * temperature, weather, wind and wind force (index 0 is today).
 */
public class WeatherBean {
    private String cityNum;
    private String date;
    private String week;
    private String cityid;
    /**
     * Nothing here checks array length. Readers that index days 0 to 3 rely on whoever fills the
     * bean.
     */
    private String[] temp;
    private String[] weather;
    private String[] wind;
    private String[] fl;

    public String getCityNum() {
        return cityNum;
    }

    public void setCityNum(String cityNum) {
        this.cityNum = cityNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String[] getTemp() {
        return temp;
    }

    public void setTemp(String[] temp) {
        this.temp = temp;
    }

    public String[] getWeather() {
        return weather;
    }

    public void setWeather(String[] weather) {
        this.weather = weather;
    }

    public String[] getWind() {
        return wind;
    }

    public void setWind(String[] wind) {
        this.wind = wind;
    }

    public String[] getFl() {
        return fl;
    }

    public void setFl(String[] fl) {
        this.fl = fl;
    }
}
