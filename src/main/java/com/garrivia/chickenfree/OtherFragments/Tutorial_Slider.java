package com.garrivia.chickenfree.OtherFragments;

import android.app.Activity;
import android.os.Bundle;

import air.fryer.oven.recipes.R;

/**
 * The fork tutorial: how forking a recipe works, closed with its button.
 */
public class Tutorial_Slider extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        findViewById(R.id.tutorialDone).setOnClickListener(v -> finish());
    }
}
