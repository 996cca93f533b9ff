package com.garrivia.chickenfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import air.fryer.oven.recipes.R;
import stubs.server.StandInServer;

/**
 * Starts the stand-in server with the app pointed at it, and drives the app from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Context app;
    protected SharedPreferences prefs;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        app = ApplicationProvider.getApplicationContext();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString("server_base", server.baseUrl()).commit();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        MainActivity.recipeList = new ArrayList<>();
    }

    /**
     * The longest timed message (Snackbar.LENGTH_LONG, 2.75 s) with its slide in and out: Material's
     * manager holds a message that waits behind another only weakly, so it may be collected unseen.
     */
    private static final Duration MESSAGE_READ = Duration.ofSeconds(4);

    @After
    public void stopServer() {
        readMessages();
        server.stop();
    }

    /** Lets the messages on screen go, as a user who reads them does, so the next one shows at once. */
    protected static void readMessages() {
        shadowOf(Looper.getMainLooper()).idleFor(MESSAGE_READ);
    }

    /** Starts the app as a user does; onboarded skips the onboarding pages. */
    protected MainActivity start(boolean onboarded) {
        prefs.edit().putBoolean("onboarding", onboarded).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts on the home grid and taps the recipe with this name. */
    protected RecipeFragment openRecipe(MainActivity activity, String name) {
        waitFor("the home grid", () -> activity.findViewById(R.id.gridRecycler) != null
                && ((RecyclerView) activity.findViewById(R.id.gridRecycler)).getAdapter().getItemCount() > 0);
        RecyclerView grid = activity.findViewById(R.id.gridRecycler);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.dishname)).getText().toString())) {
                holder.itemView.findViewById(R.id.grid_card).performClick();
                waitFor("the recipe screen", () -> shown(activity) instanceof RecipeFragment);
                return (RecipeFragment) shown(activity);
            }
        }
        throw new AssertionError("no recipe named " + name);
    }

    /** The row of the recipe screen with this key, scrolled into view. */
    protected static View row(RecipeFragment fragment, String key, int occurrence) {
        RecyclerView list = (RecyclerView) fragment.getView();
        int seen = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getItemViewType() == i && key.equals(rowKey(list, i)) && seen++ == occurrence) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + key);
    }

    protected static View row(RecipeFragment fragment, String key) {
        return row(fragment, key, 0);
    }

    private static String rowKey(RecyclerView list, int position) {
        try {
            java.lang.reflect.Field field = list.getAdapter().getClass().getDeclaredField("displayItems");
            field.setAccessible(true);
            return ((List<?>) field.get(list.getAdapter())).get(position).toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
