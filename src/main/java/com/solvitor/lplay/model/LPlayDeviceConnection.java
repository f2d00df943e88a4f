/*
 * Sends LPlay control requests to one device and turns each reply into a simple result. Most
 * public methods build one command object, pass it to sendCommand inherited from
 * AirplayDeviceConnection, and treat only response code 200 as success; any exception from sending
 * or reading the reply is caught and written to the Android log, so callers see false, -1 or null
 * instead of an exception. Non-200 replies are logged at INFO through java.util.logging in some
 * methods and ignored in others. State kept here includes the encoded password and the playlist
 * list that loadPlaylists walks.
 */
package com.solvitor.lplay.model;

import android.util.Log;

import com.solvitor.airplay.model.AirplayDeviceConnection;
import com.solvitor.airplay.model.DeviceResponse;
import com.solvitor.lplay.command.MuteCommand;
import com.solvitor.lplay.command.PauseCommand;
import com.solvitor.lplay.command.PlayEffectCommand;
import com.solvitor.lplay.command.PlayPauseCommand;
import com.solvitor.lplay.command.UpgradeCommand;
import com.solvitor.lplay.command.VolumeCommand;
import com.solvitor.lplay.command.WifiControlCommand;
import com.solvitor.lplay.command.playlist.AddUrlPlaylistCommand;
import com.solvitor.lplay.command.playlist.ClearPlaylistCommand;
import com.solvitor.lplay.command.playlist.GetPlaylistCommand;
import com.solvitor.lplay.command.playlist.NextItemCommand;
import com.solvitor.lplay.command.playlist.NormalPlaylistCommand;
import com.solvitor.lplay.command.playlist.PlayPlaylistUrlCommand;
import com.solvitor.lplay.command.playlist.PlayatPlaylistCommand;
import com.solvitor.lplay.command.playlist.PrevItemCommand;
import com.solvitor.lplay.command.playlist.RandomPlaylistCommand;
import com.solvitor.lplay.command.playlist.RemoveUrlPlaylistCommand;
import com.solvitor.lplay.command.playlist.RepeatPlaylistCommand;
import com.solvitor.lplay.command.playlist.RepeatSingleCommand;
import com.solvitor.lplay.media.Playlist;
import com.solvitor.lplay.media.Song;
import com.solvitor.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LPlayDeviceConnection extends AirplayDeviceConnection {
	private static Logger logger = Logger.getLogger(LPlayDeviceConnection.class.getName());
	/**
	 * Encoded credential set by setPassword; null means no password has been set, which
	 * isPasswordProtected reports.
	 */
	protected String password;
	protected ArrayList<Song> songs = new ArrayList<Song>();

	protected ArrayList<Playlist> playlists = new ArrayList<Playlist>();
	
	public LPlayDeviceConnection(RenderDevice device) {
		super(device);
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * Null or empty input returns early and keeps any earlier value, so a password cannot be
	 * cleared here. Otherwise the fixed "Android_DAAP:" prefix and the password are joined and
	 * Base64-encoded, so "abc" is encoded as "Android_DAAP:abc".
	 */
	public void setPassword(String pwd) {
		if(pwd==null || pwd.length()==0) {
			return;
		}

		Base64 b64 = new Base64();

		password = b64.encode("Android_DAAP:" + pwd);

	}
	
	public boolean isPasswordProtected() {
		return password != null;
	}
	
	public boolean connect() throws Exception {
		boolean logged_in = login();
		return logged_in;
	}
	
	public boolean login() throws Exception {
		boolean loginOk = true;
		return loginOk;
	}

    public boolean logout() throws IOException {
    	return true;
    }
    
	/**
	 * Pause playback
	 */
	public boolean pause() {
		// Starts false and becomes true only on a 200 reply; a thrown exception or any other code
		// leaves false, and other codes are not logged here.
		boolean pauseOK = false;
		try{
			DeviceResponse response = sendCommand(new PauseCommand());
			if(response.getResponseCode()==200) {
				pauseOK=true;
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection pause() : " + e.toString());
		}
		return pauseOK;
	}

	/**
	 * Same 200 check as pause; a false result cannot tell a rejected request from a failed send.
	 */
	public boolean playpause() {
		boolean playpauseOK = false;
		try{
			DeviceResponse response = sendCommand(new PlayPauseCommand());
			if(response.getResponseCode()==200) {
				playpauseOK=true;
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection playpause() : " + e.toString());
		}
		return playpauseOK;
	}
	
	/**
	 * The volume is passed unchanged to VolumeCommand; no range check happens here.
	 */
	public boolean setVolume(int volume) {
		boolean setVolOK = false;
		try{
			DeviceResponse response = sendCommand(new VolumeCommand(volume));
			if(response.getResponseCode()==200) {
				setVolOK=true;
			} else {
				// A non-200 reply is logged through java.util.logging with code and message, while
				// exceptions go to the Android log.
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection setVolume() : " + e.toString());
		}
		return setVolOK;
	}
	
	/**
	 * Get the volume of the device
	 */
	public int getVolume() {
		// -1 is the failure value, kept when the reply is not 200 or anything throws.
		int volume = -1;
		try{
			DeviceResponse response = sendCommand(new VolumeCommand());
			if(response.getResponseCode()==200) {
				String vol = (String) response.getContentParameterMap().get("volume");
				
				Log.i("device", "--> LPlayDeviceConnection  getVolume()  " + vol);
				
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// "volume" entry; the catch below turns that into -1, while "35" yields 35.
				volume=Integer.parseInt(vol);
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection getVolume() : " + e.toString());
		}
		return volume;
	}
	
	/**
	 * Sends the requested mute state; the result says whether the device accepted it with 200, not
	 * whether it is now muted.
	 */
	public boolean mute(boolean mu) {
		boolean isMute = false;
		try{
			DeviceResponse response = sendCommand(new MuteCommand(mu));
			if(response.getResponseCode()==200) {
				isMute=true;
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection mute() : " + e.toString());
		}
		return isMute;
	}
	
	public boolean isMute() {
		boolean isMute = false;
		try{
			DeviceResponse response = sendCommand(new MuteCommand());
			if(response.getResponseCode()==200) {
				String ismu = (String) response.getContentParameterMap().get("mute");
				// Boolean.parseBoolean gives true only for "true" in any case, so a missing entry,
				// any other text or a failed request all come back false, indistinguishable from
				// unmuted.
				isMute=Boolean.parseBoolean(ismu);
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection isMute() : " + e.toString());
		}
		return isMute;
	}
	
	/**
	 * Sends switchToClient with the given network name, encryption, password and key index; true
	 * only on a 200 reply.
	 */
	public boolean setWifiMode(String ssid, String encryption,String pwd,int keyidx){
		boolean setok = false;
		try{
			DeviceResponse response = sendCommand(new WifiControlCommand(WifiControlCommand.WifiCommand.switchToClient,ssid,encryption,pwd,keyidx));
			if(response.getResponseCode()==200) {
				setok=true;
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection setWifiMode() : " + e.toString());
		}
		return setok;
	}
	
	/**
	 * Returns null unless the reply is 200; otherwise fills a new WifiInfo from the reply's Wi-Fi
	 * map, with connected false when the "Connected" entry is missing or not "true".
	 */
	public WifiInfo getWifiInfo(){
		WifiInfo wifiInfo = null;
		try{
			DeviceResponse response = sendCommand(new WifiControlCommand());
			
			if(response.getResponseCode()==200) {
				
				wifiInfo = new WifiInfo();
				wifiInfo.ap_mode = (String) response.getWifiResMap().get("Mode");
				
				Log.i("luohl", "ap_mode : "+wifiInfo.ap_mode);
				
				wifiInfo.ssid = (String) response.getWifiResMap().get("SSID");
				
				Log.i("luohl", "ssid : "+wifiInfo.ssid);
				
				wifiInfo.encryptionMode = (String)response.getWifiResMap().get("EncryptionMode");
				Log.i("luohl", "encryptionMode : "+wifiInfo.encryptionMode);
				
				wifiInfo.connected = Boolean.parseBoolean((String)response.getWifiResMap().get("Connected"));
				
				Log.i("luohl", "connected : "+wifiInfo.connected);
				
				// KeyIndex comes from the content parameter map, not the Wi-Fi map, and has its
				// own try so a bad value only leaves keyIndex at 0 while the other fields are
				// still returned.
				try{
					if(response.getContentParameterMap().get("KeyIndex") != null){
						
						Log.i("device", "--> LPlayDeviceConnection  getWifiInfo()  " + (String) response.getContentParameterMap().get("KeyIndex"));
						wifiInfo.keyIndex = Integer.parseInt((String) response.getContentParameterMap().get("KeyIndex"));
						
					}

				}catch(Exception e){
					Log.e("error", "---> wifi  LPlayDeviceConnection getWifiInfo() : " + e.toString());
					e.printStackTrace();
				}
				
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			
			Log.e("error", "---> wifi  LPlayDeviceConnection getWifiInfo() 111 : " + e.toString());
			e.printStackTrace();
			// Reset because an exception after the WifiInfo was created, such as a non-String map
			// value, would otherwise return a partly filled object.
			wifiInfo = null;
			
		}
		return wifiInfo;
	}
	
	/**
	 * Calls login first, then initialize on each stored playlist in list order; any exception
	 * stops the loop and propagates to the caller, leaving later playlists untouched.
	 */
	public void loadPlaylists() throws Exception{

			login();
		
			for(int i=0; i < playlists.size(); i++) {
				Playlist playlist = playlists.get(i);
				playlist.initialize();	
			}
	}

	//检查升级
	public boolean checkUpgrade(){
		boolean UpgradeOK = false;
		try{
			// True means the upgrade request got a 200 reply; what the device then does is not
			// reported here.
			DeviceResponse response = sendCommand(new UpgradeCommand());
			if(response.getResponseCode()==200) {
				UpgradeOK=true;
				
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection checkUpgrade() : " + e.toString());
		}
		return UpgradeOK;
	}
	
	
	//播放list_url指定的列表
	public boolean playPlayList(String list_url){
		boolean OK = false;
		try{
			// The list URL is passed through unchanged; non-200 replies are not logged.
			DeviceResponse response = sendCommand(new PlayPlaylistUrlCommand(list_url));
			if(response.getResponseCode()==200) {
				OK=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection playPlayList() : " + e.toString());
		}
		return OK;
	}
	
	public boolean addToList(String url,String album,String artist,boolean insert,int index){
		
		boolean OK = false;
		try{
			// insert and index are forwarded as given to AddUrlPlaylistCommand together with the
			// URL and its album and artist text.
			DeviceResponse response = sendCommand(new AddUrlPlaylistCommand(url,album,artist,insert,index));
			if(response.getResponseCode()==200) {
				
				OK=true;
				
			} else {
				logger.log(Level.INFO,"Error response: code=" + response.getResponseCode() + " message=" + response.getResponseMessage());
			}
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection addToList() : " + e.toString());
		}
		return OK;
	}

	/**
	 * Next and previous item share the 200 check and log only exceptions.
	 */
	public boolean nextItem(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new NextItemCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection nextItem() : " + e.toString());
		}
		return check;
	}

	public	boolean prevItem(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new PrevItemCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection prevItem() : " + e.toString());
		}
		return check;
	}
	
	//根据播放列表去除列表中的选中项
	public boolean removeFromList(String url){
		boolean Removeok = false;
		try{
			// Items are identified by URL rather than by position, unlike playatList which takes
			// an index.
			DeviceResponse response = sendCommand(new RemoveUrlPlaylistCommand(url));
			
			if(response.getResponseCode()==200) {
				Removeok=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection removeFromList() : " + e.toString());
		}
		return Removeok;
	
	}
	
	public boolean cleanList(){
		boolean cleanok = false;
		try{
			DeviceResponse response = sendCommand(new ClearPlaylistCommand());
			if(response.getResponseCode()==200) {
				cleanok=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection cleanList() : " + e.toString());
		}
		return cleanok;
	
	}
	
	
	public boolean playatList(int index){
		boolean check = false;
		try{
			// index is sent as given, with no range check here.
			DeviceResponse response = sendCommand(new PlayatPlaylistCommand(index));
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection playatList() : " + e.toString());
		}
		return check;
	}
	
	//设置列表循环模式
	public boolean repeatList(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new RepeatPlaylistCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection repeatList() : " + e.toString());
		}
		return check;
	}
	
	//单曲循环模式
	public boolean repeatSingle(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new RepeatSingleCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection repeatSingle() : " + e.toString());
		}
		return check;
	}
	
	//random list 播放列表随机播放模式播放
	public boolean randomPlayList(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new RandomPlaylistCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection randomPlayList() : " + e.toString());
		}
		return check;
	}
	
	//normal list 普通循环模式
	public boolean normalPlayList(){
		boolean check = false;
		try{
			DeviceResponse response = sendCommand(new NormalPlaylistCommand());
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection normalPlayList() : " + e.toString());
		}
		return check;
	}

	/**
	 * true selects the fadeinnout effect and false selects normal; the unkown value is never sent
	 * from here.
	 */
	public boolean fadeInnOut(boolean isfadeInnOut){
		boolean check = false;
		try{
			PlaybackInfo.PLAYEFFECT effect;
			if(isfadeInnOut)
				effect = PlaybackInfo.PLAYEFFECT.fadeinnout;
			else
				effect = PlaybackInfo.PLAYEFFECT.normal;
			
			DeviceResponse response = sendCommand(new PlayEffectCommand(effect));
			if(response.getResponseCode()==200) {
				check=true;
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection fadeInnOut() : " + e.toString());
		}
		return check;
	}
	
	/**
	 * Returns the raw reply body on 200 and null otherwise; the text is not parsed or stored in
	 * the playlists field.
	 */
	public String getPlaylists(){
		String list = null;
		try{
			DeviceResponse response = sendCommand(new GetPlaylistCommand());
			if(response.getResponseCode()==200) {
				
				list = response.getContent();
				
			} 
		}catch(Exception e) {
			Log.e("error", "---> wifi  LPlayDeviceConnection getPlaylists() : " + e.toString());
		}
		return list;
	}
	
}
