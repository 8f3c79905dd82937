/*
 * Drives SearchTests for the keyword "maths" against the backend through SearchTestAdapter rows
 * and the app database. Tests seed test_json, ttaken_table and resume_test rows to give each row a
 * state, then check labels, visibility and the screen each button starts. Download tests wait for
 * the download dialog, or for the static downloadInProgress flag to drop, then check the stored
 * JSON, the unzipped images and the row's buttons. Later tests call the adapter's callbacks
 * directly, namely onResponse, onTestDeleteRequested, onTestViewed and progressChanged, to reach
 * comments, deletion, viewed marks, progress and failed answers.
 */
package com.lorbeno.android.lorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.analytics.GeneralAnalysis;
import com.lorbeno.android.lorbeNo.classes.SearchTests;
import com.lorbeno.android.lorbeNo.classes.WebLinkNew;
import com.lorbeno.android.lorbeNo.db.DatabaseHelper;
import com.lorbeno.android.lorbeNo.search.SearchTestAdapter;
import com.lorbeno.android.lorbeNo.testplatform.TestInfo;
import com.lorbeno.android.lorbeNo.testplatform.TestPlatform;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.CommentsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The search screen's jobs, on the results for "maths": 101 native with images and comments,
 * 102 native without images, 103 web without link, 104 locked, 105 web with link, 106 analysed;
 * 101 and 106 have analysis type 1.
 */
public class SearchTestsTest extends AppTestBase {

    private SearchTests screen;
    private RecyclerView list;
    private DatabaseHelper database;

    /**
     * challenge goes in as the ischallenge extra. With it, the first row's button reads Challenge
     * and starts no activity when clicked.
     */
    private void open(boolean challenge) throws Exception {
        screen = start(SearchTests.class, new Intent().putExtra("keyword", "maths").putExtra("ischallenge", challenge));
        list = screen.findViewById(R.id.rv_list);
        // The adapter is set only after the search answers, so rows can be read once it exists.
        // The database is taken from the started screen so seeded rows reach the same store.
        waitFor(() -> list.getAdapter() != null);
        database = AppUtils.getDatabase(screen);
    }

    private SearchTestAdapter adapter() {
        return (SearchTestAdapter) list.getAdapter();
    }

    private View view(int position, int id) {
        return row(list, position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    private void click(int position, int id) {
        view(position, id).performClick();
    }

    private void store(String testId) {
        // Each call adds one test_json row for u1 in category 7. That table is the one stored()
        // counts and the one eviction trims.
        database.insertTest("u1", "7", testId, "{}", 1, 1, "Stored", 10, "0:10:00", 600, 0, 0);
    }

    /**
     * Arguments alternate column name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        database.getWritableDatabase().insert(table, null, values);
    }

    private int stored(String testId) {
        // Counts the test_json rows for one test id: 1 once a test is stored, 0 after eviction or
        // deletion.
        return database.countRows("test_json", "test_id = '" + testId + "'");
    }

    private AlertDialog downloadDialog() throws Exception {
        // The dialog shows at the end of a successful download, so waiting for it waits for the
        // whole fetch, store and unzip sequence.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsEachRowStateFromTheDatabase() throws Exception {
        open(false);
        store("102");
        insert("ttaken_table", "user_id", "u1", "test_id", "103", "ttakenId", "T3", "analysed", "Y");
        insert("resume_test", "user_id", "u1", "test_id", "105", "language", "English");
        // The seeded rows are read when rows bind, so the list is rebound to show the new states.
        adapter().notifyDataSetChanged();

        assertEquals("Maths: Algebra Basics", text(0, R.id.test_name));
        // The leading spaces and the space before min are part of the bound text, so these
        // compares are not trimmed, unlike the category tests.
        assertEquals("  Q 20 | 30  min", text(0, R.id.quecount_time));
        assertEquals("Comments: 7", text(0, R.id.search_test_cmnts));
        assertEquals(View.VISIBLE, view(0, R.id.download).getVisibility());
        assertEquals(View.GONE, view(0, R.id.action_btn2).getVisibility());
        assertEquals(View.GONE, view(1, R.id.search_test_cmnts).getVisibility());
        assertEquals("Take Test", text(1, R.id.action_btn2));
        assertEquals(View.GONE, view(1, R.id.download).getVisibility());
        assertEquals("Analysis", text(2, R.id.action_btn2));
        assertEquals("Unlock", text(3, R.id.action_btn2));
        assertEquals("Resume", text(4, R.id.action_btn2));
        // Row 2 reads Analysis through the seeded ttaken row, and row 5 (test 106) through the
        // search result itself.
        assertEquals("Analysis", text(5, R.id.action_btn2));

        open(true);
        assertEquals("Challenge", text(0, R.id.action_btn2));
    }

    @Test
    public void downloadsTestAndItsImagesThenTakesIt() throws Exception {
        open(false);
        click(0, R.id.download);
        AlertDialog dialog = downloadDialog();

        // One download stores the test JSON, records the backend's ttakenId 9001 and unzips the
        // images into a folder named after the test id.
        assertEquals(1, stored("101"));
        assertEquals("9001", database.getValue("ttaken_table", "ttakenId", "test_id = '101'"));
        assertTrue(new File(AppUtils.getDownloadDir(screen) + "101/q1.png").exists());
        assertEquals("Take Test", text(0, R.id.action_btn2));
        assertEquals(View.VISIBLE, view(0, R.id.action_btn2).getVisibility());
        assertEquals(View.GONE, view(0, R.id.download_progress).getVisibility());
        // The flag is down again once the download ends, so another download may start.
        assertFalse(SearchTestAdapter.downloadInProgress);

        // The positive button starts TestInfo for the downloaded test and dismisses the dialog.
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Intent started = next();
        assertEquals(TestInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra("test_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void makesRowReadyFromZipOnDiskOrWithNoImagesAndShowsProgress() throws Exception {
        open(false);
        // With the backend's zip already copied into the download directory, the row uses that
        // file: the images are extracted, the row becomes ready and no dialog is shown.
        try (InputStream zip = new URL(backend.url() + "/images/101.zip").openStream()) {
            Files.copy(zip, new File(AppUtils.getDownloadDir(screen) + "101.zip").toPath());
        }
        click(0, R.id.download);
        waitFor(() -> !SearchTestAdapter.downloadInProgress);
        assertTrue(new File(AppUtils.getDownloadDir(screen) + "101/q2.png").exists());
        assertEquals("Take Test", text(0, R.id.action_btn2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Test 102 has no images, so the download finishes with the JSON alone and the dialog
        // appears.
        click(1, R.id.download);
        AlertDialog dialog = downloadDialog();
        assertEquals("Take Test", text(1, R.id.action_btn2));
        // The negative button only closes the dialog and starts nothing.
        dialog.findViewById(R.id.dialog_neg_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNull(next());

        // Calling progressChanged directly draws progress on the row of the latest download, row
        // 1: "40 %" with the progress view shown and the action button hidden.
        adapter().progressChanged(40);
        assertEquals("40 %", text(1, R.id.text));
        assertEquals(View.VISIBLE, view(1, R.id.download_progress).getVisibility());
        assertEquals(View.GONE, view(1, R.id.action_btn2).getVisibility());
    }

    @Test
    public void showsNoDownloadDialogOnAClosingScreen() throws Exception {
        open(false);
        click(1, R.id.download);
        // Finishing the screen while the download runs must not pop the dialog on the closing
        // activity, yet the flag still drops.
        screen.finish();
        waitFor(() -> !SearchTestAdapter.downloadInProgress);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void evictsTheOldestOfFiveStoredTests() throws Exception {
        open(false);
        // Five stored tests fill the store. Downloading 102 then removes t1, the first stored,
        // while t5 and the new 102 stay.
        for (String testId : new String[]{"t1", "t2", "t3", "t4", "t5"})
            store(testId);
        click(1, R.id.download);
        downloadDialog();
        assertEquals(0, stored("t1"));
        assertEquals(1, stored("t5"));
        assertEquals(1, stored("102"));
    }

    @Test
    public void refusesDownloadOfflineOrWhileAnotherRuns() throws Exception {
        open(false);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(0, R.id.download);
        // Offline, clicking download shows SearchTests.limitMessage as its toast.
        assertEquals(SearchTests.limitMessage, ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The views are fetched up front so the clicks below run no looper idle between them,
        // which keeps row 0's download in progress while row 1 is clicked.
        View download = view(1, R.id.download), action = view(1, R.id.action_btn2);
        click(0, R.id.download);
        download.performClick();
        assertEquals("Please wait another test is downloading....", ShadowToast.getTextOfLatestToast());
        // The action button meets the running download with its own wait message.
        action.performClick();
        assertEquals("Please wait test is downloading....", ShadowToast.getTextOfLatestToast());
        downloadDialog();
        // Once row 0's download ends, neither refused click has stored 102.
        assertEquals(0, stored("102"));
    }

    @Test
    public void opensStoredTestFromDownloadIcon() throws Exception {
        open(false);
        store("102");
        // A stored test's download icon opens it at once. The open writes isMock 1 and language 2
        // into its test_json row, the same values sent as extras.
        click(1, R.id.download);
        Intent started = next();
        assertEquals(TestInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("test_id"));
        assertEquals(1, started.getIntExtra("isMock", 0));
        assertEquals(2, started.getIntExtra("lang", 0));
        assertEquals("1", database.getValue("test_json", "isMock", "test_id = '102'"));
        assertEquals("2", database.getValue("test_json", "language", "test_id = '102'"));
    }

    @Test
    public void opensWebTestsByLinkOrPlatformUrl() throws Exception {
        open(false);
        click(2, R.id.download);
        Intent started = next();
        assertEquals(WebLinkNew.class.getName(), started.getComponent().getClassName());
        // A web test without its own link gets a url built from platform_url: test, category and
        // user ids, fixed platform, app name and version, ttaken id 0, then the device id, which
        // varies and is left unchecked.
        assertTrue(started.getStringExtra("link").startsWith(backend.url() + "/app/test_platform/html.php?test_id=103&category_id=7&user_id=u1&platform=android&app_name=exam_prep&version=1.0&t_taken_id=0&device_id="));
        assertEquals("Maths: Statistics Online", started.getStringExtra("header_text"));

        click(4, R.id.action_btn2);
        // A web test with its own link is opened at that link unchanged.
        assertEquals(backend.url() + "/app/test_platform/html.php?test_id=105", next().getStringExtra("link"));
    }

    @Test
    public void actionButtonOpensTheScreenOfTheRowState() throws Exception {
        open(false);
        click(3, R.id.action_btn2);
        assertEquals(screen.getString(R.string.unlock_test), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An analysed ttaken row on 101, a test with analysis type 1, leads to GeneralAnalysis
        // with sectional analysis on and no_entry_in_database set.
        insert("ttaken_table", "user_id", "u1", "test_id", "101", "ttakenId", "T1", "analysed", "Y");
        click(0, R.id.action_btn2);
        Intent analysis = next();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertTrue(analysis.getBooleanExtra("show_sectional_analysis", false));
        assertTrue(analysis.getBooleanExtra("no_entry_in_database", false));
        assertEquals("101", analysis.getStringExtra("test_id"));

        store("102");
        click(1, R.id.action_btn2);
        assertEquals(TestInfo.class.getName(), next().getComponent().getClassName());

        // A resume_test row plus a ttaken row makes 102 resume in TestPlatform with that ttakenId
        // and languageFlag set.
        insert("resume_test", "user_id", "u1", "test_id", "102", "language", "English");
        insert("ttaken_table", "user_id", "u1", "test_id", "102", "ttakenId", "T2");
        click(1, R.id.action_btn2);
        Intent resume = next();
        assertEquals(TestPlatform.class.getName(), resume.getComponent().getClassName());
        assertEquals("T2", resume.getStringExtra("ttakenId"));
        assertTrue(resume.getBooleanExtra("languageFlag", false));

        click(5, R.id.action_btn2);
        // Clicking the analysed row leaves its Analysis label in place.
        assertEquals("Analysis", text(5, R.id.action_btn2));
        Intent analysed = next();
        assertEquals(GeneralAnalysis.class.getName(), analysed.getComponent().getClassName());
        assertEquals("106", analysed.getStringExtra("test_id"));

        open(true);
        click(0, R.id.action_btn2);
        // In challenge mode the first row's button starts no activity.
        assertNull(next());
    }

    @Test
    public void actionButtonFetchesAnUnstoredTestForItsOwnRow() throws Exception {
        open(false);
        // With 102 not stored, its action button downloads it, and the row then reads Take Test.
        click(1, R.id.action_btn2);
        downloadDialog();
        assertEquals(1, stored("102"));
        assertEquals("Take Test", text(1, R.id.action_btn2));
        assertFalse(SearchTestAdapter.downloadInProgress);
    }

    @Test
    public void commentsOpenTheFirstPageWhenThereAreAny() throws Exception {
        open(false);
        // Clicking the hidden comments view of the test without comments opens no dialog.
        click(1, R.id.search_test_cmnts);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        click(0, R.id.search_test_cmnts);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentsDialog);
        String shown = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Comment 5 is on page 1 and Comment 6 is not, with 2 pages in all.
        assertTrue(shown, shown.contains("Maths: Algebra Basics  (1/2)") && shown.contains("Comment 5 on algebra"));
        assertFalse(shown.contains("Comment 6"));

        Dialog before = ShadowDialog.getLatestDialog();
        // An answer with only a message and no comments leaves the open dialog in place and opens
        // no new one.
        adapter().onResponse("{\"message\":\"There are no comments yet.\"}", AppUtils.RequestType.GET_COMMENTS, false);
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    /**
     * Collects text depth first, one line per TextView, so assertions can search the whole dialog
     * at once.
     */
    private static String allText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                text.append(allText(((android.view.ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void deleteRequestRemovesTheZipAndForAnyButTheFirstRowTheStoredTest() throws Exception {
        open(false);
        click(0, R.id.download);
        downloadDialog();
        File zip = new File(AppUtils.getDownloadDir(screen) + "101.zip");
        assertTrue(zip.exists());

        // With 0 only the zip is deleted and the stored test stays. With 1 the test_json and
        // ttaken rows of 101, the last download, go as well.
        adapter().onTestDeleteRequested(0);
        assertFalse(zip.exists());
        assertEquals(1, stored("101"));

        adapter().onTestDeleteRequested(1);
        assertEquals(0, stored("101"));
        assertEquals(0, database.countRows("ttaken_table", "test_id = '101'"));
    }

    @Test
    public void viewedTestMarksTheLastDownloadedRow() throws Exception {
        open(false);
        click(1, R.id.download);
        downloadDialog();
        // onTestViewed marks the row of the latest download, row 1 here, by setting its link to
        // View. Row 0 keeps an empty link.
        adapter().onTestViewed(false);
        assertEquals("View", SearchTestAdapter.testItems.get(1).getLink());
        assertEquals("", SearchTestAdapter.testItems.get(0).getLink());
    }

    @Test
    public void failedTestAnswerLeavesTheListUsable() throws Exception {
        open(false);
        String test = "{\"success\":1,\"total_time_in_sec\":60,\"test_name\":\"T\",\"test_taken_id\":1,\"totalquestions\":";
        // Each answer is bad in a different way: a failure flag, an empty body, an empty object,
        // success without fields, a non-numeric question count, and an images link to none.zip.
        // Every one must show the generic error toast and clear the flag.
        for (String answer : new String[]{"{\"success\":0}", "", "{}", "{\"success\":1}", test + "\"many\"}",
                test + "5,\"test_images_link\":\"" + backend.url() + "/images/none.zip\"}"}) {
            ShadowToast.reset();
            // The flag is set by hand as if a download had started, and the wait checks that the
            // failure path clears it.
            SearchTestAdapter.downloadInProgress = true;
            adapter().onResponse(answer, AppUtils.RequestType.LOAD_TEST, false);
            waitFor(() -> !SearchTestAdapter.downloadInProgress);
            assertEquals("Something went wrong. Please try later", ShadowToast.getTextOfLatestToast());
        }
    }
}
