/*
 * Robolectric tests that launch the game's activity as the system would, then call its
 * showDialog(kind, argument) entry with each request kind the game sends. Results are read from
 * what Robolectric records: content views, started intents, the latest AlertDialog, and the log
 * lines that the AdView and Cocos2dxActivity in stubs write under their own tags for each banner
 * call and each call into the game. Rewarded-ad loads answer through a task posted to the main
 * looper, so tests idle it before showing an ad.
 */
package com.garvaza.EscapeHospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EscapeHospitalTest {

    /** Builds the activity that the manifest names as the launcher, as the system would start it. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // A manifest with no launcher activity gives null here, so the next line throws
        // NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create through resume and visible, so the activity comes back resumed;
        // passing the intent makes getIntent() match a real launch.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    static EscapeHospital start() throws ClassNotFoundException {
        return (EscapeHospital) launch().get();
    }

    /** The calls that reached the game's native side, as the engine stand-in logs them. */
    static List<String> gameCalls() {
        return messages("Cocos2dxActivity");
    }

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startSetsUpGameViewAndBannerThatFollowsTheLifecycle() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the view that Cocos2dxActivity.onCreate set as content; the banner must be
        // added after it.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        AdView banner = (AdView) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

        controller.pause().resume().pause().stop().destroy();
        // setup() already resumed, so the log reads: loadAd and resume from setup, then pause,
        // resume, pause, nothing for stop, then destroy.
        assertEquals(List.of("loadAd", "resume", "pause", "resume", "pause", "destroy"), messages("AdView"));
    }

    @Test
    public void alertShowsWarningDialogThroughTheHandler() throws Exception {
        start().showDialog("alert", "Door is locked");
        // The alert goes through a handler message, so it shows only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("warning", shadowOf(dialog).getTitle());
        assertEquals("Door is locked", shadowOf(dialog).getMessage());
    }

    @Test
    public void linksOpenTheirUrls() throws Exception {
        EscapeHospital activity = start();
        // Rows are kind, argument and expected URL; garvaza and reviewPage get an empty argument
        // yet open fixed addresses, while jumpUrl opens its argument unchanged.
        String[][] kindStrUrl = {{"garvaza", "", "http://developer.example/android.html"},
                {"jumpUrl", "https://example.org/next", "https://example.org/next"},
                {"reviewPage", "", "market://details?id=com.garvaza.EscapeHospital"}};
        for (String[] link : kindStrUrl) {
            activity.showDialog(link[0], link[1]);
            // getNextStartedActivity removes what it returns, so each pass sees only the intent
            // that its own call started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[2], started.getDataString());
        }
    }

    @Test
    public void checkAppTellsTheGameWhetherThePackageIsInstalled() throws Exception {
        EscapeHospital activity = start();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(activity.getPackageManager()).installPackage(installed);

        activity.showDialog("checkApp", "com.example.installed");
        activity.showDialog("checkApp", "com.example.missing");
        // The game gets 1 for the registered package and 0 for the other, in call order.
        assertEquals(List.of("checkAppInstall(1)", "checkAppInstall(0)"), gameCalls());
    }

    @Test
    public void reviewEndsBeforeTheRequestAndAfterTheFlow() throws Exception {
        start().showDialog("review", "");
        // The review Task in stubs calls its listeners at once, so both calls land inside
        // showDialog without idling: one before the request, one after the flow.
        assertEquals(List.of("setReviewEnd()", "setReviewEnd()"), gameCalls());
    }

    @Test
    public void rewardedMovieRewardsTheGameAndLoadsAFreshAd() throws Exception {
        EscapeHospital activity = start();
        // Runs the load posted at start; Robolectric's default network is connected, so it
        // succeeds.
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDialog("showRewordMovie", "");
        activity.showDialog("showRewordMovie", "");
        // The first show rewards and unloads the ad; the second finds nothing loaded and fails
        // with code 1.
        assertEquals(List.of("takeReword()", "setMovieError(1)"), gameCalls());

        // Runs the load queued since, so the third show rewards again.
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDialog("showRewordMovie", "");
        assertEquals("takeReword()", gameCalls().get(2));
    }

    @Test
    public void rewardedMovieLoadsAgainAfterAFailedLoad() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Cleared before start so the first load fails with network error 2; the show that follows
        // gives setMovieError(1).
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EscapeHospital activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDialog("showRewordMovie", "");

        // Restoring the network lets the load queued after the failure succeed at the next idle.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDialog("showRewordMovie", "");
        assertEquals(List.of("setMovieError(1)", "takeReword()"), gameCalls());
    }

    @Test
    public void unknownKindDoesNothing() throws Exception {
        EscapeHospital activity = start();
        activity.showDialog("dance", "now");
        // Lets any posted dialog or load run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(gameCalls().isEmpty());
    }
}
