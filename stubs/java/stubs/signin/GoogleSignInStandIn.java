// Stand-in for Google sign-in, which needs Google's services: it signs one local account in and out
// and keeps the login flags in the app's preferences.
package stubs.signin;

import android.content.SharedPreferences;

public final class GoogleSignInStandIn {

    public static final String ACCOUNT = "local.user@example.com";

    private GoogleSignInStandIn() {
    }

    /** Signs the local account in and returns its name. */
    public static String signIn(SharedPreferences prefs) {
        prefs.edit().putBoolean("google_logged_in", true).putString("google_account", ACCOUNT).apply();
        return ACCOUNT;
    }

    public static void signOut(SharedPreferences prefs) {
        prefs.edit().putBoolean("google_logged_in", false).remove("google_account").apply();
    }
}
