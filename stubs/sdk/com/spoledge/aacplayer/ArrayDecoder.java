// Stand-in for Spoledge AACPlayer's com.spoledge.aacplayer.ArrayDecoder (native decoder, not on Maven
// Central): only carries the decoder id; the stand-in ArrayPlayer does not decode.
package com.spoledge.aacplayer;

public class ArrayDecoder {
	private final int decoder;

	private ArrayDecoder(int decoder) {
		this.decoder = decoder;
	}

	public static ArrayDecoder create(int decoder) {
		return new ArrayDecoder(decoder);
	}
}
