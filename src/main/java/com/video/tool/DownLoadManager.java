/*
 * Downloads an APK into the external files directory on an AsyncTask thread, then installs it on
 * the main thread; any failure is logged and nothing is installed.
 */
package com.video.tool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URL;

/**
 * 后台下载APK，完成后安装
 */
public class DownLoadManager {

	public static void downLoadApk(final Context context, final String url) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The file is named after the text following the last '/', so …/d/app.apk is saved
				// as app.apk.
				File file = new File(context.getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
				try {
					AssetsCopyTool.save(new URL(url).openStream(), file);
					return file;
				} catch (Exception e) {
					Log.e("DownLoadManager", "download " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					AssetsCopyTool.install(context, file);
				}
			}
		}.execute();
	}
}
