/*
 * Shows a support screen where the user picks a request type (wrong price, app error or can't find
 * a drug), fills in name, email, comment and, for a wrong-price report, a pharmacy name, attaches
 * up to four photos, and sends it all to the server. The chosen type lives in currentAction and
 * drives both handleActionMode, which shows or hides inputs, and the validation in
 * sendWrongPriceClick. Photos are kept as file paths in photoPathes, the list that counts toward
 * the limit and gets uploaded; photoBitmaps is rebuilt from it for the PhotoAdapter preview.
 * Sending first validates, then GenerateFeedbackObjTask builds and encodes the payload off the
 * main thread, then ServerMethods posts it and clearData resets the form on success. A fragment
 * arguments bundle opens the screen preset to a wrong-price report.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.PhotoAdapter;
import com.alrevio.leknsk.models.gson.FeedbackFile;
import com.alrevio.leknsk.models.gson.FeedbackObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ICallback;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.Utils;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PhotoAdapter.ICallbacks so the photo strip can report addPhotoClick and
 * removePhotoClick back to this fragment.
 */
public class Help extends BaseFragment implements PhotoAdapter.ICallbacks {

    private static final String TAG = "Help";
    @BindView(R.id.text_tech_support)
    TextView mTechSupportText;
    @BindView(R.id.text_write_to_us_title)
    TextView mWriteToUsText;
    @BindView(R.id.tvEmail)
    TextView mEmailText;
    @BindView(R.id.tvPhone)
    TextView mPhoneText;
    @BindView(R.id.text_action)
    TextView mActionText;
    @BindView(R.id.text_content)
    TextView mContentText;
    @BindView(R.id.text_phone_free)
    TextView mPhoneFreeText;
    @BindView(R.id.lay_choose_action)
    RelativeLayout mChooseActionLay;
    @BindView(R.id.lay_inputs)
    LinearLayout mInputsLay;
    @BindView(R.id.lay_time_work)
    LinearLayout mTimeWorkLay;
    @BindView(R.id.edit_name)
    EditText mNameEdit;
    @BindView(R.id.edit_email)
    EditText mEmailEdit;
    @BindView(R.id.edit_pharmacy_name)
    EditText mPharmacyNameEdit;
    @BindView(R.id.edit_comment)
    EditText mCommentEdit;
    @BindView(R.id.list_photos)
    RecyclerView mPhotosList;
    @BindView(R.id.btn_send)
    Button mWrongPriceSendBtn;
    @BindView(R.id.scroll_root)
    ScrollView mScrollRoot;
    /**
     * Pharmacy id taken from the arguments in getExtras; it is sent only with a wrong-price
     * report, and only when non-null.
     */
    private String pharmId;
    /**
     * These values double as indexes into R.array.help_actions and as the type_id sent to the
     * server. GenerateFeedbackObjTask sends the literals 0, 1 and 2, so all of them must change
     * together.
     */
    private final int ACTION_WRONG_PRICE = 0;
    private final int ACTION_ERROR_IN_APP = 1;
    private final int ACTION_CANT_FIND_DRUG = 2;

    /**
     * Checked against the size of photoPathes, both in addPhotoClick and in the remaining count
     * passed to the gallery picker.
     */
    private final int MAX_PHOTO_COUNT = 4;
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int REQ_CODE_IMAGE_FROM_CAMERA = 213;
    private static final int REQ_CODE_IMAGE_FROM_GALLERY = 214;
    private LinearLayoutManager photosLinearLayoutManager;
    private PhotoAdapter adapter;
    /**
     * Destination file of the latest camera capture; set in startCamera and read back in
     * getResultFromCamera, because the camera writes the image to this location.
     */
    private Uri imageUri;
    /**
     * Preview images, always rebuilt from photoPathes in reverse order; this same list object is
     * handed to PhotoAdapter in initUI, so it is cleared and refilled rather than replaced.
     */
    private List<Bitmap> photoBitmaps = new ArrayList<>();
    /**
     * File paths of attached photos; this list decides the photo count and is the one encoded and
     * uploaded.
     */
    private List<String> photoPathes = new ArrayList<>();
    /**
     * Stays -1 until getExtras or the action dialog sets it; while it is -1 no switch case
     * matches, so only name and email are validated and no type_id is set.
     */
    private int currentAction = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help, container, false);
        // Binding must come before initUI, which dereferences the bound fields.
        ButterKnife.bind(this, v);
        initUI(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views and the adapter already exist when a preset
        // screenshot is decoded into the preview.
        getExtras();
    }

    @Override
    protected void initUI(View v) {
        mTechSupportText.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        mWriteToUsText.setTypeface(CustomFontsLoader.getTypeface(context, 2));
        mEmailText.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        mPhoneText.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        // Horizontal strip; the adapter receives the shared photoBitmaps list, which later updates
        // modify in place.
        photosLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        adapter = new PhotoAdapter(photoBitmaps, this);
        mPhotosList.setLayoutManager(photosLinearLayoutManager);
        mPhotosList.setAdapter(adapter);
    }

    @OnClick(R.id.lay_choose_action)
    public void chooseActionClick(View v) {
        showActionsDialog();
    }


    @OnClick(R.id.tvEmail)
    public void emailClick(View v) {
        Intent emailInt = new Intent(android.content.Intent.ACTION_SEND);
        emailInt.setType("text/plain");
        emailInt.putExtra(android.content.Intent.EXTRA_SUBJECT, "lekvapteke");
        emailInt.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.alrevio_studio_email)});
        startActivity(Intent.createChooser(emailInt, "Send mail..."));
    }

    @OnClick(R.id.tvPhone)
    public void phoneClick(View v) {
        // Spaces are stripped from the resource number before it goes to the dialer.
        Utils.callIntent(getActivity(), getString(R.string.alrevio_studio_phone).replaceAll(" ", ""));
    }

    @OnClick(R.id.text_phone_free)
    public void phoneFreeClick(View v) {
        // Dashes are stripped from the free number in the same way.
        Utils.callIntent(getActivity(), getString(R.string.help_free_phone_number).replaceAll("-", ""));
    }

    /**
     * Checks stop at the first failing field, so only one error toast appears: name must be
     * non-empty, email must match Patterns.EMAIL_ADDRESS (an empty email fails that too), and, for
     * a wrong-price report only, the pharmacy name must be non-empty.
     */
    @OnClick(R.id.btn_send)
    public void sendWrongPriceClick(View v) {
        boolean isValid = validateEditValue(
                String.format(getString(R.string.error_validation_empty_text),
                        mNameEdit.getHint()), mNameEdit, false, true);
        if (isValid) {
            isValid = validateEditValue(
                    getString(R.string.error_validation_email_text),
                    mEmailEdit, true, false);
        }
        // The ACTION_* fields are final with constant initialisers, which makes them constant
        // variables and so usable as case labels.
        switch (currentAction) {
            case ACTION_WRONG_PRICE:
                if (isValid) {
                    isValid = validateEditValue(
                            String.format(getString(R.string.error_validation_empty_text),
                                    mPharmacyNameEdit.getHint()), mPharmacyNameEdit, false, true);
                }
                break;
            case ACTION_ERROR_IN_APP:

                break;
            case ACTION_CANT_FIND_DRUG:

                break;
        }
        if (isValid) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        // The loading dialog stays up until onPostExecute reports a failure or the server callback
        // returns.
        progressDialogLoading.show();
        String[] params = getFeedbackParams();
        // The photos are encoded off the main thread; the task sends the object once it is
        // complete.
        new GenerateFeedbackObjTask().execute(params);
    }

    /**
     * Posts the finished object; on success every input and photo is cleared, while on error the
     * form is kept as entered so the user can send again.
     */
    private void sendFeedback(FeedbackObj feedbackObj) {
        new ServerMethods().sendFeedback(getContext(), feedbackObj, new ICallback() {
            @Override
            public void onSuccess() {
                clearData();
                progressDialogLoading.hide();
                Toast.makeText(context, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                progressDialogLoading.hide();
            }
        });
    }

    /**
     * Reads the views here on the main thread, since the background task must not touch them. Slot
     * order 0 name, 1 email, 2 comment, 3 pharmacy name must match doInBackground; slot 3 stays
     * null when the pharmacy field is empty, which the task checks for.
     */
    private String[] getFeedbackParams() {
        String[] params = new String[4];
        params[0] = mNameEdit.getText().toString();
        params[1] = mEmailEdit.getText().toString();
        params[2] = mCommentEdit.getText().toString();
        if (!mPharmacyNameEdit.getText().toString().isEmpty()){
            params[3] = mPharmacyNameEdit.getText().toString();
        }
        return params;
    }

    private void clearData() {
        mNameEdit.setText("");
        mEmailEdit.setText("");
        mCommentEdit.setText("");
        mPharmacyNameEdit.setText("");
        photoPathes.clear();
        photoBitmaps.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Compresses to JPEG at quality 50, then Base64-encodes with the DEFAULT flag, which wraps the
     * output into lines.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Any arguments bundle switches the screen to a wrong-price report, even when none of the
     * three keys is present; a pharmacy name prefills its field and a non-empty screenshot path
     * becomes the first photo. Without arguments the action stays unset and the layout keeps its
     * inflated visibility.
     */
    private void getExtras() {
        if (getArguments() != null) {
            String pharmName = getArguments().getString("pharmName");
            pharmId = getArguments().getString("pharmId");
            String pathToScreenshot = getArguments().getString("path");
            if (pharmName != null) {
                mPharmacyNameEdit.setText(pharmName);
            }
            if (pathToScreenshot != null && !pathToScreenshot.isEmpty()) {
                photoPathes.add(pathToScreenshot);
                updatePhotolist();
            }
            mActionText.setText(getResources().getStringArray(R.array.help_actions)[ACTION_WRONG_PRICE]);
            currentAction = ACTION_WRONG_PRICE;
            handleActionMode(ACTION_WRONG_PRICE);
        }
    }

    /**
     * Shows the error and returns false when a required field is empty or an email field fails the
     * pattern; emptiness is checked first. For example, an empty email with isNotEmpty false skips
     * the first test, fails the pattern, and is rejected.
     */
    private boolean validateEditValue(String error, EditText view, boolean isEmail, boolean isNotEmpty) {
        boolean isValid = false;
        if (isNotEmpty && view.getText().toString().length() == 0) {
            showWrongField(error, view);
        } else if (isEmail && !Patterns.EMAIL_ADDRESS.matcher(view.getText().toString()).matches()) {
            showWrongField(error, view);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void showWrongField(String error, EditText view) {
        focusOnView(view);
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        view.startAnimation(shake);
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The scroll is posted to the main thread's queue instead of run at once, so it happens on a
     * later pass of the loop.
     */
    private void focusOnView(final View v) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mScrollRoot.scrollTo(0, v.getTop());
            }
        });
    }

    private void showActionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.help_choose_action)
                .setItems(R.array.help_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which serves both as the array index for the label and as the new action
                        // constant, so the order of help_actions must match the ACTION_* values.
                        mActionText.setText(getResources().getStringArray(R.array.help_actions)[which]);
                        currentAction = which;
                        // Changing type clears the pharmacy name and all photos but keeps name and
                        // email; handleActionMode clears the comment for the two form modes.
                        mPharmacyNameEdit.setText("");
                        clearPhotosLay();
                        handleActionMode(which);
                    }
                });
        builder.create().show();
    }

    /**
     * Wrong price and app error both show the input form with different comment hints, with the
     * pharmacy field only for wrong price; can't-find-drug hides the form and shows the info text,
     * free phone number and working hours. Any other value changes nothing.
     */
    private void handleActionMode(int mode) {
        switch (mode) {
            case ACTION_WRONG_PRICE:
                mContentText.setVisibility(View.GONE);
                mPhoneFreeText.setVisibility(View.GONE);
                mTimeWorkLay.setVisibility(View.GONE);
                mCommentEdit.setHint(R.string.help_comment);
                mCommentEdit.setText("");
                mPharmacyNameEdit.setVisibility(View.VISIBLE);
                mInputsLay.setVisibility(View.VISIBLE);
                break;
            case ACTION_ERROR_IN_APP:
                mContentText.setVisibility(View.GONE);
                mTimeWorkLay.setVisibility(View.GONE);
                mPhoneFreeText.setVisibility(View.GONE);
                mPharmacyNameEdit.setVisibility(View.GONE);
                mCommentEdit.setHint(R.string.help_error_comment);
                mCommentEdit.setText("");
                mInputsLay.setVisibility(View.VISIBLE);

                break;
            case ACTION_CANT_FIND_DRUG:
                // This mode leaves the comment text as it was, because the whole form is hidden.
                mInputsLay.setVisibility(View.GONE);
                mContentText.setText(getString(R.string.help_can_not_find_drug_content));
                mContentText.setVisibility(View.VISIBLE);
                mPhoneFreeText.setVisibility(View.VISIBLE);
                mTimeWorkLay.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void clearPhotosLay() {
        photoBitmaps.clear();
        photoPathes.clear();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void addPhotoClick() {
        // For example, with 3 photos the source dialog still opens; with 4 the limit toast appears
        // instead.
        if (photoPathes.size() < MAX_PHOTO_COUNT) {
            showSourcePhotoDialog();
        } else {
            Toast.makeText(getActivity(),
                    String.format(getString(R.string.help_choose_photo_limit_message), MAX_PHOTO_COUNT),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: with three paths, bitmap position 0 removes path index 2 and position 2 removes
     * path index 0. Only photoPathes is changed here.
     */
    @Override
    public void removePhotoClick(int position) {
        // position is the bitmap's, and photoBitmaps runs in reverse order to photoPathes.
        photoPathes.remove(photoPathes.size() - 1 - position);
    }

    private void showSourcePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.help_choose_photo_source)
                .setItems(R.array.help_photo_sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of help_photo_sources opens the gallery; any other index opens
                        // the camera.
                        if (which == 0) {
                            startGallery();
                        } else {
                            startCamera();
                        }
                    }
                });
        builder.create().show();
    }

    private void startGallery() {
        // Asks the picker for at most the free slots, e.g. 4 - 1 = 3 when one photo is already
        // attached.
        GalleryActivity.openActivity(this, false, MAX_PHOTO_COUNT - photoPathes.size(),
                REQ_CODE_IMAGE_FROM_GALLERY);
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, so the result intent is not read for
        // camera captures.
        imageUri = Uri.fromFile(Utils.getTempFile(getActivity()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        startActivityForResult(intent, REQ_CODE_IMAGE_FROM_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving both photo lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_IMAGE_FROM_CAMERA:
                    getResultFromCamera();
                    break;
                case REQ_CODE_IMAGE_FROM_GALLERY:
                    // The picker returns the chosen paths as a serializable list under "PHOTOS";
                    // they are appended after the existing ones.
                    List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                    Log.d(TAG, "onActivityResult: " + photos.toString());
                    photoPathes.addAll(photos);
                    updatePhotolist();
                    break;
            }
        }
    }

    /**
     * Inserts the capture at the front of photoPathes, so after the reverse rebuild it ends up
     * last in photoBitmaps. A NullPointerException while resolving the path is caught and reported
     * with a toast before anything is added.
     */
    private void getResultFromCamera() {
        try {
            String path = Utils.getRealPathFromURI(getActivity(), imageUri);
            photoPathes.add(0, path);
            updatePhotolist();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    R.string.help_choose_photo_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every preview from the paths, then refreshes the strip; each addition of photos
     * goes through here.
     */
    private void updatePhotolist() {
        addBitmapToList(photoPathes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Decodes every path from scratch and inserts each result at index 0, so paths [a, b, c] give
     * bitmaps [c, b, a]. An exception on one path ends the loop, leaving only the images decoded
     * before it while photoPathes is unchanged.
     */
    private void addBitmapToList(List<String> pathes) {
        try {
            photoBitmaps.clear();
            for (String path : pathes) {
                File imgFile = new File(path);
                Uri uri = Uri.fromFile(imgFile);
                Bitmap photo = Utils.decodeUri(getContext(), uri, 300);
                photoBitmaps.add(0, Utils.rotateBitmapIfRequired(photo, path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    R.string.help_choose_photo_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-static inner class, so it can read currentAction, pharmId and photoPathes and call back
     * into the fragment; those fields are read when doInBackground runs, not when the task is
     * started.
     */
    class GenerateFeedbackObjTask extends AsyncTask<String, Void, FeedbackObj> {

        @Override
        protected FeedbackObj doInBackground(String... params) {
            FeedbackObj feedbackObj = new FeedbackObj();
            try {
                feedbackObj.setName(params[0]);
                feedbackObj.setEmail(params[1]);
                feedbackObj.setComment(params[2]);

                // type_id mirrors the ACTION_* value; the pharmacy id and name are attached only
                // for a wrong-price report, each only when present.
                switch (currentAction) {
                    case ACTION_WRONG_PRICE:
                        feedbackObj.setType_id(0);
                        if (pharmId != null) {
                            feedbackObj.setPharmacy_id(pharmId);
                        }
                        if (params[3]!=null && !params[3].isEmpty()) {
                            feedbackObj.setPharmacy_name(params[3]);
                        }
                        break;
                    case ACTION_ERROR_IN_APP:
                        feedbackObj.setType_id(1);
                        break;
                    case ACTION_CANT_FIND_DRUG:
                        feedbackObj.setType_id(2);
                        break;
                }
                // Photos are decoded again from their paths rather than reusing the preview
                // bitmaps, then each one is encoded as JPEG Base64.
                if (!photoPathes.isEmpty()) {
                    for (String path : photoPathes) {
                        File file = new File(path);
                        FeedbackFile feedbackFile = new FeedbackFile();
                        // Names carry the photo's position in the path list; for example, the
                        // third path gives "<timestamp>_photo2", even when a path is listed twice.
                        feedbackFile.setFilename(Utils.generateTimestampName() + "_photo" + feedbackObj.getFiles().size());
                        Uri uri = Uri.fromFile(file);
                        Bitmap photo = Utils.decodeUri(getContext(), uri, 300);
                        String base64 = encodeBitmapToBase64(photo);
                        feedbackFile.setFileBase64(base64);
                        feedbackObj.getFiles().add(feedbackFile);
                    }
                }

            } catch (Exception e) {
                // On failure no object is returned, so a partly filled one is never sent.
                e.printStackTrace();
                return null;
            }
            return feedbackObj;
        }

        @Override
        protected void onPostExecute(FeedbackObj feedbackObj) {
            if (feedbackObj == null) {
                progressDialogLoading.hide();
                Toast.makeText(context, R.string.help_choose_photo_error, Toast.LENGTH_SHORT).show();
            } else {
                sendFeedback(feedbackObj);
            }
        }
    }
}
