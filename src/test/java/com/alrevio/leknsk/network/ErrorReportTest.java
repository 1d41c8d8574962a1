/*
 * Checks how MyVolleyJsonObjectRequest and MyVolleyJsonArrayRequest fail against the TestApi
 * server, a socket that never answers and a port with no listener. Each error reaches the
 * callback's onError and lands in an AtomicReference, which the test polls with TestApi.await.
 * Server errors and HTTP errors make the app start ErrorSendService once. sentReport runs that
 * intent by hand and reads the feedback the server stored. Connection failures show a dialog or a
 * toast and start no report.
 */
package com.alrevio.leknsk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.services.ErrorSendService;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.android.volley.Request;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Error reports: failed requests reach onError and send one report to the feedback. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * The application context serves the requests that need no screen; the connection test uses an
     * activity instead.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /**
     * The adapter keeps the error body, and an unexpected success throws so it cannot pass
     * unnoticed.
     */
    private static MyVolleyJsonObjectRequest.volleyCallbacks into(AtomicReference<String> error) {
        return new MyVolleyJsonObjectRequest.volleyCallbacks() {
            @Override public void onSuccess(org.json.JSONObject response) { throw new AssertionError(response); }
            @Override public void onError(String errorBody, int... errorCode) { error.set(errorBody); }
        };
    }

    private static MyVolleyJsonArrayRequest.volleyCallbacks intoArray(AtomicReference<String> error) {
        return new MyVolleyJsonArrayRequest.volleyCallbacks() {
            @Override public void onSuccess(JSONArray response) { throw new AssertionError(response); }
            @Override public void onError(String errorBody, int... errorCode) { error.set(errorBody); }
        };
    }

    /** Runs the one report the app handed to ErrorSendService and returns what the server kept. */
    private JsonObject sentReport(String url, int code, String params) {
        // Exactly one service start is expected: the first must be ErrorSendService, and no second
        // one may follow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ErrorSendService.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The feedback count before the run is the index the new report will take.
        int before = TestApi.server().feedbacks().size();
        // The service is only recorded as started, not run, so it is built and started here.
        Robolectric.buildService(ErrorSendService.class, intent).create().startCommand(0, 1);
        TestApi.await(() -> TestApi.server().feedbacks().size() > before);
        JsonObject report = TestApi.server().feedbacks().get(before);
        // Pattern.quote keeps the dots, braces and ? in the URL and params literal; the time must
        // be eight digits, an underscore and six digits.
        assertTrue(report.get("comment").getAsString().matches("URL: " + java.util.regex.Pattern.quote(url)
                + "\nStatus code: " + code + "\nParams: " + java.util.regex.Pattern.quote(params) + "\nTime: \\d{8}_\\d{6}"));
        return report;
    }

    @Test
    public void anErrorAnswerReachesOnErrorAndSendsAType4Report() {
        AtomicReference<String> error = new AtomicReference<>();
        // getCities2 without a region id: the server answers status ERROR.
        new ServerMethods().citiesGet(app, null, new ICityObject() {
            @Override public void result(List<CityObj> list) { throw new AssertionError(list); }
            @Override public void error(String message) { error.set(message); }
        });
        TestApi.await(() -> error.get() != null);
        // An ERROR status inside a 200 answer reaches the screen callback as the server_error
        // string and yields a type 4 report with params {}.
        assertEquals(app.getString(R.string.server_error), error.get());
        assertEquals(4, sentReport(URLs.CITIES_2_GET, 200, "{}").get("type_id").getAsInt());
    }

    @Test
    public void anHttpErrorStatusReachesOnErrorAndSendsAType3Report() {
        String url = TestApi.server().baseUrl() + "noSuchMethod";
        AtomicReference<String> error = new AtomicReference<>();
        // An unknown method path makes the server answer 404, and onError receives the status code
        // as text.
        MyVolley.getRequestQueue().add(new MyVolleyJsonObjectRequest(app, Request.Method.POST, url, "{\"cityId\":\"1\"}", into(error)));
        TestApi.await(() -> error.get() != null);
        assertEquals("404", error.get());
        assertEquals(3, sentReport(url, 404, "{\"cityId\":\"1\"}").get("type_id").getAsInt());

        AtomicReference<String> arrayError = new AtomicReference<>();
        // The array request behaves the same way, and its empty body is reported as empty params.
        MyVolley.getRequestQueue().add(new MyVolleyJsonArrayRequest(app, Request.Method.GET, url, "", intoArray(arrayError)));
        TestApi.await(() -> arrayError.get() != null);
        assertEquals("404", arrayError.get());
        assertEquals(3, sentReport(url, 404, "").get("type_id").getAsInt());
    }

    @Test
    public void aTimeoutReachesOnErrorWithAnEmptyText() throws Exception {
        // Port 0 picks a free port; the socket listens but nothing accepts or answers, so both
        // requests wait for Volley's timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/mobile/getCities";
            AtomicReference<String> error = new AtomicReference<>();
            MyVolley.getRequestQueue().add(new MyVolleyJsonObjectRequest(app, Request.Method.GET, url, "", into(error)));
            AtomicReference<String> arrayError = new AtomicReference<>();
            // Another URL, so that Volley does not hold it back behind the first.
            MyVolley.getRequestQueue().add(new MyVolleyJsonArrayRequest(app, Request.Method.GET, url + "?", "", intoArray(arrayError)));
            TestApi.await(() -> error.get() != null && arrayError.get() != null);
            // A timeout gives onError an empty body.
            assertEquals("", error.get());
            assertEquals("", arrayError.get());
        }
    }

    @Test
    public void noConnectionShowsTheServerDialogOrTheToastAndSendsNoReport() throws Exception {
        String url;
        // The socket is closed at once, leaving a port with nothing listening, so connections to
        // it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/mobile/getCities";
        }
        // The info dialog is accepted first, so the latest dialog found below is the one raised by
        // the failure.
        MySharedPreferences.setAccept(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int reports = TestApi.server().feedbacks().size();

        AtomicReference<String> online = new AtomicReference<>();
        // With an activity as context, a refused connection while online raises the
        // server-not-available dialog.
        MyVolley.getRequestQueue().add(new MyVolleyJsonObjectRequest(activity, Request.Method.GET, url, "", into(online)));
        TestApi.await(() -> online.get() != null);
        assertEquals("", online.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.server_not_available), shadowOf(dialog).getMessage().toString());

        // Clearing the active network makes the same failure count as offline, which shows a toast
        // instead of the dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicReference<String> offline = new AtomicReference<>();
        MyVolley.getRequestQueue().add(new MyVolleyJsonObjectRequest(activity, Request.Method.GET, url, "", into(offline)));
        TestApi.await(() -> offline.get() != null);
        assertEquals(activity.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());

        // Drains every service the activity started; none of them may be ErrorSendService, and the
        // server's feedback count must stay unchanged.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            assertTrue(!ErrorSendService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertEquals(reports, TestApi.server().feedbacks().size());
    }
}
