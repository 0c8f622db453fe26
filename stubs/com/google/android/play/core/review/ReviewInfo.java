// Stand-in for Play Core's ReviewInfo (com.google.android.play:core); not the real library.
package com.google.android.play.core.review;

/** An opaque token handed from requestReviewFlow() to launchReviewFlow(). */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
