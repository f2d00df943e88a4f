// Stand-in for Spoledge AACPlayer's com.spoledge.aacplayer.PlayerCallback (native AAC decoder library, not on
// Maven Central; this copy adds playerError()): the callbacks the player makes while it plays a stream.
package com.spoledge.aacplayer;

public interface PlayerCallback {
	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);

	void playerError();
}
