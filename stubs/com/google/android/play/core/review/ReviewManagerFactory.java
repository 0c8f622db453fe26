// Stand-in for Play Core's ReviewManagerFactory (com.google.android.play:core); not the real library.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Creates a fake review manager that does no network and shows nothing: every task is already
 * complete and successful, and listeners run at once. launchReviewFlow calls are counted per
 * process for tests.
 */
public class ReviewManagerFactory {
    private static int s_launchCount = 0;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new FakeReviewManager();
    }

    // ----- test-only hooks -----

    /** Test-only: how many times launchReviewFlow ran since the last reset(). */
    public static synchronized int getLaunchReviewFlowCount() {
        return s_launchCount;
    }

    /** Test-only: sets the launchReviewFlow counter back to 0. */
    public static synchronized void reset() {
        s_launchCount = 0;
    }

    private static synchronized void countLaunch() {
        s_launchCount++;
    }

    private static final class FakeReviewManager implements ReviewManager {
        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return new CompletedTask<>(new ReviewInfo());
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            countLaunch();
            return new CompletedTask<>(null);
        }
    }

    private static final class CompletedTask<T> extends Task<T> {
        private final T m_result;

        CompletedTask(T result) {
            m_result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public T getResult() {
            return m_result;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            // Runs the listener at once on the caller's thread; Play Core posts it to the main
            // thread.
            listener.onComplete(this);
            return this;
        }
    }
}
