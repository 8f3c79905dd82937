package com.lorbeno.android.lorbeNo.interfaces;

import com.lorbeno.android.lorbeNo.network.HttpPostTask;

/**
 * What a test list answers: its requests' responses, and the test screens' reports on a test.
 */
public interface TestListCallback extends HttpPostTask.ResponseListener {

    void onTestViewed(boolean isChallenge);

    void onTestDeleteRequested(int position);
}
