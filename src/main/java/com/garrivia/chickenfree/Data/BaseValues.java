/*
 * Keeps app-wide state in static fields loaded from SharedPreferences, together with per-instance
 * database handles and lazily built HTTP clients. Each constructor call overwrites the statics, so
 * the most recent instance decides them. The counter helpers at the end dereference prefs
 * directly, so a constructor must have run first; serverUrl alone tolerates a null prefs. Both
 * clients pass their URLs through serverUrl, so the server_base preference redirects their
 * requests to another host with the same path and query.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import air.fryer.oven.recipes.R;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.URLEncoder;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

/**
 * Values the whole app shares: the preferences and the flags and counts kept in them, the
 * databases, the HTTP clients and the common URL parameters. Every new instance reloads the
 * static values from the preferences.
 */
public class BaseValues {

    /**
     * Preference key of the server every request goes to instead of the host in its URL, such as
     * http://127.0.0.1:8089. Empty by default: requests go where their URLs point.
     */
    public static final String SERVER_BASE = "server_base";

    /**
     * Assigned by every constructor call.
     */
    public static SharedPreferences prefs;
    public static String selected_language = "en";
    public static String simcountry = "us";
    /**
     * True when either the Google or the Facebook flag in the preferences is set.
     */
    public static boolean logged_in = false;
    public static boolean newTransition = true;
    public static boolean isPhone = true;
    public static boolean premium = false;
    public static boolean premiumOptionAvailable = true;
    public static boolean debugging = false;
    /**
     * Starts at 3 when nothing is saved; DecrementTrialsCountPrint lowers it to no less than 0 and
     * saves it.
     */
    public static int trialLeftPrint = 3;
    public static boolean first_fork = true;
    public static boolean firstWearNotification = true;
    public static int favcount = 0;
    public static boolean refresh_favourites = false;
    public static boolean mealPlanCreated = false;
    public static String sheduleMealTitle = "";
    public static String shoppingListTitle = "";
    /**
     * Null until the first constructor call, so logAnalytics drops any earlier events.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Three separate DB_Sqlite_Operations instances built on the same context.
     */
    public DB_Sqlite_Operations db_sqlite_operations;
    public DB_Sqlite_Operations db_sqlite_operations_collections;
    public DB_Sqlite_Operations db_sqlite_operations_clearables;
    public boolean google_logged_in;
    public boolean fb_logged_in;
    /**
     * Supplies the package name for append_UrlParameters.
     */
    private final Context context;
    /**
     * Both clients are built on the first call to their getter and then reused by this instance
     * only.
     */
    private AsyncHttpClient asyncObj;
    private SyncHttpClient syncObj;

    /**
     * preferences and language may be null: the app's preferences and the saved language ("lang",
     * English by default) are used then.
     */
    public BaseValues(Context context, SharedPreferences preferences, String language) {
        this.context = context;
        prefs = preferences != null ? preferences : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        selected_language = language != null ? language : prefs.getString("lang", "en");
        try {
            // Any exception here, such as a missing telephony service, falls back to the empty
            // string and then to the locale below.
            simcountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            simcountry = "";
        }
        // Example: no SIM gives "", and a default locale of en_US then gives "us"; a locale
        // without a country leaves it empty.
        if (simcountry == null || simcountry.isEmpty()) simcountry = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        google_logged_in = prefs.getBoolean("google_logged_in", false);
        fb_logged_in = prefs.getBoolean("fb_logged_in", false);
        logged_in = google_logged_in || fb_logged_in;
        // A 600dp threshold: a 411dp-wide phone gives true and an 800dp tablet gives false.
        isPhone = context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        // Only a purchase recorded in the preferences counts; nothing in the app sets these flags.
        premium = prefs.getBoolean("cookbookPremiumTest", false) || prefs.getBoolean("purchased", false)
                || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)
                || prefs.getBoolean("ConsumablePremiumFullApp", false);
        // These counters and flags are read back from the preferences, so values saved by the
        // helpers below persist across launches.
        premiumOptionAvailable = prefs.getBoolean("premiumOptionAvailable", true);
        trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
        first_fork = prefs.getBoolean("first_fork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        favcount = prefs.getInt("favcount", 0);
        // Read from resources, so the titles follow the current locale.
        sheduleMealTitle = context.getString(R.string.schedule_meal_plan);
        shoppingListTitle = context.getString(R.string.shopping_list);
        analytics = FirebaseAnalytics.getInstance(context);
        db_sqlite_operations = new DB_Sqlite_Operations(context);
        db_sqlite_operations_collections = new DB_Sqlite_Operations(context);
        db_sqlite_operations_clearables = new DB_Sqlite_Operations(context);
    }

    /**
     * The URL a request really goes to: unchanged, or on the server of the SERVER_BASE setting
     * with the same path and query.
     */
    public static String serverUrl(String url) {
        String base = prefs == null ? "" : prefs.getString(SERVER_BASE, "");
        if (base.isEmpty() || url == null) return url;
        int scheme = url.indexOf("://");
        // The slash search starts after "://", or at 0 when there is no scheme, so the host is
        // skipped and the path with its query is kept.
        int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        // When no slash follows the host, only "/" is appended to the base.
        return base + (path < 0 ? "/" : url.substring(path));
    }

    /**
     * The address of the recipe grid service (page=..&type=.. requests).
     */
    public static String gridUrl() {
        // Decodes a fixed Base64 constant on every call (flag 0 is Base64.DEFAULT).
        return new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
    }

    public AsyncHttpClient get_asyncObj() {
        if (asyncObj == null) {
            asyncObj = new AsyncHttpClient() {
                @Override
                public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
                    // The loopj client's shorter get forms delegate to this four-argument form, so
                    // each of them is rewritten too.
                    return super.get(context, serverUrl(url), params, responseHandler);
                }
            };
        }
        return asyncObj;
    }

    public SyncHttpClient get_syncObj() {
        if (syncObj == null) {
            syncObj = new SyncHttpClient() {
                @Override
                public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
                    return super.get(context, serverUrl(url), params, responseHandler);
                }
            };
        }
        return syncObj;
    }

    public String append_UrlParameters() {
        // Example: "&lang=en&country=us&app=<package>", ready to follow an existing query.
        return "&lang=" + selected_language + "&country=" + simcountry + "&app=" + context.getPackageName();
    }

    public String getUrlParameters() {
        // substring(1) drops the leading "&", giving "?lang=en&country=us&app=<package>" for a URL
        // without a query.
        return "?" + append_UrlParameters().substring(1);
    }

    /**
     * Tells the server that an ingredient ("1" for all of them) was added to or removed from the
     * shopping list.
     */
    public void sendShoppingListData(Context context, String code, String ingredient, boolean added) {
        // The code and the ingredient are URL-encoded; added is written as "true" or "false".
        String url = "https://recipes.example/api/usage.php?shoppinglist&code=" + URLEncoder.encode(code)
                + "&ingredient=" + URLEncoder.encode(ingredient) + "&added=" + added + append_UrlParameters();
        // The response is discarded; only the request matters.
        get_asyncObj().get(context, url, new IgnoredResponse());
    }

    public void sendMealPlannerData(String url) {
        // The URL is sent as given, apart from the serverUrl rewrite.
        get_asyncObj().get(url, new IgnoredResponse());
    }

    /**
     * Both callbacks are empty, so these requests report neither success nor failure.
     */
    private static class IgnoredResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    /**
     * Whether a network is connected; when it is not and showMessage is set, a toast says so.
     */
    public static boolean isOnline(Context context, boolean showMessage) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as offline.
        boolean online = networkInfo != null && networkInfo.isConnected();
        if (!online && showMessage) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    public static void logAnalytics(String category, String action, String label, boolean nonInteraction) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putBoolean("non_interaction", nonInteraction);
        // With no analytics instance yet, the event is dropped without error.
        if (analytics != null) analytics.logEvent("app_event", bundle);
    }

    public static void DecrementTrialsCountPrint() {
        // At 0 the count stays 0 but is still written back.
        if (trialLeftPrint > 0) trialLeftPrint--;
        prefs.edit().putInt("trialLeftPrint", trialLeftPrint).apply();
    }

    public static void setFirstFork(boolean firstFork) {
        first_fork = firstFork;
        prefs.edit().putBoolean("first_fork", firstFork).apply();
    }

    public static void IncrFavCount() {
        favcount++;
        prefs.edit().putInt("favcount", favcount).apply();
    }
}
