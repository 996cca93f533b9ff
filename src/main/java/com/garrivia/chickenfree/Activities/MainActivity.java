package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import air.fryer.oven.recipes.R;

import com.facebook.FacebookSdk;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import stubs.signin.GoogleSignInStandIn;

/**
 * The app's single activity. It hosts the navigation graph in frame_container, starting on the
 * onboarding pages until they are done and on the home grid after that, and holds the bars, the
 * collections sheet and the new-collection editor that the screens share.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The recipes of the grid being browsed; the recipe screen shows them as related recipes.
     */
    public static ArrayList<Recipe> recipeList = new ArrayList<>();
    public static boolean favouritesChanged = false;
    public static boolean collectionsChanged = false;

    public int selectedPosition = 0;
    public int lastRelatedRecipePosition = 0;
    public ArrayList<Category> exploreCategories = new ArrayList<>();
    public BaseValues baseValues;
    public FirebaseAnalytics analytics;
    public View topBar;
    public View bottomBar;
    public AppBarLayout appBarLayout;
    public CoordinatorLayout snackbarContainer;
    public View collectionsSheet;
    public View collectionsView;
    public NavController navController;
    /**
     * The last message shown. Material's snackbar queue holds a message that waits behind another
     * only weakly, so without this a garbage collection could drop it before it shows.
     */
    private Snackbar lastMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook login button inflates only once the SDK is initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        baseValues = new BaseValues(this, null, null);
        analytics = FirebaseAnalytics.getInstance(this);
        try {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .imageDownloader(new BaseImageDownloader(getApplicationContext()) {
                            @Override
                            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                                return super.getStreamFromNetwork(BaseValues.serverUrl(imageUri), extra);
                            }
                        }).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("Others", getString(R.string.others_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        setContentView(R.layout.activity_main);
        topBar = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) topBar);
        bottomBar = findViewById(R.id.bottomBar);
        appBarLayout = findViewById(R.id.appBarLayout);
        snackbarContainer = findViewById(R.id.snackbarContainer);
        collectionsSheet = findViewById(R.id.collectionsSheet);
        collectionsView = findViewById(R.id.collectionsView);

        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container)).getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_graph);
        if (BaseValues.prefs.getBoolean("onboarding", false)) {
            graph.setStartDestination(R.id.gridFragmentDestination);
            navController.setGraph(graph, homeArguments());
        } else {
            graph.setStartDestination(R.id.onboardingFragmentDestination);
            navController.setGraph(graph);
        }

        findViewById(R.id.tab_home).setOnClickListener(v -> openTab(R.id.gridFragmentDestination, homeArguments()));
        findViewById(R.id.tab_collections).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            Category category = new Category();
            category.setName(getString(R.string.collections));
            category.setDbname(getString(R.string.collections));
            bundle.putSerializable("category", category);
            bundle.putString("type", "collections");
            openTab(R.id.collectionFragmentDestination, bundle);
        });
        findViewById(R.id.tab_shopping).setOnClickListener(v -> openTab(R.id.shoppingFragmentDestination, null));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });

        String deeplink = getIntent().getStringExtra("deeplinkURL");
        if (deeplink != null && savedInstanceState == null) {
            openDeeplink(deeplink, "", false, navController);
        }
    }

    /**
     * A tab opens over the first screen, so back from any tab returns there; home replaces it.
     */
    private void openTab(int destination, Bundle arguments) {
        navController.navigate(destination, arguments, new NavOptions.Builder()
                .setPopUpTo(navController.getGraph().getStartDestination(), destination == R.id.gridFragmentDestination).build());
    }

    private Bundle homeArguments() {
        Category home = new Category();
        home.setName(getString(R.string.home));
        home.setDbname("home");
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", home);
        bundle.putString("type", "category");
        return bundle;
    }

    public static void setLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /**
     * Shows (false) or hides (true) the sheet that files a favourite into collections.
     */
    public void hideCollectionsSheet(boolean hide) {
        collectionsSheet.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows (false) or hides (true) the new-collection editor; hiding it clears the typed name.
     */
    public void updateCollectionsSheet(boolean hide) {
        collectionsView.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (hide) {
            ((EditText) collectionsView.findViewById(R.id.newCollectionEdittext)).setText("");
        }
    }

    public void openLogin(NavController navController) {
        Bundle bundle = new Bundle();
        bundle.putString("signUp", "true");
        navigator(navController).navigate(R.id.onboardingFragmentDestination, bundle);
    }

    public void openWebPage(String url, String title, boolean cookingMode, NavController navController) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("cookingmode", cookingMode);
        navigator(navController).navigate(R.id.webViewFragmentDestination, bundle);
    }

    /**
     * Opens an app link such as "recipes.example/premium" as a web page; a link without a scheme
     * is taken as https.
     */
    public void openDeeplink(String link, String title, boolean cookingMode, NavController navController) {
        openWebPage(link.contains("://") ? link : "https://" + link, title, cookingMode, navController);
    }

    /**
     * Loads the recipe with this short code from the server and opens it; a failed load says so.
     */
    public void openRecipeFromShortCode(String code, String name, boolean unused, NavController navController) {
        String url = BaseValues.gridUrl() + "?page=" + URLEncoder.encode(code)
                + "&type=recipe" + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recipe", Recipe.fromJson(new JSONObject(new String(responseBody)).getJSONObject("recipe")));
                    navigator(navController).navigate(R.id.recipeFragmentDestination, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbarMessage(getString(R.string.loading_failed) + ": " + name, false, null, "", "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showSnackbarMessage(getString(R.string.loading_failed) + ": " + name, false, null, "", "");
            }
        });
    }

    private NavController navigator(NavController given) {
        return given != null ? given : navController;
    }

    public void showLoginPrompt() {
        showSnackbarMessage(getString(R.string.login_prompt), false, null, "", "");
    }

    /**
     * Shows a message on the snackbar container, with an action when one is given, and logs it
     * under analyticsLabel when that is not empty.
     */
    public void showSnackbarMessage(String message, boolean indefinite, View.OnClickListener action, String actionLabel, String analyticsLabel) {
        Snackbar snackbar = Snackbar.make(snackbarContainer, message, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (action != null) snackbar.setAction(actionLabel, action);
        snackbar.show();
        lastMessage = snackbar;
        if (analyticsLabel != null && !analyticsLabel.isEmpty()) {
            BaseValues.logAnalytics("Messages", message, analyticsLabel, true);
        }
    }

    private OnboardingSlideFragment onboardingShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager().getPrimaryNavigationFragment();
        return fragment instanceof OnboardingSlideFragment ? (OnboardingSlideFragment) fragment : null;
    }

    /**
     * Signs in through the sign-in stand-in. The sign-up page then shows the new state; the
     * onboarding pages finish as a completed sign-up.
     */
    public void signInWithGoogle() {
        GoogleSignInStandIn.signIn(BaseValues.prefs);
        baseValues.google_logged_in = true;
        BaseValues.logged_in = true;
        OnboardingSlideFragment onboarding = onboardingShown();
        if (onboarding != null && onboarding.signUpMode) {
            onboarding.updateSignUpPage();
        } else if (onboarding != null) {
            onboarding.finishOnboarding(true, true);
        }
    }

    public void signOutFromGoogle() {
        GoogleSignInStandIn.signOut(BaseValues.prefs);
        baseValues.google_logged_in = false;
        BaseValues.logged_in = baseValues.fb_logged_in;
        OnboardingSlideFragment onboarding = onboardingShown();
        if (onboarding != null) {
            onboarding.updateSignUpPage();
        }
    }

    /**
     * Back closes the new-collection editor or the collections sheet first, then goes back a
     * screen, and leaves the app from the first one.
     */
    public void handleBackPressed() {
        if (collectionsView.getVisibility() == View.VISIBLE) {
            updateCollectionsSheet(true);
        } else if (collectionsSheet.getVisibility() == View.VISIBLE) {
            hideCollectionsSheet(true);
        } else if (!navController.popBackStack()) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    /**
     * Sets the bars for a screen: the toolbar, the bottom bar and the toolbar's back arrow.
     */
    public void updateToolbar(boolean showToolbar, boolean showBottomBar, boolean showBack) {
        topBar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    /**
     * fullScreen hides the app bar; the other two close the collections sheet and the
     * new-collection editor.
     */
    public void updateLayoutState(boolean fullScreen, boolean closeCollectionsSheet, boolean closeCollectionsEditor) {
        appBarLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (closeCollectionsSheet) hideCollectionsSheet(true);
        if (closeCollectionsEditor) updateCollectionsSheet(true);
    }
}
