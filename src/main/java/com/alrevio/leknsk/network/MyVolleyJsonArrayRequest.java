/*
 * Sends a Volley request whose body is the given string and delivers the reply as a JSON array to
 * a volleyCallbacks instance. Volley calls parseNetworkResponse first: a parsed array goes to the
 * success listener, while a decoding or JSON failure becomes a ParseError that goes to the error
 * listener. The error listener sorts failures into no connection, HTTP error status and everything
 * else, showing a toast or dialog where needed and reporting HTTP errors through
 * NetworkErrorHandler. Each request times out after five seconds and is not retried.
 */
package com.alrevio.leknsk.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.utils.Alerts;
import com.alrevio.leknsk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyVolleyJsonArrayRequest extends JsonRequest<JSONArray>{
    private Context mContext;

    /**
     * Callers get either the parsed array or a string describing the failure; every error branch
     * below passes only that string.
     */
    public interface volleyCallbacks{
        void onSuccess(JSONArray response) throws JSONException;
        void onError(String errorBody, int... errorCode);
    }

    /**
     * url and params are captured by the listeners so a failed request can be reported with the
     * exact address and body it used.
     */
    public MyVolleyJsonArrayRequest(final Context context, int method, final String url, final String params, final volleyCallbacks callbacks){
        super(method, url,params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // A JSONException thrown by the callback reaches onError as a server error.
                            callbacks.onSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbacks.onError(context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // For a NoConnectionError, Utils.isOnline decides between a toast for an
                        // offline device and the server-unavailable dialog; either way onError
                        // gets an empty string.
                        if (error instanceof NoConnectionError) {
                            if (!Utils.isOnline(context)) {
                                Toast.makeText(context, context.getResources().getString(R.string.not_network), Toast.LENGTH_SHORT).show();
                            } else {
                                Alerts.showServerNoAvailableAlertDialog(context);
                            }
                            callbacks.onError("");
                        } else if (error.networkResponse != null) {
                            NetworkErrorHandler.sendError(context, url, params, error.networkResponse.statusCode);
                            String errorMsg = String.valueOf(error.networkResponse.statusCode);
                            callbacks.onError(errorMsg);
                            if (error.networkResponse.statusCode == 504) {
                                Alerts.showServerNoAvailableAlertDialog(context);
                            }
                        } else {
                            // A timeout carries no message: onError then gets an empty string.
                            String errorMsg = error.getMessage() != null ? error.getMessage() : "";
                            callbacks.onError(errorMsg);
                        }
                    }
                });
        this.mContext = context;

        // 5 s timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Decodes the body with the charset named in the response headers and attaches cache headers;
     * both failure kinds become a ParseError without networkResponse, so the error listener's
     * final branch handles it.
     */
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> resp;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            resp = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e){
            resp = Response.error(new ParseError(e));
        }
        catch (JSONException je) {
            resp = Response.error(new ParseError(je));
        }
        return resp;
    }

    /**
     * Replaces any default headers with a single JSON content type header.
     */
    @Override
    public Map getHeaders() throws AuthFailureError {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
