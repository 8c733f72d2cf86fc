/*
 * Describes a video to play by name, URL or file path, and a network flag; it is Serializable, so
 * tests pass it as an Intent extra.
 */
package com.video.model;

import java.io.Serializable;

public class VideoSource implements Serializable {
	private String name;
	private String url;
	private boolean net;

	public VideoSource(String name, String url, boolean net) {
		this.name = name;
		this.url = url;
		this.net = net;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isNet() {
		return net;
	}
}
