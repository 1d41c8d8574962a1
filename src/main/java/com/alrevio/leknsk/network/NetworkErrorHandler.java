/*
 * Turns a failed request into a feedback record: a type id and a four-line comment of URL, status
 * code, params and timestamp, logged at debug level and then handed to ErrorSendService to send.
 */
package com.alrevio.leknsk.network;

import android.content.Context;
import android.util.Log;

import com.alrevio.leknsk.models.gson.FeedbackObj;
import com.alrevio.leknsk.services.ErrorSendService;
import com.alrevio.leknsk.utils.Utils;

public class NetworkErrorHandler {
    private static final String TAG = "NetworkErrorHandler";

    /**
     * For a 404 the comment reads "URL: <url>", "Status code: 404", "Params: <params>" and "Time:
     * <timestamp>" on separate lines, with type 3.
     */
    public static void sendError(Context context, String url, String params, int errorCode){
        FeedbackObj fObj = new FeedbackObj();
        // 200 means the server answered with an ERROR status, anything else is an HTTP failure
        if (errorCode == 200) fObj.setType_id(4); else fObj.setType_id(3);

        StringBuilder sb = new StringBuilder();
        sb.append("URL: ");
        sb.append(url);
        sb.append("\n");

        sb.append("Status code: ");
        sb.append(errorCode);
        sb.append("\n");

        sb.append("Params: ");
        sb.append(params);
        sb.append("\n");

        sb.append("Time: ");
        sb.append(Utils.generateTimestampName());
        Log.d(TAG, "sendError: " + sb.toString());
        fObj.setComment(sb.toString());

        ErrorSendService.launch(context, fObj);
    }
}
