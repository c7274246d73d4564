// Stand-in for the Cocos2d-x engine's activity, as this game's maker extended it. The static calls
// go to the game's native side; here each one is logged with its value under the tag "Cocos2dxActivity".
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Called by the game with a kind of request and its argument; subclasses handle it. */
    public void showDialog(String kind, String str) {
    }

    public static void checkAppInstall(int installed) {
        Log.i(TAG, "checkAppInstall(" + installed + ")");
    }

    public static void takeReword() {
        Log.i(TAG, "takeReword()");
    }

    public static void setMovieError(int error) {
        Log.i(TAG, "setMovieError(" + error + ")");
    }

    public static void setReviewEnd() {
        Log.i(TAG, "setReviewEnd()");
    }
}
