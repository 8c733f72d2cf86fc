/*
 * Carries one entry of the banner JSON list: picture, medium and download strings plus a status,
 * exposed through getters only.
 */
package com.video.model;

public class Image {
	private String picture;
	private String medium;
	private String download;
	private String status;

	public String getPicture() {
		return picture;
	}

	public String getMedium() {
		return medium;
	}

	public String getDownload() {
		return download;
	}

	public String getStatus() {
		return status;
	}
}
