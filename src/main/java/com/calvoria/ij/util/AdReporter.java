/*
 * Sends one fire-and-forget GET per ad event to the rt.url address from the shared ad settings.
 * The query carries event, platform, type, position ID and message. The public methods only choose
 * the event name. report builds the URL on the caller's thread, then sends it from a new thread
 * per call.
 */
package com.calvoria.ij.util;

import android.content.Context;

import com.calvoria.ij.h.ADShow;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 广告事件上报：每个事件一次 HTTP GET 到广告配置的上报地址，在后台线程发送，失败只记日志
 */
public final class AdReporter {
    private AdReporter() {
    }

    public static void reportRequest(Context context, int platform, int type, String posId) {
        report(context, "request", platform, type, posId, "");
    }

    public static void reportPresent(Context context, int platform, int type, String posId) {
        report(context, "present", platform, type, posId, "");
    }

    public static void reportExposure(Context context, int platform, int type, String posId) {
        report(context, "exposure", platform, type, posId, "");
    }

    public static void reportClick(Context context, int platform, int type, String posId) {
        report(context, "click", platform, type, posId, "");
    }

    public static void reportFailure(Context context, int platform, int type, String posId, String msg) {
        report(context, "failure", platform, type, posId, msg);
    }

    /**
     * report does not read the rt switch itself, so whether to report is left to the caller.
     */
    private static void report(Context context, String event, int platform, int type, String posId, String msg) {
        final String url;
        try {
            // URLEncoder uses form encoding, so spaces become plus signs: the message no ad for 9
            // goes out as no+ad+for+9. String.valueOf first turns a null ID or message into the
            // text null.
            url = ADShow.getInstance().settings(context).getProperty("rt.url") + "?event=" + event
                    + "&platform=" + platform + "&type=" + type + "&posId=" + URLEncoder.encode(String.valueOf(posId), "UTF-8")
                    + "&msg=" + URLEncoder.encode(String.valueOf(msg), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Reading the response code is what sends the request and waits for the reply;
                    // the body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // Any network failure, including a 5 s connect or read timeout, is only
                    // logged, and only when debug logging is on.
                    AdLog.error("ad", "report " + url, e);
                }
            }
        }).start();
    }
}
