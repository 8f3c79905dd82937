/*
 * Base for the Robolectric screen tests. Before each test it starts a BackendStub serving
 * stubs/data and points both base_url and platform_url at it. It also stores user u1 with category
 * 7 (Mathematics) in the default preferences, marks external storage mounted and clears the static
 * downloadInProgress flag. After each test it stops the backend. The helpers start an activity
 * through its full lifecycle, pump the main looper until a condition holds, and lay out a
 * RecyclerView so a given row is bound.
 */
package com.lorbeno.android.lorbeNo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.search.SearchTestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;

/**
 * Starts the backend stand-in and signs a user in, as the larger program's sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStub backend;

    @Before
    public void signIn() throws Exception {
        backend = new BackendStub(Paths.get("stubs/data"), 0);
        // commit writes the preferences synchronously, so the screens started next already read
        // these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("base_url", backend.url()).putString("platform_url", backend.url())
                .putString("user_id", "u1").putString("main_cat_id", "7").putString("main_cat_name", "Mathematics").commit();
        // Tests that check downloaded files need mounted external storage. The flag is static, so
        // a value left true by an earlier test would carry into this one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SearchTestAdapter.downloadInProgress = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Runs the UI thread until the condition holds, while background tasks talk to the backend. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of a 10 ms real sleep plus 20 ms of looper time, about 15 s of wall
        // clock before the timeout. The sleep lets background threads reach the backend, and
        // idleFor runs the results they post.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The bound row at the position, after laying the list out on a tall screen. */
    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A 5000 px tall layout attaches enough rows that findViewHolderForAdapterPosition returns
        // a holder even for deep positions, such as position 7 in the category tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
