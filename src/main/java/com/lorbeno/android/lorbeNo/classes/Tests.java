package com.lorbeno.android.lorbeNo.classes;

import android.app.Activity;

/**
 * Stand-in for the larger program's Tests screen, which is not part of this app.
 */
public class Tests extends Activity {
}
