// Stand-in for Spoledge AACPlayer's com.spoledge.aacplayer.Player (not on Maven Central): the player type
// AACPlayerService holds; silence()/notsilence() are this copy's additions.
package com.spoledge.aacplayer;

public abstract class Player {
	public abstract void playAsync(String url);

	public abstract void stop();

	public abstract void silence();

	public abstract void notsilence();
}
