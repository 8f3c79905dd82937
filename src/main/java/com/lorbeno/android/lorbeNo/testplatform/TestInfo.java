package com.lorbeno.android.lorbeNo.testplatform;

import android.app.Activity;

/**
 * Stand-in for the larger program's TestInfo screen, which is not part of this app.
 */
public class TestInfo extends Activity {
}
