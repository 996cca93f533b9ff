package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    public void startsWithItsDefaultsAndKeepsWhatIsSet() {
        Collection collection = new Collection();
        assertEquals("0", collection.getAdded_time());
        assertEquals("", collection.getImgUrl());
        assertNull(collection.getDeeplink());
        assertNull(collection.getName());
        assertEquals("all", collection.getDisplayType());
        assertEquals(0, collection.getFollowingCount());
        assertEquals(0, collection.getRecipeCount());
        assertFalse(collection.isDisplayTextFalse());

        collection.setAdded_time("17");
        collection.setImgUrl("soups.jpg");
        collection.setDeeplink("c/soups");
        collection.setName("Soups");
        collection.setDisplayType("mine");
        collection.setFollowingCount(3);
        collection.setRecipeCount(7);
        collection.setDisplayTextFalse(true);
        assertEquals("17", collection.getAdded_time());
        assertEquals("soups.jpg", collection.getImgUrl());
        assertEquals("c/soups", collection.getDeeplink());
        assertEquals("Soups", collection.getName());
        assertEquals("mine", collection.getDisplayType());
        assertEquals(3, collection.getFollowingCount());
        assertEquals(7, collection.getRecipeCount());
        assertTrue(collection.isDisplayTextFalse());
    }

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
