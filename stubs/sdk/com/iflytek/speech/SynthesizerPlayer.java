// Stand-in for the iFlytek MSC SDK's com.iflytek.speech.SynthesizerPlayer (online text to speech, not on
// Maven Central): playText speaks nothing; it reports, on the main thread and in this order, onPlayBegin,
// onBufferPercent(100), onPlayPercent(100) and onEnd(null); cancel() drops what is not yet reported.
// getLastText() gives the last text played.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SynthesizerPlayer {
	private static String lastText;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SynthesizerPlayer createSynthesizerPlayer(Context ctx, String params) {
		return new SynthesizerPlayer();
	}

	public static String getLastText() {
		return lastText;
	}

	/**
	 * Voice, speed, volume and background sound are ignored in this stub, unlike the iFlytek
	 * player, which applies them to the speech.
	 */
	public void setVoiceName(String name) {
	}

	public void setSpeed(int speed) {
	}

	public void setVolume(int volume) {
	}

	public void setBackgroundSound(String sound) {
	}

	public void playText(final String text, String params, final SynthesizerPlayerListener listener) {
		lastText = text;
		final int len = text == null ? 0 : text.length();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayBegin();
				listener.onBufferPercent(100, 0, len);
				listener.onPlayPercent(100, 0, len);
				listener.onEnd(null);
			}
		});
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
