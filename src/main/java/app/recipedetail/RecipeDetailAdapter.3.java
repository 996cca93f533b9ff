package app.recipedetail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import air.fryer.oven.recipes.R;
import m0.i_2;
import m0.r_2;
import premium.PremiumDialog;

/**
 * Binds the recipe detail screen. Each row's kind is a string key in displayItems, and
 * onBindViewHolder casts the holder to the type that key needs. Several boolean fields are
 * two-step click flags. A first tap sets the flag and hands the view to fadeAndClick. A tap that
 * finds the flag set does the work and clears the flag.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Matches a single apostrophe literally. Add-all and remove-all use it to strip apostrophes
     * from ingredient text.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    /**
     * Two-step flag for the share button in the options row.
     */
    boolean isOffline;
    /**
     * Two-step flag for the watch button.
     */
    boolean isLoading;
    /**
     * Two-step flag for the add-all and remove-all buttons.
     */
    boolean addAllBusy;
    /**
     * Two-step flag shared by the servings button under the main image and the print button in the
     * options row.
     */
    boolean isEditing;
    /**
     * Two-step flag for the meal planner button.
     */
    boolean isChecked;
    /**
     * Two-step flag shared by the favourite and converter buttons.
     */
    boolean favouriteBusy;
    boolean clickLocked;
    private int counter = 0;
    public boolean updated = false;
    /**
     * All collections, and the names of those that hold this recipe. Both are refilled each time
     * the collections sheet opens.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    /**
     * When set, the next favourite tap reloads the main image and the main-image load on bind is
     * skipped.
     */
    boolean dataLoaded = false;
    int currentIndex = 0;
    /**
     * Must be non-null before the options row binds, because it is unboxed there.
     */
    Boolean allInList;
    /**
     * One entry per ingredient index, true when that ingredient is in the shopping list.
     */
    ArrayList<Boolean> checkedIngredients;
    Boolean state;
    boolean expanded;
    /**
     * Set once the related strip has its adapter, so later binds leave it alone.
     */
    boolean converted;
    /**
     * Set once the explore strip has its adapter, so later binds leave it alone.
     */
    boolean exploreLoaded;
    int lastPosition;
    /**
     * When set, favourite, meal planner and servings taps open the premium dialog instead.
     */
    public boolean isReadOnly;
    Context context;
    /**
     * Unboxed in the main image row. While it is null, the duration, servings and favourite-state
     * block is skipped.
     */
    Boolean hasDuration;
    /**
     * Maps adapter positions to ingredient indices for "ingredients" rows.
     */
    final ArrayList<Integer> indexList;
    /**
     * One key per adapter position. The key selects the row kind.
     */
    final ArrayList<String> displayItems;
    private final BaseValues baseValues;
    final Recipe recipe;
    private final FragmentManager fragmentManager;
    Activity activity;
    RecyclerView recyclerView;
    final View rootView;
    ArrayList<Recipe> recipeList;
    private ImageLoader imageLoader;
    RecipeFragment recipeFragment;
    i_2 navController;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    DisplayImageOptions displayOptions;
    DisplayImageOptions fallbackOptions;

    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientHolder(View v) {
            super(v);
            plusImage = v.findViewById(R.id.imagePlus);
            ingredientText = v.findViewById(R.id.ingretextPOP);
            ingredientLayout = v.findViewById(R.id.rel_ingretext);
            ingredientBackground = v.findViewById(R.id.rel_ingretextBG);
        }
    }

    public static class SubtitleHolder extends RecyclerView.ViewHolder {
        public SubtitleHolder(View v) {
            super(v);
            TextView subtitle = v.findViewById(R.id.subtitle);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public DirectionsTitleHolder(View v) {
            super(v);
            subtitle = v.findViewById(R.id.subtitledir);
        }
    }

    public static class DirectionsSubtitleHolder extends RecyclerView.ViewHolder {
        public DirectionsSubtitleHolder(View v) {
            super(v);
            TextView subtitledir = v.findViewById(R.id.subtitledir);
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle, commentsWriteNew, descView;
        LinearLayout commentsLayout;
        View customView;

        public InfoViewHolder(View v) {
            super(v);
            commentsTitle = v.findViewById(R.id.commentsTitle);
            commentsWriteNew = v.findViewById(R.id.commentsWriteNew);
            descView = v.findViewById(R.id.infoTitleDesc);
            commentsLayout = v.findViewById(R.id.comment_rel);
            customView = v.findViewById(R.id.cus_view_dir);
        }
    }

    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {

        public MultiplyCountHolder(View v) {
            super(v);
            TextView multiply_count = v.findViewById(R.id.multiply_count);
        }
    }

    /**
     * favouriteButton opens cooking mode and forkButton starts a fork.
     */
    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {

        CardView favouriteButton, forkButton;

        public ActionButtonsHolder(View v) {
            super(v);
            TextView recipe_count_label = v.findViewById(R.id.recipe_count_label);
            TextView fork_count_label = v.findViewById(R.id.fork_count_label);
            favouriteButton = v.findViewById(R.id.favourite_button_layout);
            forkButton = v.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * Field names differ from what the options row does with them. favouriteButtonLayout adds or
     * removes all ingredients, converterButtonLayout shares, followButtonLayout sends to the
     * watch, and servingsButtonLayout prints or saves a PDF.
     */
    public static class HeaderButtonsHolder extends RecyclerView.ViewHolder {

        TextView recipeCountLabel;
        ImageView recipeImage;
        RelativeLayout favouriteButtonLayout, servingsButtonLayout, followButtonLayout, converterButtonLayout;

        public HeaderButtonsHolder(View v) {
            super(v);
            recipeCountLabel = v.findViewById(R.id.recipe_count_label);
            converterButtonLayout = v.findViewById(R.id.converter_button_layout);
            followButtonLayout = v.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = v.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = v.findViewById(R.id.favourite_button_layout);
            recipeImage = v.findViewById(R.id.recipe_img);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The image loader is fetched on the first bind and kept after that.
        try {
            if (imageLoader == null)
                imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row's key in displayItems decides which holder cast is made. A key whose holder has
        // a different type throws ClassCastException, which is caught only in the cases that wrap
        // the cast in a try.
        switch (displayItems.get(position)) {
            case "mainImg": {
                final MainImageViewHolder mainImageViewHolder = (MainImageViewHolder) holder;
                try {
                    mainImageViewHolder.categoryName.setText(recipe.getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Throws when the flag was never set, which skips the rest of this block
                    hasDuration.booleanValue();
                    try {
                        mainImageViewHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A servings value that is null, empty, "-" or "null" in any case leaves
                        // the duration text as set above. Otherwise "Serves N" is shown, joined to
                        // the duration with " | " when there is one. Example: duration "30 min"
                        // and servings "4" give "30 min | Serves 4".
                        if (recipe.getServings() != null
                                && !recipe.getServings().equals("-")
                                && !recipe.getServings().isEmpty()
                                && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() != null && !recipe.getDuration().equals("")) {
                                mainImageViewHolder.timeText.setText(recipe.getDuration() + " | " + "Serves" + " " + recipe.getServings());
                            } else {
                                mainImageViewHolder.timeText.setText("Serves" + " " + recipe.getServings());
                            }
                        }
                        // The app name is shown only when duration and servings are both null or
                        // empty. This check counts "-" as a value.
                        if (!((recipe.getDuration() != null && !recipe.getDuration().equals("")) || (recipe.getServings() != null && !recipe.getServings().equals(""))))
                            mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                    } catch (Exception e) {
                        // Any failure while building the line also falls back to the app name.
                        mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }

                    // The filled or outline heart is picked from the stored favourite state on
                    // every bind.
                    dbOperations.openReadable();
                    if (dbOperations.isFavourited(recipe)) {
                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.favred);
                    } else {
                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                    }

                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mainImageViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainImageViewHolder.recipeImage.setTag("favfav");
                mainImageViewHolder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("fawefa", "itempremium: " + isReadOnly);

                        try {

                            if (isReadOnly) {
                                Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                premiumDialog.create();
                                premiumDialog.show();
                            } else {
                                // Second step of the two-step click. The first tap only set
                                // favouriteBusy and passed the view to fadeAndClick. This tap
                                // clears the flag and does the favourite work.
                                if (favouriteBusy) {
                                    favouriteBusy = false;
                                    try {
                                        // The heart image is disabled while the tap is handled.
                                        mainImageViewHolder.recipeImage.setEnabled(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Both change flags are raised on every handled favourite
                                        // tap, whether it adds or removes.
                                        MainActivity.favouritesChanged = true;
                                        MainActivity.collectionsChanged = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // dataLoaded asks for one reload of the main image on the next
                                    // favourite tap. It is cleared before the load, so the reload
                                    // happens only once.
                                    if (dataLoaded) {
                                        try {
                                            dataLoaded = false;
                                            imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                                            mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    try {
                                        dbOperations.openWritable();
                                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                                        Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                                        Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                                        Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                                        Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));

                                        if (!dbOperations.isFavourited(recipe)) {
                                            try {
                                                // A non-premium user may add a favourite only while
                                                // favRecipeCount is below 1, so there is one free
                                                // favourite in total. Any of the five purchase flags
                                                // lifts the limit. Example: with a count of 0 the
                                                // first recipe goes through and 1 is stored. A
                                                // second recipe then opens the premium dialog until
                                                // a favourite is removed, because removal lowers the
                                                // count again.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) < 1 ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                                                    mainImageViewHolder.recipeImage.setImageResource(R.drawable.favred);
                                                    try {
                                                        int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                        favRecipeCount = favRecipeCount + 1;

                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                                .putInt("favRecipeCount", favRecipeCount)
                                                                .apply();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The favourite row is written before the
                                                    // collections sheet is built. A failure while
                                                    // building the sheet still leaves the recipe
                                                    // favourited.
                                                    dbOperations.insertFavourite(recipe, 1, 0);

                                                    // The message is chosen from favcount before
                                                    // IncrFavCount runs. Favcounts 0 and 1 get the
                                                    // offline-save message, and later favourites get the
                                                    // plain one.
                                                    final String content = BaseValues.favcount < 2 ? context.getString(R.string.save_fav_offline) : context.getString(R.string.fav_set_message);
                                                    BaseValues.IncrFavCount();
                                                    setFavourite(1, recipe);

                                                    try {
                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited" + "  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    // context must be a MainActivity. Otherwise the cast
                                                    // throws, and the outer catch skips the whole sheet.
                                                    LinearLayout linCollections = ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                                    try {
                                                        // The sheet is shared by every recipe, so earlier
                                                        // cards are removed and the strip is scrolled back
                                                        // to its start before it is refilled.
                                                        linCollections.removeAllViews();
                                                        ((HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    final TextView headingView = ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                                    RelativeLayout relativeLayout = ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                                    // In this branch the heading starts as Cancel.
                                                    // Whatever the heading reads, tapping it only hides
                                                    // the sheet and shows the snackbar, because the
                                                    // favourite was already saved above.
                                                    headingView.setText(R.string.cancel);
                                                    LayoutInflater inflater = LayoutInflater.from(context);
                                                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                ((MainActivity) context).hideCollectionsSheet(true);
                                                                Snackbar.make(mainImageViewHolder.mainImage, content, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        try {


                                                                            if (BaseValues.newTransition) {
                                                                                Bundle bundle = new Bundle();
                                                                                Category category = new Category();
                                                                                category.setDbname(context.getString(R.string.collections));
                                                                                category.setName(context.getString(R.string.collections));
                                                                                bundle.putSerializable("category", category);
                                                                                bundle.putString("type", "collections");

                                                                                navController.J(R.id.collectionFragmentDestination, bundle,
                                                                                        new r_2.a_2().b(android.R.anim.fade_in)
                                                                                                .c(android.R.anim.fade_out)
                                                                                                .a());

                                                                            } else {
                                                                                FragmentTransaction ft100 = fragmentManager.p();
                                                                                Fragment fragment1002 = new CollectionsFragment();
                                                                                Bundle bundle100 = new Bundle();
                                                                                Category category = new Category();
                                                                                category.setDbname(context.getString(R.string.collections));
                                                                                category.setName(context.getString(R.string.collections));
                                                                                bundle100.putSerializable("category", category);
                                                                                bundle100.putString("type", "collections");
                                                                                fragment1002.setArguments(bundle100);
                                                                                try {
                                                                                    ft100.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                ft100.s(R.id.frame_container, fragment1002, context.getString(R.string.fav_tiles));
                                                                                ft100.h(category.getName());
                                                                                ft100.i();
                                                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                                                            }

                                                                        } catch (Exception f) {
                                                                            f.printStackTrace();
                                                                        }
                                                                    }
                                                                }).Q();
                                                            } catch (Exception f) {
                                                                f.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    try {
                                                        // collectionNames holds the names of the collections
                                                        // that already contain this recipe. The card
                                                        // listeners below and showCollectionEditor share
                                                        // this list, so toggles update it in place.
                                                        collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                    }
                                                    // A failed or null lookup falls back to an empty
                                                    // list, so the contains() checks below do not throw.
                                                    if (collectionNames == null)
                                                        collectionNames = new ArrayList<>();

                                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                                    try {
                                                        // The "create new collection" card is added first,
                                                        // so it always sits ahead of the per-collection
                                                        // cards.
                                                        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.collections_card, linCollections, false);

                                                        footer.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);

                                                        ((TextView) footer.findViewById(R.id.dishname)).setText(R.string.createNewCollection);


                                                        footer.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);

                                                        footer.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    ((MainActivity) context).hideCollectionsSheet(true);
                                                                    // Creating a collection needs a login. Without one
                                                                    // the sheet closes and the login screen opens
                                                                    // instead.
                                                                    if (!BaseValues.logged_in) {
                                                                        try {
                                                                            ((MainActivity) context).openLogin(navController);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        showCollectionEditor(collectionNames);
                                                                    }
                                                                } catch (Exception f) {
                                                                    f.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        linCollections.addView(footer);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    // One card per collection. A card shows the tick and
                                                    // the grey layer when its name is in
                                                    // collectionNames. Names are the key, so two
                                                    // collections with the same name both show as
                                                    // ticked.
                                                    for (int i = 0; i < collections.size(); i++) {

                                                        ViewGroup footer1 = (ViewGroup) inflater.inflate(R.layout.collections_card, linCollections, false);

                                                        try {
                                                            // Image strings containing ".jpg", ".webp" or
                                                            // "http", in any case, go to the image loader.
                                                            // Anything else is taken as a drawable resource name
                                                            // looked up at run time. The stored resource id is
                                                            // used only when that lookup throws.
                                                            if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                                imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) footer1.findViewById(R.id.thumb1));
                                                            } else {
                                                                try {
                                                                    int id = context.getResources().getIdentifier(collections.get(i).getImgUrl(), "drawable", context.getPackageName());
                                                                    ((ImageView) footer1.findViewById(R.id.thumb1)).setImageResource(id);
                                                                } catch (Exception e) {
                                                                    try {
                                                                        ((ImageView) footer1.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                                        e.printStackTrace();
                                                                    } catch (Exception e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((TextView) footer1.findViewById(R.id.dishname)).setText(collections.get(i).getName());
                                                        footer1.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                                        footer1.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);

                                                        if (collectionNames.contains(collections.get(i).getName())) {
                                                            footer1.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                            ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            footer1.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        }


                                                        // Final copy of the loop index so the listener can
                                                        // capture it.
                                                        final int finalI1 = i;
                                                        footer1.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // Once any card is toggled in this branch, the
                                                                    // heading reads Done.
                                                                    headingView.setText(R.string.done_label);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // One timestamp per toggle, as milliseconds since
                                                                    // the epoch in a string. The local write and
                                                                    // syncCollections both receive this same value.
                                                                    String stampUtc = String.valueOf(System.currentTimeMillis());
                                                                    // Toggle rule: a ticked collection loses the recipe
                                                                    // and is synced with 0, and an unticked one gains it
                                                                    // and is synced with 1. collectionNames changes
                                                                    // first, so syncCollections receives the list as it
                                                                    // is after the change.
                                                                    if (collectionNames.contains(collections.get(finalI1).getName())) {
                                                                        collectionNames.remove(collections.get(finalI1).getName());
                                                                        ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                        footer1.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                                        footer1.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(finalI1).getName(), recipe.getShort_code_original());

                                                                        syncCollections(recipe, collectionNames, collections.get(finalI1).getName(), 0, stampUtc);
                                                                    } else {
                                                                        collectionNames.add(collections.get(finalI1).getName());
                                                                        ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                        footer1.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                                        footer1.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);

                                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(finalI1).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), stampUtc);

                                                                        syncCollections(recipe, collectionNames, collections.get(finalI1).getName(), 1, stampUtc);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });


                                                        linCollections.addView(footer1);
                                                    }
                                                    ((MainActivity) context).hideCollectionsSheet(false);
                                                } else {
                                                    Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                                    premiumDialog.create();
                                                    premiumDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Counts favourite taps on recipes not yet
                                                // favourited, up to 10, including taps that ended at
                                                // the premium dialog. The in-app review request is
                                                // made when the count reaches 1 and again when it
                                                // reaches 5. Example: the first such tap stores 1
                                                // and asks, taps two to four only count, the fifth
                                                // asks again, and after 10 the counter stops.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                                    int recipeFavCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0);

                                                    recipeFavCount = recipeFavCount + 1;
                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                            .putInt("recipeFavCount", recipeFavCount)
                                                            .apply();

                                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5 || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {

                                                        u4.b_2 manager = com.google.android.play.core.review.a_2.a(context);
                                                        manager.b().a(task -> {
                                                            // The review flow is only launched once the request succeeded
                                                            if (task.h()) {
                                                                ReviewInfo reviewInfo = (ReviewInfo) task.f();
                                                                manager.a(activity, reviewInfo).a(flowTask -> {
                                                                });
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        } else {
                                            // Already favourited: the tap opens the same
                                            // collections sheet. Here the heading starts as Remove
                                            // and also serves as the unfavourite action.
                                            try {
                                                LinearLayout linCollections = ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                                try {
                                                    linCollections.removeAllViews();
                                                    ((HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                final TextView headingView = ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                                RelativeLayout relativeLayout = ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                                headingView.setText(R.string.remove);
                                                LayoutInflater inflater = LayoutInflater.from(context);
                                                relativeLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The heading text acts as state. When it reads Done
                                                        // and the recipe is still in at least one
                                                        // collection, tapping only closes the sheet. In
                                                        // every other case the user is asked whether to
                                                        // remove the favourite. Example: untick the last
                                                        // collection and the heading flips back to Remove,
                                                        // so the next tap asks for removal.
                                                        boolean done = false;
                                                        try {
                                                            if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0
                                                                    && headingView.getText().toString().equals(context.getString(R.string.done_label))) {
                                                                done = true;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            if (!done) {
                                                                new AlertDialog.Builder(context)
                                                                        .setTitle(R.string.remove_from_favs)
                                                                        .setMessage(R.string.sure_to_Remove_favs)
                                                                        .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                try {
                                                                                    // Returns the slot counted in favRecipeCount when
                                                                                    // the favourite was set, which frees the one free
                                                                                    // favourite again.
                                                                                    int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1;
                                                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                                                            .putInt("favRecipeCount", favRecipeCount)
                                                                                            .apply();
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                try {
                                                                                    mainImageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                                    dbOperations.insertFavourite(recipe, 0, 0);
                                                                                    Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT)
                                                                                            .Q();
                                                                                    BaseValues.refresh_favourites = true;
                                                                                    setFavourite(0, recipe);

                                                                                    // Unfavouriting also takes the recipe out of every
                                                                                    // collection. syncCollections then gets a null list,
                                                                                    // an empty name, flag 0 and a fresh timestamp.
                                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());

                                                                                    final String stampUtc = String.valueOf(System.currentTimeMillis());
                                                                                    syncCollections(recipe, null, "", 0, stampUtc);

                                                                                    try {
                                                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Un-Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        })
                                                                        .setNegativeButton(context.getString(R.string.share_no), null)
                                                                        .show();
                                                            }
                                                            // The sheet is hidden straight away. The
                                                            // confirmation dialog, when one is shown, stays open
                                                            // on its own.
                                                            try {
                                                                ((MainActivity) context).hideCollectionsSheet(true);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                                try {
                                                    collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (collectionNames == null)
                                                    collectionNames = new ArrayList<>();

                                                collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                                try {
                                                    ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.collections_card, linCollections, false);
                                                    footer.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    ((TextView) footer.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
                                                    footer.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    footer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                ((MainActivity) context).hideCollectionsSheet(true);
                                                                if (!BaseValues.logged_in) {
                                                                    try {
                                                                        ((MainActivity) context).openLogin(navController);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    showCollectionEditor(collectionNames);
                                                                }
                                                            } catch (Exception f) {
                                                                f.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    linCollections.addView(footer);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                for (int i = 0; i < collections.size(); i++) {

                                                    ViewGroup footer1 = (ViewGroup) inflater.inflate(R.layout.collections_card, linCollections, false);

                                                    try {
                                                        if (collections.get(i).getImgUrl() != null && !collections.get(i).getImgUrl().isEmpty() && (collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http"))) {
                                                            imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) footer1.findViewById(R.id.thumb1));
                                                        } else {
                                                            try {
                                                                int id = context.getResources().getIdentifier(collections.get(i).getImgUrl(), "drawable", context.getPackageName());
                                                                ((ImageView) footer1.findViewById(R.id.thumb1)).setImageResource(id);
                                                            } catch (Exception e) {
                                                                try {
                                                                    ((ImageView) footer1.findViewById(R.id.thumb1)).setImageResource(collections.get(i).getImgResource());
                                                                    e.printStackTrace();
                                                                } catch (Exception e1) {
                                                                    e1.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ((TextView) footer1.findViewById(R.id.dishname)).setText(collections.get(i).getName());
                                                    footer1.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                                    footer1.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);

                                                    if (collectionNames.contains(collections.get(i).getName())) {
                                                        footer1.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        footer1.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                    }

                                                    final int finalI1 = i;
                                                    footer1.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                String stampUtc = String.valueOf(System.currentTimeMillis());
                                                                if (collectionNames.contains(collections.get(finalI1).getName())) {
                                                                    collectionNames.remove(collections.get(finalI1).getName());
                                                                    ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                    footer1.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                                    footer1.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(finalI1).getName(), recipe.getShort_code_original());

                                                                    syncCollections(recipe, collectionNames, collections.get(finalI1).getName(), 0, stampUtc);
                                                                } else {
                                                                    collectionNames.add(collections.get(finalI1).getName());
                                                                    ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                    footer1.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                                    footer1.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);

                                                                    baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(finalI1).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), stampUtc);

                                                                    syncCollections(recipe, collectionNames, collections.get(finalI1).getName(), 1, stampUtc);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                // The heading follows the tick state: no collections
                                                                // left means Remove, and any left means Done. The
                                                                // heading's own listener reads this text.
                                                                if (collectionNames.size() == 0) {
                                                                    headingView.setText(R.string.remove);
                                                                } else {
                                                                    headingView.setText(R.string.done_label);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    linCollections.addView(footer1);
                                                }
                                                ((MainActivity) context).hideCollectionsSheet(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        dbOperations.close();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // This runs after the catch, so the heart is enabled again
                                        // even when the favourite handling threw.
                                        mainImageViewHolder.recipeImage.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        favouriteBusy = true;
                                        fadeAndClick(view);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                // Main Image
                try {
                    // The tag holds the URL last loaded into this view, so rebinding the same
                    // recipe does not reload the image. While dataLoaded is set, the load here is
                    // skipped.
                    if (mainImageViewHolder.mainImage.getTag() == null || !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) {
                        if (!dataLoaded) {
                            // When offline and the image is not in the disk cache, the thumbnail
                            // is shown instead. imgUrl is also overwritten with the thumbnail URL,
                            // so later binds and the favourite reload use the thumbnail, and the
                            // full image is not tried again for this recipe object.
                            if (BaseValues.isOnline(context, false) || DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) != null) {
                                imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                                mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                            } else {
                                imageLoader.displayImage(recipe.getThumb_url(), mainImageViewHolder.mainImage, displayOptions);
                                try {
                                    recipe.setImgUrl(recipe.getThumb_url());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mainImageViewHolder.mainImage.setTag(recipe.getThumb_url());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int servings = 1;
                boolean servingsIsInteger = true;
                try {
                    // Every non-digit is stripped before parsing. "Serves 4" gives 4 and "4-6"
                    // gives 46. An empty, null or digit-free value throws, which marks servings as
                    // not a whole number and keeps the default of 1.
                    servings = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {
                    servingsIsInteger = false;
                }


                // The servings button is hidden for languages other than English, for servings
                // that are not a whole number, and for zero servings.
                if (!BaseValues.selected_language.equals("en") || !servingsIsInteger || servings == 0) {
                    mainImageViewHolder.servingsLayout.setVisibility(View.INVISIBLE);
                }
                if (!BaseValues.selected_language.equals("en")) {
                    mainImageViewHolder.servingsLayout.setVisibility(View.INVISIBLE);
                }


                // Convertor button
                mainImageViewHolder.converterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Uses the same favouriteBusy flag as the favourite button. A first
                            // step left pending on one of the two buttons turns the next tap on
                            // the other button into its second step.
                            if (!favouriteBusy) {
                                try {
                                    favouriteBusy = true;
                                    fadeAndClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                favouriteBusy = false;

                                showIngredientsDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Meal Planner Option
                mainImageViewHolder.mealPlanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if (isReadOnly) {
                                Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                premiumDialog.create();
                                premiumDialog.show();
                            } else {
                                if (!isChecked) {
                                    try {
                                        isChecked = true;
                                        fadeAndClick(view);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isChecked = false;

                                    // Planning a meal needs a login. Without one the login screen
                                    // opens instead.
                                    if (!BaseValues.logged_in) {
                                        ((MainActivity) context).openLogin(navController);
                                    } else {
                                        try {
                                            if (BaseValues.newTransition) {

                                                Bundle bundle = new Bundle();
                                                // The recipe is passed as a Serializable under
                                                // "recipe".
                                                bundle.putSerializable("recipe", recipe);
                                                navController.J(R.id.addtomealPlanFragmentDestination, bundle,
                                                        new r_2.a_2().b(android.R.anim.fade_in)
                                                                .c(android.R.anim.fade_out)
                                                                .a());

                                            } else {
                                                FragmentTransaction ft101 = fragmentManager.p();
                                                Fragment fragmentAddMealPlan = new AddToMealPlannerFragment();
                                                Bundle bundle2 = new Bundle();
                                                bundle2.putSerializable("recipe", recipe);
                                                fragmentAddMealPlan.setArguments(bundle2);
                                                ft101.r(R.id.frame_container, fragmentAddMealPlan);
                                                try {
                                                    ft101.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ft101.h(BaseValues.sheduleMealTitle);
                                                ft101.i();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                            try {
                                                BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }


                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                });

                // Servings Option
                final int finalServings = servings;
                final boolean finalServingsIsInteger = servingsIsInteger;
                mainImageViewHolder.servingsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (isReadOnly) {
                                Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                premiumDialog.create();
                                premiumDialog.show();
                            } else {
                                if (!isEditing) {
                                    try {
                                        isEditing = true;
                                        fadeAndClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isEditing = false;

                                    // Zero servings gets a hint dialog instead of the scaling
                                    // dialog.
                                    if (finalServings == 0) {
                                        new AlertDialog.Builder(context).
                                                setTitle(context.getString(R.string.servingsAdjust)).
                                                setMessage(context.getString(R.string.servingsAdjustHint)).
                                                setPositiveButton(R.string.share_yes, null).
                                                setIcon(android.R.drawable.ic_dialog_alert).
                                                show();
                                    } else {

                                        new ServingsDialog(context, recipe, rootView, finalServings, finalServingsIsInteger);


                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;

            case "multiplycount": {

                try {
                    MultiplyCountHolder multiplyCountHolder = (MultiplyCountHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case "ingredients":

                final IngredientHolder ingredientHolder = (IngredientHolder) holder;
                // indexList maps adapter positions to ingredient indices. checkedIngredients and
                // the ingredient list are both read at that index, so both must cover every index
                // that appears in indexList.
                if (checkedIngredients.get(indexList.get(position))) {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                ingredientHolder.ingredientText.setText((String) recipe.getIngredientsArrayList().get(indexList.get(position)));

                // Even ingredient indices get the alternate background colour.
                if (indexList.get(position) % 2 == 0)
                    ingredientHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));

                ingredientHolder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            commentsDataSource.open();
                            // checkDuplicate decides the direction. An ingredient already stored
                            // under this recipe name is removed, and otherwise it is added. The
                            // icon and checkedIngredients change in the same step, so a rebind
                            // shows the new state.
                            if (commentsDataSource.checkDuplicate((String) recipe.getIngredientsArrayList().get(indexList.get(position)), recipe.getRecipeName())) {
                                ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), (String) recipe.getIngredientsArrayList().get(indexList.get(position)));
                                checkedIngredients.set(indexList.get(position), false);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT)
                                        .Q();

                                try {
                                    // The remote call runs after the local change, and a failure
                                    // there does not undo the local change.
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), (String) recipe.getIngredientsArrayList().get(indexList.get(position)), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                commentsDataSource.createComment((String) recipe.getIngredientsArrayList().get(indexList.get(position)), recipe.getRecipeName(), recipe.getShortCode());
                                checkedIngredients.set(indexList.get(position), true);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG)
                                        .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                try {

                                                    if (BaseValues.newTransition) {
                                                        navController.J(R.id.shoppingFragmentDestination, null,
                                                                new r_2.a_2().b(android.R.anim.fade_in)
                                                                        .c(android.R.anim.fade_out)
                                                                        .a());
                                                    } else {
                                                        FragmentTransaction ft = fragmentManager.p();
                                                        Fragment fragment = new ShoppingList();
                                                        try {
                                                            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        ft.r(R.id.frame_container, fragment);
                                                        ft.h(BaseValues.shoppingListTitle);
                                                        ft.i();
                                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).Q();

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), (String) recipe.getIngredientsArrayList().get(indexList.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The data source is closed after the click whether or not the handling
                        // threw.
                        commentsDataSource.close();
                    }
                });
                break;

            case "directionsTitle":


                DirectionsSubtitleHolder hd = (DirectionsSubtitleHolder) holder;
                try {
                    if (!expanded) {
                        expanded = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "directions":

                DirectionsHolder directionsHolder = (DirectionsHolder) holder;
                // Step views are built only once per holder. A holder that already has children is
                // left as it is on rebind. The return leaves onBindViewHolder, since nothing
                // follows the switch.
                if (directionsHolder.ingredientsLayout.getChildCount() > 0)
                    return;
                directionsHolder.ingredientsLayout.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    ViewGroup ingredient = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, directionsHolder.ingredientsLayout, false);
                    TextView ingretext = (TextView) ingredient.findViewById(R.id.ingretextPOP1212);
                    TextView ingreCount = (TextView) ingredient.findViewById(R.id.ingreCount);
                    ingretext.setText((CharSequence) recipe.getDirectionsArrayList().get(i));
                    // Steps are numbered from 1.
                    String s = String.valueOf(i + 1);
                    ingreCount.setText(s);
                    directionsHolder.ingredientsLayout.addView(ingredient);
                }
                break;

            case "explore":

                final CategoryHeaderHolder peopleAlsoLiked = (CategoryHeaderHolder) holder;

                try {
                    // The explore strip needs at least three categories and gets its adapter only
                    // once per adapter instance. With fewer categories, or a null list, the
                    // section is hidden. Any failure also hides it.
                    if (((MainActivity) context).exploreCategories != null && !exploreLoaded && ((MainActivity) context).exploreCategories.size() > 2) {
                        exploreLoaded = true;
                        try {
                            peopleAlsoLiked.heading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        peopleAlsoLiked.categoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        peopleAlsoLiked.categoryList.setNestedScrollingEnabled(false);
                        peopleAlsoLiked.categoryList.setAdapter(new CategoriesAdapter(((MainActivity) context).exploreCategories));
                    } else if (!exploreLoaded) {
                        try {
                            peopleAlsoLiked.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception f) {
                    try {
                        peopleAlsoLiked.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    f.printStackTrace();
                }
                break;

            case "RelatedTitle":

                DirectionsTitleHolder relatedTitleHolder = (DirectionsTitleHolder) holder;
                // The related title is shown for any non-empty list.
                if (recipeList != null && recipeList.size() > 0) {
                    relatedTitleHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    relatedTitleHolder.subtitle.setVisibility(View.GONE);
                }
                break;

            case "composition":
                try {
                    CompositionHolder compositionHolder = (CompositionHolder) holder;

                    int total = 0;
                    int carbs = 0, fat = 0, protein = 0;
                    int carbPercentage = 0, fatPercentage = 0, proteinPercentage = 0;

                    boolean hasCarbs = false, hasFat = false, hasProtein = false;

                    // Grams become kcal at 4 per gram for carbs and protein and 9 per gram for
                    // fat. Each value must parse as a plain integer. A value such as "12g" throws,
                    // and the catch leaves all three bars as they were.
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
                        hasCarbs = true;
                        carbs = Integer.parseInt(recipe.getCarbValue());
                        carbs = carbs * 4;
                        total = total + carbs;
                    }

                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        hasProtein = true;
                        protein = Integer.parseInt(recipe.getProtValue());
                        protein = protein * 4;
                        total = total + protein;
                    }

                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        hasFat = true;
                        fat = Integer.parseInt(recipe.getFatValue());
                        fat = fat * 9;
                        total = total + fat;
                    }

                    // If every value is "0", the total is zero and the division throws. The catch
                    // then leaves the bars unset.
                    if (hasCarbs) {
                        // Integer division truncates. Example: carbs 30, protein 20 and fat 10
                        // give 120, 80 and 90 kcal, for a total of 290. Carbs are then 120*100/290
                        // = 41 and protein is 80*100/290 = 27.
                        carbPercentage = carbs * 100 / total;
                        compositionHolder.carbsPercent.setText(carbPercentage + "%");
                        compositionHolder.carbsProgress.setProgress(carbPercentage);
                    }

                    if (hasProtein) {
                        proteinPercentage = protein * 100 / total;
                        compositionHolder.proteinPercent.setText(proteinPercentage + "%");
                        compositionHolder.proteinProgress.setProgress(proteinPercentage);
                    }

                    if (hasFat) {
                        // Just in case to make it up to 100
                        fatPercentage = 100 - (carbPercentage + proteinPercentage);
                        // With the figures above, fat gets 100 - (41 + 27) = 32, although its own
                        // share is 31. With no fat value, carbs and protein can add up to less
                        // than 100.
                        compositionHolder.fatPercent.setText(fatPercentage + "%");
                        compositionHolder.fatProgress.setProgress(fatPercentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "optionsMealPlan":

                HeaderButtonsHolder converterHolder = (HeaderButtonsHolder) holder;

                // allInList is a Boolean that is unboxed here, so it must be set before this row
                // binds. It chooses between the add-all and the remove-all button.
                if (!allInList) {

                    converterHolder.recipeCountLabel.setText(context.getString(R.string.new_add_all_shopping));
                    converterHolder.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
                    converterHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                if (!addAllBusy) {
                                    try {
                                        addAllBusy = true;
                                        fadeAndClick(view);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    addAllBusy = false;


                                    try {
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.add_all_ing))
                                                .setMessage(context.getString(R.string.shoppinglist_add_all_confirm))
                                                .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                        try {
                                                            commentsDataSource.open();

                                                            // Walks the ingredients with an index that runs
                                                            // alongside checkedIngredients. Only unchecked items
                                                            // are added, so items already in the list are not
                                                            // stored twice. Every apostrophe is removed before
                                                            // storing, so "baker's yeast" is stored as "bakers
                                                            // yeast".
                                                            Iterator<String> iterator = recipe.getIngredientsArrayList().iterator();
                                                            int i = 0;
                                                            while (iterator.hasNext()) {
                                                                String ingredient = iterator.next();
                                                                if (!checkedIngredients.get(i)) {
                                                                    commentsDataSource.createComment(APOSTROPHE.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    checkedIngredients.set(i, true);
                                                                }
                                                                i++;
                                                            }

                                                            commentsDataSource.close();
                                                            // After the loop every entry is checked, so the
                                                            // rebind below flips this button to remove-all.
                                                            allInList = true;

                                                            Snackbar.make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {

                                                                            try {

                                                                                if (BaseValues.newTransition) {

                                                                                    navController.J(R.id.shoppingFragmentDestination, null,
                                                                                            new r_2.a_2().b(android.R.anim.fade_in)
                                                                                                    .c(android.R.anim.fade_out)
                                                                                                    .a());

                                                                                } else {
                                                                                    FragmentTransaction ft1000 = fragmentManager.p();
                                                                                    Fragment fragment1000 = new ShoppingList();
                                                                                    try {
                                                                                        ft1000.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    ft1000.r(R.id.frame_container, fragment1000);
                                                                                    ft1000.h(BaseValues.shoppingListTitle);
                                                                                    ft1000.i();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }).Q();

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // Rebinds every row so the ingredient icons and this
                                                            // button's label follow the new state.
                                                            notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // For add-all, the string "1" is sent in place of an
                                                            // ingredient.
                                                            baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                })
                                                .setNegativeButton(context.getString(R.string.share_no), null)
                                                .show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    converterHolder.recipeCountLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    converterHolder.recipeImage.setImageResource(R.drawable.mt_removeshopping);

                    converterHolder.recipeCountLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    converterHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                if (!addAllBusy) {
                                    try {
                                        addAllBusy = true;
                                        fadeAndClick(view);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    addAllBusy = false;


                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.remove_all_ing))
                                            .setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))
                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    try {
                                                        commentsDataSource.open();

                                                        Iterator<String> iterator = recipe.getIngredientsArrayList().iterator();
                                                        int i = 0;
                                                        while (iterator.hasNext()) {
                                                            String ingredient = iterator.next();
                                                            // Deletes using the same apostrophe-stripped text
                                                            // that add-all stored. Every ingredient is
                                                            // unchecked, whether or not it was stored.
                                                            commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE.matcher(ingredient).replaceAll(""));
                                                            checkedIngredients.set(i, false);
                                                            i++;
                                                        }

                                                        commentsDataSource.close();
                                                        allInList = false;
                                                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT)
                                                                .Q();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        // Remove-all also sends "1" in place of an
                                                        // ingredient, with false.
                                                        baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.share_no), null)
                                            .show();


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                converterHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // isOffline is the two-step flag for the share button in this row.
                            if (!isOffline) {
                                try {
                                    isOffline = true;
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                isOffline = false;
                                try {
                                    shareRecipe();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // This label marks the middle share button, as opposed to the
                                    // bottom one.
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("content_type", "recipe");
                                    bundle.putString("item_id", recipe.getRecipeName());
                                    ((MainActivity) context).analytics.logEvent("share", bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                converterHolder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // isLoading is the two-step flag for the watch button.
                            if (!isLoading) {
                                try {
                                    isLoading = true;
                                    fadeAndClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                isLoading = false;
                                try {

                                    // First use shows an explanation. Continue stores
                                    // firstWearNotification as false in both the preferences and
                                    // the static field. It then sends the notification under the
                                    // same conditions as later taps. Cancel only closes the dialog
                                    // and leaves the flag set.
                                    if (BaseValues.firstWearNotification) {
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.open_on_watch))
                                                .setMessage(context.getString(R.string.watch_tutorial))
                                                .setPositiveButton(R.string.continueButton,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                try {
                                                                    BaseValues.prefs.edit()
                                                                            .putBoolean("firstWearNotification", false)
                                                                            .apply();
                                                                    BaseValues.firstWearNotification = false;

                                                                    // The notification is sent only when the
                                                                    // notification permission is granted and push_toggle
                                                                    // is on. push_toggle counts as on when it was never
                                                                    // stored.
                                                                    if (androidx.core.content.a_2.a(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                                        if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).
                                                                                getBoolean("push_toggle", true)) {

                                                                            sendWatchNotification();
                                                                        }

                                                                    }


                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(R.string.cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                try {
                                                                    dialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setIcon(R.drawable.watch)
                                                .show();
                                    } else {
                                        if (androidx.core.content.a_2.a(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                sendWatchNotification();
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                converterHolder.servingsButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same isEditing flag as the servings button under the main image.
                        if (!isEditing) {
                            try {
                                isEditing = true;
                                fadeAndClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            isEditing = false;
                            try {
                                // The storage permission is requested with code 331. The
                                // print/save dialog below opens straight away, without waiting for
                                // the result.
                                if (androidx.core.content.a_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(((MainActivity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            new android.app.AlertDialog.Builder(context).setCancelable(true).
                                    setMessage(context.getString(R.string.you_can_options_print)).
                                    setPositiveButton(context.getString(R.string.print), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            try {
                                                try {
                                                    BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Print and save as PDF are free for premium users,
                                                // and also when no premium option is offered.
                                                // Otherwise a trial dialog shows the count left in
                                                // trialLeftPrint, which both actions share.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean debugging = BaseValues.debugging;
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).
                                                            setCancelable(true).setTitle(R.string.premiumFeature).
                                                            setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2)).
                                                            setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    try {
                                                                        // A trial is used up only after savePdf returns. If
                                                                        // savePdf throws, the count stays.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            savePdf("print");
                                                                            BaseValues.DecrementTrialsCountPrint();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).
                                                            setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.cancel();


                                                                        ((MainActivity) context).openDeeplink("recipes.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();

                                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialogInterface) {
                                                            try {
                                                                // With no trials left, the Try button is disabled
                                                                // once the dialog is on screen. The button only
                                                                // exists after show.
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    alertDialog.show();
                                                } else {
                                                    try {
                                                        savePdf("print");
                                                    } catch (Exception printException) {
                                                        printException.printStackTrace();
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(context.getString(R.string.downloadPDF), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            try {
                                                try {
                                                    BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean debugging = BaseValues.debugging;
                                                    android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).
                                                            setCancelable(true).setTitle(R.string.premiumFeature).
                                                            setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2)).
                                                            setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    try {
                                                                        // Here the zero case is handled only by the Try
                                                                        // button, which is disabled in onShow below. The
                                                                        // trial count goes down after savePdf returns.
                                                                        savePdf("save");
                                                                        BaseValues.DecrementTrialsCountPrint();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).
                                                            setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.cancel();


                                                                        ((MainActivity) context).openDeeplink("recipes.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    final AlertDialog alert11 = alertDialog.create();
                                                    alert11.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialogInterface) {
                                                            try {
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    alert11.show();
                                                } else {
                                                    try {
                                                        savePdf("save");
                                                    } catch (Exception savaException) {
                                                        savaException.printStackTrace();
                                                    }
                                                }


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                        }

                    }
                });

                break;

            case "optionsStartCooking":

                ActionButtonsHolder actionButtonsHolder = (ActionButtonsHolder) holder;
                actionButtonsHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            if (BaseValues.newTransition) {
                                Bundle bundle1003 = new Bundle();
                                // The cooking-mode address is kept encoded and decoded at run
                                // time. The recipe code and hidetoolbar=true come first, followed
                                // by the shared URL parameters.
                                bundle1003.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle1003.putString("title", recipe.getRecipeName());
                                bundle1003.putBoolean("cookingmode", true);
                                navController.J(R.id.webViewFragmentDestination, bundle1003,
                                        new r_2.a_2().b(android.R.anim.fade_in)
                                                .c(android.R.anim.fade_out)
                                                .a());
                            } else {
                                Fragment fragment2 = new WebViewFragment();
                                Bundle bundle10 = new Bundle();
                                bundle10.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle10.putString("title", recipe.getRecipeName());
                                bundle10.putBoolean("cookingmode", true);
                                fragment2.setArguments(bundle10);
                                FragmentTransaction ft002 = fragmentManager.p();
                                ft002.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                ft002.s(R.id.frame_container, fragment2, "Cooking mode");
                                ft002.h("Cooking mode");
                                ft002.i();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }


                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                actionButtonsHolder.forkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            AlertDialog dialog12 = null;
                            // The first fork offers a tutorial. No goes straight to the import
                            // screen, and Yes opens the tutorial instead. Both clear first_fork.
                            // The dialog cannot be cancelled, so one of its buttons must be
                            // chosen.
                            if (BaseValues.first_fork) {
                                dialog12 = new android.app.AlertDialog.Builder(context).create();
                                dialog12.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                dialog12.setMessage(context.getString(R.string.fork_tutorial_promt));
                                // The button listeners' parameter hides the name dialog12, so the
                                // dialog is reached through this final copy.
                                AlertDialog finalDialog = dialog12;
                                dialog12.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog12, int which) {

                                        try {
                                            finalDialog.cancel();
                                            BaseValues.setFirstFork(false);

                                            // Create new fields object
                                            Map<String, String> locationFields = new HashMap<String, String>();
                                            locationFields.put("recipe name", recipe.getRecipeName());
                                            locationFields.put("recipe url", recipe.getShortCode());
                                            locationFields.put("country", BaseValues.simcountry);

                                            try {
                                                BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }

                                            Intent i = new Intent(context, ImportActivity.class);
                                            i.putExtra("title", context.getString(R.string.import_edit_title));
                                            i.putExtra("source", "nativeImport");
                                            // "&isnative=1" is appended to the short code passed
                                            // as url.
                                            i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                dialog12.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog12, int which) {

                                        try {

                                            BaseValues.setFirstFork(false);
                                            Intent I = new Intent(context, Tutorial_Slider.class);
                                            context.startActivity(I);
                                            finalDialog.cancel();

                                            BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog12.setIcon(R.drawable.fork2);
                                dialog12.setCancelable(false);
                            } else {
                                // Later forks ask once more before opening the import screen.
                                dialog12 = new android.app.AlertDialog.Builder(context).create();

                                dialog12.setTitle(context.getString(R.string.fork_promt_title));
                                dialog12.setMessage(context.getString(R.string.fork__promt));
                                AlertDialog finalDialog1 = dialog12;
                                dialog12.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog12, int which) {
                                        finalDialog1.cancel();

                                        // Create new fields object
                                        Map<String, String> locationFields = new HashMap<String, String>();
                                        locationFields.put("recipe name", recipe.getRecipeName());
                                        locationFields.put("recipe url", recipe.getShortCode());
                                        locationFields.put("country", BaseValues.simcountry);

                                        try {
                                            BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }

                                        Intent i = new Intent(context, ImportActivity.class);
                                        i.putExtra("title", context.getString(R.string.import_edit_title));
                                        i.putExtra("source", "nativeImport");
                                        i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                        context.startActivity(i);
                                    }
                                });
                                dialog12.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        try {
                                            finalDialog1.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog12.setCancelable(false);
                                dialog12.setIcon(R.drawable.fork2);
                            }
                            dialog12.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;


            case "dmca":

                try {

                    DmcaViewHolder dmcaViewHolder = (DmcaViewHolder) holder;
                    dmcaViewHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    if (BaseValues.newTransition) {

                                        Bundle bundle17 = new Bundle();
                                        // The report address is built like the cooking-mode one,
                                        // but without hidetoolbar.
                                        bundle17.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        navController.J(R.id.webViewFragmentDestination, bundle17,
                                                new r_2.a_2().b(android.R.anim.fade_in)
                                                        .c(android.R.anim.fade_out)
                                                        .a());

                                    } else {
                                        Fragment fragment2 = new WebViewFragment();
                                        Bundle bundle18 = new Bundle();
                                        bundle18.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        fragment2.setArguments(bundle18);
                                        FragmentTransaction ft90 = fragmentManager.p();
                                        ft90.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        ft90.s(R.id.frame_container, fragment2, "Report recipe");
                                        ft90.h("Report recipe");
                                        ft90.i();
                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            case "related":
                final CategoryHeaderHolder relatedTitle = (CategoryHeaderHolder) holder;

                try {
                    // lastPosition moves from 0 to 1 the first time the related list is found null
                    // or empty.
                    if ((recipeList == null || recipeList.size() == 0) && lastPosition == 0) {
                        lastPosition = 1;
                    }
                    // Related recipes follow the same rule: at least three are needed, the adapter
                    // is attached once, and otherwise the section is hidden.
                    if (recipeList != null && recipeList.size() > 2 && !converted) {
                        relatedTitle.categoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        relatedTitle.categoryList.setNestedScrollingEnabled(false);
                        relatedTitle.categoryList.setAdapter(new RelatedRecipesAdapter(recipeList));
                        converted = true;
                    } else if (!converted) {
                        try {
                            relatedTitle.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception f) {
                    try {
                        relatedTitle.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    f.printStackTrace();
                }


                break;

            case "info":

                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;

                try {
                    // Each key has its own try, so a missing title, name or desc hides only that
                    // field. The row gets its click handler and custom view only when at least one
                    // of them was shown.
                    if (recipe.getInfoJsonArray() != null) {
                        boolean show = false;
                        try {
                            if (recipe.getInfoJsonArray().getString("title") != null) {
                                String comments = recipe.getInfoJsonArray().getString("title");
                                infoViewHolder.commentsTitle.setText(comments);
                                infoViewHolder.commentsLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.commentsTitle.setVisibility(View.VISIBLE);
                                show = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (recipe.getInfoJsonArray().getString("name") != null) {
                                String comments = recipe.getInfoJsonArray().getString("name");
                                infoViewHolder.commentsWriteNew.setText(comments);
                                infoViewHolder.commentsLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.commentsWriteNew.setVisibility(View.VISIBLE);
                                show = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (recipe.getInfoJsonArray().getString("desc") != null) {
                                String comments = recipe.getInfoJsonArray().getString("desc");
                                infoViewHolder.descView.setText(comments);
                                infoViewHolder.commentsLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.descView.setVisibility(View.VISIBLE);
                                show = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (show) {
                            try {
                                infoViewHolder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The click opens whatever "deeplink" holds at the
                                            // moment of the tap.
                                            if (recipe.getInfoJsonArray().getString("deeplink") != null) {
                                                ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"), "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                infoViewHolder.customView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case "share":
                ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // This label marks the bottom share button, as opposed to the middle
                            // one.
                            BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                        } catch (Exception f) {
                            f.printStackTrace();
                        }


                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "recipe");
                            bundle.putString("item_id", recipe.getRecipeName());
                            ((MainActivity) context).analytics.logEvent("share", bundle);
                        } catch (Exception f) {
                            f.printStackTrace();
                        }


                    }
                });

                break;

            case "cocktailItem":

                CocktailHolder cocktailHolder = (CocktailHolder) holder;

                try {
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        cocktailHolder.strengthCard.setVisibility(View.VISIBLE);
                        // Breaks the strength onto two lines after the percent sign: "12% ABV"
                        // becomes "12% " with "ABV" on the next line.
                        cocktailHolder.strength.setText(recipe.getCocktailStrength().replace("% ", "% \n"));
                    } else {
                        cocktailHolder.strength.setVisibility(View.GONE);
                        cocktailHolder.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        cocktailHolder.originCard.setVisibility(View.VISIBLE);
                        cocktailHolder.origin.setText(recipe.getCocktailOrigin());
                    } else {
                        cocktailHolder.origin.setVisibility(View.GONE);
                        cocktailHolder.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        cocktailHolder.potSizeCard.setVisibility(View.VISIBLE);
                        cocktailHolder.potSize.setText(recipe.getCocktailpot_size());
                    } else {
                        cocktailHolder.potSize.setVisibility(View.GONE);
                        cocktailHolder.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        cocktailHolder.bakingMethodCard.setVisibility(View.VISIBLE);
                        cocktailHolder.bakingMethod.setText(recipe.getCocktailbaking_methods());
                    } else {
                        cocktailHolder.bakingMethod.setVisibility(View.GONE);
                        cocktailHolder.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        cocktailHolder.dietTypeCard.setVisibility(View.VISIBLE);
                        cocktailHolder.dietType.setText(recipe.getCocktaildiet_type());
                    } else {
                        cocktailHolder.dietType.setVisibility(View.GONE);
                        cocktailHolder.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        cocktailHolder.difficultyCard.setVisibility(View.VISIBLE);
                        cocktailHolder.difficulty.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        cocktailHolder.difficulty.setVisibility(View.GONE);
                        cocktailHolder.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        cocktailHolder.serves.setText(recipe.getServings().toString());
                    } else {
                        cocktailHolder.serves.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getServings().isEmpty()) {
                        cocktailHolder.tempLayout.setVisibility(View.VISIBLE);
                        cocktailHolder.tempValue.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        cocktailHolder.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        cocktailHolder.description.setText(recipe.getCocktailDescription().toString());
                    } else {
                        cocktailHolder.description.setVisibility(View.GONE);
                        cocktailHolder.heading.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Splits on commas without trimming, so "Shaker, Jigger" yields "Shaker"
                        // and " Jigger".
                        String[] equips = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> data = new ArrayList<>();
                        for (int i = 0; i < equips.length; i++) {
                            data.add(i, equips[i]);
                        }
                        cocktailHolder.cocktailEquips.setLayoutManager(new LinearLayoutManager(context));
                        cocktailHolder.cocktailEquips.setNestedScrollingEnabled(false);
                        cocktailHolder.cocktailEquips.setAdapter(new EquipmentAdapter(data));
                    } else {
                        cocktailHolder.equipHeading.setVisibility(View.GONE);
                        cocktailHolder.cocktailEquips.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case "nativead":
                try {
                    final NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;
                    // The ad image, type and deeplink come from recipeFragment, which must be set
                    // before this row binds.
                    imageLoader.displayImage(recipeFragment.nativeImageUrl, nativeAdHolder.adImage, fallbackOptions);
                    nativeAdHolder.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {
                                String deeplink = recipeFragment.nativeDeeplink;
                                // For cooking-mode ads, the recipe code is added to the deeplink
                                // as its first or as a further query parameter. Example: "a/b"
                                // becomes "a/b?code=XYZ", and "a/b?x=1" becomes
                                // "a/b?x=1&code=XYZ". The analytics below log the deeplink as
                                // stored, without the code.
                                if (recipeFragment.nativeType != null && recipeFragment.nativeType.equals("cookingmode") && deeplink != null) {
                                    if (deeplink.contains("?"))
                                        deeplink = deeplink + "&code=" + recipe.getShortCode();
                                    else deeplink = deeplink + "?code=" + recipe.getShortCode();
                                }

                                try {
                                    BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.nativeDeeplink, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.nativeImageUrl, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) context).openDeeplink(deeplink, recipe.getRecipeName(), false, navController);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "calorie":

                try {
                    CalorieViewHolder calorieViewHolder = (CalorieViewHolder) holder;
                    // Each nutrient field is hidden on its own when its value is null or empty.
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty())
                        calorieViewHolder.calories.setText((recipe.getCalValue()));
                    else
                        calorieViewHolder.calories.setVisibility(View.GONE);

                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty())
                        calorieViewHolder.protein.setText(recipe.getProtValue());
                    else
                        calorieViewHolder.protein.setVisibility(View.GONE);


                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty())
                        calorieViewHolder.fat.setText(recipe.getFatValue());
                    else
                        calorieViewHolder.fat.setVisibility(View.GONE);

                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty())
                        calorieViewHolder.carbs.setText(recipe.getCarbValue());
                    else
                        calorieViewHolder.carbs.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
