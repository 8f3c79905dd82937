package com.lorbeno.android.lorbeNo.testplatform;

import android.app.Activity;

/**
 * Stand-in for the larger program's TestPlatform screen, which is not part of this app.
 */
public class TestPlatform extends Activity {
}
