// Stand-in for Play Core's task listener (the Play Store's in-app review service, not rebuilt).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
