package com.garrivia.chickenfree;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.Test;

import java.util.List;

/**
 * The app's start, as README describes: MainActivity launched by Robolectric against the
 * stand-in server, printing what the first screen shows. -Donboarded=true starts after
 * onboarding, on the home grid.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        boolean onboarded = Boolean.getBoolean("onboarded");
        MainActivity activity = start(onboarded);
        if (onboarded) {
            waitFor("the home grid", () -> texts(activity.getWindow().getDecorView()).size() > 4);
        } else {
            waitFor("the onboarding chips", () -> server.requestLog().size() > 0);
        }
        List<String> shown = texts(activity.getWindow().getDecorView());
        System.out.println("=== First screen (" + shown(activity).getClass().getSimpleName() + ", server " + server.baseUrl() + ") ===");
        for (String text : shown) System.out.println(text);
    }
}
