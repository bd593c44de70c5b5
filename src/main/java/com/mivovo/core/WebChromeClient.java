/*
 * Supplies the WebView's browser-side dialogs. It asks the user before granting a page's
 * permission request, and it opens pages that request a new window inside a dialog holding a
 * second WebView. It also serves file inputs with a chooser that offers the camera and the image
 * picker. The chooser hands off to MainActivity.onActivityResult through the static fields
 * mUploadMessage, mCameraPhotoPath and size, so only one upload can be pending at a time. The
 * constructor's context must be an Activity, because it is cast to one and used to start the
 * chooser and to run dialogs on the UI thread.
 */
package com.mivovo.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebChromeClient extends android.webkit.WebChromeClient  {

    /**
     * MainActivity.onActivityResult matches this code to recognise the chooser's result.
     */
    public final static int INPUT_FILE_REQUEST_CODE = 1;
    private static final String TAG = "marlo";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String filePath = null;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * The pending file-chooser callback, set when the chooser opens and cleared by MainActivity
     * after it has been answered.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    /**
     * The camera output path with a file: prefix, which MainActivity strips before measuring the
     * file.
     */
    public static String mCameraPhotoPath;
    /**
     * Written by MainActivity: the photo file's length, which is 0 when the camera wrote nothing.
     */
    public static long size;
    AlertDialog.Builder alert;
    Context context;
    Activity activity;

    public WebChromeClient(Context context) {
        this.context = context;
        activity =  (Activity)context;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title shows the requesting origin and the message lists each requested
                // resource on its own line. The dialog cannot be cancelled, so it closes only
                // through Allow or Deny and the request is answered either way.
                new AlertDialog.Builder(context)
                        .setTitle(String.valueOf(request.getOrigin()))
                        .setMessage(TextUtils.join("\n", request.getResources()))
                        .setCancelable(false)
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Allow grants every resource the page asked for, not a subset.
                                request.grant(request.getResources());
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                request.deny();
                            }
                        })
                        .show();
            }
        });
    }
    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
        try {
            alert = new AlertDialog.Builder(context);
            alert.setTitle(" ");
            // The popup gets its own WebView. Passing it through the WebViewTransport in resultMsg
            // and sending the message makes WebView load the new window's page into it.
            WebView newWebView = new WebView(context);
            android.webkit.WebView.WebViewTransport transport = (android.webkit.WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            alert.setView(newWebView);
            alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();  }
            });
            // The popup is shown in a dialog whose Close button dismisses it.
            alert.show();
        } catch (Exception e) {  }
        // Returning true tells WebView that a new window was supplied.
        return true;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read, write and camera permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        // If any one of the three permissions is missing, all three are requested again. The
        // request is asynchronous, so the chooser opens without waiting for the answer.
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED || camera!= PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds digits after the JPEG_<timestamp>_ prefix to keep names unique; the
        // directory is the app's own external Pictures folder.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        verifyStoragePermissions(activity);

        // Double check that we don't have any existing callbacks
        if (mUploadMessage != null) {
            // WebView expects every chooser callback to be answered, so an older one gets null,
            // meaning no file, before it is replaced.
            mUploadMessage.onReceiveValue(null);
        }
        mUploadMessage = filePathCallback;
        Log.e("FileCooserParams => ", filePathCallback.toString());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only if some app handles image capture; if the image file cannot
        // be created, the camera option is dropped.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                Log.e(TAG, "Unable to create Image File", ex);
            }

            if (photoFile != null) {
                // Stored with a file: prefix. EXTRA_OUTPUT tells the camera app to write to this
                // file, which MainActivity measures afterwards.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            }
            else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker allows several images; MainActivity reads multiple picks from ClipData.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // The camera intent, if there is one, is added as an extra entry beside the picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        activity.startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), INPUT_FILE_REQUEST_CODE);

        // Returning true means the app handles the chooser itself and will answer filePathCallback
        // later.
        return true;
    }
}
