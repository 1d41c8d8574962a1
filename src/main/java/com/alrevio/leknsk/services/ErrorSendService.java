/*
 * launch puts a FeedbackObj into an Intent and starts the service; onStartCommand reads it back
 * and passes it to sendFeedback. This start stops when there is no report, or when the request
 * ends either way. A failed send is only logged, and START_NOT_STICKY means the system does not
 * restart the service to deliver the intent again.
 */
package com.alrevio.leknsk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alrevio.leknsk.models.gson.FeedbackObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ICallback;

/** Sends an error report as feedback; each start sends the report it was given. */
public class ErrorSendService extends Service {
    private static final String TAG = "ErrorSendService";
    private static final String EXTRA_FEEDBACK = "feedback";

    public static void launch(Context context, FeedbackObj feedbackObj) {
        Intent intent = new Intent(context, ErrorSendService.class);
        // FeedbackObj is Serializable, so it goes into the Intent as a Serializable extra.
        intent.putExtra(EXTRA_FEEDBACK, feedbackObj);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra ends this start at once, without a request.
        FeedbackObj feedbackObj = intent == null ? null : (FeedbackObj) intent.getSerializableExtra(EXTRA_FEEDBACK);
        if (feedbackObj == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The answer comes on the main thread; the service stops after the last report it got.
        new ServerMethods().sendFeedback(this, feedbackObj, new ICallback() {
            @Override
            public void onSuccess() {
                stopSelf(startId);
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "report not sent: " + error);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
