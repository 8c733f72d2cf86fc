/*
 * Records one played video: its name, path, time played and whether it came from the network;
 * SharedPreferenceManager stores a list of these as JSON.
 */
package com.video.model;

import java.io.Serializable;
import java.util.Date;

public class PlayHistory implements Serializable {
	private String name;
	private String path;
	private Date playTime;
	private boolean net;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPlayTime(Date playTime) {
		this.playTime = playTime;
	}

	public void setNet(boolean net) {
		this.net = net;
	}
}
