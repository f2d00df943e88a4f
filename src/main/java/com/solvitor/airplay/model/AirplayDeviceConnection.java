/*
 * Drives an AirPlay receiver over HTTP. Each public operation builds a DeviceCommand, sends it
 * through sendCommand, and returns true only when the reply has HTTP status 200. sendCommand
 * creates a new client for each request, with fixed timeouts, and the command fills in the device
 * address, session id and notification port held by the base connection. Query operations copy
 * parsed reply parameters into the shared playbackInfo object or onto the device itself, so
 * callers read the results from there after a true return. No exception leaves the public
 * operations: each one is logged and turned into false.
 */
package com.solvitor.airplay.model;

import android.util.Log;

import com.solvitor.airplay.command.DeviceCommand;
import com.solvitor.airplay.command.PlayCommand;
import com.solvitor.airplay.command.PlaybackInfoCommand;
import com.solvitor.airplay.command.RateCommand;
import com.solvitor.airplay.command.ScrubCommand;
import com.solvitor.airplay.command.ServerInfoCommand;
import com.solvitor.airplay.command.StopCommand;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.model.RenderDevice;
import com.solvitor.lplay.model.RenderDeviceConnection;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * State that lasts between calls lives only in playbackInfo and in the device fields that
 * getServerInfo writes; each request is built and sent on its own.
 */
public class AirplayDeviceConnection extends RenderDeviceConnection {
    private static Logger logger = Logger.getLogger(AirplayDeviceConnection.class.getName());
    /**
     * getPosition and getPlaybackInfo fill this object in place. A key missing from a reply leaves
     * the previous value, so one field can hold data from an older poll than another.
     */
    public PlaybackInfo playbackInfo = new PlaybackInfo();

    public AirplayDeviceConnection(RenderDevice device) {
        super(device);
    }
    /**
     * Nothing is held open between commands, because sendCommand builds a fresh client for every
     * request, so open and close have no work to do.
     */
    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    /**
     * Returns null without any network call when requestType is neither "POST" nor "GET". The
     * match is case-sensitive, so "post" also gives null. Callers then fail when they call
     * getResponseCode, and their catch turns that into false.
     */
    public DeviceResponse sendCommand(DeviceCommand command){
        try {
            // A new client with its own parameters is built for each command, so the timeouts
            // apply per request and no connection is reused between calls.
            HttpParams httpParameters = new BasicHttpParams();
            // The connection must open within 3000 ms and each socket read must finish within 5000
            // ms. Otherwise execute throws an IOException, which is handled below.
            int timeoutConnection = 3000;//超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse ;
            if(command.requestType.compareTo("POST")==0) {
            	// The command builds its own request from the device address, session id and
            	// notification server port of the base connection. This method only picks GET or
            	// POST and executes the request.
            	HttpPost request = command.postRequest(device.getAddress(), sessionId, notificationServerPort);
            	httpResponse = httpclient.execute(request);
            }
            else if(command.requestType.compareTo("GET")==0){
            	HttpGet request = command.getRequest(device.getAddress(), sessionId, notificationServerPort);
            	httpResponse = httpclient.execute(request);
            }
            else{
            	return null;
            }
            
            // Any HTTP status is wrapped here, including error statuses. Each caller decides
            // success from the status code.
            return new DeviceResponse(httpResponse);

        } catch (IOException e) {
        	    Log.i("error", "---> AirplayDeviceConnection : " + e.toString());
                logger.log(Level.SEVERE, e.getMessage(), e);
                // The IOException is rethrown unchecked, so sendCommand declares nothing. Every
                // caller below relies on its own catch of Exception to return false.
                throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean play(String streamURL) {
        boolean commandResult = false;
        try {
            PlayCommand cmd = new PlayCommand(streamURL, 0.0);
            DeviceResponse deviceResponse = sendCommand(cmd);
            // The status line is logged before the check, so every attempt that gets a reply shows
            // up in the log.
            Log.e("devlog", "" + deviceResponse.getResponseCode() + " " + deviceResponse.getResponseMessage());
            if (deviceResponse.getResponseCode() == 200)
                commandResult = true;
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  play() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean stop() {
        boolean commandResult = false;
        try {
            // Works like play: true only on status 200. Any other code returns false without
            // logging.
            DeviceResponse deviceResponse = sendCommand(new StopCommand());
            if (deviceResponse.getResponseCode() == 200)
                commandResult = true;
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  stop() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean getPosition() {
        boolean commandResult = false;
        try {
            // The no-argument ScrubCommand is used as a query, and its reply is parsed for timing
            // values.
            DeviceResponse deviceResponse = sendCommand(new ScrubCommand());
            if (deviceResponse.getResponseCode() == 200) {
                // duration is required. It has no null check, so a missing key makes parseDouble
                // throw, the catch returns false, and position and percentage keep their old
                // values.
                String s = deviceResponse.getContentParameterMap().get("duration");
                playbackInfo.duration = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("position");
                if (s != null)
                    playbackInfo.positionSeconds = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("percentage");
                if (s != null)
                    playbackInfo.positionPercentage = Double.parseDouble(s);
                commandResult = true;
            } else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  getPosition() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean seekSeconds(double position) {
        boolean commandResult = false;
        try {
            // Passing false selects seconds mode, so position is a time offset. seekPercentage
            // passes true to the same command.
            DeviceResponse deviceResponse = sendCommand(new ScrubCommand(false, position));
            if (deviceResponse.getResponseCode() == 200) 
                commandResult = true;
            else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  seekSeconds() : " + ex.toString());
        }
        return commandResult;
    }
    
    public boolean seekPercentage(double position) {
        // The result starts true and is cleared on a non-200 reply or on any exception. This gives
        // the same outcomes as the methods that start false.
        boolean commandResult = true;
        try {
            DeviceResponse deviceResponse = sendCommand(new ScrubCommand(true,position));
            if (deviceResponse.getResponseCode() != 200) {
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
            	commandResult = false;
            }
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  seekPercentage() : " + ex.toString());
            commandResult = false;
        }
        return commandResult;
    }

    public boolean changeRate(double rate) {
        boolean commandResult = false;
        try {
            // rate is forwarded unchanged, with no range check here.
            DeviceResponse deviceResponse = sendCommand(new RateCommand(rate));
            if (deviceResponse.getResponseCode() == 200) 
                commandResult = true;
            else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  changeRate() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean getServerInfo() {
        boolean commandResult = false;
        try {
            // The no-argument ServerInfoCommand queries the receiver. The one-argument form in
            // setDeviceName sends a new name instead.
            DeviceResponse deviceResponse = sendCommand(new ServerInfoCommand());
            if (deviceResponse.getResponseCode() == 200) {
                // Each key present in the reply overwrites the matching device field. Absent keys
                // leave earlier values in place, so a partial reply still returns true.
                String s = deviceResponse.getContentParameterMap().get("deviceid");
                if (s != null)
                	this.device.deviceid = s;
                s = deviceResponse.getContentParameterMap().get("DeviceName");
                if (s != null)
                	this.device.setName(s);
                s = deviceResponse.getContentParameterMap().get("features");
                if (s != null)
                	this.device.features = s;
                s = deviceResponse.getContentParameterMap().get("srcvers");
                if (s != null)
                	this.device.srcvers = s;
                s = deviceResponse.getContentParameterMap().get("model");
                if (s != null)
                	this.device.model = s;
                s = deviceResponse.getContentParameterMap().get("protovers");
                if (s != null)
                	this.device.protovers = s;
                commandResult = true;
            } else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  getServerInfo() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean setDeviceName(String deviceName) {
        boolean commandResult = false;
        try {
            // Only the receiver's name is changed; this.device keeps its old name, so call
            // getServerInfo afterwards to read the new name back.
            DeviceResponse deviceResponse = sendCommand(new ServerInfoCommand(deviceName));
            if (deviceResponse.getResponseCode() == 200) 
                commandResult = true;
            else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  setDeviceName() : " + ex.toString());
        }
        return commandResult;
    }

    public boolean getPlaybackInfo() {
        boolean commandResult = false;
        try {
            DeviceResponse deviceResponse = sendCommand(new PlaybackInfoCommand());
            if (deviceResponse.getResponseCode() == 200) {
                // Numeric values must parse as doubles, or the call ends in the catch with false.
                // Fields already written earlier in this pass stay updated.
                String s = deviceResponse.getContentParameterMap().get("duration");
                if (s != null)
                    playbackInfo.duration = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("position");
                if (s != null)
                    playbackInfo.positionSeconds = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("playingList");
                // Boolean.parseBoolean never throws. Any text other than "true", in any letter
                // case, gives false.
                if (s != null)
                    playbackInfo.playingList = Boolean.parseBoolean(s);
                s = deviceResponse.getContentParameterMap().get("percentage");
                if (s != null)
                    playbackInfo.positionPercentage = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("rate");
                if (s != null)
                    playbackInfo.rate = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("readyToPlay");
                if (s != null)
                    playbackInfo.readyToPlay = Boolean.parseBoolean(s);
                s = deviceResponse.getContentParameterMap().get("playbackBufferEmpty");
                if (s != null)
                    playbackInfo.playbackBufferEmpty = Boolean.parseBoolean(s);
                s = deviceResponse.getContentParameterMap().get("playbackBufferFull");
                if (s != null)
                    playbackInfo.playbackBufferFull = Boolean.parseBoolean(s);
                s = deviceResponse.getContentParameterMap().get("playbackLikelyToKeepUp");
                if (s != null)
                    playbackInfo.playbackLikelyToKeepUp = Boolean.parseBoolean(s);
                s = deviceResponse.getContentParameterMap().get("currUrl");
                // Unlike the other keys, currUrl and currPlayList are assigned even when absent,
                // so a reply without them sets both to null.
                playbackInfo.currUrl = s;
                s = deviceResponse.getContentParameterMap().get("currPlayList");
                playbackInfo.currPlayList = s;
                
                s = deviceResponse.getContentParameterMap().get("playmode");
                
              // strip the 7-character prefix and the trailing character
              if (s != null)
                  s = s.substring(7,s.length()-1);
              
                // After trimming, the value must match one of four names, ignoring case, or it is
                // stored as unkown. For a 14-character value, indices 7 to 12 are kept, six
                // characters in all. A value of exactly 8 characters becomes empty and maps to
                // unkown. A shorter value makes substring throw, which ends the call with false
                // and skips every key after this one.
                if (s != null)
                {
                    if (s.equalsIgnoreCase("normal"))
                    	playbackInfo.playMode = PlaybackInfo.PLAYMODE.normal;
                    else if(s.equalsIgnoreCase("random"))
                    	playbackInfo.playMode = PlaybackInfo.PLAYMODE.random_list;
                    else if(s.equalsIgnoreCase("repeat"))
                    	playbackInfo.playMode = PlaybackInfo.PLAYMODE.repeat_list;
                    else if(s.equalsIgnoreCase("repeat-single"))
                    	playbackInfo.playMode = PlaybackInfo.PLAYMODE.repeat_single;
                    else
                    	playbackInfo.playMode = PlaybackInfo.PLAYMODE.unkown;
                }
                s = deviceResponse.getContentParameterMap().get("playeffect");
                // Two effect names are recognised, ignoring case. Any other value becomes unkown,
                // and an absent key leaves the old effect.
                if (s != null)
                {
                    if (s.equalsIgnoreCase("normal"))
                    	playbackInfo.playEffect = PlaybackInfo.PLAYEFFECT.normal;
                    else if(s.equalsIgnoreCase("fadeinnout"))
                    	playbackInfo.playEffect = PlaybackInfo.PLAYEFFECT.fadeinnout;
                    else
                    	playbackInfo.playEffect = PlaybackInfo.PLAYEFFECT.unkown;
                }
                
                // volume, maxVolume and minVolume are stored as reported. Nothing here checks that
                // volume lies between the other two.
                s = deviceResponse.getContentParameterMap().get("volume");
                if (s != null)
                    playbackInfo.volume = Double.parseDouble(s);
                s = deviceResponse.getContentParameterMap().get("maxVolume");
                if (s != null)
                    playbackInfo.maxVolume = Double.parseDouble(s);

                s = deviceResponse.getContentParameterMap().get("minVolume");
                if (s != null)
                    playbackInfo.minVolume = Double.parseDouble(s);
                
                s = deviceResponse.getContentParameterMap().get("state");
                // The reply value paused_playback maps to paused. An absent state also resets to
                // unkown, unlike most other keys, which keep their old value.
                if (s != null)
                {
                	if (s.compareToIgnoreCase("unkown")==0) {
                		playbackInfo.state =  PlaybackInfo.PLAYSTATE.unkown;
                	}
                	else if (s.compareToIgnoreCase("loading") == 0) {
                		playbackInfo.state =  PlaybackInfo.PLAYSTATE.loading;
        			}
                	else  if (s.compareToIgnoreCase("paused_playback")==0) {
        				playbackInfo.state =  PlaybackInfo.PLAYSTATE.paused;
        			}else if (s.compareToIgnoreCase("playing")==0) {
        				playbackInfo.state =  PlaybackInfo.PLAYSTATE.playing;
        			}else if (s.compareToIgnoreCase("stopped")==0) {
        				playbackInfo.state =  PlaybackInfo.PLAYSTATE.stopped;
        			}else {
        				playbackInfo.state =  PlaybackInfo.PLAYSTATE.unkown;
        			}
                }
                else
                	playbackInfo.state = PlaybackInfo.PLAYSTATE.unkown;
                // Reaching this line means every key that was present parsed. The result is true
                // even for a reply that contains none of the expected keys.
                commandResult = true;
            } else
                logger.log(Level.INFO, "Error response: code=" + deviceResponse.getResponseCode() + " message=" + deviceResponse.getResponseMessage());
        } catch (Exception ex) {
            Log.e("error", "---> wifi AirplayDeviceConnection  getPlaybackInfo() : " + ex.toString());
        }
        return commandResult;
    }
}
