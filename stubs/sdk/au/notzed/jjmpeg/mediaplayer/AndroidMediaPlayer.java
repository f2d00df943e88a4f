// Stand-in for jjmpeg's au.notzed.jjmpeg.mediaplayer.AndroidMediaPlayer (FFmpeg JNI player, not on Maven
// Central; used for .m3u8 live streams): hands the stream to android.media.MediaPlayer.
// getState(): 0 stopped, 1 playing, 2 paused.
package au.notzed.jjmpeg.mediaplayer;

import android.media.MediaPlayer;

public class AndroidMediaPlayer {
	private MediaPlayer player;
	private String url;
	private int state;
	private boolean prepared;

	public static AndroidMediaPlayer CreatePlayer() {
		return new AndroidMediaPlayer();
	}

	public void Play(String url) {
		if (state == 2 && url.equals(this.url)) {
			state = 1;
			if (prepared) {
				player.start();
			}
			return;
		}
		Stop();
		this.url = url;
		player = new MediaPlayer();
		try {
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					if (state == 1) {
						mp.start();
					}
				}
			});
			player.prepareAsync();
			state = 1;
		} catch (Exception e) {
			Stop();
		}
	}

	public void Pause() {
		if (state == 1) {
			if (prepared) {
				player.pause();
			}
			state = 2;
		}
	}

	public void Stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		state = 0;
	}

	public int getState() {
		return state;
	}
}
