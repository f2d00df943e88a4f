// Stand-in for Spoledge AACPlayer's com.spoledge.aacplayer.ArrayPlayer (native AAC decoder, not on Maven
// Central): playAsync opens the stream on a daemon thread and reads it without decoding (no sound); it
// reports playerStarted, then playerPCMFeedBuffer every 300 ms while bytes come in, playerStopped once
// when stop() or the end of the stream ends it, and playerException once when the stream cannot be
// opened or breaks. silence()/notsilence() only set the mute flag.
package com.spoledge.aacplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArrayPlayer extends Player {
	private final PlayerCallback callback;
	private final int audioBufferCapacityMs;
	private volatile boolean stopped;
	private volatile boolean muted;
	private volatile InputStream stream;

	/**
	 * The decoder and decodeBufferCapacityMs are ignored, unlike the library's player, which
	 * decodes the stream through that decoder.
	 */
	public ArrayPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs,
			int decodeBufferCapacityMs) {
		this.callback = callback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
	}

	@Override
	public void playAsync(final String url) {
		Thread thread = new Thread("ArrayPlayer") {
			@Override
			public void run() {
				play(url);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void play(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			stream = conn.getInputStream();
			if (!stopped) {
				callback.playerStarted();
			}
			byte[] buf = new byte[4096];
			long lastFeed = 0;
			int n;
			while (!stopped && (n = stream.read(buf)) != -1) {
				long now = System.currentTimeMillis();
				if (n > 0 && now - lastFeed >= 300) {
					// Always reports a full buffer; the library reports how much decoded audio is
					// actually buffered.
					callback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
					lastFeed = now;
				}
			}
			stopped = true;
			stream.close();
			callback.playerStopped(100);
		} catch (Exception e) {
			if (stopped) {
				callback.playerStopped(100);
			} else {
				stopped = true;
				callback.playerException(e);
			}
		}
	}

	@Override
	public void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		InputStream s = stream;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void silence() {
		muted = true;
	}

	@Override
	public void notsilence() {
		muted = false;
	}
}
