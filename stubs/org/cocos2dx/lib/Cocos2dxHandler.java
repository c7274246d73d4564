// Stand-in for the Cocos2d-x engine's handler: HANDLER_SHOW_DIALOG shows an AlertDialog with the
// message's title and text.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

public class Cocos2dxHandler extends Handler {
    public static final int HANDLER_SHOW_DIALOG = 1;

    /**
     * Held strongly here; the engine's handler keeps the activity in a WeakReference.
     */
    private final Activity activity;

    public Cocos2dxHandler(Cocos2dxActivity activity) {
        super(activity.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HANDLER_SHOW_DIALOG) {
            DialogMessage dialogMessage = (DialogMessage) msg.obj;
            new AlertDialog.Builder(activity)
                    .setTitle(dialogMessage.title)
                    .setMessage(dialogMessage.message)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    public static class DialogMessage {
        public final String title;
        public final String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
