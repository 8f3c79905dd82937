/*
 * Under Robolectric with native graphics, so drawing produces real pixels, the test starts the
 * search screen for "maths" and the category screen for category 7. It waits until each list has
 * rows, checks the item counts (6 results, 9 rows) and writes a PNG of each screen. screenshot
 * forces a 720×1280 measure and layout on the window's decor view before drawing, so every image
 * has the same fixed size.
 */
package com.lorbeno.android.lorbeNo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.classes.SearchTests;
import com.lorbeno.android.lorbeNo.new_category_design.CategoryDetailModel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens each start screen on the backend stand-in and saves a screenshot of it under
 * target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void opensEachStartScreen() throws Exception {
        SearchTests search = start(SearchTests.class, new Intent().putExtra("keyword", "maths"));
        RecyclerView results = search.findViewById(R.id.rv_list);
        // The search adapter is set only after the background search answers, so the test waits
        // for both the adapter and a laid-out child before counting.
        waitFor(() -> results.getAdapter() != null && results.getChildCount() > 0);
        assertEquals(6, results.getAdapter().getItemCount());
        screenshot(search, "search-tests.png");

        CategoryDetailModel category = start(CategoryDetailModel.class, new Intent().putExtra("main_cat_id", "7").putExtra("main_cat_name", "Mathematics"));
        RecyclerView rows = category.findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(9, rows.getAdapter().getItemCount());
        screenshot(category, "category-detail.png");
    }

    private static void screenshot(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is target relative to the working directory. FileOutputStream throws if that
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
