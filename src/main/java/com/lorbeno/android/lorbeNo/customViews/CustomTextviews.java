/*
 * A TextView built from XML whose typeface can be swapped at runtime for one of the app's asset
 * fonts through AppUtils.applyFont, in the given Typeface style.
 */
package com.lorbeno.android.lorbeNo.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorbeno.android.lorbeNo.utils.AppUtils;

public class CustomTextviews extends TextView {

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(AppUtils.FontType fontType, int style) {
        AppUtils.applyFont(getContext(), this, AppUtils.WidgetType.TEXTVIEW, fontType, style);
    }
}
