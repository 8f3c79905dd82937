/*
 * Shows a category's rows and serves as the request hub for its sub-topic fragment. loadItems
 * posts to the category_detail endpoint and sends the answer to whichever listener is passed, so a
 * fragment's load updates only the fragment. Tapping a count slot pushes a CategoryDetailState
 * onto the back stack, and onResume reloads the rows when refreshNeeded was set.
 */
package com.lorbeno.android.lorbeNo.new_category_design;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.network.HttpPostTask;
import com.lorbeno.android.lorbeNo.network.RequestParams;
import com.lorbeno.android.lorbeNo.new_category_design.adapter.CategoryDetailAdapter;
import com.lorbeno.android.lorbeNo.new_category_design.fragment.CategoryDetailState;
import com.lorbeno.android.lorbeNo.new_category_design.model.CategoryItem;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A category's rows (extras "main_cat_id", "main_cat_name", "isFreeMode"). A tapped count slot
 * opens that sub-topic's items of its kind in CategoryDetailState.
 */
public class CategoryDetailModel extends Activity implements CategoryDetailAdapter.OnTestItemClickListener, HttpPostTask.ResponseListener {

    /**
     * Set when a row opened another screen: the rows are loaded again on return.
     */
    public boolean refreshNeeded;
    public int moduleType;
    /**
     * CategoryDetailState reads these through its host, so they must be set before the fragment's
     * view is built.
     */
    public String mainCatId;
    public String mainCatName;
    public boolean isFreeMode;
    /**
     * Replaced by each answer of this screen's own load; onTestItemClick indexes into it, so
     * positions must match what the adapter shows.
     */
    private List<CategoryItem> items = new ArrayList<>();
    private CategoryDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mainCatId = getIntent().getStringExtra("main_cat_id");
        mainCatName = getIntent().getStringExtra("main_cat_name");
        isFreeMode = getIntent().getBooleanExtra("isFreeMode", false);
        setTitle(mainCatName);
        adapter = new CategoryDetailAdapter(this, items, mainCatId, mainCatName, isFreeMode);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // An empty sub-topic and kind 0 ask for the category's top rows.
        loadItems("", 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshNeeded) {
            // Cleared before loading so one return triggers one reload.
            refreshNeeded = false;
            loadItems("", 0, this);
        }
    }

    /**
     * Asks for the category's rows, or with a sub-topic for its items of one kind (tests 1, pdf 2,
     * videos 3).
     */
    public void loadItems(String subTopicId, int kind, HttpPostTask.ResponseListener listener) {
        RequestParams params = new RequestParams();
        params.put("main_cat_id", mainCatId);
        params.put("user_id", PrefUtils.getPref(this, "user_id"));
        params.put("sub_topic_id", subTopicId);
        params.put("kind", "" + kind);
        new HttpPostTask(this, AppUtils.getBaseUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/category_detail", params, AppUtils.RequestType.CATEGORY_ITEMS, listener).execute();
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean error) {
        // A failed request answers "", which listFrom turns into an empty list, so the rows are
        // cleared.
        items = CategoryItem.listFrom(response);
        adapter.setItems(items);
    }

    @Override
    public void onTestItemClick(int position, int viewType) {
        Bundle args = new Bundle();
        args.putString("sub_topic_id", items.get(position).getSubTopicId());
        // The view type passed in by the adapter is sent to the backend as the kind.
        args.putInt("kind", viewType);
        CategoryDetailState state = new CategoryDetailState();
        state.setArguments(args);
        // Adding to the back stack lets Back pop the fragment and return to the rows.
        getFragmentManager().beginTransaction().replace(R.id.list_container, state).addToBackStack(null).commit();
    }
}
