/*
 * Hosts the native cocos2d-x game, puts an ad banner over its GL view and keeps a rewarded video
 * ad loaded, and answers string-keyed requests from the game through showDialog. Those requests
 * cover screenshot sharing, alerts, opening web or store pages, checking for an installed package,
 * the in-app review flow and showing the rewarded ad. A screenshot request carries
 * "picturePath@message" in one string. If storage permission is missing, that string waits in wstr
 * while a dialog asks for permission, and onRequestPermissionsResult completes the share. The
 * static myref and myAct fields let the static openTweetDialog and the anonymous callbacks reach
 * the running activity.
 */
package com.garvaza.EscapeHospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;

public class EscapeHospital extends Cocos2dxActivity{
    /**
     * Runs once when the class is initialised, so the native library named cocos2dcpp is in memory
     * before onCreate starts the engine.
     */
    static
    {
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * myref and myAct point at the same instance once onCreate has run; they stay null before
     * that.
     */
    private static Cocos2dxActivity myref = null;
    private static EscapeHospital myAct = null;
    /**
     * Replaced by a fresh instance each time a reload is needed; a RewardedAd is shown only once,
     * so after closing it a new one must be loaded.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by the load-failure callback and cleared by the show request that starts a retry, so a
     * failed load is retried only when the game next asks for a video.
     */
    private boolean rewardedAdFailedToLoad;
    /**
     * Holds the pending screenshot request string while the permission dialog is open; read back
     * in onRequestPermissionsResult.
     */
    private String wstr ;
    private AdView adView;
    private Cocos2dxHandler mHandler;
    public ReviewManager reviewManager;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //ダイアログ
        mHandler = new Cocos2dxHandler(this);

        myref = this;
        myAct = this;

        // AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = new AdView(this);
        // 広告サイズ
        adView.setAdSize(AdSize.BANNER);
        // ユニットIDをセット
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        FrameLayout.LayoutParams adParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
        // Anchors the banner at the bottom centre; addContentView layers it above the game view
        // without replacing it.
        adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addContentView(adView, adParams);
        // 広告読み込み
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // 背景を透過にする
        adView.setBackgroundColor(Color.TRANSPARENT);

        // 動画広告
        rewardedAd = createAndLoadRewardedAd();

    }

    /**
     * Returns the new ad at once while loading continues asynchronously, so callers must check
     * isLoaded before showing it. Only a failed load leaves a trace, through
     * rewardedAdFailedToLoad.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                "ca-app-pub-0000000000000000/1111111111");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load. The next request to show the ad loads a fresh one.
                rewardedAdFailedToLoad = true;
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so its
        // work stops while the game is not visible.
        adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // AdViewを破棄
        adView.destroy();
        // The banner is destroyed before the activity tears down its views.
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked because onClickPositive asks for a single permission;
        // the request code is not checked. On a grant the stored string is split at "@": for
        // "/sdcard/shot.png@Hello", texts[0] is the picture path and texts[1] is the share text.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String[] texts = wstr.split("@");
            if(wstr.indexOf("@")!=-1){
                 openTweetDialog(texts[1], texts[0]);
                }
        } else {

            // permission denied: share the text only
            myref.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without an '@' there is no message, and nothing is shared.
                    if(wstr.indexOf("@")==-1){
                        return;
                    }
                    String[] texts = wstr.split("@");
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, texts[1]);
                    myref.startActivity(share);

                }
            });


        }
    }

    protected void onClickPositive(){
        // Request code 0; the answer arrives asynchronously in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }


    @Override
    public void showDialog(final String kind, String str){
        // With permission already granted, the screenshot is shared at once. Otherwise the request
        // is stored and an explanation dialog is shown on the UI thread, whose OK button starts
        // the permission request.
        if(kind.equals("screenShot")){
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if(str.indexOf("@")!=-1){
                    String[] texts = str.split("@");
                    openTweetDialog(texts[1], texts[0]);
                    }
            }
            else  {
                wstr = str;
                myref.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(myAct);
                        // Only the exact locale string "ja_JP" gets the Japanese text; every other
                        // locale gets English.
                        if(Locale.getDefault().toString().equals("ja_JP")) {
                            builder.setMessage("スクリーンショットを\n保存する許可が必要です")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myAct.onClickPositive();
                                        }
                                    });
                        }else{
                            builder.setMessage("Please allow permission\nto save the screenshot")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myAct.onClickPositive();
                                        }
                                    });
                        }
                        builder.show();
                    }
                });
            }
        }

        // Each kind is tested with its own if, but the kinds are distinct strings, so one call
        // matches at most one branch.
        if(kind.equals("alert")){
            // The alert is handed to the cocos2d-x handler as a show-dialog message titled
            // "warning", and the handler displays it.
            Message msg = new Message();
            msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
            msg.obj = new Cocos2dxHandler.DialogMessage("warning", str);
            mHandler.sendMessage(msg);
        }

        if(kind.equals("garvaza")){
            Uri uri = Uri.parse("http://developer.example/android.html");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            myref.startActivity(i);
        }

        if(kind.equals("jumpUrl")){
            Uri uri = Uri.parse(str);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            myref.startActivity(i);
        }

        if(kind.equals("checkApp")){
            try {
                PackageManager packageManager = this.getPackageManager();
                // getApplicationInfo throws NameNotFoundException when no package named str is
                // installed. That case reports 0 and returns early; otherwise execution reaches
                // the report of 1.
                packageManager.getApplicationInfo(str, PackageManager.GET_META_DATA);

            }catch (final PackageManager.NameNotFoundException e){
                // app is not found
                Cocos2dxActivity.checkAppInstall(0);

                return;
            }

            //app is found
            Cocos2dxActivity.checkAppInstall(1);
        }

        if(kind.equals("review")){

            // setReviewEnd runs before the review is requested and again after the launched flow
            // succeeds; if requestReviewFlow fails, only this first call happens.
            setReviewEnd();
            //アプリ内レビュー機能に
            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
                @Override
                public void onSuccess(ReviewInfo reviewInfo) {
                    // launchReviewFlow needs the activity to show the review sheet over the game.
                    Task<Void> flow = reviewManager.launchReviewFlow(myAct, reviewInfo);
                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            //審査完了後処理
                            setReviewEnd();
                        }
                    });
                }
            });
        }

        if(kind.equals("reviewPage")){
            Uri uri = Uri.parse("market://details?id=com.garvaza.EscapeHospital");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            myref.startActivity(i);
        }

        //動画広告
        if(kind.equals("showRewordMovie")){
            // Runs on the UI thread because showing the ad touches views, while the request may
            // come from the game thread.
            myAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A loaded ad is shown with callbacks: closing loads a replacement, earning
                    // the reward notifies the game, and failing to show reports an error.
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                rewardedAd = createAndLoadRewardedAd();
                                // Ad closed.
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                takeBridgeReword();
                                // User earned reward.
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                                takeBridgeRewordError();
                                // Ad failed to display
                            }
                        };
                        rewardedAd.show(myAct, adCallback);
                    } else {
                        // The game is told of the error at once. A new load starts only if the
                        // last one failed, so a load still in progress is left alone.
                        takeBridgeRewordError();
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                        if (rewardedAdFailedToLoad) {
                            rewardedAdFailedToLoad = false;
                            rewardedAd = createAndLoadRewardedAd();
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards an earned reward to the game through Cocos2dxActivity.takeReword.
     */
    public void takeBridgeReword(){
        Cocos2dxActivity.takeReword();
    }

    /**
     * Reports a video error to the game by passing 1 to Cocos2dxActivity.setMovieError.
     */
    public void takeBridgeRewordError(){
        Cocos2dxActivity.setMovieError(1);
    }




    /**
     * On the UI thread, copies the picture at picPath to screenshot.jpeg in the public Pictures
     * directory, overwriting any earlier copy, then opens a share chooser with that image and
     * sendMessage. A read or write exception is logged and ends the share without showing a
     * chooser.
     */
    public static void openTweetDialog(String sendMessage, String picPath){
        myref.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                try{
                    bytes = readFileToByte(picPath);
                }catch (Exception e){
                    Log.e("Debug", e.getMessage());
                    return;
                }

                String filename = "screenshot.jpeg";
                File screenshotDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES);
                File outputFile = new File(screenshotDir, filename);

                // mkdir creates only the last directory level, and its result is not checked; a
                // write failure is then caught below.
                if (!screenshotDir.exists()) {
                    screenshotDir.mkdir();
                }

                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    outputStream.write(bytes);
                }catch (Exception e){
                    Log.e("Debug", e.getMessage());
                    return;
                }



                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws; the content URI lets receiving apps read the file without
                // a raw file path.
                Uri screenshotUri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(), "com.garvaza.EscapeHospital.fileprovider", outputFile);

                //指定されたタイトルなどに共有できる
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, sendMessage);
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // The MIME type is image/jpeg whatever format the source file had, because its
                // bytes are copied unchanged.
                intent.setType("image/jpeg");
                myref.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }

    /**
     * Reads the whole file through a one-byte buffer: each read that returns 1 appends that byte,
     * and the loop ends when read returns -1 at end of file. For a 3-byte file this makes three
     * writes and then stops. Exceptions from opening or reading pass up to the caller.
     */
    private static byte[] readFileToByte(String path)throws Exception{
        byte[] buffer = new byte[1];
        FileInputStream fileInputStream = new FileInputStream(path) ;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while(fileInputStream.read(buffer)>0){
            output.write(buffer);
        }

        output.close();
        fileInputStream.close();

        return output.toByteArray();
    }



}
