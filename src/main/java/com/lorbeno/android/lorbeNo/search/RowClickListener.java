/*
 * Forwards a click to a new RowActionRunnable through runOnUiThread, which runs it at once when
 * the click arrives on the UI thread.
 */
package com.lorbeno.android.lorbeNo.search;

import android.app.Activity;
import android.view.View;

class RowClickListener implements View.OnClickListener {
    SearchTestAdapter adapter;
    SearchTestAdapter.ViewHolder holder;

    RowClickListener(SearchTestAdapter searchTestAdapter, SearchTestAdapter.ViewHolder viewHolder) {
        adapter = searchTestAdapter;
        holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        ((Activity) adapter.context).runOnUiThread(new RowActionRunnable(this));
    }
}
