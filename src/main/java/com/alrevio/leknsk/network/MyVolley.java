/*
 * Keeps one Volley RequestQueue in a static field for the whole app. init builds it with a disk
 * cache in a volley folder under the app's cache dir and a HurlStack network, then starts its
 * threads; getRequestQueue throws IllegalStateException if init has not run. getRequestURL builds
 * a GET URL from a parameter map.
 */
package com.alrevio.leknsk.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Holds the app's one Volley request queue; LekApp calls init once at start. */
public class MyVolley {
    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    public static void init(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("MyVolley.init was not called");
        }
        return mRequestQueue;
    }

    /**
     * The url followed by "?" and the URL-encoded params, or the url alone when there are none.
     */
    public static String getRequestURL(Map<String, String> params, String url) {
        // Example: {q=a b} with url u gives u?q=a+b, since URLEncoder encodes a space as a plus;
        // the pairs follow the map's iteration order.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append('?');
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // A null key or value makes URLEncoder throw NullPointerException.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present in Java, so this catch exists only because the exception is
            // checked.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
