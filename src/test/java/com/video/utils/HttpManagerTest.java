/*
 * Checks that each HttpManager request reaches its own server path and returns the body unchanged,
 * through the local server and the video.server redirect. It also checks that getVideoUrl falls
 * back to a built-in list when the server never replies.
 */
package com.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	@Rule
	public TemporaryFolder www = new TemporaryFolder();

	private final HttpManager manager = HttpManager.getInstance();

	@After
	public void clearServer() {
		// Removing the property after each test restores the real addresses.
		System.clearProperty("video.server");
	}

	private void serve(String path, String body) throws IOException {
		File file = new File(www.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
	}

	@Test
	public void eachCallReachesItsPathAndReturnsTheBody() throws Exception {
		serve("apk/yyvodnew/asc/twyy/gx/tjson", "update");
		serve("apk/yyvodnew/asc/twyy/gx/dwjson", "download");
		serve("apk/yyvodnew/asc/twyy/pf/pfjson", "store");
		serve("apk/avi/sp/lm3json", "视频");
		serve("pictures", "images");
		HttpServer server = AppServer.start(www.getRoot(), 0);
		System.setProperty("video.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			assertEquals("update", manager.isUpdate());
			assertEquals("download", manager.getDownloadUrl());
			assertEquals("store", manager.getAppStoreInfo());
			assertEquals("视频", manager.getVideoUrl(3));
			// The host and port of the given address are replaced by video.server, so only
			// /pictures decides which file is served.
			assertEquals("images", manager.getImageUrl("http://203.0.113.10:8080/pictures"));
			try {
				// A path with no file makes the server answer 404, which doPost turns into an
				// IOException.
				RequestByHttpPost.doPost(null, "http://203.0.113.10:8080/missing");
				throw new AssertionError("a missing path must fail");
			} catch (IOException expected) {
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void getVideoUrlGivesTheDefaultListWhenTheServerNeverAnswers() throws Exception {
		// The bound socket never answers, so the read times out after five seconds and getVideoUrl
		// must give its default list.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("video.server", "http://127.0.0.1:" + silent.getLocalPort());
			assertTrue(manager.getVideoUrl(1).startsWith("{\"splist\":[{\"id\":\"sp1\""));
		}
	}
}
