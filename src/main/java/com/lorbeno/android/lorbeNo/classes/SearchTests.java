/*
 * Sends a search for the keyword extra, scoped to the stored user and main category, and fills the
 * list with one TestItem per entry of the answer's tests array. The request runs as an
 * HttpPostTask with this screen as listener, so onResponse runs on the UI thread after onCreate
 * has set the layout.
 */
package com.lorbeno.android.lorbeNo.classes;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.models.TestItem;
import com.lorbeno.android.lorbeNo.network.HttpPostTask;
import com.lorbeno.android.lorbeNo.network.RequestParams;
import com.lorbeno.android.lorbeNo.search.SearchTestAdapter;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The tests found for the "keyword" extra; "ischallenge" lists them for a challenge.
 */
public class SearchTests extends Activity implements HttpPostTask.ResponseListener {

    public static String limitMessage = "You are offline. Connect to the internet to download this test.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String keyword = getIntent().getStringExtra("keyword");
        setTitle(keyword);
        RequestParams params = new RequestParams();
        params.put("action", "search");
        params.put("keyword", keyword);
        params.put("uId", PrefUtils.getPref(this, "user_id"));
        params.put("category_id", PrefUtils.getPref(this, "main_cat_id"));
        new HttpPostTask(this, AppUtils.getBaseUrl(this) + "/app/utils/mobapp_search.php", params, AppUtils.RequestType.SEARCH, this).execute();
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean error) {
        // A failed request hands over an empty string, which fails to parse, so the error toast
        // shows and the list ends up empty; entries read before a malformed one stay in the list.
        ArrayList<TestItem> items = new ArrayList<>();
        try {
            JSONArray tests = new JSONObject(response).getJSONArray("tests");
            for (int i = 0; i < tests.length(); i++)
                items.add(new TestItem(tests.getJSONObject(i)));
        } catch (JSONException e) {
            AppUtils.handleError(this, requestType, null, response, e);
        }
        // The list is set up only once the answer arrives, so it shows nothing until then.
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SearchTestAdapter(this, items));
    }
}
