/*
 * Drives the app's onboarding and sign-up flows under Robolectric by starting MainActivity,
 * finding pages of the OnboardingSlideFragment's ViewPager by the view ids they hold, clicking
 * cards and chips, and asserting on page index, colours, subheader text, toasts, dialogs, stored
 * follows and the server's request log. The page, intro, chips, chip and next helpers all search
 * the pager's current children, so they only find pages the pager has already created. Tests that
 * end onboarding finish with restarted, which checks the onboarding preference, the finishing
 * activity and the MainActivity restart intent. serveChips and setOnline change the environment,
 * mostly before start is called.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import air.fryer.oven.recipes.R;
import stubs.server.StandInServer;

/** Jobs B and C: the onboarding pages on a first start, and the sign-up page. */
public class OnboardingTest extends AppTestBase {

    /**
     * Background colour of a selected chip's text, compared against the ColorDrawable behind
     * topchiptext.
     */
    private static final int RED = Color.parseColor("#FD525A");

    @Test
    public void firstStartPicksChipsAndSkipsSignInToTheHomeGrid() {
        MainActivity activity = start(false);
        OnboardingSlideFragment onboarding = (OnboardingSlideFragment) shown(activity);
        assertEquals(0, onboarding.viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        View intro = intro(onboarding);
        assertEquals(str(R.string.app_name), ((TextView) intro.findViewById(R.id.cookbooktxt)).getText().toString());
        intro.findViewById(R.id.cardSingleList).performClick();
        // Tapping get started moves the pager asynchronously, so the test polls for page 1 instead
        // of asserting right after the click.
        waitFor("the chip page", () -> onboarding.viewPager.getCurrentItem() == 1);
        List<View> chips = chips(onboarding);
        // The default server data yields 17 chips, which is at least sixteen, so the five-pick
        // rule applies here.
        assertEquals(17, chips.size());
        // Five picks meet the minimum that chipTapsFollowAndNextNeedsFive shows Next requires when
        // sixteen or more chips are listed.
        for (int i = 0; i < 5; i++) chips.get(i).performClick();
        next(onboarding);
        waitFor("the sign-in page", () -> onboarding.viewPager.getCurrentItem() == 2);
        View signIn = page(onboarding, R.id.cardGoogle);
        // The Facebook card is checked only by the activity it tries to start; the started intent
        // is taken from the shadow and never run.
        signIn.findViewById(R.id.cardFacebook).performClick();
        idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // textSmall2 on the sign-in page is the skip link; its confirmation must be accepted
        // before onboarding ends.
        signIn.findViewById(R.id.textSmall2).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.skip_signup), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // restarted asserts the finish and returns the restart intent; building a fresh
        // MainActivity from it shows that the second start lands on the home grid and not on
        // onboarding.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restarted(activity)).setup().get();
        idle();
        assertTrue(shown(home) instanceof GridFragment);
    }

    @Test
    public void introLinksOpenTermsAndPrivacyPages() {
        MainActivity activity = start(false);
        // Each row holds the link's view id, a piece of the expected url and the string id of the
        // expected title.
        Object[][] links = {{R.id.textSmall1, "terms.php", R.string.termsofuse}, {R.id.textSmall12, "privacy.php", R.string.privacy_policy}};
        for (Object[] link : links) {
            // Looked up again on each pass, so the second link is clicked on whatever onboarding
            // fragment is shown after returning from the first web page.
            intro((OnboardingSlideFragment) shown(activity)).findViewById((Integer) link[0]).performClick();
            idle();
            assertTrue(shown(activity) instanceof WebViewFragment);
            assertTrue(shown(activity).getArguments().getString("url").contains((String) link[1]));
            assertEquals(str((Integer) link[2]), shown(activity).getArguments().getString("title"));
            // Going back returns to onboarding so the next link can be found on the intro page.
            activity.onBackPressed();
            idle();
        }
    }

    /** Chips toggle colours and follows, the subheader counts down, Next needs five. */
    @Test
    public void chipTapsFollowAndNextNeedsFive() {
        MainActivity activity = start(false);
        OnboardingSlideFragment onboarding = toChipPage(activity);
        // subheader1 under banner_rel_main is the counter line of the chip page.
        TextView subheader = page(onboarding, R.id.banner_rel_main).findViewById(R.id.subheader1);
        assertEquals(str(R.string.select_atleast) + " 5 " + str(R.string.collections_from_above), subheader.getText().toString());
        View chicken = chip(onboarding, "Chicken");
        TextView text = chicken.findViewById(R.id.topchiptext);
        chicken.performClick();
        // Colours change at once on the click, while the follow reaches the local database and
        // server later, so only the storage checks use waitFor.
        assertEquals(RED, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        DB_Sqlite_Operations db = activity.baseValues.db_sqlite_operations_clearables;
        waitFor("the follow stored", () -> db.isFollowing("chicken"));
        // Matched by prefix, so trailing parameters in the request do not affect the check.
        assertTrue(server.requestLog().stream().anyMatch(q -> q.startsWith("followCat=true&category=chicken&follow=true")));
        // oneMore is the one-more-needed text; replacing " 1 " with " 4 " gives the text after a
        // single pick, since one of five selected leaves four.
        String oneMore = str(R.string.please_sel) + " 1 " + str(R.string.more_txt);
        assertEquals(oneMore.replace(" 1 ", " 4 "), subheader.getText().toString());
        chicken.performClick();
        // Deselecting restores the grey background and removes the follow again.
        assertEquals(Color.parseColor("#DDDDDD"), ((ColorDrawable) text.getBackground()).getColor());
        waitFor("the unfollow stored", () -> !db.isFollowing("chicken"));
        assertTrue(server.requestLog().stream().anyMatch(q -> q.startsWith("followCat=false&category=chicken&follow=false")));
        // With Chicken unfollowed, these four picks leave the count one short of five, so the
        // subheader shows oneMore.
        for (String name : new String[]{"Beef", "Pork", "Vegan", "Keto"}) chip(onboarding, name).performClick();
        assertEquals(oneMore, subheader.getText().toString());
        next(onboarding);
        // Next with too few picks shows the subheader's message as a toast; the 50 idle loops give
        // any delayed page change time to happen before page 1 is checked.
        assertEquals(oneMore, ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50; i++) idle();
        assertEquals(1, onboarding.viewPager.getCurrentItem());
        chip(onboarding, "Dinner").performClick();
        // At five picks the subheader is cleared to an empty string.
        assertEquals("", subheader.getText().toString());
    }

    /** With fewer than 16 chips from the server, three are enough. */
    @Test
    public void fewerThanSixteenChipsNeedOnlyThree() throws Exception {
        // Four chips in one chipgroup, each given as label|category, which keeps the list under
        // sixteen.
        serveChips("[chipgroup]\nname=Few\nchip=Chicken|chicken\nchip=Vegan|vegan\nchip=Quick|quick\nchip=Keto|keto\n");
        OnboardingSlideFragment onboarding = toChipPage(start(false));
        assertEquals(4, chips(onboarding).size());
        // Three picks are enough here because fewer than sixteen chips are listed.
        for (String name : new String[]{"Chicken", "Vegan", "Quick"}) chip(onboarding, name).performClick();
        next(onboarding);
        waitFor("the sign-in page", () -> onboarding.viewPager.getCurrentItem() == 2);
    }

    /** Followed categories start selected; on page 2 the Google card signs in and finishes. */
    @Test
    public void followedChipsStartSelectedAndGoogleSignInFinishes() {
        // Five categories are followed in the database before start, so the chip page shows them
        // preselected.
        MainActivity activity = startWithFiveFollowed();
        OnboardingSlideFragment onboarding = toChipPage(activity);
        TextView vegan = chip(onboarding, "Vegan").findViewById(R.id.topchiptext);
        assertEquals(RED, ((ColorDrawable) vegan.getBackground()).getColor());
        // An empty subheader shows the five stored follows already count toward the minimum.
        assertEquals("", ((TextView) page(onboarding, R.id.banner_rel_main).findViewById(R.id.subheader1)).getText().toString());
        next(onboarding);
        waitFor("the sign-in page", () -> onboarding.viewPager.getCurrentItem() == 2);
        // The sign-in page is found by its cardGoogle view and that same card is clicked.
        page(onboarding, R.id.cardGoogle).findViewById(R.id.cardGoogle).performClick();
        idle();
        // Google sign-in sets both the stored flag and the static BaseValues.logged_in, and ends
        // onboarding as restarted then checks.
        assertTrue(prefs.getBoolean("google_logged_in", false));
        assertTrue(BaseValues.logged_in);
        // Called for its assertions only; the intent is not used.
        restarted(activity);
    }

    @Test
    public void loggedInUsersNextFinishesOnboarding() {
        // With a stored Google login, Next on the chip page ends onboarding instead of showing the
        // sign-in page.
        prefs.edit().putBoolean("google_logged_in", true).commit();
        MainActivity activity = startWithFiveFollowed();
        next(toChipPage(activity));
        waitFor("the restart", activity::isFinishing);
        restarted(activity);
    }

    @Test
    public void getStartedFinishesOnboardingWhenTheChipsFailToLoad() {
        // With the server stopped the chip request fails, and get started then ends onboarding
        // rather than stalling on an empty chip page.
        server.stop();
        MainActivity activity = start(false);
        intro((OnboardingSlideFragment) shown(activity)).findViewById(R.id.cardSingleList).performClick();
        waitFor("the restart", activity::isFinishing);
        restarted(activity);
    }

    @Test
    public void getStartedFinishesOnboardingWhenTheServerSendsNoChips() throws Exception {
        // An empty chips file gives a response with no chips, which takes the same finishing path.
        serveChips("");
        MainActivity activity = start(false);
        intro((OnboardingSlideFragment) shown(activity)).findViewById(R.id.cardSingleList).performClick();
        waitFor("the restart", activity::isFinishing);
        restarted(activity);
    }

    /** Offline: the dialog; get started waits; Retry once online loads the chips and moves on. */
    @Test
    public void offlineStartWaitsAndRetryLoadsTheChips() {
        // Offline at start, the no-connection dialog appears and get started only shows a wait
        // message in snackbarContainer.
        setOnline(false);
        MainActivity activity = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        OnboardingSlideFragment onboarding = (OnboardingSlideFragment) shown(activity);
        intro(onboarding).findViewById(R.id.cardSingleList).performClick();
        String wait = str(R.string.pls_wait_recomendations);
        waitFor("the wait message", () -> texts(activity.snackbarContainer).contains(wait));
        // A fixed 50 idle loops give the app time to misbehave before checking the pager stayed on
        // page 0 and no onboard chip request went out.
        for (int i = 0; i < 50; i++) idle();
        assertEquals(0, onboarding.viewPager.getCurrentItem());
        assertFalse(server.requestLog().stream().anyMatch(q -> q.contains("type=onboard")));
        setOnline(true);
        // Retry is pressed only after going online, so the chip request now succeeds and the pager
        // advances.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the chip page", () -> onboarding.viewPager.getCurrentItem() == 1);
        assertEquals(17, chips(onboarding).size());
    }

    @Test
    public void offlineExitFinishes() {
        setOnline(false);
        MainActivity activity = start(false);
        // The negative button of the no-connection dialog exits, finishing the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Job C: a logged-out user's meal-plan tap opens the sign-up page; Google signs in, then it closes. */
    @Test
    public void mealPlanTapOpensSignUpPageWhereGoogleSignsIn() {
        MainActivity activity = start(true);
        RecipeFragment recipe = openRecipe(activity, "Crispy Air Fryer Chicken Thighs");
        // Tapping the meal-plan button on the mainImg row while logged out opens the onboarding
        // fragment in sign-up mode.
        row(recipe, "mainImg").findViewById(R.id.mealplan_button_layout).performClick();
        waitFor("the sign-up page", () -> shown(activity) instanceof OnboardingSlideFragment);
        OnboardingSlideFragment signUp = (OnboardingSlideFragment) shown(activity);
        assertTrue(signUp.signUpMode);
        // Sign-up mode has a single page, so getChildAt(0) is that page below.
        assertEquals(1, signUp.viewPager.getAdapter().getCount());
        assertTrue(texts(activity.snackbarContainer).contains(str(R.string.login_prompt)));
        assertEquals(str(R.string.continue_google), googleText(signUp));
        signUp.viewPager.getChildAt(0).findViewById(R.id.cardGoogle).performClick();
        idle();
        assertTrue(prefs.getBoolean("google_logged_in", false));
        assertTrue(BaseValues.logged_in);
        // After sign-in the Google card's label switches to the logout text.
        assertEquals(str(R.string.logout_fb), googleText(signUp));
        // After 90 idle loops the page is still shown; it leaves only later, so waitFor polls
        // until the recipe is back.
        for (int i = 0; i < 90; i++) idle();
        assertSame(signUp, shown(activity));
        waitFor("leaving the page", () -> shown(activity) instanceof RecipeFragment);
    }

    /** The cards follow the login flags; Google signs out and stays; the prompt shows once. */
    @Test
    public void signUpPageFollowsLoginFlagsAndPromptsOnce() {
        // Already logged in with Google, opening the page through openLogin shows no prompt and
        // the Google card offers sign-out.
        prefs.edit().putBoolean("google_logged_in", true).commit();
        MainActivity activity = start(true);
        activity.openLogin(activity.navController);
        idle();
        OnboardingSlideFragment signUp = (OnboardingSlideFragment) shown(activity);
        String prompt = str(R.string.login_prompt);
        assertFalse(texts(activity.snackbarContainer).contains(prompt));
        assertEquals(str(R.string.logout_fb), googleText(signUp));
        // Clicking while logged in signs out, clears both flags, restores the continue label and
        // shows the login prompt.
        signUp.viewPager.getChildAt(0).findViewById(R.id.cardGoogle).performClick();
        idle();
        assertFalse(prefs.getBoolean("google_logged_in", true));
        assertFalse(BaseValues.logged_in);
        assertEquals(str(R.string.continue_google), googleText(signUp));
        assertTrue(texts(activity.snackbarContainer).contains(prompt));
        // The prompt goes away by itself while the sign-up page stays on screen.
        waitFor("the prompt to go", () -> !texts(activity.snackbarContainer).contains(prompt));
        assertSame(signUp, shown(activity));
        // A later sign-out does not bring the prompt back, so it appears only once.
        activity.signOutFromGoogle();
        idle();
        assertFalse(texts(activity.snackbarContainer).contains(prompt));
    }

    // ---- helpers ----

    private String str(int id) {
        // Resolves string resources so assertions follow the app's own texts.
        return app.getString(id);
    }

    /**
     * Writes five follows, with name and category equal, through a separate DB_Sqlite_Operations
     * on the app context before the activity starts, so they exist when the chip page loads.
     */
    private MainActivity startWithFiveFollowed() {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(app);
        for (String dbname : new String[]{"chicken", "vegan", "keto", "dinner", "quick"}) db.insertFollowing(dbname, dbname, true);
        return start(false);
    }

    /**
     * Shared check that onboarding ended: the onboarding preference is true, the activity is
     * finishing and it started MainActivity with target "none"; the intent is returned so a test
     * can launch it.
     */
    private Intent restarted(MainActivity activity) {
        assertTrue(prefs.getBoolean("onboarding", false));
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("none", intent.getStringExtra("target"));
        return intent;
    }

    /**
     * Reads the Google card's label on the single sign-up page.
     */
    private static String googleText(OnboardingSlideFragment signUp) {
        return ((TextView) signUp.viewPager.getChildAt(0).findViewById(R.id.googleTxt)).getText().toString();
    }

    /**
     * Returns the first pager child containing every given id; with no ids the first child
     * matches. Throws when no created page matches, such as a page the pager has not laid out yet.
     */
    private static View page(OnboardingSlideFragment onboarding, int... ids) {
        for (int i = 0; i < onboarding.viewPager.getChildCount(); i++) {
            View child = onboarding.viewPager.getChildAt(i);
            boolean all = true;
            for (int id : ids) all &= child.findViewById(id) != null;
            if (all) return child;
        }
        throw new AssertionError("no such page");
    }

    private static View intro(OnboardingSlideFragment onboarding) {
        // The intro page is the one holding both ids; cardSingleList alone also appears on the
        // chip page, where next clicks it.
        return page(onboarding, R.id.textSmall1, R.id.cardSingleList);
    }

    /** Restarts the stand-in server with only the given chips file as its data. */
    private void serveChips(String chips) throws Exception {
        // A fresh temp directory holding only chips.txt; port 0 lets the server pick a free port,
        // and the new base url is stored under server_base, so this must run before start.
        File data = Files.createTempDirectory("chips").toFile();
        Files.write(new File(data, "chips.txt").toPath(), chips.getBytes());
        server.stop();
        server = StandInServer.start(0, data.getPath());
        prefs.edit().putString("server_base", server.baseUrl()).commit();
    }

    private static void next(OnboardingSlideFragment onboarding) {
        // Next is the cardSingleList on the page that holds banner_rel_main, the chip page.
        page(onboarding, R.id.banner_rel_main).findViewById(R.id.cardSingleList).performClick();
    }

    private OnboardingSlideFragment toChipPage(MainActivity activity) {
        OnboardingSlideFragment onboarding = (OnboardingSlideFragment) shown(activity);
        // Waits until chips are built before tapping get started, so the chip page is filled when
        // reached.
        waitFor("the chips", () -> !chips(onboarding).isEmpty());
        intro(onboarding).findViewById(R.id.cardSingleList).performClick();
        waitFor("the chip page", () -> onboarding.viewPager.getCurrentItem() == 1);
        return onboarding;
    }

    private static List<View> chips(OnboardingSlideFragment onboarding) {
        // Chip views are gathered depth-first from the chip page in layout order.
        List<View> chips = new ArrayList<>();
        collect(page(onboarding, R.id.banner_rel_main), chips);
        return chips;
    }

    private static void collect(View view, List<View> chips) {
        // Stops at a topchipview and does not search inside it.
        if (view.getId() == R.id.topchipview) chips.add(view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), chips);
    }

    private static View chip(OnboardingSlideFragment onboarding, String name) {
        for (View chip : chips(onboarding)) {
            // Needs an exact label match; throws when no chip carries the name.
            if (name.equals(((TextView) chip.findViewById(R.id.topchiptext)).getText().toString())) return chip;
        }
        throw new AssertionError("no chip " + name);
    }

    private void setOnline(boolean online) {
        // Changes the shadowed state of the active NetworkInfo in place, so later connectivity
        // checks by the app see the new state.
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
