/*
 * Checks that Collection.getImgResource draws only from the five planner drawables: 300 calls on
 * one instance must yield all five and nothing else, so an extra or never-drawn image breaks the
 * set equality.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;

import com.garrivia.chickenfree.ModelClasses.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import air.fryer.oven.recipes.R;

/** Job 15: the collection model (Robolectric runner for R). */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Test
    public void imageResourceIsDrawnFromItsPlannerImages() {
        Set<Integer> images = Set.of(R.drawable.planner_bbq_party, R.drawable.planner_bday_shadow, R.drawable.planner_morning,
                R.drawable.planner_dinner, R.drawable.planner_lunch);
        Set<Integer> drawn = new HashSet<>();
        Collection collection = new Collection();
        for (int i = 0; i < 300; i++) drawn.add(collection.getImgResource());
        assertEquals(images, drawn);
    }
}
