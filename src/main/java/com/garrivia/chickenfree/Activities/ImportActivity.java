/*
 * Loads one recipe from the grid service and puts it into editable name, ingredients and
 * directions fields. onCreate shows a loading status and builds the request from the intent's
 * "url" and "source" extras plus the shared language, country and app parameters. It sends the
 * request through the shared async client. The response handler either fills the fields and swaps
 * the status for the title, or shows the loading-failed text.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import air.fryer.oven.recipes.R;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A recipe to fork, open for editing. "url" names the recipe on the server (its code and any
 * further parameters), "title" heads the screen and "source" says where the recipe came from.
 */
public class ImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        final String title = getIntent().getStringExtra("title");
        final TextView status = findViewById(R.id.importStatus);
        status.setText(getString(R.string.import_loading));
        // A new BaseValues reloads the shared static values and supplies the HTTP client; the two
        // nulls select the app's own preferences and the saved language.
        BaseValues baseValues = new BaseValues(this, null, null);
        // The extras go in as they stand, without URL encoding, so "url" can carry its own
        // "&name=value" pairs. Example: url "abc" and source "web" give
        // ?page=abc&type=recipe&source=web&lang=en&country=us&app=<package>.
        String url = BaseValues.gridUrl() + "?page=" + getIntent().getStringExtra("url")
                + "&type=recipe&source=" + getIntent().getStringExtra("source") + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON object holding a "recipe" object; bad JSON or a
                    // missing key throws into the catch, which leaves the fields empty.
                    Recipe recipe = Recipe.fromJson(new JSONObject(new String(responseBody)).getJSONObject("recipe"));
                    status.setText(title);
                    ((EditText) findViewById(R.id.importName)).setText(recipe.getRecipeName());
                    ((EditText) findViewById(R.id.importIngredients)).setText(recipe.getIngredients());
                    ((EditText) findViewById(R.id.importDirections)).setText(TextUtils.join("\n", recipe.getDirectionsArrayList()));
                } catch (Exception e) {
                    e.printStackTrace();
                    status.setText(R.string.loading_failed);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error shows the same text as a parse failure and leaves the
                // fields untouched.
                status.setText(R.string.loading_failed);
            }
        });
    }
}
