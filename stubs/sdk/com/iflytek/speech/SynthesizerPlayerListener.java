// Stand-in for the iFlytek MSC SDK's com.iflytek.speech.SynthesizerPlayerListener (not on Maven Central):
// progress callbacks of SynthesizerPlayer.playText.
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();
}
