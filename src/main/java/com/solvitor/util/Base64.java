/*
 * Encodes a string as Base64 text. Only the low 8 bits of each char are used as a byte. Bytes are
 * packed three at a time into a 24-bit int, and each group produces four alphabet characters. A
 * trailing one or two bytes are padded with '='.
 */
package com.solvitor.util;

public class Base64 {
	/**
	 * Indexes 0 to 63 are the 6-bit digit values, and index 64 is the pad character '='.
	 */
	private static final byte[] BASE64CHARS = {'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', '+', '/', '=' };

	public String encode(String instr) {
		String outstr = new String();
		int pos = 0;
		int buffer = 0;
		int pad = 0;
		byte[] outbyte = new byte[4];

		// Each pass consumes a full 3-char group. For example, "Man" gives buffer 0x4D616E, which
		// splits from high to low into 19, 22, 5 and 46, giving "TWFu".
		while ((pos + 3) <= instr.length()) {
			buffer =  instr.charAt(pos++) & 0x00FF;
			buffer = (buffer << 8) |  (instr.charAt(pos++) & 0x00FF);
			buffer = (buffer << 8) |  (instr.charAt(pos++) & 0x00FF);

			outbyte[3] = BASE64CHARS[buffer & 0x0000003F];
			buffer = buffer >> 6;
			outbyte[2] = BASE64CHARS[buffer & 0x0000003F];
			buffer = buffer >> 6;
			outbyte[1] = BASE64CHARS[buffer & 0x0000003F];
			buffer = buffer >> 6;
			outbyte[0] = BASE64CHARS[buffer & 0x0000003F];

			outstr += new String(outbyte);
		}

		pad = instr.length() - pos;
		// A 1-char tail is shifted left 4 to fill two digits, so "M" becomes 1232 and then "TQ==".
		// A 2-char tail's 16 bits are shifted left 2 to fill three digits, so "Ma" becomes "TWE=".
		if (pad > 0) {
			outbyte[3] = BASE64CHARS[64];
			buffer =  instr.charAt(pos) & 0x00FF;
			if (pad == 1) {
				outbyte[2] = BASE64CHARS[64];
				buffer = buffer << 4;
				outbyte[1] = BASE64CHARS[buffer & 0x0000003F];
				buffer = buffer >> 6;
				outbyte[0] = BASE64CHARS[buffer & 0x0000003F];
			} else {
				buffer = (buffer << 8) |  (instr.charAt(pos + 1) & 0x00FF);
				buffer = buffer << 2;
				outbyte[2] = BASE64CHARS[buffer & 0x0000003F];
				buffer = buffer >> 6;
				outbyte[1] = BASE64CHARS[buffer & 0x0000003F];
				buffer = buffer >> 6;
				outbyte[0] = BASE64CHARS[buffer & 0x0000003F];
			}

			outstr += new String(outbyte);
		}
		return outstr;
	}
}
