package com.garmelio.classes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the gallery or the camera for a picture. The result comes back to the activity's
 * onActivityResult under PICK_FROM_LIBRARY or PICK_FROM_CAMERA.
 */
public class ImagePicker {

    public static final int PICK_FROM_LIBRARY = 1;
    public static final int PICK_FROM_CAMERA = 2;

    private final Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public Uri start(int requestCode) {
        return start(requestCode, false);
    }

    /**
     * With toFile, the camera writes the full photo to a new file of the app's pictures folder,
     * handed to it through the app's FileProvider, and that file's own file Uri is returned;
     * otherwise the camera hands back a small bitmap in the result and this returns null. The
     * gallery always returns null.
     */
    public Uri start(int requestCode, boolean toFile) {
        Uri output = null;
        Intent intent;
        if (requestCode == PICK_FROM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (toFile) {
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                output = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(intent, requestCode);
        return output;
    }

    /**
     * Shows the picked picture in imageView and returns the path of its file: the gallery file's
     * own path, or for a camera bitmap a file written in the app's files folder. Returns null
     * when there is no picture (no data, another request code, a failed read).
     */
    public String setImage(int requestCode, Intent data, ImageView imageView) {
        if (data == null) {
            return null;
        }
        String path = null;
        try {
            if (requestCode == PICK_FROM_LIBRARY && data.getData() != null) {
                path = filePath(data.getData());
            } else if (requestCode == PICK_FROM_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File file = new File(activity.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        return path;
    }

    /**
     * A file Uri gives its path; a content Uri the MediaStore DATA column of its first row.
     */
    private String filePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
