/*
 * Tests the Help screen, which sends reports to the test server as JSON with photos attached as
 * Base64 JPEGs. Each test opens Help in the drugs container, either through the help icon or with
 * the pharmacy screen's arguments. It then drives the dialogs and the photo list, idling the main
 * looper after each step. Gallery and camera picks are answered by passing results back for the
 * intents the activity started. The photos are small generated JPEGs whose widths identify them
 * once the sent report is decoded.
 */
package com.alrevio.leknsk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Help and feedback: actions, checks, photos from the gallery and the camera, sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {
    /**
     * Set by open() in each test; the helpers below read views from view, so open must run first.
     */
    private MainActivity activity;
    private View view;

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /**
     * Runs every task queued on the main looper, such as dialog shows and list updates; without it
     * the assertions would see the state from before those tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Help as the help icon does, or with the arguments the pharmacy screen gives. */
    private void open(Bundle args) {
        // Stored in shared preferences before the activity is built, so it is already set during
        // setup().
        MySharedPreferences.setAccept(RuntimeEnvironment.getApplication(), true);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (args == null) {
            activity.findViewById(R.id.ivHelp).performClick();
        } else {
            Help help = new Help();
            help.setArguments(args);
            activity.setMainFragment(help, true);
        }
        idle();
        // Both branches put Help on top of the drugs container, which is where the view is taken
        // from.
        view = activity.getSupportFragmentManager().findFragmentById(R.id.containerDrugs).getView();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private void chooseAction(int which) {
        click(R.id.lay_choose_action);
        // which is the item index in the action dialog: 0 gives the price report with a pharmacy
        // field, 1 the app error report without it, and 2 the contact view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    private RecyclerView photos() {
        RecyclerView list = view.findViewById(R.id.list_photos);
        // A RecyclerView creates its cells only during layout, so each call measures and lays out
        // the list at a fixed 2000 by 300 pixels; the add-photo cell is its last child.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list;
    }

    /** Taps the "add photo" cell and picks a source: 0 gallery, 1 camera. */
    private ShadowActivity.IntentForResult addPhoto(int source) {
        RecyclerView list = photos();
        // The last child is always the add cell, so this works whatever number of photos come
        // before it.
        list.getChildAt(list.getChildCount() - 1).performClick();
        idle();
        // source is the item index in the source dialog: 0 for the gallery, 1 for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        idle();
        // The intent the chosen source started, to be answered later through receiveResult; it is
        // null if nothing started, as after the limit toast.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void fromGallery(String... paths) {
        ShadowActivity.IntentForResult gallery = addPhoto(0);
        Intent data = new Intent().putExtra(GalleryActivity.PHOTOS, new ArrayList<>(List.of(paths)));
        // The result is matched to its request by the started intent, so the screen handles it as
        // the gallery's answer.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A JPEG file of the given width. */
    private static String jpeg(int width) throws Exception {
        // The width is part of the file name, so each width gets its own file in the cache
        // directory and the same width rewrites the same file.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/photo" + width + ".jpg";
        writeJpeg(path, width);
        return path;
    }

    private static void writeJpeg(String path, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Only the width varies, since it is what is read back from each sent photo to tell
            // them apart; the height stays at 30.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Sends and returns the report the server kept. */
    private JsonObject send() {
        // The server's report list grows by one per send, so its old size is the index of the new
        // report.
        int before = TestApi.server().feedbacks().size();
        click(R.id.btn_send);
        // Both the stored report and the sent toast are awaited, so the screen has finished its
        // send before the caller checks the form.
        TestApi.await(() -> TestApi.server().feedbacks().size() > before
                && activity.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        return TestApi.server().feedbacks().get(before);
    }

    /** The widths of the sent photos, decoded from their Base64 JPEGs. */
    private static List<Integer> widths(JsonObject report) {
        List<Integer> widths = new ArrayList<>();
        for (JsonElement file : report.getAsJsonArray("files")) {
            // Each file name must be eight digits, an underscore, six digits, then _photo and its
            // index; the index is the number of widths collected so far, giving photo0 for the
            // first file and photo1 for the next.
            assertTrue(file.getAsJsonObject().get("filename").getAsString().matches("\\d{8}_\\d{6}_photo" + widths.size()));
            byte[] bytes = Base64.decode(file.getAsJsonObject().get("file_base64").getAsString(), Base64.DEFAULT);
            // The width is decoded from the bytes the server kept, so the list follows the order
            // of the files in the report.
            widths.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        }
        return widths;
    }

    @Test
    public void wrongPriceWithGalleryAndCameraPhotosIsSentAndTheFormCleared() throws Exception {
        open(null);
        // Action 0 makes the pharmacy name field visible.
        chooseAction(0);
        assertEquals(View.VISIBLE, visibility(R.id.edit_pharmacy_name));

        fromGallery(jpeg(50), jpeg(60));
        ShadowActivity.IntentForResult camera = addPhoto(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri capture = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names its output file through EXTRA_OUTPUT. The test writes a 70 px
        // wide JPEG at that path itself, then answers RESULT_OK with no data, since the photo is
        // expected in that file.
        writeJpeg(capture.getPath(), 70);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        // Three photos, 50 and 60 from the gallery and 70 from the camera, plus the add cell.
        assertEquals(3 + 1, photos().getChildCount());

        // The first cell on screen is the last photo picked (60); removing it keeps 70 and 50.
        photos().getChildAt(0).findViewById(R.id.ivRemove).performClick();
        idle();
        assertEquals(2 + 1, photos().getChildCount());

        type(R.id.edit_name, "Иван");
        type(R.id.edit_email, "ivan@example.com");
        type(R.id.edit_pharmacy_name, "Аптека Здоровье");
        type(R.id.edit_comment, "Нурофен стоит 180");
        JsonObject report = send();
        // type_id is the index of the chosen action, 0 here and 1 in the app error report.
        assertEquals(0, report.get("type_id").getAsInt());
        assertEquals("Иван", report.get("name").getAsString());
        assertEquals("ivan@example.com", report.get("email").getAsString());
        assertEquals("Аптека Здоровье", report.get("pharmacy_name").getAsString());
        assertEquals("Нурофен стоит 180", report.get("comment").getAsString());
        // Opened from the help icon, the report has no pharmacy_id key at all.
        assertNull(report.get("pharmacy_id"));
        // With 60 removed, the remaining photos go out 70 first, then 50.
        assertEquals(List.of(70, 50), widths(report));

        // The concatenation is empty only if all four fields were cleared after the send.
        assertEquals("", text(R.id.edit_name) + text(R.id.edit_email) + text(R.id.edit_pharmacy_name) + text(R.id.edit_comment));
        // Only the add cell remains, so the photos were cleared too.
        assertEquals(1, photos().getChildCount());
    }

    @Test
    public void photosAreEncodedOffTheMainThreadAndSentWhenDone() throws Exception {
        open(null);
        chooseAction(1);
        fromGallery(jpeg(50), jpeg(60));
        type(R.id.edit_name, "Иван");
        type(R.id.edit_email, "ivan@example.com");
        int before = TestApi.server().feedbacks().size();
        // The tap returns before the photos are encoded: nothing goes out while the main thread waits.
        view.findViewById(R.id.btn_send).performClick();
        // The sleep gives any background encoding time while the main looper is not idled; the
        // report count must still equal before afterwards.
        Thread.sleep(1000);
        assertEquals(before, TestApi.server().feedbacks().size());
        TestApi.await(() -> activity.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Here the report keeps the gallery order, 50 then 60.
        assertEquals(List.of(50, 60), widths(TestApi.server().feedbacks().get(before)));
    }

    @Test
    public void fieldsAreCheckedInOrderWithOneToastAndAShakeEach() {
        open(null);
        chooseAction(0);
        int before = TestApi.server().feedbacks().size();
        // The expected toasts in check order: empty name, invalid email, empty pharmacy name.
        String[] toasts = {
                activity.getString(R.string.error_validation_empty_text, activity.getString(R.string.help_name)),
                activity.getString(R.string.error_validation_email_text),
                activity.getString(R.string.error_validation_empty_text, activity.getString(R.string.help_pharmacy_name))};
        int[] fields = {R.id.edit_name, R.id.edit_email, R.id.edit_pharmacy_name};
        // One value is typed after each send; "ivan@" is an invalid email, so the email toast must
        // come twice.
        String[] values = {"Иван", "ivan@", "ivan@example.com", "Аптека"};
        // field advances except when i is 1. Traced: at i 0 the name toast shows and the name is
        // typed; at i 1 the email toast shows and "ivan@" is typed; at i 2 the email toast shows
        // again and a valid address is typed; at i 3 the pharmacy toast shows. The last value is
        // never sent.
        for (int i = 0, field = 0; i < values.length; i++) {
            ShadowToast.reset();
            view.findViewById(R.id.btn_send).performClick();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(toasts[field], ShadowToast.getTextOfLatestToast());
            // The failing field gets an animation, its shake; idle then runs the queued work
            // before the next send.
            assertNotNull(view.findViewById(fields[field]).getAnimation());
            idle();
            type(fields[field], values[i]);
            if (i != 1) field++;
        }
        // No send passed the checks, so the server count is unchanged.
        assertEquals(before, TestApi.server().feedbacks().size());

        // An error in the app needs no pharmacy: the field is hidden and the report goes out.
        chooseAction(1);
        assertEquals(View.GONE, visibility(R.id.edit_pharmacy_name));
        assertEquals(View.VISIBLE, visibility(R.id.lay_inputs));
        type(R.id.edit_name, "Иван");
        type(R.id.edit_email, "ivan@example.com");
        JsonObject report = send();
        assertEquals(1, report.get("type_id").getAsInt());
        assertNull(report.get("pharmacy_name"));
    }

    @Test
    public void cannotFindADrugShowsTheFreePhoneAndTheLinksFireTheirIntents() {
        open(null);
        chooseAction(2);
        // Action 2 hides the inputs and shows the text, the free phone and the working hours.
        assertEquals(View.GONE, visibility(R.id.lay_inputs));
        assertEquals(View.VISIBLE, visibility(R.id.text_content));
        assertEquals(View.VISIBLE, visibility(R.id.text_phone_free));
        assertEquals(View.VISIBLE, visibility(R.id.lay_time_work));

        click(R.id.text_phone_free);
        Intent free = shadowOf(activity).getNextStartedActivity();
        // ACTION_CALL places the call directly instead of opening the dialer.
        assertEquals(Intent.ACTION_CALL, free.getAction());
        assertEquals("tel:88000000000", free.getData().toString());
        click(R.id.tvPhone);
        assertEquals("tel:+70000000000", shadowOf(activity).getNextStartedActivity().getData().toString());
        click(R.id.tvEmail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent under EXTRA_INTENT, where the recipient is checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.alrevio_studio_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void fromThePharmacyScreenTheIdAndTheScreenshotGoWithAtMostFourPhotos() throws Exception {
        Bundle args = new Bundle();
        args.putString("pharmName", "Аптека Здоровье");
        // The keys the pharmacy screen passes: the name, the id, and the path of a screenshot,
        // here a 40 px wide JPEG.
        args.putString("pharmId", "1");
        args.putString("path", jpeg(40));
        open(args);
        assertEquals("Аптека Здоровье", text(R.id.edit_pharmacy_name));
        // The screenshot counts as the first photo, plus the add cell.
        assertEquals(1 + 1, photos().getChildCount());

        // The gallery is asked for the photos still allowed: 4 - 1.
        ShadowActivity.IntentForResult gallery = addPhoto(0);
        assertEquals(3, gallery.intent.getIntExtra("limit", 0));
        Intent data = new Intent().putExtra(GalleryActivity.PHOTOS, new ArrayList<>(List.of(jpeg(50), jpeg(60), jpeg(70))));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, data);
        idle();
        RecyclerView list = photos();
        assertEquals(4 + 1, list.getChildCount());
        // With four photos, child 4 is the add cell; at the limit a tap shows the limit toast with
        // 4 and starts nothing.
        list.getChildAt(4).performClick();
        idle();
        assertEquals(activity.getString(R.string.help_choose_photo_limit_message, 4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        type(R.id.edit_name, "Иван");
        type(R.id.edit_email, "ivan@example.com");
        JsonObject report = send();
        assertEquals(0, report.get("type_id").getAsInt());
        // pharmacy_id is sent as the string "1" from the arguments, unlike the help-icon report,
        // which has no such key.
        assertEquals("1", report.get("pharmacy_id").getAsString());
        assertEquals("Аптека Здоровье", report.get("pharmacy_name").getAsString());
        // The screenshot goes first, then the gallery photos in pick order.
        assertEquals(List.of(40, 50, 60, 70), widths(report));
    }
}
