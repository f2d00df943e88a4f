/*
 * Holds one string, pic, which stays null when the answer has no such key.
 */
package com.solvitor.msmedia.bean;

/**
 * The splash picture, read by gson from "con" of /customer/getInfo/.
 */
public class SplashBean {
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
