// Stand-in for Play Core's review info (the Play Store's in-app review service, not rebuilt).
package com.google.android.play.core.review;

public class ReviewInfo {
}
