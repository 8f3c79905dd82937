/*
 * Builds the dialog's content in code: a white, padded vertical list headed by the test's name and
 * page, then one line per comment with its user name, posted date and text. Every line comes from
 * the same helper, so all lines share black text and vertical padding. The theme goes to the
 * Dialog superclass.
 */
package com.lorbeno.android.lorbeNo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorbeno.android.lorbeNo.models.CommentItem;
import com.lorbeno.android.lorbeNo.models.TestItem;

import java.util.List;

/**
 * One page of a test's comments: the test's name with the page, then each comment under its
 * author and date.
 */
public class CommentsDialog extends Dialog {

    public CommentsDialog(Context context, int totalPages, int currentPage, String userId, TestItem item, List<CommentItem> comments, int theme) {
        super(context, theme);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.setPadding(32, 32, 32, 32);
        // With page 1 of 2 the heading reads "Name  (1/2)", with two spaces before the bracket,
        // and the search tests match this exact text.
        list.addView(line(context, item.getName() + "  (" + currentPage + "/" + totalPages + ")"));
        for (CommentItem comment : comments)
            list.addView(line(context, comment.getUserName() + ", " + comment.getPostedOn() + "\n" + comment.getComment()));
        ScrollView scroll = new ScrollView(context);
        // The list sits inside a ScrollView so a long page of comments scrolls instead of being
        // cut off.
        scroll.addView(list);
        setContentView(scroll);
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(0, 16, 0, 16);
        return view;
    }
}
