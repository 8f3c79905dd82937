/*
 * Carries out the click on a row's action button. It checks the row's lock flag and the shared
 * download flag. It then opens analysis, starts a stored test, resumes a saved attempt, starts a
 * test download or opens a web page. The choice depends on the row's analysis state and type and
 * on the local tables resume_test and test_json. All access goes through the RowClickListener it
 * is given: the adapter's context, database and fields, and the holder's position and button. For
 * a download it fills the same adapter fields as the adapter's download button and passes the
 * adapter as the LOAD_TEST listener, so SearchTestAdapter.onResponse and processTestJson finish
 * the work.
 */
package com.lorbeno.android.lorbeNo.search;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.analytics.GeneralAnalysis;
import com.lorbeno.android.lorbeNo.classes.WebLinkNew;
import com.lorbeno.android.lorbeNo.testplatform.TestInfo;
import com.lorbeno.android.lorbeNo.testplatform.TestPlatform;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;
import com.lorbeno.android.lorbeNo.network.HttpPostTask;
import com.lorbeno.android.lorbeNo.network.NetworkChecker;
import com.lorbeno.android.lorbeNo.network.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs one row's action button. Each step reads the row again through
 * holder.getAdapterPosition() and the static SearchTestAdapter.testItems, and results go into
 * adapter fields such as nextIntent and linkUrl.
 */
class RowActionRunnable implements Runnable {
    /**
     * The only state the runnable holds; both the adapter and the row holder are reached through
     * it.
     */
    RowClickListener listener;

    RowActionRunnable(RowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Quotes a value for the WHERE strings below: 42 becomes '42' and it's becomes 'it''s'. A null
     * value becomes the quoted text 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void run() {
        // The lock check compares the flag text to "0" exactly; onBindViewHolder shows the Unlock
        // look for the same rows.
        if (SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getUnlockFlag().equals("0")) {
            AppUtils.showAlert(listener.adapter.context, "", listener.adapter.context.getResources().getString(R.string.unlock_test));
        } else {
            // While any download is running, every action is blocked, including analysis and web
            // pages, and only the toast at the end is shown.
            if (!SearchTestAdapter.downloadInProgress) {
                // Saved on the adapter before branching, so both analysis intents below can pass
                // the row's taken id; the resume branch reads its own id from ttaken_table
                // instead.
                listener.adapter.ttakenId = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTakenId();
                // State 0 goes through the type checks and the local tables; any other state takes
                // the analysed branch at the end.
                if (SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getAnalysisState() == 0) {
                    // Type 1 rows are handled from local data; every other type opens a web page.
                    if (SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getType() == 1) {
                        if (listener.adapter.isChallenge) {
                            // In challenge mode a type-1 row does nothing here; onBindViewHolder
                            // labels such rows Challenge.
                            return;
                        } else {
                            // Without a resume_test row for this test and user, the stored
                            // analysis status decides. The test id is matched with LIKE against
                            // its quoted literal.
                            if (listener.adapter.database.countRows("resume_test", "test_id like " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id"))) <= 0) {
                                // "Y" opens analysis and "N" starts or downloads the test; any
                                // other value reaches the final else and returns without opening
                                // anything.
                                String analysedFlag = listener.adapter.database.getAnalysisStatus("" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId(), PrefUtils.getPref(listener.adapter.context, "user_id"));
                                if (!analysedFlag.equals(null) && analysedFlag.equalsIgnoreCase("Y")) {
                                    listener.adapter.showAnalysis = true;
                                    // Every analysisType opens GeneralAnalysis in a new intent,
                                    // so no extras go onto an intent built for another row.
                                    listener.adapter.nextIntent = new Intent(listener.adapter.context, GeneralAnalysis.class);
                                    // True only for more than one section: a count of 3 gives
                                    // true, a count of 1 gives false.
                                    listener.adapter.nextIntent.putExtra("show_sectional_analysis", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getSectionCount() > 1);
                                    listener.adapter.nextIntent.putExtra("main_cat_name", PrefUtils.getPref(listener.adapter.context, "main_cat_name"));
                                    listener.adapter.nextIntent.putExtra("main_cat_id", PrefUtils.getPref(listener.adapter.context, "main_cat_id"));
                                    listener.adapter.nextIntent.putExtra("boolFlag", false);
                                    listener.adapter.nextIntent.putExtra("testattempted", "");

                                    // True when no test_json row exists for this test and user, so
                                    // 0 rows gives true and 1 row gives false.
                                    listener.adapter.nextIntent.putExtra("no_entry_in_database", !(listener.adapter.database.countRows("test_json", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id"))) > 0));
                                    listener.adapter.nextIntent.putExtra("test_name", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getName());
                                    listener.adapter.nextIntent.putExtra("date", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getDate());
                                    listener.adapter.nextIntent.putExtra("ttakenId", listener.adapter.ttakenId);
                                    listener.adapter.nextIntent.putExtra("isMock", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock());
                                    listener.adapter.nextIntent.putExtra("lang", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage());
                                    listener.adapter.nextIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());


                                } else if (analysedFlag.equalsIgnoreCase("N")) {
                                    // The test JSON is already stored, so TestInfo can start it
                                    // without a download.
                                    if (listener.adapter.database.countRows("test_json", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id"))) > 0) {
                                        listener.adapter.nextIntent = new Intent(listener.adapter.context, TestInfo.class);
                                        listener.adapter.nextIntent.putExtra("btn", "Start");
                                        listener.adapter.nextIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());
                                        AppUtils.log(AppUtils.AppLogger.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());
                                        listener.adapter.nextIntent.putExtra("isMock", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock());
                                        listener.adapter.nextIntent.putExtra("lang", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage());
                                        ContentValues values = new ContentValues();
                                        values.put("isMock", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock());
                                        values.put("language", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage());
                                    } else {
                                        // When offline it returns with no message, and before
                                        // downloadInProgress is set, so the row can be tried
                                        // again.
                                        if (!NetworkChecker.getInstance(listener.adapter.context).isOnline())
                                            return;
                                        String baseUrl = AppUtils.getBaseUrl(listener.adapter.context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                        // Sets what the download click sets, so the adapter
                                        // handles the LOAD_TEST response for this row.
                                        listener.adapter.testId = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId();
                                        listener.adapter.selectedPosition = listener.holder.getAdapterPosition();
                                        listener.adapter.isMock = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock();
                                        listener.adapter.language = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage();
                                        // Set before the request, so a second click gets the
                                        // waiting toast instead of a second download; the
                                        // adapter's LOAD_TEST handling clears it.
                                        SearchTestAdapter.downloadInProgress = true;
                                        // Replaces the adapter's request parameters, which
                                        // AppUtils.handleError later receives if the response JSON
                                        // cannot be read.
                                        listener.adapter.requestParams = new RequestParams();
                                        listener.adapter.requestParams.put("test_id", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());
                                        listener.adapter.requestParams.put("isChallenge", "false");
                                        listener.adapter.requestParams.put("sol_required", "0");
                                        listener.adapter.requestParams.put("category_id", PrefUtils.getPref(listener.adapter.context, "main_cat_id"));
                                        listener.adapter.requestParams.put("user_id", PrefUtils.getPref(listener.adapter.context, "user_id"));
                                        // The adapter is the listener, so the answer arrives in
                                        // its onResponse under LOAD_TEST.
                                        HttpPostTask hpt = new HttpPostTask(listener.adapter.context, baseUrl + "test_json", listener.adapter.requestParams, AppUtils.RequestType.LOAD_TEST, listener.adapter);
                                        hpt.execute();
                                        // Returns before startActivity because there is no intent
                                        // yet; the adapter shows its Take Test / Save Test dialog
                                        // once the test is ready.
                                        return;
                                    }
                                } else
                                    return;
                            } else {
                                // A resume_test row exists. The saved language comes from that row
                                // and the taken id from ttaken_table, both for this test and user.
                                String language = listener.adapter.database.getValue("resume_test", "language", "test_id like " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id")));
                                String ttakenId = listener.adapter.database.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id")));
                                listener.adapter.nextIntent = new Intent(listener.adapter.context, TestPlatform.class);
                                listener.adapter.nextIntent.putExtra("ttakenId", ttakenId);
                                listener.adapter.nextIntent.putExtra("btn", "Resume");
                                listener.adapter.nextIntent.putExtra("testattempted", "");
                                // True only when the stored language equals "english", ignoring
                                // case.
                                listener.adapter.nextIntent.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                listener.adapter.nextIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());
                                listener.adapter.nextIntent.putExtra("boolFlag", true);
                                listener.adapter.nextIntent.putExtra("no_entry_in_database", false);
                                listener.adapter.nextIntent.putExtra("test_name", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getName());
                                listener.adapter.nextIntent.putExtra("isMock", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock());
                                listener.adapter.nextIntent.putExtra("lang", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage());
                                // The date extra is the current date in the device's default
                                // locale, with a three-letter month, a hyphen, a two-digit day, a
                                // comma and a four-digit year.
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                                String CurrentDate = sdf.format(new Date());
                                listener.adapter.nextIntent.putExtra("date", CurrentDate);
                            }
                        }
                        // Reached from the analysis, stored-test and resume branches, each of
                        // which assigns nextIntent just before.
                        listener.adapter.context.startActivity(listener.adapter.nextIntent);
                    } else {
                        // An empty row link is replaced by the platform html.php URL carrying the
                        // test, category, user, app version, taken id and device id; otherwise the
                        // row's link is used as it stands.
                        if (TextUtils.isEmpty(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLink())) {
                            listener.adapter.linkUrl = AppUtils.getPlatformUrl(listener.adapter.context) + "/app/test_platform/html.php?test_id=" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId() + "&category_id=" + PrefUtils.getPref(listener.adapter.context, "main_cat_id") + "&user_id=" + PrefUtils.getPref(listener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getAppVersion(listener.adapter.context) + "&t_taken_id=" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTakenId() + "&device_id=" + AppUtils.getDeviceId(listener.adapter.context) + "&analysis=false&analysis=false";
                        } else
                            listener.adapter.linkUrl = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLink();
                        // Web rows open WebLinkNew with the row name as header text and the row's
                        // header flag.
                        Intent intent = new Intent(listener.adapter.context, WebLinkNew.class);
                        intent.putExtra("link", listener.adapter.linkUrl);
                        intent.putExtra("is_header", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getHeader());
                        intent.putExtra("header_text", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getName());
                        listener.adapter.context.startActivity(intent);
                    }
                } else {
                    // The button is switched to the Analysis look at once, matching what
                    // onBindViewHolder draws for analysis state 1.
                    listener.holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    listener.holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    listener.holder.actionButton.setText("Analysis");
                    listener.adapter.showAnalysis = true;
                    // Same new intent and extras as the analysis branch above.
                    if (SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getType() == 1) {
                        listener.adapter.nextIntent = new Intent(listener.adapter.context, GeneralAnalysis.class);
                        listener.adapter.nextIntent.putExtra("show_sectional_analysis", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getSectionCount() > 1);
                        listener.adapter.nextIntent.putExtra("main_cat_name", PrefUtils.getPref(listener.adapter.context, "main_cat_name"));
                        listener.adapter.nextIntent.putExtra("main_cat_id", PrefUtils.getPref(listener.adapter.context, "main_cat_id"));
                        listener.adapter.nextIntent.putExtra("boolFlag", false);
                        listener.adapter.nextIntent.putExtra("testattempted", "");

                        listener.adapter.nextIntent.putExtra("no_entry_in_database", !(listener.adapter.database.countRows("test_json", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(PrefUtils.getPref(listener.adapter.context, "user_id"))) > 0));
                        listener.adapter.nextIntent.putExtra("test_name", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getName());
                        listener.adapter.nextIntent.putExtra("date", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getDate());
                        listener.adapter.nextIntent.putExtra("ttakenId", listener.adapter.ttakenId);
                        listener.adapter.nextIntent.putExtra("isMock", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getMock());
                        listener.adapter.nextIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId());
                        listener.adapter.nextIntent.putExtra("lang", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLanguage());


                        listener.adapter.context.startActivity(listener.adapter.nextIntent);
                    } else {
                        if (TextUtils.isEmpty(SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLink())) {
                            listener.adapter.linkUrl = AppUtils.getPlatformUrl(listener.adapter.context) + "/app/test_platform/html.php?test_id=" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTestId() + "&category_id=" + PrefUtils.getPref(listener.adapter.context, "main_cat_id") + "&user_id=" + PrefUtils.getPref(listener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getAppVersion(listener.adapter.context) + "&t_taken_id=" + SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getTakenId() + "&device_id=" + AppUtils.getDeviceId(listener.adapter.context) + "&analysis=false&analysis=false";
                        } else
                            listener.adapter.linkUrl = SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getLink();
                        Intent intent = new Intent(listener.adapter.context, WebLinkNew.class);
                        intent.putExtra("link", listener.adapter.linkUrl);
                        intent.putExtra("is_header", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getHeader());
                        intent.putExtra("header_text", SearchTestAdapter.testItems.get(listener.holder.getAdapterPosition()).getName());
                        listener.adapter.context.startActivity(intent);

                    }

                }
            } else {
                AppUtils.showToast(listener.adapter.context, "Please wait test is downloading....");
            }
        }
    }

}
