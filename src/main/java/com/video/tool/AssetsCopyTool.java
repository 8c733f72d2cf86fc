/*
 * Puts an APK on external storage and hands it to the system installer. copy() opens the pro.apk
 * asset and passes it to save(), which streams it in 4 KB chunks and closes both streams.
 * install() then starts a VIEW intent on the resulting file. DownLoadManager reuses save() for its
 * downloads.
 */
package com.video.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 复制assets中的专业版安装包并安装
 */
public class AssetsCopyTool {
	private static final String APK = "pro.apk";

	/**
	 * @return 复制后的路径，失败返回""
	 */
	public static String copy(Context context) {
		File file = new File(context.getExternalFilesDir(null), APK);
		try {
			save(context.getAssets().open(APK), file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("AssetsCopyTool", "copy " + APK, e);
			return "";
		}
	}

	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets the install start from any Context, including a non-Activity
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static void save(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
