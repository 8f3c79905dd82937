package com.lorbeno.android.lorbeNo.analytics;

import android.app.Activity;

/**
 * Stand-in for the larger program's GeneralAnalysis screen, which is not part of this app.
 */
public class GeneralAnalysis extends Activity {
}
