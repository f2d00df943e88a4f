/*
 * Turns JSON text sent by the server into beans and into shared static state held on
 * MsmediaApplication and RuntimeVariable. Most parsers read an integer result code from "ret" and
 * their payload from "con". Some return a filled bean or list. The others write into shared lists
 * and fields, act only when the code is 1, and hand the code back. Call order matters:
 * parseJsondata with jsonid 2 resets favorBeans and parseJsondataMore adds later pages to it, and
 * parseGetIDJsondata sets the play id that the comment branch of parseJsondata copies. Parse
 * errors are caught and logged, and whatever was stored before the failure stays in place.
 */
package com.welmemex.msmedia.parse;

import android.text.TextUtils;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.LoginBean;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.bean.VersionBean;
import com.welmemex.msmedia.bean.WeatherBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one LoginBean and a channel-list result code per instance. Every other parser works on
 * local values or on the static collections it fills, so those results are visible to any code
 * that reads the same statics.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";
    /**
     * Created once in the constructor and refilled by each loginJsonParse call, so every call
     * returns this same object. If parsing stops partway, the fields after the failing key keep
     * the values of the previous call.
     */
    private LoginBean loginBean;
    /**
     * Set by channellistJsonParse and passed into the Channel it returns. When the input is not
     * valid JSON the assignment never runs, so the value from an earlier call is returned, or 0 on
     * a fresh parser.
     */
    private int resultCode;
    private String des;

    public JsonParser() {
        loginBean = new LoginBean();
    }

    /**
     * Reads the result code and message from the top level, and the username, password and token
     * from the nested "con" object. A missing key falls back to 0 or an empty string. A missing or
     * non-object "con" throws, which is logged, and leaves the three credential fields as they
     * were.
     */
    public LoginBean loginJsonParse(String jsondata) {
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            if (jsonObject.has("ret")) {
                loginBean.setResultCode(jsonObject.getInt("ret"));
            } else {
                loginBean.setResultCode(0);
            }

            if (jsonObject.has("des")) {
                loginBean.setDes(jsonObject.getString("des"));
            } else {
                loginBean.setDes("");
            }

            // From here on jsonObject points at the nested payload, so the keys below are looked
            // up inside "con", not at the top level.
            jsonObject = jsonObject.getJSONObject("con");
            if (jsonObject.has("username")) {
                loginBean.setUserName(jsonObject.getString("username"));
            } else {
                loginBean.setUserName("");
            }

            if (jsonObject.has("psw")) {
                loginBean.setPassword(jsonObject.getString("psw"));
            } else {
                loginBean.setPassword("");
            }

            if (jsonObject.has("token")) {
                loginBean.setToken(jsonObject.getString("token"));
            } else {
                loginBean.setToken("");
            }

            // Only whether a token arrived is logged, not its value.
            Log.i("token1", "token received: " + jsonObject.has("token"));

        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return loginBean;
    }

    /**
     * Builds a fresh list of channels from the "con" array. Each entry's "channelID" becomes the
     * id, and the same "c_name" value fills the title, the department name and the time text. A
     * Channel is returned even after a parse error: if "con" is absent the list is empty, but the
     * result code already read is still returned.
     */
    public Channel channellistJsonParse(String jsondata) {
        Channel bean = null;
        List<TopicSubscriptionsBean> channellist = new ArrayList<TopicSubscriptionsBean>();
        try {
            JSONObject jsonObject = new JSONObject(jsondata);

            if (jsonObject.has("ret")) {
                resultCode = jsonObject.getInt("ret");
            } else {
                resultCode = 0;
            }

            if (jsonObject.has("des")) {
                des = jsonObject.getString("des");
            } else {
                des = "";
            }

            JSONArray jsonArray = jsonObject.getJSONArray("con");
            for (int i = 0; i < jsonArray.length(); i++) {
                TopicSubscriptionsBean channel = new TopicSubscriptionsBean();
                // A non-object element raises ClassCastException, which the JSONException handler
                // does not catch, so it propagates to the caller.
                jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.has("channelID")) {
                    channel.setId(jsonObject.getString("channelID"));
                } else {
                    channel.setId("");
                }

                if (jsonObject.has("c_name")) {
                    channel.setTitle(jsonObject.getString("c_name"));
                } else {
                    channel.setTitle("");
                }

                if (jsonObject.has("c_name")) {
                    channel.setDepartmentname(jsonObject.getString("c_name"));
                } else {
                    channel.setDepartmentname("");
                }

                if (jsonObject.has("c_name")) {
                    channel.setTimetxt(jsonObject.getString("c_name"));
                } else {
                    channel.setTimetxt("");
                }

                channellist.add(channel);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        bean = new Channel(resultCode, channellist);
        return bean;
    }

    /**
     * Plain holder pairing a result code with a parsed channel list. The no-argument constructor
     * leaves the list null and the code 0.
     */
    public static class Channel {

        public int resultCode;
        public List<TopicSubscriptionsBean> channellist;

        public Channel() {
        }

        public Channel(int resultCode, List<TopicSubscriptionsBean> channellist) {
            this.resultCode = resultCode;
            this.channellist = channellist;
        }
    }

    /**
     * Fills a WeatherBean from the "weatherinfo" object, where each four-slot array holds the
     * values whose keys end in 1 to 4. Every key is required: the first missing one throws, is
     * logged, and the bean comes back with only the fields set before it. For example, if "wind3"
     * is absent, city, date, week, city id, temperatures and weather are set, but wind and fl are
     * not.
     */
    public WeatherBean weatherJson(String jsondata) {
        WeatherBean weatherBean = new WeatherBean();
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            jsonObject = jsonObject.getJSONObject("weatherinfo");

            weatherBean.setCityNum(jsonObject.getString("city"));
            Log.i("task", "city:" + weatherBean.getCityNum());
            weatherBean.setDate(jsonObject.getString("date_y"));
            weatherBean.setWeek(jsonObject.getString("week"));
            weatherBean.setCityid(jsonObject.getString("cityid"));

            // Index i reads key suffix i + 1, so temp[0] holds "temp1" and temp[3] holds "temp4".
            // The same mapping applies to weather, wind and fl below.
            String[] temp = new String[4];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = jsonObject.getString("temp" + (i + 1));
            }
            weatherBean.setTemp(temp);

            String[] weather = new String[4];
            for (int i = 0; i < weather.length; i++) {
                weather[i] = jsonObject.getString("weather" + (i + 1));
            }
            weatherBean.setWeather(weather);
            Log.i("task", "json-weather[0]" + weather[0]);

            String[] wind = new String[4];
            for (int i = 0; i < wind.length; i++) {
                wind[i] = jsonObject.getString("wind" + (i + 1));
            }
            weatherBean.setWind(wind);

            String[] fl = new String[4];
            for (int i = 0; i < fl.length; i++) {
                fl[i] = jsonObject.getString("fl" + (i + 1));
            }
            weatherBean.setFl(fl);

        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return weatherBean;
    }

    // jsonid selects which kind of response is parsed and where its data is stored
    public int parseJsondata(String jsondata, int jsonid) {
        // Result code returned to the caller. It stays 0 when the input is empty or fails before
        // "ret" is read, and it keeps the server's code even when the payload that follows fails
        // to parse.
        int integetMResultCode = 0;
        // Input that CollectionUtil.isNotEmptyString rejects skips parsing altogether, so callers
        // get 0 and none of the shared collections is cleared.
        if (CollectionUtil.isNotEmptyString(jsondata)) {
            try {
                JSONObject jsonObject = new JSONObject(jsondata);
                // 获取返回结果码
                if (jsonObject.has("ret")) {
                    integetMResultCode = jsonObject.getInt("ret");
                } else {
                    integetMResultCode = 0;
                }
                // 判断服务是否可以正常请求
                if (integetMResultCode == 1) {
                    // Only code 1 runs a branch. Any other code, or a jsonid with no case such as
                    // 4, returns the code without touching shared state.
                    switch (jsonid) {
                        case 1:
                            // Clears favorBeanList before refilling it, so the list holds only
                            // this response. A failure midway leaves it with the entries read up
                            // to that point. All keys are required, and every entry here is marked
                            // not purchasable whatever its price.
                            MsmediaApplication.favorBeanList.clear();
                            JSONArray jsonFavorArray = jsonObject.getJSONArray("con");
                            for (int i = 0; i < jsonFavorArray.length(); i++) {
                                FavorBean favorBean = new FavorBean();
                                jsonObject = (JSONObject) jsonFavorArray.get(i);
                                favorBean.setSegmentID(jsonObject.getString("segmentID"));
                                favorBean.setChannelID(jsonObject.getString("channelID"));
                                favorBean.setS_name(jsonObject.getString("s_name"));
                                favorBean.setS_intro(jsonObject.getString("s_intro"));
                                favorBean.setS_type(jsonObject.getString("s_type"));
                                favorBean.setS_addr(jsonObject.getString("s_addr"));
                                favorBean.setS_pic(jsonObject.getString("s_pic"));
                                favorBean.setS_share(jsonObject.getString("s_share"));
                                favorBean.setFenji(jsonObject.getString("fenji"));
                                favorBean.setS_price(jsonObject.getString("s_price"));
                                favorBean.setPriceAble(false);
                                favorBean.setPlaytimes(jsonObject.getInt("playtimes"));
                                favorBean.setDownloadtimes(jsonObject.getInt("downloadtimes"));
                                MsmediaApplication.favorBeanList.add(favorBean);
                            }
                            break;
                        case 2:
                            // Starts a fresh list in favorBeans. parseJsondataMore appends further
                            // pages to the same list, so this call has to come first. The page
                            // total and total play count are stored before the items, and "intro"
                            // is read, and so required, only when MsmediaApplication.isSpecial is
                            // set.
                            MsmediaApplication.favorBeans.clear();
                            int totalPage = jsonObject.getInt("totalpage");
                            RuntimeVariable.playTimeCount = jsonObject.getInt("totalPlaytimes");
                            MsmediaApplication.totalPage = totalPage;
                            String s_html;
                            if (MsmediaApplication.isSpecial) {//头语
                                s_html = jsonObject.getString("intro");
                                MsmediaApplication.intro_html =  s_html;
                            }
                            JSONArray jsonNovelArray = jsonObject.getJSONArray("con");
                            int length = jsonNovelArray.length();
                            for (int i = 0; i < jsonNovelArray.length(); i++) {
                                FavorBean favorBean = new FavorBean();
                                jsonObject = (JSONObject) jsonNovelArray.get(i);
                                String segmentID = jsonObject.getString("segmentID");
                                favorBean.setSegmentID(segmentID);
                                String channelID = jsonObject.getString("channelID");
                                favorBean.setChannelID(channelID);
                                favorBean.setS_name(jsonObject.getString("s_name"));
                                favorBean.setS_intro(jsonObject.getString("s_intro"));
                                favorBean.setS_type(jsonObject.getString("s_type"));
                                favorBean.setS_addr(jsonObject.getString("s_addr"));
                                favorBean.setS_comment(jsonObject.getString("s_comment"));
                                favorBean.setS_recommend(jsonObject.getString("isRecommend"));
                                favorBean.setCreateTime(jsonObject.getString("createTime"));
                                favorBean.setS_html(jsonObject.getString("s_html"));
                                String picUrl = jsonObject.getString("s_pic");
                                favorBean.setS_pic(picUrl);
                                // s_time is a duration in seconds. A digit string is turned into
                                // milliseconds and formatted by time2str: "125" gives 125000 and
                                // then "02:05". Other text gets a fixed label. The literal text
                                // "null", an empty value or a missing key gives an empty time.
                                if (jsonObject.has("s_time")) {
                                    String datetime = jsonObject.getString("s_time");
                                    if (!datetime.equals("null") && !datetime.equals("")) {

                                        if (TextUtils.isDigitsOnly(datetime)) {
                                            // The product is an int, so values above 2147483
                                            // seconds overflow. A digit string outside the int
                                            // range makes Integer.valueOf throw
                                            // NumberFormatException, which the JSONException
                                            // handler does not catch.
                                            int time = Integer.valueOf(datetime) * 1000;
                                            favorBean.setS_Time(time2str(time));
                                        } else {
                                            favorBean.setS_Time("未知");
                                        }
                                    } else {
                                        favorBean.setS_Time("");
                                    }
                                } else {
                                    favorBean.setS_Time("");
                                }
                                favorBean.setS_share(jsonObject.getString("s_share"));
                                String fenji = jsonObject.getString("fenji");
                                favorBean.setFenji(fenji);
                                String s_price = jsonObject.getString("s_price");
                                // Price mapping: "-1" becomes a fixed label and is not
                                // purchasable. "0" or an empty value becomes "0" and is not
                                // purchasable. Any other value is kept and marks the item
                                // purchasable, so "3" stays "3" with priceAble true.
                                if (s_price.equals("-1")) {
                                    favorBean.setS_price("已购买");
                                    favorBean.setPriceAble(false);
                                } else if (s_price.equals("0") || s_price.equals("")) {
                                    favorBean.setS_price("0");
                                    favorBean.setPriceAble(false);
                                } else {
                                    favorBean.setS_price(s_price);
                                    favorBean.setPriceAble(true);
                                }
                                favorBean.setPlaytimes(jsonObject.getInt("playtimes"));
                                favorBean.setDownloadtimes(jsonObject.getInt("downloadtimes"));
                                MsmediaApplication.favorBeans.add(favorBean);
                            }
                            break;
                        case 3:
                            // Updates the shared MsmediaApplication.versionBean in place instead
                            // of creating a new bean, so anything holding that reference sees the
                            // new values. All five keys are required, and a missing one leaves the
                            // remaining setters unrun.
                            VersionBean versionBean = MsmediaApplication.versionBean;
                            jsonObject = jsonObject.getJSONObject("con");
                            versionBean.setVersion(jsonObject.getString("version"));
                            versionBean.setNewintro(jsonObject.getString("newintro"));
                            versionBean.setAddr(jsonObject.getString("addr"));
                            versionBean.setFilesize(jsonObject.getString("size"));
                            versionBean.setIsDownload(jsonObject.getString("isDownload"));
                            break;
                        case 5: {
                            // Stores the top-level "des" text as the price description, then fills
                            // the shared MsmediaApplication.favorBean in place from the "con"
                            // object. Because the bean is reused, fields this branch sets only
                            // under a condition keep earlier values: when s_high is not "1",
                            // s_h_addr and s_high_size stay as a previous call left them.
                            MsmediaApplication.priceDes = jsonObject.getString("des");
                            FavorBean favorBean = MsmediaApplication.favorBean;
                            JSONObject novelitemjsonObject = jsonObject.getJSONObject("con");
                            favorBean.setSegmentID(novelitemjsonObject
                                    .getString("segmentID"));
                            favorBean.setChannelID(novelitemjsonObject
                                    .getString("channelID"));
                            favorBean.setS_name(novelitemjsonObject
                                    .getString("s_name"));
                            favorBean.setS_intro(novelitemjsonObject
                                    .getString("s_intro"));
                            favorBean.setS_type(novelitemjsonObject
                                    .getString("s_type"));
                            favorBean.setS_addr(novelitemjsonObject
                                    .getString("s_addr"));
                            favorBean.setS_low_size(novelitemjsonObject
                                    .getString("s_low_size"));
                            favorBean.setS_pic(novelitemjsonObject
                                    .getString("s_pic"));
                            favorBean.setS_share(novelitemjsonObject
                                    .getString("s_share"));
                            favorBean.setFenji(novelitemjsonObject
                                    .getString("fenji"));
                            // Same price mapping as the list branches, applied to the shared
                            // detail bean.
                            String s_price = novelitemjsonObject.getString("s_price");
                            if (s_price.equals("-1")) {
                                favorBean.setS_price("已购买");
                                favorBean.setPriceAble(false);
                            } else if (s_price.equals("0") || s_price.equals("")) {
                                favorBean.setS_price("0");
                                favorBean.setPriceAble(false);
                            } else {
                                favorBean.setS_price(s_price);
                                favorBean.setPriceAble(true);
                            }
                            favorBean.setS_lrc(novelitemjsonObject
                                    .getString("s_lrc"));
                            favorBean.setS_favor(novelitemjsonObject
                                    .getString("s_favor"));
                            favorBean.setS_comment(novelitemjsonObject
                                    .getString("s_comment"));
                            // s_buy is optional and falls back to an empty string, whereas most
                            // other keys in this branch are required and abort the branch when
                            // missing.
                            if (novelitemjsonObject.has("s_buy")) {
                                favorBean.setS_buy(novelitemjsonObject
                                        .getString("s_buy"));
                            } else {
                                favorBean.setS_buy("");
                            }
                            String s_high = novelitemjsonObject
                                    .getString("s_high");
                            favorBean.setS_high(s_high);
                            // High-quality fields are read only when s_high is exactly "1". In
                            // that case s_h_addr is required and s_high_size is optional.
                            if ("1".equals(s_high)) {
                                favorBean.setS_h_addr(novelitemjsonObject
                                        .getString("s_h_addr"));
                                if (novelitemjsonObject.has("s_high_size")) {
                                    favorBean.setS_high_size(novelitemjsonObject.getString("s_high_size"));
                                } else {
                                    favorBean.setS_high_size("");
                                }
                            }
                            favorBean.setPlaytimes(novelitemjsonObject
                                    .getInt("playtimes"));
                            favorBean.setDownloadtimes(novelitemjsonObject
                                    .getInt("downloadtimes"));
                            favorBean.setS_vote(novelitemjsonObject
                                    .getString("s_vote"));
                            break;
                        }
                        case 6:
                            // Loads live channel settings into RuntimeVariable: remote URL, intro,
                            // icon, an optional numeric pdtype and the live play address. It then
                            // rebuilds programScheduleBeans from "c_seglist".
                            JSONObject jsonradioObject = jsonObject.getJSONObject("con");

                            String INTERACTIVE_URL = jsonradioObject.getString("remoteURL");
                            RuntimeVariable.INTERACTIVE_URL = INTERACTIVE_URL;
                            RuntimeVariable.CHANNEL_INTRO_URL = jsonradioObject.getString("intro");
                            RuntimeVariable.CHANNEL_ICON = jsonradioObject.getString("c_icon");

                            String pdType = jsonradioObject.getString("pdtype");
                            // An empty pdtype keeps the previous livePdType. Non-numeric text
                            // makes Integer.parseInt throw NumberFormatException, which no handler
                            // in this method catches.
                            if (CollectionUtil.isNotEmptyString(pdType)) {
                                RuntimeVariable.livePdType = Integer.parseInt(pdType);
                            }

                            // The schedule is cleared before "c_addr" is read, so a missing c_addr
                            // leaves an empty schedule behind the failed parse.
                            RuntimeVariable.programScheduleBeans.clear();
                            RuntimeVariable.LIVE_PLAY_URL = jsonradioObject.getString("c_addr");
                            // Any failure while reading the schedule, including a missing
                            // c_seglist, is absorbed here. Entries read before the failure stay,
                            // the current live program id is cleared, and the program name falls
                            // back to the live channel name.
                            try {
                                JSONArray jsonRadioArray = jsonradioObject.getJSONArray("c_seglist");
                                for (int i = 0; i < jsonRadioArray.length(); i++) {
                                    jsonObject = (JSONObject) jsonRadioArray.get(i);
                                    ProgramScheduleBean item = new ProgramScheduleBean();
                                    item.setProgramid(jsonObject.getString("segid"));
                                    item.setStartTime(jsonObject.getString("starttime"));
                                    item.setEndTime(jsonObject.getString("endtime"));
                                    item.setPragramName(jsonObject.getString("segname"));
                                    item.setIntroUrl(jsonObject.getString("intro"));
                                    item.setIcon(jsonObject.getString("icon"));
                                    RuntimeVariable.programScheduleBeans.add(item);
                                }
                            } catch (Exception e) {
                                RuntimeVariable.CurrentLiveProgramID = "";
                                RuntimeVariable.CurrentLiveProgramName = RuntimeVariable.CurrentLiveChannelName;
                            }
                            break;
                        // 点评返回数据
                        case 7:
                            // Replaces commentBeans with this response and saves, as the past
                            // program id, whatever play id parseGetIDJsondata last stored.
                            MsmediaApplication.commentBeans.clear();
                            JSONArray rlcommentjArray = jsonObject
                                    .getJSONArray("con");
                            MsmediaApplication.pastProgramID = MsmediaApplication.getidPlayID;/* 记录上次听过的节目id */
                            for (int i = 0; i < rlcommentjArray.length(); i++) {
                                JSONObject rlcommentoObject = (JSONObject) rlcommentjArray
                                        .get(i);
                                CommentBean itemBean = new CommentBean();
                                itemBean.setR_id(rlcommentoObject
                                        .getString("r_id"));
                                itemBean.setR_uid(rlcommentoObject
                                        .getString("r_uid"));
                                String type = rlcommentoObject
                                        .getString("type");
                                Log.i(TAG, "comment-type:" + type);
                                // The comment type picks which field is read and which style is
                                // set. Type "1" is text with style 0, "2" is a picture with style
                                // 1, and "3" is audio with style 2. Any other type gets -1 and no
                                // content field is read.
                                if (type.equals("1")) {
                                    itemBean.setR_con(rlcommentoObject
                                            .getString("r_con"));
                                    itemBean.setCommentstyle(0);
                                } else if (type.equals("2")) {
                                    itemBean.setPic_url(rlcommentoObject
                                            .getString("pic_url"));
                                    itemBean.setCommentstyle(1);
                                } else if ("3".equals(type)) {
                                    itemBean.setMusic_url(rlcommentoObject
                                            .getString("music_url"));
                                    itemBean.setCommentstyle(2);
                                } else {
                                    itemBean.setCommentstyle(-1);
                                }
                                itemBean.setSegmentID(rlcommentoObject
                                        .getString("segmentID"));
                                itemBean.setItemID(rlcommentoObject
                                        .getString("itemID"));
                                itemBean.setR_name(rlcommentoObject
                                        .getString("r_name"));
                                itemBean.setR_headpic(rlcommentoObject
                                        .getString("r_headpic"));
                                itemBean.setR_time(rlcommentoObject
                                        .getString("r_time"));
                                // Each comment goes to the front, so the list ends up in reverse
                                // server order: entries a, b, c become c, b, a.
                                MsmediaApplication.commentBeans.add(0, itemBean);
                            }
                            break;
                        case 8:
                            // Holds only the channel ids from this response. The list is cleared
                            // first, and entries read before a failure remain.
                            MsmediaApplication.channal_exist_list.clear();
                            JSONArray jsonArray_c = jsonObject.getJSONArray("con");
                            for (int i = 0; i < jsonArray_c.length(); i++) {
                                JSONObject jsonOrderlistObject = (JSONObject) jsonArray_c.get(i);
                                String channal_id = jsonOrderlistObject.getString("channelID");
                                MsmediaApplication.channal_exist_list.add(channal_id);
                            }
                            break;
                        case 9:
                            // Refills favorBeans like jsonid 2, but without the page totals,
                            // creation time, html, comment or recommend fields. A picture URL
                            // given as the text "null" or as an empty value is stored as the text
                            // "1" instead.
                            MsmediaApplication.favorBeans.clear();
                            JSONArray jsonNovelArray1 = jsonObject
                                    .getJSONArray("con");
                            for (int i = 0; i < jsonNovelArray1.length(); i++) {
                                FavorBean favorBean = new FavorBean();
                                jsonObject = (JSONObject) jsonNovelArray1
                                        .get(i);
                                String segmentID = jsonObject
                                        .getString("segmentID");
                                favorBean.setSegmentID(segmentID);
                                String channelID = jsonObject
                                        .getString("channelID");
                                favorBean.setChannelID(channelID);
                                String s_name = jsonObject.getString("s_name");
                                favorBean.setS_name(s_name);
                                String s_intro = jsonObject
                                        .getString("s_intro");
                                favorBean.setS_intro(s_intro);
                                String s_type = jsonObject.getString("s_type");
                                favorBean.setS_type(s_type);
                                String s_addr = jsonObject.getString("s_addr");
                                favorBean.setS_addr(s_addr);
                                String NovelpicUrl = jsonObject
                                        .getString("s_pic");
                                if (NovelpicUrl.equals("null")
                                        || NovelpicUrl.equals("")) {
                                    Log.i("s_pic", "1");
                                    favorBean.setS_pic("1");
                                } else {
                                    Log.i("s_pic", "2");
                                    favorBean.setS_pic(NovelpicUrl);
                                }

                                if (jsonObject.has("s_time")) {
                                    String datetime = jsonObject
                                            .getString("s_time");
                                    if (!datetime.equals("null")
                                            && !datetime.equals("")) {
                                        if (TextUtils.isDigitsOnly(datetime)) {
                                            int time = Integer
                                                    .valueOf(datetime) * 1000;
                                            favorBean.setS_Time(time2str(time));
                                        } else {
                                            favorBean.setS_Time("未知");
                                        }
                                    } else {
                                        favorBean.setS_Time("");
                                    }
                                } else {
                                    favorBean.setS_Time("");
                                }

                                String s_share = jsonObject
                                        .getString("s_share");
                                favorBean.setS_share(s_share);
                                String fenji = jsonObject.getString("fenji");
                                favorBean.setFenji(fenji);
                                String s_price = jsonObject
                                        .getString("s_price");
                                if (s_price.equals("-1")) {
                                    favorBean.setS_price("已购买");
                                    favorBean.setPriceAble(false);
                                } else if (s_price.equals("0") || s_price.equals("")) {
                                    favorBean.setS_price("0");
                                    favorBean.setPriceAble(false);
                                } else {
                                    favorBean.setS_price(s_price);
                                    favorBean.setPriceAble(true);
                                }
                                int playtimes = jsonObject
                                        .getInt("playtimes");
                                favorBean.setPlaytimes(playtimes);
                                int downloadtimes = jsonObject
                                        .getInt("downloadtimes");
                                favorBean.setDownloadtimes(downloadtimes);
                                MsmediaApplication.favorBeans.add(favorBean);
                            }
                            break;


                    }
                }

            } catch (JSONException ex) {
                Log.e(TAG, "json parse error", ex);
            }
        }
        return integetMResultCode;
    }

    /**
     * Appends further items to favorBeans without clearing it, extending the list started by
     * parseJsondata with jsonid 2. Only jsonid 2 is handled; any other id just returns the code.
     * Unlike parseJsondata, "ret" is required and there is no empty-input check, so a missing code
     * or empty text throws, is logged, and 0 is returned.
     */
    public int parseJsondataMore(String jsondata, int jsonid) {
        int integetMResultCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            // 获取返回结果码
            integetMResultCode = jsonObject.getInt("ret");
            // 判断服务是否可以正常请求
            if (integetMResultCode == 1) {
                switch (jsonid) {
                    case 2:
                        JSONArray jsonNovelArray = jsonObject.getJSONArray("con");
                        for (int i = 0; i < jsonNovelArray.length(); i++) {
                            // Items carry the same fields as the first page except the recommend
                            // flag. s_time and s_price use the same conversions.
                            FavorBean favorBean = new FavorBean();
                            jsonObject = (JSONObject) jsonNovelArray.get(i);
                            String segmentID = jsonObject.getString("segmentID");
                            favorBean.setSegmentID(segmentID);
                            String channelID = jsonObject.getString("channelID");
                            favorBean.setChannelID(channelID);
                            favorBean.setS_name(jsonObject.getString("s_name"));
                            favorBean.setS_intro(jsonObject.getString("s_intro"));
                            favorBean.setS_type(jsonObject.getString("s_type"));
                            favorBean.setS_addr(jsonObject.getString("s_addr"));
                            favorBean.setCreateTime(jsonObject.getString("createTime"));
                            favorBean.setS_html(jsonObject.getString("s_html"));
                            String picUrl = jsonObject.getString("s_pic");
                            favorBean.setS_pic(picUrl);

                            if (jsonObject.has("s_time")) {
                                String datetime = jsonObject.getString("s_time");
                                if (!datetime.equals("null") && !datetime.equals("")) {

                                    if (TextUtils.isDigitsOnly(datetime)) {
                                        int time = Integer.valueOf(datetime) * 1000;
                                        favorBean.setS_Time(time2str(time));
                                    } else {
                                        favorBean.setS_Time("未知");
                                    }
                                } else {
                                    favorBean.setS_Time("");
                                }
                            } else {
                                favorBean.setS_Time("");
                            }

                            favorBean.setS_share(jsonObject.getString("s_share"));
                            String fenji = jsonObject.getString("fenji");
                            favorBean.setFenji(fenji);
                            String s_price = jsonObject.getString("s_price");
                            if (s_price.equals("-1")) {
                                favorBean.setS_price("已购买");
                                favorBean.setPriceAble(false);
                            } else if (s_price.equals("0") || s_price.equals("")) {
                                favorBean.setS_price("0");
                                favorBean.setPriceAble(false);
                            } else {
                                favorBean.setS_price(s_price);
                                favorBean.setPriceAble(true);
                            }
                            favorBean.setS_comment(jsonObject.getString("s_comment"));
                            favorBean.setPlaytimes(jsonObject.getInt("playtimes"));
                            favorBean.setDownloadtimes(jsonObject.getInt("downloadtimes"));
                            MsmediaApplication.favorBeans.add(favorBean);
                        }
                        break;
                }
            }

        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return integetMResultCode;
    }

    /**
     * Appends pushed comments to RuntimeVariable.commentBeans without clearing it, then re-sorts
     * the whole list by r_time. "con" is read before "ret", so a response lacking "con" returns 0
     * even if its code is 1. For picture comments, the URL is passed to
     * RomoteFileLoader.savePicture and the path it returns is stored with the comment.
     */
    public int parsePushComment(String jsondata) {
        int resultCode2 = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);

            JSONArray rlcommentjArray = jsonObject.getJSONArray("con");
            int result = jsonObject.getInt("ret");
            if (1 == result) {
                Log.i("fash", "开始解析");
                // An empty array skips the loop and the sort but still reaches the count and the
                // returned code below.
                if (rlcommentjArray.length() == 0) {

                } else {
                    for (int i = 0; i < rlcommentjArray.length(); i++) {
                        Log.i("fash", "正在解析第" + i);
                        JSONObject rlcommentoObject = (JSONObject) rlcommentjArray.get(i);
                        CommentBean itemBean = new CommentBean();
                        itemBean.setR_id(rlcommentoObject.getString("r_id"));
                        itemBean.setR_uid(rlcommentoObject.getString("r_uid"));
                        String type = rlcommentoObject.getString("type");
                        if (type.equals("1")) {
                            itemBean.setR_con(rlcommentoObject.getString("r_con"));
                            itemBean.setCommentstyle(0);
                        } else if (type.equals("2")) {
                            String picUrl = rlcommentoObject.getString("pic_url");
                            itemBean.setPic_url(picUrl);
                            String picPath = RomoteFileLoader.savePicture(picUrl);
                            itemBean.setPicPath(picPath);
                            itemBean.setCommentstyle(1);
                        } else if ("3".equals(type)) {
                            itemBean.setMusic_url(rlcommentoObject.getString("music_url"));
                            itemBean.setCommentstyle(2);
                        } else {
                            itemBean.setCommentstyle(-1);
                        }
                        itemBean.setSegmentID(rlcommentoObject.getString("segmentID"));
                        itemBean.setItemID(rlcommentoObject.getString("itemID"));
                        itemBean.setR_name(rlcommentoObject.getString("r_name"));
                        itemBean.setR_headpic(rlcommentoObject.getString("r_headpic"));
                        itemBean.setR_time(rlcommentoObject.getString("r_time"));
                        RuntimeVariable.commentBeans.add(itemBean);
                    } // end for
                    // The comparator returns 1 when object1 is earlier, so later times sort first.
                    // Times must match the yyyy-MM-dd HH:mm:ss pattern, and any pair where parsing
                    // fails compares as -1.
                    Collections.sort(RuntimeVariable.commentBeans,
                            new Comparator<CommentBean>() {
                                @Override
                                public int compare(CommentBean object1,
                                                   CommentBean object2) {
                                    int i2 = -1;
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss");
                                        Date dt1 = sdf
                                                .parse(object1.getR_time());
                                        Date dt2 = sdf
                                                .parse(object2.getR_time());
                                        if (dt1.before(dt2)) {
                                            return 1;
                                        } else if (dt1.after(dt2)) {
                                            return i2;
                                        } else {
                                            return 0;
                                        }
                                    } catch (Exception e) {
                                    }
                                    return i2;
                                }
                            });
                }
                // commentCount records how many comments this response carried, not the size of
                // the accumulated list. It is written even when the array is empty.
                RuntimeVariable.liveDate.put("commentCount", rlcommentjArray.length());
                resultCode2 = result;
            } else {
                resultCode2 = result;
            }

        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return resultCode2;

    }


    /**
     * On code 1, stores the channel icon and, when "c_seglist" is present, the current live
     * program. Any other code stores nothing. A missing c_seglist leaves the previous program id
     * and name in place. A missing "ret" throws, is logged, and 0 is returned.
     */
    public int parseGetIDJsondata(String jsondata) {
        int integetMResultCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            integetMResultCode = jsonObject.getInt("ret");
            switch (integetMResultCode) {
                case 1:
                    JSONObject jsonCon = jsonObject.getJSONObject("con");
                    RuntimeVariable.currentProgramLogo = jsonCon.getString("c_icon");//当前节目图标
                    if (jsonCon.has("c_seglist")) {
                        JSONArray jsonArray = jsonCon.getJSONArray("c_seglist");
                        Log.i(TAG, "getid-con:" + jsonArray);
                        // An empty schedule clears the current program id and name, and the play
                        // id that the comment branch of parseJsondata later copies.
                        if (jsonArray.length() == 0) {
                            RuntimeVariable.CurrentLiveProgramID = "";
                            RuntimeVariable.CurrentLiveProgramName = "";
                            MsmediaApplication.getidPlayID = "";
                        } else {
                            // Each entry overwrites the same fields, so the last entry wins: with
                            // entries A then B, the name and id of B remain.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject getidJSONObject = (JSONObject) jsonArray
                                        .get(i);
                                String program_name = getidJSONObject
                                        .getString("segname");
                                RuntimeVariable.CurrentLiveProgramName = program_name;
                                String program_id = getidJSONObject
                                        .getString("segid");
                                RuntimeVariable.CurrentLiveProgramID = program_id;
                                MsmediaApplication.getidPlayID = program_id;
                            }
                        }
                    }
                    break;
            }


        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return integetMResultCode;
    }

    /**
     * Merges pushed info items into RuntimeVariable.pollList (votes and announcements) and
     * introList (intro links), skipping most ids already present. Null input returns 0 without
     * parsing.
     */
    public int parsePushInfoJsondata(String jsondata) {
        int resultCode = 0;
        if (jsondata != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsondata);
                resultCode = jsonObject.getInt("ret");
                if (resultCode == 1) {
                    // indexFlag depends on introList being non-empty at the start. It places
                    // intros, announcements, and a vote added to an empty pollList. While it is
                    // true, new entries go to index 0, so a batch ends up reversed ahead of the
                    // existing ones. A vote added to a non-empty pollList always goes to the end.
                    boolean indexFlag;
                    if (RuntimeVariable.introList.isEmpty()) {
                        indexFlag = false;
                    } else {
                        indexFlag = true;
                    }
                    JSONArray jsonObject2 = jsonObject.getJSONArray("con");
                    if (jsonObject2.length() != 0) {
                        for (int i = 0; i < jsonObject2.length(); i++) {
                            JSONObject getvotedataJSONObject = (JSONObject) jsonObject2
                                    .get(i);
                            // Every entry must carry type, id, sid and con. They are read before
                            // the type is checked, so a missing key stops the loop and later
                            // entries are not stored.
                            String typeString = getvotedataJSONObject.getString("type");
                            String id = getvotedataJSONObject.getString("id");
                            String sid = getvotedataJSONObject.getString("sid");
                            String contentString = getvotedataJSONObject.getString("con");

                            // Type "3" is a vote. Its "con" field is itself JSON text, parsed
                            // again for VTit and the VCon options (OP, TJ), and the vote is stored
                            // in pollList with type "4", not yet voted (flag "0"), its cid the
                            // segment id. Types other than 1, 2 and 3 are skipped.
                            if (typeString.equals("3")) {
                                // With an empty pollList, the vote is added without a duplicate
                                // check. After that, isNewVote returning 0 (id absent) is what
                                // lets a vote in, and such votes are always appended at the end.
                                if (RuntimeVariable.pollList.size() == 0) {
                                    HashMap<String, Object> voteHashMap = new HashMap<String, Object>();
                                    voteHashMap.put("id", id);
                                    voteHashMap.put("sid", sid);
                                    JSONObject getvoteCon = new JSONObject(contentString);
                                    String title = getvoteCon.getString("VTit");
                                    voteHashMap.put("type", "4");
                                    voteHashMap.put("flag", "0");
                                    voteHashMap.put("cid", sid);
                                    voteHashMap.put("title", title);
                                    JSONArray optaArray = getvoteCon.getJSONArray("VCon");
                                    List<HashMap<String, String>> optlist = new ArrayList<HashMap<String, String>>();
                                    for (int j = 0; j < optaArray.length(); j++) {
                                        JSONObject getoptJsonObject = optaArray
                                                .getJSONObject(j);
                                        HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                        String opt = getoptJsonObject.getString("OP");
                                        String num = getoptJsonObject.getString("TJ");
                                        itemHashMap.put("vote_con", opt);
                                        itemHashMap.put("vote_des", num);
                                        optlist.add(itemHashMap);
                                    }
                                    voteHashMap.put("con", optlist);
                                    if (indexFlag) {
                                        RuntimeVariable.pollList.add(0, voteHashMap);
                                    } else {
                                        RuntimeVariable.pollList.add(voteHashMap);
                                    }

                                } else {
                                    if (isNewVote(id) == 0) {
                                        HashMap<String, Object> voteHashMap = new HashMap<String, Object>();
                                        voteHashMap.put("id", id);
                                        voteHashMap.put("sid", sid);
                                        JSONObject getvoteCon = new JSONObject(contentString);
                                        String title = getvoteCon.getString("VTit");
                                        voteHashMap.put("type", "4");
                                        voteHashMap.put("flag", "0");
                                        voteHashMap.put("cid", sid);
                                        voteHashMap.put("title", title);
                                        JSONArray optaArray = getvoteCon.getJSONArray("VCon");
                                        List<HashMap<String, String>> optlist = new ArrayList<HashMap<String, String>>();
                                        for (int j = 0; j < optaArray.length(); j++) {
                                            JSONObject getoptJsonObject = optaArray.getJSONObject(j);
                                            HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                            String opt = getoptJsonObject.getString("OP");
                                            String num = getoptJsonObject.getString("TJ");
                                            itemHashMap.put("vote_con", opt);
                                            itemHashMap.put("vote_des", num);
                                            optlist.add(itemHashMap);
                                        }
                                        voteHashMap.put("con", optlist);
                                        RuntimeVariable.pollList.add(voteHashMap);
                                    }
                                }
                            } else if (typeString.equals("2")) {
                                // Intros are deduplicated only once the list is non-empty. If
                                // intros already exist at the start, new ones go to the front:
                                // existing X with incoming A and B yields B, A, X. Starting empty,
                                // they are appended in order. The con text is parsed again, and
                                // MTit and Link are required.
                                if (RuntimeVariable.introList.size() != 0) {
                                    if (isNewIntro(id) == 0) {
                                        JSONObject getinfoCon = new JSONObject(
                                                contentString);
                                        String title = getinfoCon.getString("MTit");
                                        String link = getinfoCon.getString("Link");
                                        HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                        itemHashMap.put("id", id);
                                        itemHashMap.put("title", title);
                                        itemHashMap.put("html_url", link);
                                        if (indexFlag) {
                                            RuntimeVariable.introList.add(0, itemHashMap);
                                        } else {
                                            RuntimeVariable.introList.add(itemHashMap);
                                        }
                                    }
                                } else {
                                    JSONObject getinfoCon = new JSONObject(
                                            contentString);
                                    String title = getinfoCon.getString("MTit");
                                    String link = getinfoCon.getString("Link");
                                    HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                    itemHashMap.put("id", id);
                                    itemHashMap.put("title", title);
                                    itemHashMap.put("html_url", link);
                                    RuntimeVariable.introList.add(itemHashMap);
                                }

                            } else if (typeString.equals("1")) {
                                // Type "1" is an announcement. The raw con text is stored in
                                // pollList with type "1" and the fixed announcement title, and its
                                // id is checked against pollList the same way votes are.
                                if (RuntimeVariable.pollList.size() != 0) {
                                    // Unlike a vote, an announcement admitted here is placed by
                                    // indexFlag. It goes to the front only when introList had
                                    // entries at the start.
                                    if (isNewVote(id) == 0) {
                                        HashMap<String, Object> ggHashMap = new HashMap<String, Object>();
                                        ggHashMap.put("id", id);
                                        ggHashMap.put("type", "1");
                                        ggHashMap.put("title", "公告");
                                        ggHashMap.put("con", contentString);
                                        if (indexFlag) {
                                            RuntimeVariable.pollList.add(0, ggHashMap);
                                        } else {
                                            RuntimeVariable.pollList.add(ggHashMap);
                                        }

                                    }
                                } else {
                                    HashMap<String, Object> ggHashMap = new HashMap<String, Object>();
                                    ggHashMap.put("id", id);
                                    ggHashMap.put("type", "1");
                                    ggHashMap.put("title", "公告");
                                    ggHashMap.put("con", contentString);
                                    RuntimeVariable.pollList.add(ggHashMap);
                                }
                            }
                        }// end for
                    }
                    // introCount is the number of items in this response, duplicates and
                    // unrecognised types included.
                    RuntimeVariable.liveDate.put("introCount", jsonObject2.length());
                }// end if
            } catch (JSONException ex) {
                // A parse error forces the return to 0 even after a code of 1, while items added
                // before the error stay in the lists.
                Log.e(TAG, "json parse error", ex);
                resultCode = 0;
            }

        }
        return resultCode;
    }

    /**
     * Merges pushed votes, questions and announcements (types 4, 5 and 6) into
     * RuntimeVariable.pollList, using ArryContainsObj so that an id already present is not added
     * again. Other types are skipped. Unlike parsePushInfoJsondata, entries keep the server's own
     * type and flag values.
     */
    public int parsePushVoteJsondata(String jsondata) {
        int resultCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            resultCode = jsonObject.getInt("ret");
            if (resultCode == 1) {
                // indexFlag reflects pollList at the start. When it already had entries, each new
                // one is inserted at index 0, so incoming A and B ahead of existing X give B, A,
                // X. Starting empty, they are appended in server order.
                boolean indexFlag;
                if (RuntimeVariable.pollList.isEmpty()) {
                    indexFlag = false;
                } else {
                    indexFlag = true;
                }
                JSONArray jsonObject2 = jsonObject.getJSONArray("con");
                // An empty array stores nothing but still records a count of 0 below.
                if (jsonObject2.length() == 0) {

                } else {
                    for (int i = 0; i < jsonObject2.length(); i++) {
                        JSONObject getvotedataJSONObject = (JSONObject) jsonObject2
                                .get(i);
                        // All six keys, vtitle and flag included, are read before the type check,
                        // so an entry missing any of them ends the loop for the rest of the array.
                        String typeString = getvotedataJSONObject
                                .getString("type");
                        String id = getvotedataJSONObject.getString("id");

                        // Each entry keeps its cid, flag and con: the options of a type "4" vote,
                        // the page address of a type "5" or "6" entry.
                        String cid = getvotedataJSONObject.getString("cid");
                        String contentString = getvotedataJSONObject.getString("con");
                        String title = getvotedataJSONObject.getString("vtitle");
                        String voteflag = getvotedataJSONObject.getString("flag");

                            if (typeString.equals("4")) {/* 投票 */
                                // The options are read as the vote branch of parseJsondata reads them.
                                JSONArray optaArray = new JSONObject(contentString).getJSONArray("VCon");
                                List<HashMap<String, String>> optlist = new ArrayList<HashMap<String, String>>();
                                for (int j = 0; j < optaArray.length(); j++) {
                                    JSONObject getoptJsonObject = optaArray.getJSONObject(j);
                                    HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                    itemHashMap.put("vote_con", getoptJsonObject.getString("OP"));
                                    itemHashMap.put("vote_des", getoptJsonObject.getString("TJ"));
                                    optlist.add(itemHashMap);
                                }
                                if (RuntimeVariable.pollList.size() != 0) {
                                    HashMap<String, Object> voteHashMap = new HashMap<String, Object>();
                                    voteHashMap.put("id", id);
                                    voteHashMap.put("cid", cid);
                                    voteHashMap.put("flag", voteflag);
                                    voteHashMap.put("type", typeString);
                                    voteHashMap.put("title", title);
                                    voteHashMap.put("con", optlist);
                                    if (indexFlag) {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(0, voteHashMap);
                                        }
                                    } else {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(voteHashMap);
                                        }
                                    }
                                } else {
                                    HashMap<String, Object> voteHashMap = new HashMap<String, Object>();
                                    voteHashMap.put("id", id);
                                    voteHashMap.put("cid", cid);
                                    voteHashMap.put("flag", voteflag);
                                    voteHashMap.put("type", typeString);
                                    voteHashMap.put("title", title);
                                    voteHashMap.put("con", optlist);
                                    if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                        RuntimeVariable.pollList.add(voteHashMap);
                                    }
                                }

                            } else if (typeString.equals("5")) {/* 问答 */
                                String link = contentString;
                                HashMap<String, Object> itemHashMap;
                                if (RuntimeVariable.pollList.size() != 0) {
                                    itemHashMap = new HashMap<String, Object>();
                                    itemHashMap.put("id", id);
                                    itemHashMap.put("cid", cid);
                                    itemHashMap.put("type", typeString);
                                    itemHashMap.put("title", title);
                                    itemHashMap.put("con", link);
                                    itemHashMap.put("flag", voteflag);
                                    if (indexFlag) {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(0, itemHashMap);
                                        }
                                    } else {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(itemHashMap);
                                        }
                                    }
                                } else {
                                    itemHashMap = new HashMap<String, Object>();
                                    itemHashMap.put("id", id);
                                    itemHashMap.put("cid", cid);
                                    itemHashMap.put("type", typeString);
                                    itemHashMap.put("title", title);
                                    itemHashMap.put("con", link);
                                    itemHashMap.put("flag", voteflag);
                                    if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                        RuntimeVariable.pollList.add(itemHashMap);
                                    }
                                }/* end if */
                            } else if (typeString.equals("6")) {/* 公告 */
                                HashMap<String, Object> ggHashMap;
                                if (RuntimeVariable.pollList.size() != 0) {
                                    ggHashMap = new HashMap<String, Object>();
                                    ggHashMap.put("id", id);
                                    ggHashMap.put("cid", cid);
                                    ggHashMap.put("type", typeString);
                                    ggHashMap.put("title", title);
                                    ggHashMap.put("con", contentString);
                                    ggHashMap.put("flag", voteflag);
                                    if (indexFlag) {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(0, ggHashMap);
                                        }
                                    } else {
                                        if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                            RuntimeVariable.pollList.add(ggHashMap);
                                        }
                                    }
                                } else {
                                    ggHashMap = new HashMap<String, Object>();
                                    ggHashMap.put("id", id);
                                    ggHashMap.put("cid", cid);
                                    ggHashMap.put("type", typeString);
                                    ggHashMap.put("title", title);
                                    ggHashMap.put("con", contentString);
                                    ggHashMap.put("flag", voteflag);
                                    if (!ArryContainsObj(RuntimeVariable.pollList, id)) {
                                        RuntimeVariable.pollList.add(ggHashMap);
                                    }
                                }
                            }/* end if */
                    }/* end for */
                }
                // pollCount is the length of this response's array, not the number of entries
                // actually added.
                RuntimeVariable.liveDate.put("pollCount", jsonObject2.length());

            }
        } catch (JSONException ex) {
            Log.e(TAG, "json parse error", ex);
        }
        return resultCode;
    }

    /**
     * 广告数据
     *
     * @param jsondata
     * @param advBeans
     * @return
     */

    public int parseAdvJsondata(String jsondata, List<AdvBean> advBeans) {
        // Appends advertisements to the caller's list without clearing it, and all seven keys are
        // required. Every exception type is caught here, so entries added before a failure stay in
        // advBeans and the code already read is returned.
        int resultCode = 0;
        try {

            JSONObject jsonObject = new JSONObject(jsondata);
            resultCode = jsonObject.getInt("ret");
            if (resultCode == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("con");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdvBean advBean = new AdvBean();
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        advBean.setId(jsonObject2.getString("id"));
                        advBean.setName(jsonObject2.getString("name"));
                        advBean.setPic_upload_url(jsonObject2.getString("pic_upload_url"));
                        advBean.setSound_upload_url(jsonObject2.getString("sound_upload_url"));
                        advBean.setType(jsonObject2.getString("type"));
                        advBean.setFrom_type(jsonObject2.getString("from_type"));
                        advBean.setUrl(jsonObject2.getString("url"));
                        advBeans.add(advBean);
                        Log.i(TAG, "解析时的len:" + advBeans.size());
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "json parse error", e);
        }
        return resultCode;
    }

    /**
     * Builds a new subscription list from "con". Unlike the other parsers, it returns null on a
     * JSON error, so callers must handle null as well as an empty list. The "order" and "delete"
     * flags count as true only when equal to "1", and every item gets the same search_add
     * drawable.
     */
    public List<TopicSubscriptionsBean> parseTopicSubscriptionsBeans(String jsonString) {
        List<TopicSubscriptionsBean> infos = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("con");
            Log.i(TAG, "    jsonArray =" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                // The index is always in range here. A non-object element fails the cast with
                // ClassCastException, which this method does not catch.
                JSONObject object = (JSONObject) jsonArray.opt(i);

                TopicSubscriptionsBean tslist = new TopicSubscriptionsBean();
                tslist.setTitle(object.getString("c_name"));
                tslist.setTsImage(R.drawable.search_add);
                tslist.setId(object.getString("channelID"));
                tslist.setImageUrl(object.getString("c_icon"));
                tslist.setType(object.getString("type"));
                tslist.setSubscribeFlag(CollectionUtil.stringsEquals("1", object.getString("order")));
                String isDelete = object.getString("delete");
                tslist.setDeleteAble(CollectionUtil.stringsEquals("1", isDelete));
                tslist.setLm_Type(object.getString("lm_type"));
                tslist.setPdType(object.getString("pdtype"));
                infos.add(tslist);
            }
        } catch (JSONException e) {
            Log.e(TAG, "exception", e);
            return null;
        }

        return infos;
    }

    /**
     * Returns 1 when introList already holds an entry with this id and 0 otherwise, so callers add
     * an intro only on 0. Each entry must have an "id" key, as all entries this class adds do.
     */
    private int isNewIntro(String id) {
        for (int i = 0; i < RuntimeVariable.introList.size(); i++) {

            String id1 = RuntimeVariable.introList.get(i).get("id");
            if (id1.equals(id)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Same check on pollList. Its values are Objects, so the stored id is compared through
     * toString. Entries from parsePushVoteJsondata share this list, so their ids also block info
     * items with the same id.
     */
    private int isNewVote(String id) {
        for (int i = 0; i < RuntimeVariable.pollList.size(); i++) {
            String id1 = RuntimeVariable.pollList.get(i).get("id").toString();
            if (id1.equals(id)) {
                return 1;
            }
        }
        return 0;

    }


    /**
     * Formats milliseconds as minutes and seconds, each padded to two digits. Minutes are not
     * wrapped into hours: 3725 seconds (3725000 ms) gives 62 and 5, shown as "62:05".
     */
    private String time2str(int time) {
        int min = time / 1000 / 60;
        int sec = (time / 1000) % 60;

        return (min >= 10 ? "" + min : "0" + min) + ":" + (sec >= 10 ? "" + sec : "0" + sec);
    }

    /**
     * Scans the whole list without stopping early and compares each entry's stored id to the given
     * one with equals. Every entry needs an "id" value, or the lookup throws NullPointerException.
     */
    public boolean ArryContainsObj(List<HashMap<String, Object>> arry,
                                   String id) {
        boolean isContains = false;
        for (int i = 0; i < arry.size(); i++) {
            if (arry.get(i).get("id").equals(id)) {
                isContains = true;
            }
        }
        return isContains;
    }


}
