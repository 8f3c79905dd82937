/*
 * Shared static helpers for logging, toasts and dialogs, time formatting, backend addresses read
 * from preferences, device facts, fonts, opening files and a single database helper. Three pieces
 * of static state live here: the current progress dialog, plus the application context and
 * DatabaseHelper, which getDatabase sets together.
 */
package com.lorbeno.android.lorbeNo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.db.DatabaseHelper;
import com.lorbeno.android.lorbeNo.network.RequestParams;

import java.io.File;
import java.util.Locale;

public class AppUtils {

    public enum AppLogger {e}

    public enum FontType {
        CALIBRI("fonts/calibri.ttf"), WEBLYSLEEK_BOLD("fonts/weblysleekuisb.ttf"), ICON_FONT("fonts/icon_font.ttf"), CATEGORY_FONT("fonts/category_font.ttf");

        /**
         * Path of the font file under the app's assets.
         */
        private final String asset;

        FontType(String asset) {
            this.asset = asset;
        }
    }

    public enum WidgetType {TEXTVIEW, BUTTON}

    public enum RequestType {SEARCH, CATEGORY_ITEMS, LOAD_TEST, GET_COMMENTS}

    /**
     * At most one dialog is tracked; setProgressVisible dismisses the previous one before showing
     * a new one.
     */
    private static ProgressDialog progressDialog;
    /**
     * The application, remembered by getDatabase for showError, which is given no context.
     */
    private static Context appContext;
    private static DatabaseHelper database;

    /**
     * Every call logs at error priority, since AppLogger has only e.
     */
    public static void log(AppLogger level, String tag, String message) {
        Log.e(tag, message);
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs getDatabase to have run once, because only it sets appContext.
     */
    public static void showError(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }

    public static void setProgressVisible(Context context, String message, boolean cancelable) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        // A null message shows "Loading...".
        progressDialog.setMessage(message == null ? "Loading..." : message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the dialog was already gone, so a later call starts fresh.
        progressDialog = null;
    }

    public static void handleError(Context context, RequestType requestType, RequestParams params, String response, Exception e) {
        // params may be null and is then printed as "null"; the user sees only the generic toast.
        log(AppLogger.e, requestType.name(), params + " -> " + response + ": " + e);
        showToast(context, "Something went wrong. Please try later");
    }

    public static String trimMessage(String message) {
        // message must not be null.
        return message.trim();
    }

    /**
     * Seconds as h:mm:ss; for example "5400" gives "1:30:00".
     */
    public static String formatTime(String seconds) {
        long total = Long.parseLong(seconds);
        // For 3661 the hours are 1, then 3661 / 60 = 61 and 61 % 60 = 1, then 3661 % 60 = 1,
        // giving "1:01:01"; text that is not a whole number makes parseLong throw
        // NumberFormatException.
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
    }

    /**
     * The backend's address: the base_url setting, by default this device's own stand-in.
     */
    public static String getBaseUrl(Context context) {
        return setting(context, "base_url", R.string.base_url);
    }

    public static String getPlatformUrl(Context context) {
        return setting(context, "platform_url", R.string.platform_url);
    }

    private static String setting(Context context, String key, int defaultValue) {
        String value = PrefUtils.getPref(context, key);
        // An empty stored value falls back to the string resource.
        return value.isEmpty() ? context.getString(defaultValue) : value;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the package info can't be found.
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * One database helper for the application.
     */
    public static DatabaseHelper getDatabase(Context context) {
        // Within one process the application context stays the same, so the helper is built on the
        // first call and reused after.
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            database = new DatabaseHelper(appContext);
        }
        return database;
    }

    /**
     * The app's folder on external storage, ending in "/".
     */
    public static String getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and this call
        // then throws.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    public static void applyFont(Context context, TextView view, WidgetType widgetType, FontType fontType, int style) {
        // The font is loaded from assets on every call; widgetType does not change the result.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), fontType.asset), style);
    }

    /**
     * Opens a downloaded file in the app that views its type.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        // getUriForFile throws unless a FileProvider with the authority packageName.files covers
        // this path.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no known MIME type for the extension the type is null.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
