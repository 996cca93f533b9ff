/*
 * Loads the "category" argument's page from the grid service and shows its recipes as two-column
 * cards. The response yields the recipes, an optional "popInAd" object and an optional "explore"
 * list. Once all of it parses, the recipes become MainActivity.recipeList and the explore list
 * becomes the activity's exploreCategories, and then the adapter refreshes. The adapter reads the
 * recipes field at bind time. Tapping a card records its position, attaches the ad text to the
 * recipe and opens the recipe screen.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import air.fryer.oven.recipes.R;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The recipes of the "category" argument, loaded from the server as a grid of cards. Loading
 * also sets the recipes browsed and the explore categories that the recipe screen shows.
 */
public class GridFragment extends Fragment {

    Category category;
    ArrayList<Recipe> recipes = new ArrayList<>();
    String popInAd;
    RecyclerView grid;
    TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a Serializable Category under "category"; without one, the
        // getDbname call below fails.
        category = (Category) getArguments().getSerializable("category");
        message = view.findViewById(R.id.gridMessage);
        grid = view.findViewById(R.id.gridRecycler);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Starts empty, because recipes is still an empty list until the response arrives.
        grid.setAdapter(new GridAdapter());

        MainActivity activity = (MainActivity) getActivity();
        // The dbname is URL-encoded; for home this gives ?page=home&type=category&lang=...
        String url = BaseValues.gridUrl() + "?page=" + URLEncoder.encode(category.getDbname())
                + "&type=category" + activity.baseValues.append_UrlParameters();
        activity.baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    JSONArray recipesJson = json.getJSONArray("recipes");
                    // A new list is used instead of clearing, because MainActivity.recipeList may
                    // still point at the previous one.
                    recipes = new ArrayList<>();
                    for (int i = 0; i < recipesJson.length(); i++) {
                        // One recipe that fails to parse sends the whole load into the catch.
                        recipes.add(Recipe.fromJson(recipesJson.getJSONObject(i)));
                    }
                    JSONObject ad = json.optJSONObject("popInAd");
                    // Kept as JSON text so that it can travel inside the Serializable recipe; when
                    // the key is absent, the value is null.
                    popInAd = ad == null ? null : ad.toString();
                    ArrayList<Category> explore = new ArrayList<>();
                    JSONArray exploreJson = json.optJSONArray("explore");
                    // A missing "explore" key gives an empty list; each entry needs name and
                    // dbname, and img falls back to "".
                    for (int i = 0; exploreJson != null && i < exploreJson.length(); i++) {
                        Category exploreCategory = new Category();
                        exploreCategory.setName(exploreJson.getJSONObject(i).getString("name"));
                        exploreCategory.setDbname(exploreJson.getJSONObject(i).getString("dbname"));
                        exploreCategory.setImgUrl(exploreJson.getJSONObject(i).optString("img"));
                        explore.add(exploreCategory);
                    }
                    // The shared values are set only after all parsing succeeds, so a failure
                    // keeps the earlier ones.
                    MainActivity.recipeList = recipes;
                    activity.exploreCategories = explore;
                    grid.getAdapter().notifyDataSetChanged();
                    // The text is reset each time so that an earlier failure message does not
                    // remain; it shows only when there are no recipes.
                    message.setText(R.string.no_recipes);
                    message.setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the same message as a network failure.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                message.setText(R.string.loading_failed);
                message.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(category.getName());
            activity.updateLayoutState(false, false, false);
            // The grid is a top screen, so the back arrow stays off.
            activity.updateToolbar(true, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The anonymous subclass exists because ViewHolder is abstract; views are looked up on
            // each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_related, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Recipe recipe = recipes.get(position);
            View card = holder.itemView;
            ((TextView) card.findViewById(R.id.dishname)).setText(recipe.getRecipeName());
            ((TextView) card.findViewById(R.id.time_text_grid)).setText(recipe.getDuration());
            ((RatingBar) card.findViewById(R.id.ratingBar)).setRating(recipe.getRating());
            // The thumbnail goes through the ImageLoader that MainActivity configures, which
            // rewrites the URL with serverUrl.
            ImageLoader.getInstance().displayImage(recipe.getThumb_url(), (ImageView) card.findViewById(R.id.thumb1));
            // The listener captures the position and recipe as bound and is replaced on every
            // rebind.
            card.findViewById(R.id.grid_card).setOnClickListener(v -> {
                ((MainActivity) getActivity()).selectedPosition = position;
                // This changes the same Recipe object held in recipes and MainActivity.recipeList.
                recipe.setmPopInAdString(popInAd);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recipe", recipe);
                NavHostFragment.findNavController(GridFragment.this).navigate(R.id.recipeFragmentDestination, bundle);
            });
        }

        @Override
        public int getItemCount() {
            return recipes.size();
        }
    }
}
