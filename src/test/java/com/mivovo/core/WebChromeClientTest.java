/*
 * Tests the app's WebChromeClient, taken from the activity's WebView, in three roles. It shows a
 * dialog that grants or denies a page's permission request, opens popups as a new WebView inside a
 * dialog, and runs a file chooser. The chooser asks for storage and camera permissions, starts its
 * intent for a result, and answers the page's callback when that result comes back. The pending
 * callback, camera photo path and size are statics, so start resets them before each new activity.
 * Results are fed in with ShadowActivity.receiveResult and read back through answer.
 */
package com.mivovo.core;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE;
import static android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WebChromeClientTest {
    MainActivity activity;
    WebView webView;
    android.webkit.WebChromeClient client;
    Uri[] answer;
    /**
     * Holds the last value the client passed to the page's callback. Null and an empty array are
     * separate outcomes that the tests tell apart.
     */
    ValueCallback<Uri[]> callback = value -> answer = value;

    @Before
    public void start() {
        // The chooser's state is static, so it outlives each test's activity.
        WebChromeClient.mUploadMessage = null;
        WebChromeClient.mCameraPhotoPath = null;
        WebChromeClient.size = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.WebView);
        client = shadowOf(webView).getWebChromeClient();
    }

    /**
     * The dialog shown most recently, so each check sees the dialog opened by the last client
     * call.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * AlertDialog dispatches button clicks and dismissal through a Handler, so the main looper is
     * idled for the listener to run before the checks.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fake permission request with a fixed origin and two resources. It records what the client
     * grants, and whether it denies.
     */
    static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;
        public Uri getOrigin() { return Uri.parse("https://example.org/"); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void permissionRequestIsAllowedOrDenied() {
        Request allowed = new Request();
        client.onPermissionRequest(allowed);
        // The dialog can't be cancelled, so one of its buttons has to settle the request. Its
        // title is the origin, and the message lists the resources one per line.
        assertFalse(shadowOf(dialog()).isCancelable());
        assertEquals("https://example.org/", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(RESOURCE_VIDEO_CAPTURE + "\n" + RESOURCE_AUDIO_CAPTURE, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Allow grants exactly the resources that were requested and never calls deny.
        click(BUTTON_POSITIVE);
        assertArrayEquals(allowed.getResources(), allowed.granted);
        assertFalse(allowed.denied);

        Request denied = new Request();
        client.onPermissionRequest(denied);
        // Deny calls deny and leaves granted null.
        click(BUTTON_NEGATIVE);
        assertTrue(denied.denied);
        assertNull(denied.granted);
    }

    @Test
    public void popupOpensInADialogUntilClosed() {
        android.webkit.WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The transport is the message's obj, and the client must put a new WebView into it and
        // return true.
        assertTrue(client.onCreateWindow(webView, false, true, message));
        WebView popup = (WebView) transport.getWebView();
        assertNotSame(webView, popup);
        // The popup's root view is the dialog window's decor view, which shows the popup is hosted
        // inside that dialog.
        assertSame(dialog().getWindow().getDecorView(), popup.getRootView());
        assertTrue(shadowOf(popup).getWebChromeClient() instanceof WebChromeClient);

        click(BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
    }

    /** Opens the chooser as the page does, and returns the intent that the activity started. */
    private Intent chooser() {
        // The FileChooserParams are null, so the client's chooser path must work without them. It
        // has to return true before the permission and intent checks below.
        assertTrue(client.onShowFileChooser(webView, callback, null));
        ShadowActivity shadow = shadowOf(activity);
        // Compared as sets, so the order in which the three permissions are requested does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)),
                new HashSet<>(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(WebChromeClient.INPUT_FILE_REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    /**
     * Unwraps two levels: the started intent carries a chooser intent under EXTRA_INTENT, which in
     * turn carries the content intent for images with multiple selection. Returns the chooser's
     * initial intents, where camera capture intents are offered.
     */
    private static Parcelable[] initialIntents(Intent started) {
        Intent chooser = started.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        return chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
    }

    @Test
    public void fileChooserAnswersThePickedImage() {
        Intent started = chooser();
        // No camera app has been added here, so the array may be empty and the loop then checks
        // nothing; any entries it does hold must be Intents.
        for (Parcelable extra : initialIntents(started)) {
            assertTrue(extra instanceof Intent);
        }
        Uri picked = Uri.parse("content://media/images/1");
        // An OK result with data answers a one-element array holding that Uri, and clears
        // mUploadMessage.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer);
        assertNull(WebChromeClient.mUploadMessage);

        // With no camera photo path set, a cancelled result answers null rather than an empty
        // array.
        shadowOf(activity).receiveResult(chooser(), Activity.RESULT_CANCELED, null);
        assertNull(answer);
        assertNull(WebChromeClient.mUploadMessage);
    }

    /**
     * Registers an activity for ACTION_IMAGE_CAPTURE with the shadow package manager, so the
     * client finds a camera app and offers a capture intent.
     */
    private void addCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void fileChooserWithCameraAnswersImagesPhotoOrNothing() throws Exception {
        addCameraApp();
        Intent started = chooser();
        Parcelable[] extra = initialIntents(started);
        assertEquals(1, extra.length);
        // EXTRA_OUTPUT of the capture intent names the file that the camera is to write to.
        File photo = new File(((Intent) extra[0]).<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        // The name is JPEG_, then eight digits, an underscore, six digits, another underscore, any
        // run of digits, and .jpg.
        assertTrue(photo.getName().matches("JPEG_\\d{8}_\\d{6}_\\d*\\.jpg"));
        Uri first = Uri.parse("content://media/images/1");
        Uri second = Uri.parse("content://media/images/2");
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        Intent several = new Intent();
        several.setClipData(clip);
        // Several picks arrive as ClipData with no data Uri, and every item is answered in order:
        // first, then second.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{first, second}, answer);

        started = chooser();
        // mCameraPhotoPath is a file: string, so removing the scheme gives the photo's path; bytes
        // are written there to stand for the picture the camera took.
        photo = new File(WebChromeClient.mCameraPhotoPath.replace("file:", ""));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // An OK result with no data answers the camera photo: a single Uri whose path is the photo
        // file.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(1, answer.length);
        assertEquals(photo.getPath(), answer[0].getPath());

        started = chooser();
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        // With a camera offered, cancelling answers an empty array, unlike the null answered by
        // the chooser without a camera.
        assertEquals(0, answer.length);
    }

    @Test
    public void fileChooserDropsTheCameraWithoutAPhotoFile() throws Exception {
        addCameraApp();
        // A file where the pictures folder should be, so no photo file can be made in it.
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.delete() && pictures.createNewFile());
        // When no photo file can be made, the camera intent is dropped, and the chooser offers no
        // initial intents even though a camera app is registered.
        assertEquals(0, initialIntents(chooser()).length);
    }
}
