package com.tangxiaolv.telegramgallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the "telegramgallery" library's GalleryActivity (not served): a photo picker. It
 * lists the device's images (MediaStore, newest first) by file name in a list with check boxes,
 * lets the user tick up to the limit the caller passes, and returns the files' paths, as an
 * ArrayList of String, in the PHOTOS extra with RESULT_OK. Back returns RESULT_CANCELED. Without
 * the permission to read images it asks for it and lists the images once it is granted. The
 * screen is built in code and has no layout file; it must be declared in the manifest.
 */
public class GalleryActivity extends Activity {
    public static final String PHOTOS = "PHOTOS";

    private static final String TAG = "GalleryActivity";
    private static final String EXTRA_LIMIT = "limit";
    private static final int REQ_READ_IMAGES = 1;

    private final List<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private Button btnDone;
    private int limit;

    /**
     * Starts the picker for the fragment's onActivityResult. singlePhoto limits the pick to one
     * photo; otherwise up to limitPickPhoto may be picked.
     */
    public static void openActivity(Fragment fragment, boolean singlePhoto, int limitPickPhoto,
                                    int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), GalleryActivity.class);
        intent.putExtra(EXTRA_LIMIT, singlePhoto ? 1 : limitPickPhoto);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(1, getIntent().getIntExtra(EXTRA_LIMIT, 1));

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(GalleryActivity.this,
                            "Можно выбрать не больше " + limit, Toast.LENGTH_SHORT).show();
                }
                updateDoneButton();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("Нет изображений");
        empty.setPadding(32, 32, 32, 32);
        listView.setEmptyView(empty);

        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicked();
            }
        });
        updateDoneButton();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(empty, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(btnDone, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQ_READ_IMAGES);
        } else {
            showImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_READ_IMAGES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImages();
        }
    }

    private void showImages() {
        loadImagePaths();
        adapter.clear();
        for (String path : paths) {
            adapter.add(new File(path).getName());
        }
    }

    /** Paths of the device's images, newest first; none when the store cannot be read. */
    private void loadImagePaths() {
        paths.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "images cannot be read: " + e);
        }
    }

    private void updateDoneButton() {
        int count = listView.getCheckedItemCount();
        btnDone.setText("Готово (" + count + "/" + limit + ")");
        btnDone.setEnabled(count > 0);
    }

    private void finishWithPicked() {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                picked.add(paths.get(i));
            }
        }
        Intent data = new Intent();
        data.putExtra(PHOTOS, picked);
        setResult(RESULT_OK, data);
        finish();
    }
}
