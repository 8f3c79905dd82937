/*
 * Wraps one search result's JSON object and reads most fields from it on each call, with optString
 * and optInt giving "" or 0 for missing keys. Beside it sit mutable fields a list row changes
 * while downloading: the link, three display flags and the progress value.
 */
package com.lorbeno.android.lorbeNo.models;

import org.json.JSONObject;

/**
 * One search result, read from the backend's answer, with the row's download state: downloading
 * shows the progress, downloadable the download icon, ready the action button.
 */
public class TestItem {

    private final JSONObject json;
    private String link;
    private boolean downloading;
    private boolean downloadable;
    /**
     * Starts true, so the action button shows until a row clears it; downloading and downloadable
     * start false.
     */
    private boolean ready = true;
    private int progress;

    public TestItem(JSONObject json) {
        this.json = json;
        // The link is copied out so setLink can replace it without touching the JSON.
        link = json.optString("link");
    }

    public String getTestId() {
        return json.optString("test_id");
    }

    public String getName() {
        return json.optString("name");
    }

    /**
     * A missing type, mock, language or other int key reads as 0, which callers can't tell from a
     * real 0.
     */
    public int getType() {
        return json.optInt("type");
    }

    public int getMock() {
        return json.optInt("mock");
    }

    public int getLanguage() {
        return json.optInt("language");
    }

    public int getHeader() {
        return json.optInt("is_header");
    }

    public String getTakenId() {
        return json.optString("taken_id");
    }

    public String getUnlockFlag() {
        return json.optString("unlock_flag");
    }

    public int getAnalysisState() {
        return json.optInt("analysis_state");
    }

    public int getSectionCount() {
        return json.optInt("section_count");
    }

    public String getDate() {
        return json.optString("date");
    }

    public int getQuestionCount() {
        return json.optInt("question_count");
    }

    public int getTimeMinutes() {
        return json.optInt("time_minutes");
    }

    public String getCommentCount() {
        return json.optString("comment_count");
    }

    public String getRating() {
        return json.optString("rating");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isInProgress() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isActionVisible() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getProgress() {
        // Returns whatever the last setProgress stored; no range is enforced here.
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
