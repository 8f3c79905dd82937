/*
 * Shows searched tests in a RecyclerView and drives what each row's buttons do. Each row's state
 * comes from its TestItem and from the local tables resume_test and test_json. A download starts
 * from the download button or RowActionRunnable with a LOAD_TEST request. onResponse passes a good
 * answer to processTestJson, which stores the JSON and then extracts or downloads the images zip.
 * FileDownloader progress flows through progressChanged into updateDownloadProgress, which at 100
 * percent extracts, shows the Take Test / Save Test dialog and marks the row ready. The static
 * testItems and downloadInProgress, and the fields testId, selectedPosition, isMock and language,
 * are shared between the starting click and these later callbacks. Comments follow a separate
 * path: loadComments sends the request and onResponse opens CommentsDialog.
 */
package com.lorbeno.android.lorbeNo.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.backgroundservices.DownloadService;
import com.lorbeno.android.lorbeNo.classes.SearchTests;
import com.lorbeno.android.lorbeNo.classes.WebLinkNew;
import com.lorbeno.android.lorbeNo.customViews.CustomTextviews;
import com.lorbeno.android.lorbeNo.db.DatabaseHelper;
import com.lorbeno.android.lorbeNo.interfaces.TestListCallback;
import com.lorbeno.android.lorbeNo.models.CommentItem;
import com.lorbeno.android.lorbeNo.models.TestItem;
import com.lorbeno.android.lorbeNo.network.HttpPostTask;
import com.lorbeno.android.lorbeNo.network.NetworkChecker;
import com.lorbeno.android.lorbeNo.network.RequestParams;
import com.lorbeno.android.lorbeNo.testplatform.TestInfo;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.CommentsDialog;
import com.lorbeno.android.lorbeNo.utils.FileDownloader;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;
import com.lorbeno.android.lorbeNo.utils.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself listens to its HTTP requests, the file downloader and the delete and view
 * callbacks, so all of them act on the fields below.
 */
public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.ViewHolder> implements TestListCallback, DownloadService.DownloadCallback,
        FileDownloader.DownloadCompleteListener, FileDownloader.DownloadProgressListener {
    /**
     * The web link last built by a click handler; it is set just before WebLinkNew is started.
     */
    String linkUrl;
    Context context;
    Intent nextIntent;
    /**
     * isMock and language are copied from the row when a download starts and passed on by the
     * dialog's Take Test button.
     */
    int isMock;
    int language;
    private String headerText;
    private String testImagesLink;
    /**
     * Id of the test most recently sent for download. It keys the database writes in
     * processTestJson and the zip name in deleteZipFile, and onTestDeleteRequested uses it as the
     * test to delete.
     */
    String testId = "";
    /**
     * Read from the launching activity's "ischallenge" extra, false when absent; when true, type-1
     * rows are labelled Challenge and their action does nothing.
     */
    boolean isChallenge;
    /**
     * Set by RowActionRunnable from the clicked row and passed as the ttakenId extra to analysis.
     */
    String ttakenId;
    boolean showAnalysis;
    private int commentPosition;
    private String downloadDir;
    List<CommentItem> comments = new ArrayList<>();
    DatabaseHelper database;
    RequestParams requestParams;
    /**
     * Static and shared with RowActionRunnable; each new adapter replaces it with its own list.
     */
    public static ArrayList<TestItem> testItems;
    /**
     * Static guard that allows one test download at a time. It is set when a LOAD_TEST request is
     * sent and cleared on each failure or completion path.
     */
    public static boolean downloadInProgress;
    /**
     * Row position of the running download; the response, progress and dialog callbacks use it
     * rather than a position of their own.
     */
    int selectedPosition;
    public SearchTestAdapter(Context ctx, ArrayList<TestItem> items) {
        context = ctx;
        // The context is cast to Activity here and elsewhere, so the adapter needs an Activity
        // context.
        isChallenge = (((Activity) context).getIntent()).getBooleanExtra("ischallenge", false);
        testItems = items;
        database = AppUtils.getDatabase(ctx);
        downloadDir = AppUtils.getDownloadDir(ctx);
    }

    /**
     * The list and views are changed inside runOnUiThread, so they run on the UI thread whichever
     * thread reports the progress. Nothing happens once the activity is finishing.
     */
    private void updateDownloadProgress(final int pos, final int progress) {

        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Protects against a list that was replaced or shrank while the download ran.
                    if (testItems == null || testItems.size() <= pos)
                        return;

                    // While progress is reported the row counts as downloading and not ready;
                    // onBindViewHolder reads these flags.
                    testItems.get(pos).setDownloading(true);
                    testItems.get(pos).setProgress(progress);
                    testItems.get(pos).setReady(false);

                    notifyItemChanged(pos);

                    // At 100 percent the zip is complete on disk, so it is extracted and the row
                    // is finished here.
                    if (progress == 100 && !((Activity) context).isFinishing()) {
                        String destinationPath = downloadDir;
                        // The local file name is the link's last path segment, so a link ending in
                        // files/t42.zip gives downloadDir + "t42.zip".
                        String[] lastIndex = testImagesLink.split("/");
                        String fileName = lastIndex[lastIndex.length - 1];
                        ZipExtractor ze = new ZipExtractor(downloadDir + fileName, destinationPath);
                        ze.extract();
                        showDownloadDialog();
                        downloadInProgress = false;
                        // The row marked ready is selectedPosition, the row the download began
                        // from.
                        if (testItems.size() > 0)
                            markItemReady(selectedPosition);
                    }
                }
            });
        }
    }

    /**
     * Sends a comment_list request for one page of a test's comments. The page number goes as
     * text, so page 1 is sent as "1", and the reply is handled under GET_COMMENTS in onResponse.
     */
    private void loadComments(int page, String usrid, String tid) {
        requestParams = new RequestParams();
        requestParams.put("action", "comment_list");
        requestParams.put("uId", usrid);
        requestParams.put("testId", tid);
        requestParams.put("pg", "" + page);
        HttpPostTask hpt = new HttpPostTask(context, AppUtils.getBaseUrl(context) + "/app/utils/mobapp_search.php", requestParams, AppUtils.RequestType.GET_COMMENTS, this);
        // This progress indicator is taken down by AppUtils.hideProgress() in the GET_COMMENTS
        // branch of onResponse.
        AppUtils.setProgressVisible(context, null, false);
        hpt.execute();

    }


    /**
     * Stores the test JSON and its taken id, then makes the row ready in one of three ways:
     * extract a zip already on disk, download the zip, or show the dialog at once when there is no
     * images link. downloadInProgress is cleared at the end of every path except the download,
     * where it is cleared at 100 percent or when the download ends, and also on an exception.
     */
    private void processTestJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The total time is stored both formatted by AppUtils.formatTime and as raw seconds in
            // insertTest.
            String time = AppUtils.formatTime(jsonObject.getLong("total_time_in_sec") + "");
            String total = jsonObject.getString("totalquestions");
            String tests = jsonObject.getString("test_name");
            int isSectional = 1;
            // A non-numeric question count throws NumberFormatException, which the generic catch
            // turns into the error toast.
            int totalQuestions = Integer.parseInt(total);
            database.insertTest(PrefUtils.getPref(context, "user_id"), PrefUtils.getPref(context, "main_cat_id"), testId, response, isSectional, 1, tests, totalQuestions, time, jsonObject.getLong("total_time_in_sec"), 0, 0);
            String ttaken_id = jsonObject.getString("test_taken_id");
            database.saveTakenId(PrefUtils.getPref(context, "user_id"), testId, ttaken_id);
            // getString throws when the key is missing, so a response without test_images_link
            // ends in the JSON error handler after the test row has already been saved.
            testImagesLink = jsonObject.getString("test_images_link");

            // An empty images link means there is nothing to fetch, and the else branch finishes
            // at once.
            if (!testImagesLink.equalsIgnoreCase("")) {
                String destinationPath = downloadDir;
                String[] lastIndex = testImagesLink.split("/");
                String fileName = lastIndex[lastIndex.length - 1];

                // A zip with the same file name left from an earlier download is extracted again
                // instead of being downloaded.
                File file = new File(downloadDir + fileName);
                boolean exists = file.exists();
                if (exists) {
                    ZipExtractor ze = new ZipExtractor(downloadDir + fileName, destinationPath);
                    ze.extract();
                    AppUtils.log(AppUtils.AppLogger.e, "if case", "if case get result");
                    if (testItems.size() > 0)
                        markItemReady(selectedPosition);


                } else {

                    AppUtils.log(AppUtils.AppLogger.e, "downloading", testImagesLink);
                    File file1 = new File(downloadDir + fileName);
                    // Creates the download directory when needed so FileDownloader can write the
                    // file.
                    if (!file1.exists())
                        file1.getParentFile().mkdirs();

                    // The download only starts when external storage is mounted read-write.
                    checkStorageState();
                    if (storageReadable && storageWritable) {
                        FileDownloader fd = new FileDownloader(context);
                        fd.download(testImagesLink, file1);
                        fd.setCompleteListener(this);
                        fd.setProgressListener(this);
                        // the download is still running, so the in-progress flag stays set
                        return;
                    } else {
                        // Without writable storage the alert is shown and the flag is still
                        // cleared below, but the row is not marked ready.
                        AppUtils.showAlert(context, "", "Not enough memory to store files.");
                    }
                }
            } else {
                showDownloadDialog();
                AppUtils.log(AppUtils.AppLogger.e, "if case", "else case get result");
                if (testItems.size() > 0)
                    markItemReady(selectedPosition);
            }
            downloadInProgress = false;

        } catch (JSONException je) {
            je.printStackTrace();
            // JSON errors go to the shared handler with the request parameters; other exceptions
            // show the same message.
            AppUtils.handleError(context, AppUtils.RequestType.LOAD_TEST, requestParams, response, je);
            downloadInProgress = false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            downloadInProgress = false;
            AppUtils.showToast(context, "Something went wrong. Please try later");
            notifyDataSetChanged();
        }
    }

    /**
     * Hides the download button for the row on the next bind and marks the row ready, then redraws
     * the whole list.
     */
    private void markItemReady(int pos) {
        testItems.get(pos).setDownloading(false);
        testItems.get(pos).setDownloadable(false);
        testItems.get(pos).setReady(true);
        notifyDataSetChanged();
    }

    /**
     * Frees one slot among the user's stored tests that did not come through analysis. It deletes
     * the test whose id comes first in the query result: with 5 stored, one is removed and the new
     * download makes 5 again.
     */
    private void deleteOldTests() {
        String[] NoOfTests = database.queryColumn(false, "test_json", "test_id", "user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id")) + " AND entered_via_analysis = 0", null);
        AppUtils.log(AppUtils.AppLogger.e, "DeleteTests", "Before delete = " + NoOfTests.toString());
        // Only the test_json row is removed here; other tables keep their rows for that test.
        database.deleteRows("test_json", "user_id =" + sqlLiteral(PrefUtils.getPref(context, "user_id")) + " AND test_id = " + sqlLiteral(NoOfTests[0]), null);
        AppUtils.log(AppUtils.AppLogger.e, "DFT", "Deleted First Test = " + NoOfTests[0]);
        String[] NoOfTestsAfterDelete = database.queryColumn(false, "test_json", "test_id", "user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id")) + " AND entered_via_analysis = 0", null);
        AppUtils.log(AppUtils.AppLogger.e, "DeleteTests", "After delete  = " + NoOfTestsAfterDelete.toString());
    }

    /**
     * Offers Take Test or Save Test after a download and is skipped once the activity is
     * finishing. Save Test only closes the dialog, and the test stays stored and ready.
     */
    private void showDownloadDialog() {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            View dialogView = view.findViewById(R.id.dialog_view_title);
            CustomTextviews title = dialogView.findViewById(R.id.dialog_title_text);
            CustomTextviews crossBtn = dialogView.findViewById(R.id.cross_icon);
            title.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            TextView message = view.findViewById(R.id.dialog_message);
            Button btnPos = view.findViewById(R.id.dialog_pos_btn);
            Button btnNeg = view.findViewById(R.id.dialog_neg_btn);

            AppUtils.applyFont(context, message, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
            AppUtils.applyFont(context, btnPos, AppUtils.WidgetType.BUTTON, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
            AppUtils.applyFont(context, btnNeg, AppUtils.WidgetType.BUTTON, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
            crossBtn.setFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);
            title.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            // The cross is hidden, so only the two buttons can close the dialog.
            crossBtn.setVisibility(View.GONE);
            message.setText("Select option for the downloaded test.");
            btnPos.setText("Take Test");
            btnNeg.setText("Save Test");

            adb.setView(view);
            // Cancelable is turned off on both the builder and the dialog, and touches outside it
            // are ignored as well.
            adb.setCancelable(false);

            AlertDialog dialog = adb.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            btnPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Uses testId, isMock and language saved when the download began, not
                        // fresh values from the row.
                        if (testItems.get(selectedPosition).getType() == 1) {
                            nextIntent = new Intent(context, TestInfo.class);
                            nextIntent.putExtra("btn", "Start");
                            nextIntent.putExtra("test_id", "" + testId);
                            AppUtils.log(AppUtils.AppLogger.e,"SearchTestAdapterNew ", "Constants.TEST_ID3 "+testId);
                            nextIntent.putExtra("isMock",isMock);
                            nextIntent.putExtra("lang",language);
                            context.startActivity(nextIntent);
                        } else {
                            if (TextUtils.isEmpty(testItems.get(selectedPosition).getLink())) {
                                linkUrl = AppUtils.getPlatformUrl(context) + "/app/test_platform/html.php?test_id=" + testItems.get(selectedPosition).getTestId() + "&category_id=" + PrefUtils.getPref(context, "main_cat_id") + "&user_id=" + PrefUtils.getPref(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getAppVersion(context) + "&t_taken_id=" + testItems.get(selectedPosition).getTakenId() + "&device_id=" + AppUtils.getDeviceId(context) + "&analysis=false&analysis=false";
                            } else
                                linkUrl = testItems.get(selectedPosition).getLink();
                            headerText = testItems.get(selectedPosition).getName();
                            Intent intent = new Intent(context, WebLinkNew.class);
                            intent.putExtra("link", linkUrl);
                            intent.putExtra("header_text", testItems.get(selectedPosition).getName());
                            intent.putExtra("is_header", testItems.get(selectedPosition).getHeader());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any failure here, such as selectedPosition no longer being in the list,
                        // is only logged after the dialog has closed.
                        AppUtils.log(AppUtils.AppLogger.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }
                }
            });
            btnNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            crossBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public interface Callback {
    }

    /**
     * The zip for the field testId is deleted first for any position; the position only decides
     * whether the database rows are removed, and position 0 skips them.
     */
    @Override
    public void onTestDeleteRequested(int position) {
        deleteZipFile();
        // Both test_json and ttaken_table rows are removed when the test JSON exists for this
        // user.
        if (position != 0) {
            if (database.countRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) > 0) {
                database.deleteRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefUtils.getPref(context, "user_id")), null);
                database.deleteRows("ttaken_table", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefUtils.getPref(context, "user_id")), null);
            }
            // The resume_test and resume_question counts only decide whether test_json is deleted
            // again; the resume tables themselves are left unchanged.
            if (database.countRows("resume_test", "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) > 0) {
                database.deleteRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefUtils.getPref(context, "user_id")), null);
            }
            if (database.countRows("resume_question", "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) > 0) {
                database.deleteRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefUtils.getPref(context, "user_id")), null);
            }
        }
    }

    /**
     * Row visibility is set in layers: first from the item flags, then from download progress,
     * then from the lock and analysis state, and later steps override earlier ones.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TestItem item = testItems.get(position);
        if (item.isDownloadable())
            holder.downloadButton.setVisibility(View.VISIBLE);
        else
            holder.downloadButton.setVisibility(View.GONE);

        if (item.isActionVisible())
            holder.actionButton.setVisibility(View.VISIBLE);
        else
            holder.actionButton.setVisibility(View.GONE);

        // A row that is downloading shows the bar and hides the action button until progress
        // reaches 100.
        if (item.isInProgress()) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            if (testItems.get(position).isInProgress()) {
                holder.actionButton.setVisibility(View.GONE);
                // Zero or less means no progress has been reported yet, so the bar spins without a
                // value.
                if (testItems.get(position).getProgress() <= 0) {
                    holder.downloadProgress.setIndeterminate(true);
                } else {
                    // A known value fills a 0 to 100 bar; for example 37 draws 37 of 100 with the
                    // text "37 %".
                    holder.downloadProgress.setIndeterminate(false);
                    holder.downloadProgress.setProgress(0);
                    holder.downloadProgress.setMax(100);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadProgress.setProgress(testItems.get(position).getProgress());
                    holder.downloadProgress.setIndeterminate(false);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(testItems.get(position).getProgress() + " %");
                    if (testItems.get(position).getProgress() == 100) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            holder.progressText.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            // Outside a download the action button is shown regardless of isActionVisible; only
            // the Take Test branch below applies that flag again.
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        AppUtils.applyFont(context, holder.actionButton, AppUtils.WidgetType.BUTTON, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
        // parseInt throws for a non-numeric flag. A value of 0 gives the Unlock look and hides the
        // download button.
        if (Integer.parseInt(item.getUnlockFlag()) == 0) {
            holder.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.actionButton.setText("Unlock");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.actionButton.setCompoundDrawablePadding(5);
            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        } else if (item.getAnalysisState() == 0 && Integer.parseInt(item.getUnlockFlag()) > 0) {
            holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // In challenge mode the label is always Challenge and no tables are read.
            if (!isChallenge) {
                // A resume_test row for this test and user gives the Resume label.
                if (database.countRows("resume_test", "test_id like " + sqlLiteral(testItems.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) <= 0) {
                    // "Y" gives the Analysis look; any other status looks for stored test JSON.
                    String analysedFlag = database.getAnalysisStatus("" + testItems.get(position).getTestId(), PrefUtils.getPref(context, "user_id"));
                    if (!analysedFlag.equals(null) && analysedFlag.equalsIgnoreCase("Y")) {
                        holder.actionButton.setText("Analysis");
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    } else {
                        // Stored JSON means the test can start, so Take Test replaces the download
                        // button.
                        if (database.countRows("test_json", "test_id = " + sqlLiteral(testItems.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) > 0) {
                            holder.actionButton.setText("Take Test");
                            if (item.isActionVisible())
                                holder.actionButton.setVisibility(View.VISIBLE);
                            else
                                holder.actionButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                        } else {
                            // Without stored JSON only the download button is offered.
                            holder.actionButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else
                    holder.actionButton.setText("Resume");
            } else
                holder.actionButton.setText("Challenge");

            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.INVISIBLE);

        } else if (item.getAnalysisState() == 1) {
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            holder.actionButton.setText("Analysis");
            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.GONE);
        }

        holder.actionButton.setFocusable(false);
        holder.lockIcon.setText(context.getString(R.string.locked_icon));
        holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.lockIcon.setFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);
        holder.testName.setText(testItems.get(position).getName());
        holder.questionCountTime.setText("  Q " + testItems.get(position).getQuestionCount() + " | " + testItems.get(position).getTimeMinutes() + "  min");

        // A new listener holds this holder, so the runnable reads the holder's current position
        // when clicked rather than this bound position.
        View.OnClickListener actionListener = new RowClickListener(this, holder);
        holder.actionButton.setOnClickListener(actionListener);
        View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read through holder.getAdapterPosition() at click time rather than
                // through the bound position.
                if (Integer.parseInt(testItems.get(holder.getAdapterPosition()).getCommentCount()) != 0) {
                    commentPosition = holder.getAdapterPosition();
                    loadComments(1, PrefUtils.getPref(context, "user_id"), testItems.get(holder.getAdapterPosition()).getTestId());
                }
            }
        };
        // parseInt throws for a non-numeric count. A count of 0 hides the comments text, so those
        // rows cannot open comments.
        if (Integer.parseInt(testItems.get(position).getCommentCount()) == 0)
            holder.commentsText.setVisibility(View.GONE);
        else
            holder.commentsText.setVisibility(View.VISIBLE);
        holder.commentsText.setText("Comments: " + testItems.get(position).getCommentCount());
        holder.commentsText.setOnClickListener(commentClickListener);
        // The rating text is parsed as a float, for example "3.5" gives three and a half stars.
        holder.ratingBar.setRating(Float.parseFloat(testItems.get(position).getRating()));
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 tests are stored locally; other types open the web page below.
                if (testItems.get(holder.getAdapterPosition()).getType() == 1) {
                    // The cleanup runs before the stored check below, so it runs with 5 or more
                    // stored tests even when this test is already stored.
                    int row = database.countRows("test_json", "user_id= " + sqlLiteral(PrefUtils.getPref(context, "user_id")) + " AND entered_via_analysis = 0");
                    if (!downloadInProgress) {
                        if (row >= 5)
                            deleteOldTests();
                    } else {
                        AppUtils.showToast(context, "Please wait another test is downloading....");
                        return;
                    }

                    // The test JSON is fetched only when no test_json row exists for this test and
                    // user; when offline SearchTests.limitMessage is shown instead.
                    if (database.countRows("test_json", "test_id = " + sqlLiteral(testItems.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id"))) <= 0) {
                        if (!NetworkChecker.getInstance(context).isOnline())
                            AppUtils.showError(SearchTests.limitMessage);
                        else {
                            // These fields must be set before the request, because onResponse,
                            // processTestJson, the progress callbacks and the dialog read them.
                            testId = testItems.get(holder.getAdapterPosition()).getTestId();
                            downloadInProgress = true;
                            selectedPosition = holder.getAdapterPosition();
                            holder.actionButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                            AppUtils.log(AppUtils.AppLogger.e, "Load Test", " here section 3");
                            isMock = testItems.get(holder.getAdapterPosition()).getMock();
                            language = testItems.get(holder.getAdapterPosition()).getLanguage();
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setIndeterminate(true);
                            String baseUrl = AppUtils.getBaseUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                            requestParams = new RequestParams();
                            requestParams.put("test_id", testItems.get(holder.getAdapterPosition()).getTestId());
                            requestParams.put("isChallenge", "false");
                            requestParams.put("sol_required", "0");
                            requestParams.put("category_id", PrefUtils.getPref(context, "main_cat_id"));
                            requestParams.put("user_id", PrefUtils.getPref(context, "user_id"));
                            HttpPostTask hpt = new HttpPostTask(context, baseUrl + "test_json", requestParams, AppUtils.RequestType.LOAD_TEST, SearchTestAdapter.this);
                            hpt.execute();
                        }
                    } else {
                        // The JSON is already stored, so TestInfo starts the test directly.
                        nextIntent = new Intent(context, TestInfo.class);
                        nextIntent.putExtra("btn", "Start");
                        nextIntent.putExtra("test_id", "" + testItems.get(holder.getAdapterPosition()).getTestId());
                        AppUtils.log(AppUtils.AppLogger.e,"SearchTestAdapterNew ", "Constants.TEST_ID2 "+testItems.get(holder.getAdapterPosition()).getTestId());
                        nextIntent.putExtra("isMock",testItems.get(holder.getAdapterPosition()).getMock());
                        nextIntent.putExtra("lang",testItems.get(holder.getAdapterPosition()).getLanguage());
                        // Before starting, the stored test_json row takes the row's current isMock
                        // and language values.
                        ContentValues values = new ContentValues();
                        values.put("isMock",testItems.get(holder.getAdapterPosition()).getMock());
                        values.put("language",testItems.get(holder.getAdapterPosition()).getLanguage());
                        database.updateRows("test_json", values, "test_id = " + sqlLiteral(testItems.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(context, "user_id")), null);

                        context.startActivity(nextIntent);
                    }
                } else {
                    // An empty link is replaced by the platform html.php URL; otherwise the row's
                    // link opens as it stands.
                    if (TextUtils.isEmpty(testItems.get(holder.getAdapterPosition()).getLink())) {
                        linkUrl = AppUtils.getPlatformUrl(context) + "/app/test_platform/html.php?test_id=" + testItems.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + PrefUtils.getPref(context, "main_cat_id") + "&user_id=" + PrefUtils.getPref(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getAppVersion(context) + "&t_taken_id=" + testItems.get(holder.getAdapterPosition()).getTakenId() + "&device_id=" + AppUtils.getDeviceId(context) + "&analysis=false&analysis=false";
                    } else
                        linkUrl = testItems.get(holder.getAdapterPosition()).getLink();

                    Intent intent = new Intent(context, WebLinkNew.class);
                    intent.putExtra("link", linkUrl);
                    intent.putExtra("is_header", testItems.get(holder.getAdapterPosition()).getHeader());
                    intent.putExtra("header_text", testItems.get(holder.getAdapterPosition()).getName());
                    context.startActivity(intent);

                }
            }
        });
        holder.testName.setFont(AppUtils.FontType.CALIBRI, Typeface.NORMAL);
    }

    /**
     * Handles the answers to the LOAD_TEST and GET_COMMENTS requests this adapter and
     * RowActionRunnable send.
     */
    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean error) {
        switch (requestType) {
            case LOAD_TEST:
                // An empty response, a success of 0 or an unreadable answer clears
                // downloadInProgress and refreshes.
                if (!response.isEmpty()) {
                    try {
                        JSONObject js = new JSONObject(response);
                        // A reply without a success key throws here and reaches the catch, which
                        // clears the flag and shows the toast.
                        int resp = js.getInt("success");
                        if (resp == 0) {
                            downloadInProgress = false;
                            AppUtils.showToast(context, "Something went wrong. Please try later");
                            notifyDataSetChanged();
                        } else {
                            // Any non-zero success value counts as a good answer and hands the
                            // whole response to processTestJson.
                            processTestJson(response);
                        }
                    } catch (Exception e) {
                        AppUtils.log(AppUtils.AppLogger.e, "STAN", "e=" + e.toString());
                        downloadInProgress = false;
                        AppUtils.showToast(context, "Something went wrong. Please try later");
                        notifyDataSetChanged();
                    }
                } else {
                    downloadInProgress = false;
                    AppUtils.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }
                break;
            case GET_COMMENTS:
                // Closes the progress indicator shown by loadComments before the reply is parsed.
                AppUtils.hideProgress();
                JSONObject response1;
                try {
                    response1 = new JSONObject(response);
                    // A message key means no comment list was returned, so no dialog opens.
                    if (response1.has("message")) {
                        if (AppUtils.trimMessage(response1.getString("message")).contains("no comments yet")) {
                            // do nothing

                        }
                    } else {
                        // The list is cleared first, so each reply replaces the comments shown
                        // before.
                        comments.clear();
                        int currentPage = response1.getInt("current_page");
                        int totalPages = response1.getInt("total_pages");
                        JSONArray jcmntArray = response1.getJSONArray("comments");

                        for (int i = 0; i < jcmntArray.length(); i++) {
                            JSONObject jo = jcmntArray.getJSONObject(i);
                            CommentItem comment = new CommentItem();
                            comment.setUid(jo.getString("uid"));
                            comment.setImage(jo.getString("image"));
                            comment.setUserName(jo.getString("uname"));
                            comment.setPostedOn(jo.getString("postedon"));
                            comment.setComment(jo.getString("comment"));
                            comments.add(comment);
                        }
                        // The dialog gets the row at commentPosition, stored when the comments
                        // text was clicked, together with the page numbers from the reply.
                        CommentsDialog cmntDialog = new CommentsDialog(context, totalPages, currentPage, PrefUtils.getPref(context, "user_id"), testItems.get(commentPosition), comments, R.style.TransparentDialog);
                        cmntDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sets the link of the row at selectedPosition to "View", so later clicks on that row use that
     * non-empty link instead of building the platform URL.
     */
    @Override
    public void onTestViewed(boolean isChallenge) {
        testItems.get(selectedPosition).setLink("View");
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row view once per holder, and gives every holder its own progress drawable.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar downloadProgress;
        CustomTextviews lockIcon;
        CustomTextviews testName;
        CustomTextviews questionCountTime;
        Button actionButton;
        ImageView downloadButton;
        TextView progressText;
        RatingBar ratingBar;
        TextView commentsText;

        public ViewHolder(View view) {
            super(view);
            downloadProgress = view.findViewById(R.id.download_progress);
            lockIcon = view.findViewById(R.id.lockd_test_icon);
            testName = view.findViewById(R.id.test_name);
            questionCountTime = view.findViewById(R.id.quecount_time);
            actionButton = view.findViewById(R.id.action_btn2);
            downloadButton = view.findViewById(R.id.download);
            progressText = view.findViewById(R.id.text);
            ratingBar = view.findViewById(R.id.search_test_rating);
            commentsText = view.findViewById(R.id.search_test_cmnts);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            downloadProgress.setProgressDrawable(drawable);
        }
    }

    /**
     * A finished download is handled when the progress reaches 100. The flag is also cleared here,
     * for a screen that closed before then, and a failed download frees its row.
     */
    @Override
    public void onDownloadComplete(boolean isDownloaded) {
        downloadInProgress = false;
        // A failed download clears the row's downloading flag and redraws the list, so the row is
        // drawn without the progress bar again.
        if (!isDownloaded) {
            testItems.get(selectedPosition).setDownloading(false);
            AppUtils.showToast(context, "Something went wrong. Please try later");
            notifyDataSetChanged();
        }
    }

    /**
     * Item ids equal positions, so an id changes when a row moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return testItems.size();
    }

    /**
     * The file name is testId plus ".zip", so testId "42" deletes downloadDir + "42.zip" when it
     * exists.
     */
    public void deleteZipFile() {
        File file = new File(AppUtils.getDownloadDir(context) + testId + ".zip");
        if (file.exists())
            file.delete();
    }

    /**
     * Progress is always routed to selectedPosition, the row of the single running download.
     */
    @Override
    public void progressChanged(int progress) {
        updateDownloadProgress(selectedPosition, progress);
    }

    /**
     * Quotes a value for the adapter's WHERE strings in the same way as RowActionRunnable's
     * helper: 42 becomes '42'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * when checking whether storage is readable or writable
     **/
    private boolean storageReadable = false;
    private boolean storageWritable = false;

    /**
     * method to check whether external media available and writable.
     **/
    protected void checkStorageState() {
        // Both flags are rewritten on every call, so processTestJson calls it just before deciding
        // whether to download.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //we can read and write the media
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            //we can only read the media
            storageReadable = true;
            storageWritable = false;
        } else {
            //we cannot read or write the media
            storageWritable = false;
            storageReadable = false;
        }
    }
}
