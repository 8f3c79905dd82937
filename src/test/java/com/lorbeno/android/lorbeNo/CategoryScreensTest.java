/*
 * Drives CategoryDetailModel for category 7 against the backend data, reading rows through the
 * base class's row helper. The tests check the text and look of sub-topic and test rows. They
 * check that count slots and container buttons open a CategoryDetailState fragment with only that
 * kind of item. They check that each test button opens the screen matching its state and flags a
 * reload, and that a PDF row downloads its file, then offers to view it. Rows in resume_test are
 * written directly to make a test resumable.
 */
package com.lorbeno.android.lorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.analytics.GeneralAnalysis;
import com.lorbeno.android.lorbeNo.classes.WebLinkNew;
import com.lorbeno.android.lorbeNo.new_category_design.CategoryDetailModel;
import com.lorbeno.android.lorbeNo.new_category_design.adapter.CategoryDetailAdapter;
import com.lorbeno.android.lorbeNo.new_category_design.fragment.CategoryDetailState;
import com.lorbeno.android.lorbeNo.testplatform.TestInfo;
import com.lorbeno.android.lorbeNo.testplatform.TestPlatform;
import com.lorbeno.android.lorbeNo.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The category screens' jobs, on category 7: sub-topics Algebra (2 tests, 1 PDF, 1 video) and
 * Geometry notes (2 PDFs, 1 video), then tests 201 (open), 202 (locked), 203 (finished), 204
 * (web), PDFs with a link and without, and a video.
 */
public class CategoryScreensTest extends AppTestBase {

    private ActivityController<CategoryDetailModel> controller;
    private CategoryDetailModel screen;
    private RecyclerView list;

    /**
     * A fresh activity is built on each call, and its controller is kept so a test can pause and
     * resume it. isFreeMode changes the test rows' background and the moduleType set when a test
     * is opened.
     */
    private void open(boolean freeMode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailModel.class)
                .putExtra("main_cat_id", "7").putExtra("main_cat_name", "Mathematics").putExtra("isFreeMode", freeMode);
        controller = Robolectric.buildActivity(CategoryDetailModel.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.rv_list);
        // The adapter exists once setup returns, so the wait is for the background load to fill
        // it.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private View view(int position, int id) {
        return row(list, position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString().trim();
    }

    /**
     * Count slots are included layouts. The slot id finds the include, and its test_text child
     * holds the label, such as "Tests (2)".
     */
    private String slot(int position, int slot) {
        return ((TextView) view(position, slot).findViewById(R.id.test_text)).getText().toString().trim();
    }

    /**
     * A resume_test row for u1 turns a test's button from Take Test into Resume once the list is
     * loaded again, by reopening or by resuming the activity.
     */
    private void resumable(String testId) {
        ContentValues values = new ContentValues();
        values.put("user_id", "u1");
        values.put("test_id", testId);
        values.put("language", "English");
        AppUtils.getDatabase(screen).getWritableDatabase().insert("resume_test", null, values);
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The fragment replaces the list in list_container, so list is pointed at the fragment's own
     * RecyclerView. Later view and text calls then read the fragment's rows.
     */
    private CategoryDetailState shownState() throws Exception {
        waitFor(() -> screen.getFragmentManager().findFragmentById(R.id.list_container) instanceof CategoryDetailState);
        CategoryDetailState state = (CategoryDetailState) screen.getFragmentManager().findFragmentById(R.id.list_container);
        list = state.getView().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return state;
    }

    @Test
    public void showsSubTopicSlotsAndTestRows() throws Exception {
        open(false);
        assertEquals("Algebra", text(0, R.id.sub_topic_name));
        assertEquals("Tests (2)", slot(0, R.id.v_count1));
        assertEquals("Pdf (1)", slot(0, R.id.v_count2));
        assertEquals("Videos (1)", slot(0, R.id.v_count3));
        assertEquals("Take Test", text(0, R.id.btn_action));
        assertEquals("Pdf (2)", slot(1, R.id.v_count1));
        assertEquals("Videos (1)", slot(1, R.id.v_count2));
        // Geometry notes has only two kinds of item, so its third slot is INVISIBLE, keeping its
        // space, rather than GONE.
        assertEquals(View.INVISIBLE, view(1, R.id.v_count3).getVisibility());
        assertEquals("View", text(1, R.id.btn_action));
        assertEquals("Mock Test 1", text(2, R.id.tv_test_name));
        assertEquals("50 Q | 90 Minutes", text(2, R.id.tv_que_time));
        assertEquals("Take Test", text(2, R.id.btn_action));
        assertEquals("Unlock", text(3, R.id.btn_action));
        assertEquals("Scorecard", text(4, R.id.btn_action));
        assertEquals("Download", text(6, R.id.btn_action));
        // Rebinding the locked row's holder to position 8, the video row, checks that binding
        // clears the text, drawable and background left over from Unlock.
        CategoryDetailAdapter.CategoryViewHolder locked = (CategoryDetailAdapter.CategoryViewHolder) list.findViewHolderForAdapterPosition(3);
        ((CategoryDetailAdapter) list.getAdapter()).bindViewHolder(locked, 8);
        TextView button = locked.itemView.findViewById(R.id.btn_action);
        assertEquals("", button.getText().toString());
        assertNull(button.getCompoundDrawables()[0]);
        assertNull(button.getBackground());
        assertEquals(R.drawable.category_shadow2, shadowOf(view(2, R.id.cl_parent).getBackground()).getCreatedFromResId());

        // Reopening in free mode after marking 201 resumable shows both the Resume label and the
        // free-test background on that row.
        resumable("201");
        open(true);
        assertEquals("Resume", text(2, R.id.btn_action));
        assertEquals(R.drawable.category_free_test_shape, shadowOf(view(2, R.id.cl_parent).getBackground()).getCreatedFromResId());
    }

    @Test
    public void countSlotOrContainerButtonOpensTheSubTopicItemsOfThatKind() throws Exception {
        open(false);
        view(0, R.id.v_count2).performClick();
        shownState();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Algebra notes", text(0, R.id.tv_test_name));

        // Popping the fragment brings back the category list. list must be looked up again,
        // because it was pointed at the fragment's list.
        screen.getFragmentManager().popBackStackImmediate();
        list = screen.findViewById(R.id.rv_list);
        view(1, R.id.btn_action).performClick();
        shownState();
        assertEquals("Triangles", text(0, R.id.tv_test_name));
        assertEquals("Circles", text(1, R.id.tv_test_name));
    }

    @Test
    public void opensSingleTestByItsStateAndReloadsOnReturn() throws Exception {
        open(false);
        view(3, R.id.btn_action).performClick();
        // The locked test only shows the unlock dialog and leaves refreshNeeded false.
        assertEquals(screen.getString(R.string.unlock_test), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.refreshNeeded);

        view(5, R.id.btn_action).performClick();
        assertEquals(WebLinkNew.class.getName(), next().getComponent().getClassName());
        view(4, R.id.btn_action).performClick();
        Intent analysis = next();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        // The scorecard intent carries the ttakenId the backend gives for finished test 203.
        assertEquals("8003", analysis.getStringExtra("ttakenId"));
        view(2, R.id.btn_action).performClick();
        assertEquals(TestInfo.class.getName(), next().getComponent().getClassName());
        // Opening TestInfo outside free mode sets refreshNeeded and moduleType 4. Resuming the
        // activity then reloads the list and clears the flag, which is how Resume appears after
        // resume_test is written.
        assertTrue(screen.refreshNeeded);
        assertEquals(4, screen.moduleType);

        resumable("201");
        controller.pause().resume();
        assertFalse(screen.refreshNeeded);
        waitFor(() -> "Resume".equals(text(2, R.id.btn_action)));
        view(2, R.id.btn_action).performClick();
        // A resumable test goes straight to TestPlatform instead of TestInfo.
        assertEquals(TestPlatform.class.getName(), next().getComponent().getClassName());

        open(true);
        view(2, R.id.btn_action).performClick();
        // In free mode the same button sets moduleType 3.
        assertEquals(3, screen.moduleType);
        view(0, R.id.v_count1).performClick();
        CategoryDetailState state = shownState();
        view(0, R.id.btn_action).performClick();
        // Inside the fragment, opening a test sets the fragment's own refreshNeeded.
        assertTrue(state.refreshNeeded);
    }

    @Test
    public void pdfRowDownloadsThenViewsItsFile() throws Exception {
        open(false);
        // The second PDF has no link, so its button only shows a toast.
        view(7, R.id.btn_action).performClick();
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the download is refused and the button keeps its Download label.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(6, R.id.btn_action).performClick();
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", text(6, R.id.btn_action));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        view(6, R.id.btn_action).performClick();
        waitFor(() -> "View".equals(text(6, R.id.btn_action)));
        // The file lands in the download directory under a folder named after the user id, here
        // u1/formulas.pdf.
        assertTrue(new File(AppUtils.getDownloadDir(screen) + "u1/formulas.pdf").exists());

        view(6, R.id.btn_action).performClick();
        Intent viewer = next();
        // Once the file is on disk, the same button starts an ACTION_VIEW intent whose data points
        // at it.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().toString().endsWith("/u1/formulas.pdf"));
    }
}
