/*
 * Wraps one row object of a category answer and reads each field from it on demand, with optInt
 * and optString giving 0 or "" for missing keys. listFrom turns a whole answer into rows, and the
 * action text is the only state that changes after construction.
 */
package com.lorbeno.android.lorbeNo.new_category_design.model;

import com.lorbeno.android.lorbeNo.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a category screen, read from the backend's answer: a sub-topic (itemType 2) with its
 * counts, or a single test, PDF or video.
 */
public class CategoryItem {

    private final JSONObject json;
    /**
     * Set through setActionText; nothing in this class reads it back.
     */
    private String actionText;

    public CategoryItem(JSONObject json) {
        this.json = json;
    }

    /**
     * The rows of an answer {"items": [...]}; none when it can't be read.
     */
    public static List<CategoryItem> listFrom(String response) {
        List<CategoryItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("items");
            for (int i = 0; i < array.length(); i++)
                items.add(new CategoryItem(array.getJSONObject(i)));
        } catch (JSONException e) {
            AppUtils.log(AppUtils.AppLogger.e, "CategoryItem", response + " " + e);
        }
        return items;
    }

    public int getItemType() {
        return json.optInt("item_type");
    }

    public String getSubTopicId() {
        return json.optString("sub_topic_id");
    }

    public String getSubTopicName() {
        return json.optString("sub_topic_name");
    }

    /**
     * The test, PDF and video counts read as 0 when their key is absent.
     */
    public int getTestCount() {
        return json.optInt("test_count");
    }

    public int getPdfCount() {
        return json.optInt("pdf_count");
    }

    public int getVideoCount() {
        return json.optInt("video_count");
    }

    public String getTestId() {
        return json.optString("test_id");
    }

    public String getTestName() {
        return json.optString("test_name");
    }

    public int getQuestionCount() {
        return json.optInt("question_count");
    }

    public int getDuration() {
        return json.optInt("duration");
    }

    public int getContentType() {
        return json.optInt("content_type");
    }

    public int getLockStatus() {
        return json.optInt("lock_status");
    }

    public String getFileLink() {
        return json.optString("file_link");
    }

    public String getTtakenId() {
        // Unlike the other string fields, a missing ttaken_id reads as "0" rather than "".
        return json.optString("ttaken_id", "0");
    }

    public int getResultType() {
        return json.optInt("result_type");
    }

    public int getTestSource() {
        return json.optInt("test_source");
    }

    public int getIsHeader() {
        return json.optInt("is_header");
    }

    public String getLink() {
        return json.optString("link");
    }

    public int getIsMock() {
        return json.optInt("is_mock");
    }

    public int getLang() {
        return json.optInt("lang");
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }
}
