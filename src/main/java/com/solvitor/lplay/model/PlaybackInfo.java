package com.solvitor.lplay.model;

public class PlaybackInfo {

	public static final String LOADING = "loading";
    public static final String PLAYING = "playing";
    /**
     * The reported text for paused is "paused_playback", not the enum name "paused".
     */
    public static final String PAUSED = "paused_playback";
    public static final String STOPPED = "stopped";
    /**
     * Spelled "unkown" to match the enum constants, so keep both spellings in step.
     */
    public static final String UNKOWN = "unkown";
    
    public enum PLAYSTATE{
    	loading, playing, paused, stopped, unkown
    }
    
    public enum PLAYMODE{
    	normal, repeat_single, repeat_list, random_list, unkown
    }
    
    public enum PLAYEFFECT{
    	normal, fadeinnout, unkown
    }
    
    /**
     * Mode and effect stay unkown until assigned, and state starts as null.
     */
    public PLAYMODE playMode = PLAYMODE.unkown;
    public PLAYEFFECT playEffect = PLAYEFFECT.unkown;
    
	public PLAYSTATE state;
	/**
	 * duration and positionSeconds are in seconds, unlike Song.time, which is in milliseconds.
	 */
	public double duration; //the duration  of the current playitem. seconds
	public double positionSeconds; // the current position  of playback  seconds
	public double volume;
	public double rate; 
	public double minVolume; // may be 0
	public double maxVolume;
	public boolean muted; //是否静音
	
	public double positionPercentage;
	public String category; //音频类型
	
	public String currUrl;
	
	
	public boolean playbackBufferEmpty;//表示当前的播放缓冲区不足以进行回放。
	public boolean playbackBufferFull;//该值指示是否还有更多的数据需要加载   true 表示 不够
	
	public boolean playbackLikelyToKeepUp;//指示系统计算应有足够的数据，播放可能会在没有停止掉。
	public boolean readyToPlay;//   如果值为YES，表示当前播放项目准备好进行播放。 
	
	public boolean playingList;
	
	//curr—Item ID
	public String currPlayList;
}
