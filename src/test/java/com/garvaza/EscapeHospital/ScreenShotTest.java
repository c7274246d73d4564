/*
 * Robolectric tests for the screenShot request, whose argument is a file path optionally followed
 * by '@' and a message. With storage permission, the file must be copied to
 * Pictures/screenshot.jpeg and shared through a chooser with a FileProvider URI. Without it, a
 * localized dialog asks, OK requests the permission, and the answer picks the image, a text-only
 * share, or nothing.
 */
package com.garvaza.EscapeHospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The copy is compared byte for byte with these four bytes.
     */
    private final byte[] shot = {1, 2, 3, 4};
    /** FileProvider keeps the roots that it read first for the whole run, so all tests share one storage. */
    private static Path storage;
    private File pictures;
    private String path;

    @Before
    public void writeShot() throws Exception {
        // Created once per run and never removed, so every test writes into the same folder.
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        // As on a device, the public Pictures directory lies under the external storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Removes the copy an earlier test left, so assertSharedShot can only pass on a file that
        // this test made.
        new File(pictures, "screenshot.jpeg").delete();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(file.toPath(), shot);
        // The full path the tests pass to the game, with or without '@message' appended.
        path = file.getPath();
    }

    /** Checks that the screenshot was copied and that a chooser shares it with the message. */
    private void assertSharedShot(EscapeHospital activity) throws Exception {
        assertArrayEquals(shot, Files.readAllBytes(new File(pictures, "screenshot.jpeg").toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority is the package name plus '.fileprovider', which must match the
        // FileProvider the app declares.
        assertEquals("com.garvaza.EscapeHospital.fileprovider", stream.getAuthority());
    }

    @Test
    public void withPermissionSharesTheShotAndNothingWithoutSeparator() throws Exception {
        // Granted before start, so the request goes straight to sharing, with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EscapeHospital activity = EscapeHospitalTest.start();
        activity.showDialog("screenShot", path + "@Hi");
        assertSharedShot(activity);

        activity.showDialog("screenShot", path);
        // Without '@' no intent is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionAsksInTheUsersLanguage() throws Exception {
        EscapeHospital activity = EscapeHospitalTest.start();
        activity.showDialog("screenShot", path + "@Hi");
        assertEquals("Please allow permission\nto save the screenshot",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Locale locale = Locale.getDefault();
        // The message is picked from the default locale at call time, so switching it between two
        // calls changes the text; finally restores it for later tests.
        Locale.setDefault(Locale.JAPAN);
        try {
            activity.showDialog("screenShot", path + "@Hi");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("スクリーンショットを\n保存する許可が必要です",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void okRequestsPermissionAndTheAnswerDecidesWhatIsShared() throws Exception {
        EscapeHospital activity = EscapeHospitalTest.start();
        activity.showDialog("screenShot", path + "@Hi");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before the OK listener requests the permission.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // The activity keeps the pending path and message, so both this result and the next one
        // act on the request made above.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertSharedShot(activity);

        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied permission still shares the message as plain text, with no image and no
        // chooser.
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Hi", text.getStringExtra(Intent.EXTRA_TEXT));

        // Without the separator there is no message, and a denied permission shares nothing.
        activity.showDialog("screenShot", path);
        // Drops anything started so far, so the null check sees only the effect of this denied
        // result.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
