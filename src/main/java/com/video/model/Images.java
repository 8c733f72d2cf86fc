/*
 * Wraps the banner JSON's top-level "list" array of Image entries.
 */
package com.video.model;

import java.util.List;

public class Images {
	private List<Image> list;

	public List<Image> getList() {
		return list;
	}
}
