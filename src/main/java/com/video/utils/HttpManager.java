package com.video.utils;

import android.util.Log;

public class HttpManager {
    /**
     * Single shared instance, created lazily by getInstance on its first call and returned on
     * every later call.
     */
    private static HttpManager instance;

    private static String SERVER_NAME = "http://203.0.113.1:8080";

    /**
     * Holds the last response from any request method; each call overwrites it before returning
     * it, so callers should use the returned value, not this field.
     */
    private String result = "";

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * 发送HttpPost请求检测更新信息
     */
    public String isUpdate() {
        String url = SERVER_NAME + "/" + "apk/yyvodnew/asc/twyy/gx/tjson";
        // Logs the full update URL at error level under the tag "updateUrl".
        Log.e("updateUrl", url);

        try {
            result = RequestByHttpPost.doPost(null, url);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the request yields an empty string rather than an exception; the
            // other request methods do the same.
            result = "";
        }

        return result;
    }

    /**
     * 发送HttpPost请求获得下载地址
     */
    public String getDownloadUrl() {
        String url = SERVER_NAME + "/" + "apk/yyvodnew/asc/twyy/gx/dwjson";
        try {
            result = RequestByHttpPost.doPost(null, url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * 加载图片
     */
    public String getImageUrl(String url) {
        // Unlike the other methods, the caller supplies the full URL, so SERVER_NAME is not
        // prepended.
        try {
            result = RequestByHttpPost.doPost(null, url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 请求指定编号的视频列表，超时时返回默认数据
     *
     * @param lmlx
     */
    public String getVideoUrl(int lmlx) {
        // The category number is placed inside the path, so lmlx 3 gives "/apk/avi/sp/lm3json".
        String url = SERVER_NAME + "/" + "apk/avi/sp/lm" + lmlx + "json";
        try {
            result = RequestByHttpPost.doPost(null, url);
            // A literal "timeout" response is replaced by built-in JSON whose "splist" holds a
            // single video entry, so callers still get a parseable list.
            if (result.equals("timeout")) {
                result = "{\"splist\":[{\"id\":\"sp1\",\"title\":\"京城81号\",\"ico\":\"http://img3.douban.com/view/movie_poster_cover/spst/public/p2187047385.jpg\",\"date\":\"2014/10/31\",\"Link\":\"http://203.0.113.1:8080/apk/jjsp/1.mp4\"}]}";
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 获取应用市场信息
     */
    public String getAppStoreInfo() {

        String url = SERVER_NAME + "/" + "apk/yyvodnew/asc/twyy/pf/pfjson";
        try {
            result = RequestByHttpPost.doPost(null, url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }
}
