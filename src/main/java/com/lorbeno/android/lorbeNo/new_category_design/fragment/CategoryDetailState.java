/*
 * Lists one sub-topic's items of one kind inside its CategoryDetailModel host. It reads the host's
 * category fields, asks the host to post the request with itself as listener, and replaces the
 * adapter's items with each answer.
 */
package com.lorbeno.android.lorbeNo.new_category_design.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.network.HttpPostTask;
import com.lorbeno.android.lorbeNo.new_category_design.CategoryDetailModel;
import com.lorbeno.android.lorbeNo.new_category_design.adapter.CategoryDetailAdapter;
import com.lorbeno.android.lorbeNo.new_category_design.model.CategoryItem;
import com.lorbeno.android.lorbeNo.utils.AppUtils;

import java.util.ArrayList;

/**
 * One sub-topic's items of one kind (arguments "sub_topic_id", "kind"), shown over the category.
 */
public class CategoryDetailState extends Fragment implements HttpPostTask.ResponseListener {

    /**
     * Set when an item opened another screen: the items are loaded again on return.
     */
    public boolean refreshNeeded;
    private CategoryDetailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment only works inside CategoryDetailModel.
        CategoryDetailModel model = (CategoryDetailModel) getActivity();
        View view = inflater.inflate(R.layout.activity_list, container, false);
        // Starts empty; the rows arrive in onResponse.
        adapter = new CategoryDetailAdapter(this, model, new ArrayList<>(), model.mainCatId, model.mainCatName, model.isFreeMode);
        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(model));
        list.setAdapter(adapter);
        // Loading here runs again whenever the view is rebuilt.
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshNeeded) {
            // Cleared first so one return triggers one reload.
            refreshNeeded = false;
            load();
        }
    }

    /**
     * Both arguments must be set; getInt turns a missing kind into 0.
     */
    private void load() {
        ((CategoryDetailModel) getActivity()).loadItems(getArguments().getString("sub_topic_id"), getArguments().getInt("kind"), this);
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean error) {
        // A failed request gives "" and so clears the list.
        adapter.setItems(CategoryItem.listFrom(response));
    }
}
