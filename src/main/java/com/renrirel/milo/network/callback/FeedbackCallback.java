/*
 * Result of a feedback post: success on a 2xx answer, otherwise failure.
 */
package com.renrirel.milo.network.callback;

public interface FeedbackCallback {

    void onSuccess();

    void onFailure();
}
