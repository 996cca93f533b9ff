/*
 * Binds one recipe's detail screen to a RecyclerView and carries out the actions offered on it.
 * The constructor reads which ingredients already sit in the shopping list into checkedIngredients
 * and prepares image options. When online, it also starts background loads for recipe attributes
 * and user comments, which later refresh the rows whose positions onCreateViewHolder recorded.
 * onBindViewHolder wires each row's buttons to favourites and the shared collections sheet,
 * shopping-list toggles kept in step with checkedIngredients and the comments data source,
 * sharing, a watch notification, PDF printing or saving, servings scaling, cooking mode and
 * forking. Inner adapters and AsyncTasks read the outer recipe, context and navigation fields, and
 * navigation goes through navController when BaseValues.newTransition is set and through
 * fragmentManager transactions otherwise.
 */
package app.recipedetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import air.fryer.oven.recipes.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import premium.PremiumDialog;

/**
 * Binds the recipe detail screen. Each row's kind is a string key in displayItems, and
 * onBindViewHolder casts the holder to the type that key needs. Several boolean fields are
 * two-step click flags. A first tap sets the flag and hands the view to fadeAndClick. A tap that
 * finds the flag set does the work and clears the flag.
 * Nested adapters and tasks read the recipe, context,
 * navController and fragmentManager fields of this outer instance.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    // ImageLoader for thumbnails in related recipes
    private ImageLoader imageLoader;
    /**
     * Index in recipeList at which the related-recipes strip starts. It is copied from
     * MainActivity.selectedPosition in the constructor, and the related row raises it from 0 to 1
     * when there is no list. RelatedRecipesAdapter adds it to each position when it has more than
     * three items to show.
     */
    private int lastPosition = 0;
    /**
     * Used for fragment transactions only when BaseValues.newTransition is false. With
     * newTransition set, every screen change in this adapter goes through navController instead.
     */
    private final FragmentManager fragmentManager;
    /**
     * Shopping-list store keyed by recipe name and ingredient text. Each use in this class opens
     * it and closes it again, and the catch blocks close it too, so no method leaves it open for
     * the next caller.
     */
    private final CommentsDataSource commentsDataSource;
    /**
     * Favourites database taken from baseValues in the constructor. Callers open it readable or
     * writable around each query and close it afterwards.
     */
    DB_Sqlite_Operations dbOperations;
    DisplayImageOptions displayOptions, fallbackOptions;
    DisplayImageOptions thumbnailOptions;
    /**
     * Set once the related strip has its adapter, so later binds of that row neither rebuild the
     * strip nor hide it. ConverterListAdapter also sets it when a converter page is opened, which
     * has the same effect on the related row.
     */
    public boolean converted = false;
    /**
     * All collections, read afresh each time the favourite sheet is filled. The cards in the sheet
     * index into this list, so it must not change while the sheet is showing.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    /**
     * Names of the collections that already hold this recipe. It is reloaded from the collections
     * database when the sheet opens, then edited in place by card taps and the new-collection
     * button, and its comma-joined form is sent by syncCollections.
     */
    ArrayList<String> collectionNames = new ArrayList<>();
    /**
     * While true, the background tasks skip their row refresh and the main-image row skips its
     * first image load. The favourite tap reloads the main image and clears it; the shown code
     * only ever sets it to false.
     */
    boolean dataLoaded = false;
    /**
     * State of the new-collection editor. The name watcher sets it to 1 when the typed name is
     * non-empty and not taken, which makes the done button create the collection; 0 makes the same
     * button act as cancel.
     */
    int collectionMode = 0;

    /**
     * allInList:
     * Must be non-null before the options row binds, because it is unboxed there.
     * hasDuration:
     * Unboxed in the main image row. While it is null, the duration, servings and favourite-state
     * block is skipped.
     */
    Boolean allInList = false, hasDuration;
    /**
     * Maps an adapter position to the ingredient index shown there. The ingredient row reads
     * indexList.get(position) to pick the text, the shopping-list flag and the alternating
     * background.
     */
    final ArrayList<Integer> indexList;
    /**
     * One key per row. Its size is the item count, and the key at a position picks both the layout
     * in onCreateViewHolder and the branch in onBindViewHolder.
     */
    final ArrayList<String > displayItems;
    Activity activity;
    /**
     * One flag per ingredient, in the same order as recipe.getIngredientsArrayList(). True means
     * the ingredient has an entry in the shopping-list store. Taps, add-all, remove-all and the
     * servings update must keep it in step with the store.
     */
    ArrayList<Boolean> checkedIngredients = new ArrayList<>();
    /**
     * Whether the store holds any entry for this recipe name. The constructor sets it, and
     * ServingsUpdateTask reads it again before rewriting entries for the new quantities.
     */
    Boolean inShoppingList = false;
    boolean expanded = false, isEdited = false;
    RecipeFragment recipeFragment;
    /**
     * Set once the explore strip has its adapter, so rebinding that row neither rebuilds the strip
     * nor hides it.
     */
    boolean exploreLoaded = false;
    int lastPosition2 = 0;
    /**
     * Position of the info row, recorded when its holder is created. AttributesLoadTask refreshes
     * this position, so until the info holder exists it is 0 and the first row is refreshed
     * instead.
     */
    int attrPosition = 0;
    /**
     * Position of the comments row, recorded the same way as attrPosition and used by
     * CommentsLoadTask for its refresh.
     */
    int commentsPosition = 0;
    private final BaseValues baseValues;
    /**
     * Replaced with a fresh UserComments object by each CommentsLoadTask run and filled from the
     * response.
     */
    private UserComments comments = null;
    Context context;
    final Recipe recipe;
    /**
     * The activity's shared recipe list, used for the related strip. It stays null when the
     * context is not a MainActivity.
     */
    ArrayList<Recipe> recipeList;
    /**
     * Anchor view for the snackbars shown by this adapter and its tasks.
     */
    final View rootView;
    boolean watchBusy;
    /**
     * When true, the favourite, meal-plan and servings buttons open PremiumDialog instead of doing
     * their work.
     */
    public boolean isReadOnly = false;
    boolean shareBusy;
    RecyclerView recyclerView;
    View anchorView;
    NavController navController;
    boolean servingsBusy;
    boolean addAllBusy;
    boolean isRefreshing, isSaving, isBusy;
    boolean mealPlanBusy;
    boolean favouriteBusy;
    boolean clickLocked;
    private int counter = 0;
    public boolean updated = false;
    int currentIndex = 0;
    Boolean state;

    /**
     * The typeface, position, anchor and category arguments are taken but not stored by the shown
     * code. The order below matters: the shopping-list store is opened before checkedIngredients
     * is built and closed right after. Both background tasks start only after the image options
     * and flags exist, because their results trigger row refreshes that bind against them.
     */
    public RecipeDetailAdapter(Context context, Recipe recipe, ArrayList<Integer> indexList, ArrayList<String> displayItems, int position, final BaseValues baseValues, Boolean hasDuration, final View rootView, final Typeface lightTypeface, final Typeface boldTypeface, final Typeface mediumTypeface, final Typeface lightTypeface2, final Typeface mediumTypeface2, FragmentManager fragmentManager, ImageLoader imageLoader, View anchorView, RecipeFragment recipeFragment, boolean isReadOnly,  RecyclerView recyclerView, Activity activity, Category selectedCategory, NavController navController){
        this.context = context;
        this.hasDuration = hasDuration;
        this.indexList = indexList;
        this.displayItems = displayItems;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isReadOnly = isReadOnly;
        this.recyclerView = recyclerView;
        this.rootView =rootView;

        try {
            // A context that is not a MainActivity throws here. The catch leaves recipeList null
            // and lastPosition at 0, so the related strip is hidden when bound.
            MainActivity mainActivity = (MainActivity) context;
            this.recipeList = MainActivity.recipeList;
            this.lastPosition = mainActivity.selectedPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageLoader = imageLoader;
        this.anchorView = anchorView;
        this.recipeFragment = recipeFragment;
        this.navController = navController;
        commentsDataSource = new CommentsDataSource(context);
        // Stays open until the shopping-list checks below are done and is closed before the image
        // options are built.
        commentsDataSource.open();
        dbOperations = baseValues.db_sqlite_operations;
        // A recipe with no shopping-list entries skips the per-ingredient lookups, and every
        // ingredient is marked unchecked.
        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        // checkedIngredients gets exactly this many flags on the normal paths, one per ingredient.
        int size = recipe.getIngredientsArrayList().size();
        try {
            // forked recipes get their own short code
            recipe.setShort_code_original(hasDuration?recipe.getShortCode()+"-fork":recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inShoppingList) {
            try {
                // Starts true and turns false at the first ingredient not found. With an empty
                // ingredient list it stays true, so allInList becomes true and the options row
                // offers remove-all.
                boolean allTicked = true;
                for (int i = 0; i < size; i++) {
                    // The lookup uses the ingredient text with every apostrophe removed.
                    // APOSTROPHE_PATTERN is LITERAL, so "'" is matched as a plain character.
                    String ing = APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll("");
                    // checkDuplicate is asked with the stripped text, so an ingredient stored as
                    // "chef's salt" is found when the recipe text is "chef's salt" and also when
                    // it is "chefs salt".
                    boolean in = commentsDataSource.checkDuplicate(ing, recipe.getRecipeName());
                    if (in) {
                        // add(i, ...) with i equal to the current size appends, so the flags line
                        // up with ingredient indexes.
                        checkedIngredients.add(i, true);
                    } else {
                        allTicked = false;
                        checkedIngredients.add(i, false);
                    }
                }
                if (allTicked) allInList = true;
            } catch (Exception e) {
                // The catch appends one false per ingredient after whatever flags the loop had
                // already added.
                e.printStackTrace();
                for (int i = 0; i < size; i++) {
                    checkedIngredients.add(false);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                checkedIngredients.add(false);
            }
        }
        // Closed here. Later uses reopen the store themselves.
        commentsDataSource.close();

        try {
            // displayOptions caches on disk and in memory, fades images in over 800 ms, and shows
            // the default recipe drawable while loading, on failure and for an empty URI. The main
            // image and the favourite-tap reload use it.
            displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.recipe_default2).
                            showImageOnFail(R.drawable.recipe_default2).showImageOnLoading(R.drawable.recipe_default2)
                    .build();

            // Same caching and fade as displayOptions but with no placeholder drawables. The
            // native-ad image uses it, so that view shows nothing until its image arrives.
            fallbackOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline, neither task starts, so the info and comments rows bind without fetched data
        // and are never refreshed by this adapter.
        if (BaseValues.isOnline(context, false)) {
            try {
                // executeOnExecutor on the thread pool lets the two loads run in parallel instead
                // of queuing on the serial executor.
                new AttributesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Matches a single apostrophe literally. Add-all, remove-all and the single ingredient tap use
     * it to strip apostrophes from ingredient text.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    /**
     * Tells the server which collections now hold a recipe. The list is joined with commas, so
     * ["Dinner", "Quick"] is sent as "Dinner,Quick", and a null or empty list sends an empty
     * collections parameter. Mode 1 marks an addition: only then does a successful response record
     * addedCollection as synced locally. Mode 0 marks a removal and changes nothing locally.
     * Failures and retries are ignored, so a failed addition is simply never recorded as synced.
     */
    private void syncCollections(final Recipe recipe, final ArrayList<String> collectionNames, final String addedCollection, final int mode, final String added_time) {
        try {
            StringBuilder collectionNamesStr = new StringBuilder();
            if (collectionNames != null && collectionNames.size() > 0) {
                for (int i = 0; i < collectionNames.size(); i++) {
                    try {
                        if (i != 0) collectionNamesStr.append(",");
                        collectionNamesStr.append(collectionNames.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The endpoint address is kept Base64-encoded and decoded at run time.
            String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
            // The recipe is identified by short_code_original, the code set in the constructor,
            // and added_time is the millisecond stamp the caller also wrote to the local database
            // for the same change.
            String recipeUrl = baseUrl + "?code="+ URLEncoder.encode(recipe.getShort_code_original()) +"&added_time=" + URLEncoder.encode(added_time) + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(collectionNamesStr.toString()) ;

            this.baseValues.get_asyncObj().get(recipeUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Mode 0 requests get no local bookkeeping on success.
                        if (mode == 1) {
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(addedCollection, recipe.getShort_code_original());
                            baseValues.db_sqlite_operations_collections.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    // called when the request fails
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the favourite status to the server, 1 to set it and 0 to clear it. The click handlers
     * have already written the same status locally with 0 as the last argument of insertFavourite.
     * Only a successful response writes it again with 1 as the last argument, and a failed request
     * leaves the first write in place.
     */
    private void setFavourite(final int favStatus, final Recipe recipe) {
        String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        // The server request uses getShortCode, not short_code_original, unlike the collection
        // sync.
        String recipeUrl = baseUrl + "?type=setFavourite&page="+ recipe.getShortCode() + "&favstatus=" + favStatus + baseValues.append_UrlParameters();

        this.baseValues.get_asyncObj().get(recipeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Opened writable only for this one insert and closed again right away,
                    // independent of any open by the click handler.
                    dbOperations.openWritable();
                    dbOperations.insertFavourite(recipe, favStatus, 1);
                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // called when the request fails
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Fills the activity's shared new-collection view for this recipe. It resets collectionMode to
     * 0, clears the sheet's card row, shows the recipe image, and installs the done button and a
     * name watcher. It then focuses the name field so the keyboard opens. The argument is not
     * read; the done button works on the collectionNames field.
     */
    private void showCollectionEditor(final ArrayList<String> checkedItems) {
        try {
            // Snapshot of the names taken once per opening. A collection created during this
            // opening is not in it, so typing that name again still counts as new.
            final ArrayList<String> allCollectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            collectionMode = 0;
            // collectionsView belongs to MainActivity and is reused across openings, which is why
            // its listeners and contents are reset here.
            LinearLayout linCollections = (LinearLayout) ((MainActivity)context).collectionsView.findViewById(R.id.linCollections);
            try {
                linCollections.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                imageLoader.displayImage(recipe.getImgUrl(),((ImageView) ((MainActivity)context).collectionsView.findViewById(R.id.newCollectionImageView)));
            } catch (Exception e) {
                e.printStackTrace();
            }


            final TextView moreButton = ((TextView) ((MainActivity)context).collectionsView.findViewById(R.id.moreButton));
            TextView catHeading = ((TextView) ((MainActivity)context).collectionsView.findViewById(R.id.catHeading));
            final CardView moreCardView = ((CardView) ((MainActivity)context).collectionsView.findViewById(R.id.moreCardView));
           // Colour index 3 marks the cancel state. The watcher switches to index 0 when a valid
           // new name makes the button act as done.
           try{ moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);}
           catch (Exception e){e.printStackTrace();}


            final EditText newCollectionEditText =((EditText) ((MainActivity)context).collectionsView.findViewById(R.id.newCollectionEdittext));

            try{
                newCollectionEditText.setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            // Acts on the mode the watcher last set. The button handler below runs for both modes,
            // so cancel and done both end with updateCollectionsSheet(true).
            moreCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // In mode 1 the typed text is stored as a new collection holding this
                        // recipe. The name is added to collectionNames so the sync sends the full
                        // updated list, and mode 1 then lets a successful sync record it as
                        // synced. The same millisecond stamp goes to the database and the server.
                        if (collectionMode == 1) {
                            Collection collection = new Collection();
                            collection.setName(newCollectionEditText.getText().toString());
                            String added_time = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), added_time);
                            collectionNames.add(collection.getName());

                            syncCollections(recipe, collectionNames, collection.getName(), 1, added_time);
                        }
                        ((MainActivity)context).updateCollectionsSheet(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The editor view is shared, so the watcher of an earlier opening is removed first.
            newCollectionEditText.removeTextChangedListener((TextWatcher) newCollectionEditText.getTag());
            TextWatcher nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty name or one already taken keeps the cancel state. The lower-case
                    // test means a stored "dinner" also blocks "Dinner", while a stored "Dinner"
                    // does not block "dinner", because only the typed text is lower-cased.
                    if (s.toString().isEmpty() || allCollectionNames.contains(s.toString()) || allCollectionNames.contains(s.toString().toLowerCase())) {
                        try {
                            moreButton.setText(R.string.cancel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionMode = 0;

                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // Any other text switches the button to done and sets mode 1, so the next
                        // tap on the button creates the collection.
                        try {
                            moreButton.setText(R.string.done_label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionMode = 1;

                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // The watcher is kept as the view's tag so the next opening can find and remove it
            // before adding its own.
            newCollectionEditText.setTag(nameWatcher);
            newCollectionEditText.addTextChangedListener(nameWatcher);

            ((MainActivity) context).updateCollectionsSheet(false);

            // Runs on both gaining and losing focus. Posting the request to the view's message
            // queue delays it until the focus change has finished.
            newCollectionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Runnable showInputMethodRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(newCollectionEditText, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    newCollectionEditText.post(showInputMethodRunnable);
                }
            });

            try {
                // Focusing the field triggers the listener above, which asks for the soft
                // keyboard.
                newCollectionEditText.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // posts a wearable notification with one page per direction step and a share action
    private void showWatchNotification() {
        try {
            // Used only to look up an already cached bitmap for the large icon. Nothing is
            // downloaded here.
            String thumbUrl = recipe.getThumb_url();
            ArrayList<String> directions = recipe.getDirectionsArrayList();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others")
                    .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                    .setContentTitle(recipe.getRecipeName())
                    .setContentText("Swipe to read directions on watch");
            try {
                // Takes the first memory-cached bitmap for the thumbnail URL. When none is cached,
                // get(0) throws and the notification is built without a large icon.
                builder.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(thumbUrl,
                        ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Notification> pages = new ArrayList<>();
            // One extra page per direction, so a recipe with five directions gets five step pages
            // plus the share page added below.
            for (int i = 0; i < directions.size(); i++) {
                NotificationCompat.BigTextStyle stepStyle = new NotificationCompat.BigTextStyle();
                // The title reads e.g. "Step 2 of 5" for index 1 of five directions.
                stepStyle.setBigContentTitle("Step " + (i + 1) + " of " + directions.size()).bigText(directions.get(i));
                pages.add(new NotificationCompat.Builder(context, "Others").setStyle(stepStyle).build());
            }

            // The share text is fixed and does not depend on the recipe.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#recipes https://share.example/app #recipeapp");
            // FLAG_IMMUTABLE exists from API 23, so older devices get FLAG_ONE_SHOT alone.
            // FLAG_ONE_SHOT lets the share action fire only once per notification.
            PendingIntent sharePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT);
            // The last page carries only the share action, after all step pages.
            pages.add(new NotificationCompat.Builder(context, "Others").addAction(R.drawable.share_middle, "share", sharePendingIntent).build());

            // The watch shows the main notification followed by the step pages and the share page
            // in list order.
            Notification notification = builder.extend(new NotificationCompat.WearableExtender().addPages(pages)).build();
            // The fixed id 1 means each call replaces the notification posted by the previous call
            // instead of adding another.
            NotificationManagerCompat.from(context).notify(1, notification);
            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the recipe onto A4 pages and returns the open document, or null below API 23; savePdf
     * only starts the export on API 23 and above. Body text is measured in fixed steps, not from
     * font metrics. Long lines are cut every 70 characters. The footer text and launcher icon go
     * on the final page only, and the caller must write and close the document.
     */
    private static PdfDocument createRecipePdf(String title, String duration, String serves, String footer,
            Bitmap bitmap, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A "-" placeholder or a null value is replaced by a single space so the drawText
            // calls below always get text.
            if (serves == null || serves.equals("-")) {
                serves = " ";
            }
            if (duration == null || duration.equals("-")) {
                duration = " ";
            }
            PrintAttributes printAttributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("RecipePrint", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            // PrintedPdfDocument sizes pages from printAttributes, but the pages here are started
            // from the explicit pageInfo built below.
            PdfDocument document = new PrintedPdfDocument(context, printAttributes);

            // page size in points (1/72 inch)
            int pageHeight = printAttributes.getMediaSize().getHeightMils() * 72 / 1000;
            int pageWidth = printAttributes.getMediaSize().getWidthMils() * 72 / 1000;
            // For ISO A4, which measures 8270 by 11690 mils, this gives 595 by 841 points after
            // integer division. Every page, including those started for overflow, reuses this info
            // and so carries page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            int y;
            if (bitmap != null) {
                // crop the image to a centred square
                Bitmap squareBitmap = bitmap.getWidth() >= bitmap.getHeight()
                        ? Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0,
                        bitmap.getHeight(), bitmap.getHeight())
                        : Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(), bitmap.getWidth());
                // The destination box is 450 by 340 points, so the square crop is scaled to that
                // box rather than kept square. An 800 by 600 bitmap is cut to 600 by 600 starting
                // at x = 100 before scaling.
                Rect rect = new Rect(50, 20, 500, 360);
                canvas.drawBitmap(squareBitmap, null, rect, paint);
                // Baseline for the title. It is 400, below the image, when an image is drawn and 80
                // when there is none.
                y = 400;
            } else {
                y = 80;
            }

            // Title at y in 18 pt. With an image, the title sits at 400, duration at 440, serves
            // at 470 and the ingredients heading at 510. Without an image, these are 80, 120, 150
            // and 190.
            paint.setTextSize(18.0F);
            float left = 50;
            canvas.drawText(title, left, y, paint);
            paint.setTextSize(14.0F);
            float durationY = y + 40;
            canvas.drawText("Duration - ", left, durationY, paint);
            paint.setTextSize(14.0F);
            // Values for duration and serves start at x = 120, to the right of their labels at x =
            // 50.
            float valueX = 120;
            canvas.drawText(duration, valueX, durationY, paint);
            paint.setTextSize(14.0F);
            float servesY = y + 70;
            canvas.drawText("Serves   - ", left, servesY, paint);
            paint.setTextSize(12.0F);
            canvas.drawText(serves, valueX, servesY, paint);
            paint.setTextSize(16.0F);
            canvas.drawText("Ingredients required", left, y + 110, paint);

            // Ingredients, a marker line and directions form one list so one loop can paginate all
            // of them. The marker is found by equality, so an ingredient or direction whose text
            // is exactly the marker text is also drawn as a heading.
            ArrayList<String> lines = new ArrayList<>();
            lines.addAll(ingredients);
            lines.add("Directions for Preparation");
            lines.addAll(directions);

            // Together with the next line, the first body baseline sits 120 below the title. With
            // an image that is 520, so the first ingredient is drawn at 548.
            y += 100;
            int lineY = y + 20;
            // Each ordinary line moves the baseline down 28 points before it is drawn, so the
            // first ingredient lands 28 below lineY's start value.
            for (int i = 0; i < lines.size(); i++) {
                try {
                    String line = lines.get(i);
                    // start a new page when the current one is full, or nearly full for the last line
                    if (!line.equals("Directions for Preparation")
                            && (lineY > 690 || (lineY > 635 && lines.size() == i + 1))) {
                        // For example, at lineY 700 the next ingredient ends this page and is
                        // drawn at 58 on the new page, which is 30 plus 28. The last line alone
                        // breaks earlier, from above 635, and the marker line never causes a break
                        // itself.
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = page.getCanvas();
                        lineY = 30;
                    }
                    if (line.equals("Directions for Preparation")) {
                        paint.setTextSize(16.0F);
                        // The heading sits 44 below the previous baseline, and the extra 10 plus
                        // the next line's 28 puts the first direction 38 below the heading. After
                        // an ingredient at 600, the heading is at 644 and the first direction at
                        // 682.
                        lineY += 44;
                        canvas.drawText("Directions for Preparation", left, lineY, paint);
                        lineY += 10;
                        continue;
                    }
                    if (line.length() > 70) {
                        // wrap long lines into chunks of 70 characters, hyphenating all but the last
                        int chunkCount = (line.length() + 69) / 70;
                        int start = 0;
                        int end = 70;
                        // A 150-character line gives (150 + 69) / 70 = 3 chunks: characters 0 to
                        // 70 and 70 to 140 each with a trailing hyphen, then 140 to the end. Their
                        // baselines step down 28, 20 and 20. The page-break test is not repeated
                        // between chunks, so a wrapped line can run past the usual limit.
                        for (int chunk = 0; chunk < chunkCount; chunk++) {
                            if (chunk == 0) {
                                lineY += 28;
                            } else {
                                lineY += 20;
                            }
                            String text;
                            if (chunk + 1 != chunkCount) {
                                text = line.substring(start, end) + "-";
                            } else {
                                text = line.substring(start);
                            }
                            paint.setTextSize(14.0F);
                            canvas.drawText(text, left, lineY, paint);
                            start += 70;
                            end += 70;
                        }
                    } else {
                        lineY += 28;
                        paint.setTextSize(14.0F);
                        canvas.drawText(line, left, lineY, paint);
                    }
                } catch (Exception e) {
                    // skip lines that cannot be drawn
                }
            }

            // Footer text and launcher icon are drawn on whatever page is current after the loop,
            // so only the last page carries them.
            paint.setTextSize(14.0F);
            canvas.drawText(footer, 155, 770.0F, paint);
            try {
                // The icon is scaled into a 60 by 60 point box centred near the bottom. A decode
                // failure only skips the icon.
                canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher), null, new Rect(260, 690, 320, 750), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page must be finished before the document is written. The caller owns the
            // returned document and closes it after writing.
            document.finishPage(page);
            return document;
        }
        return null;
    }

    /**
     * Writes the document to "<recipeName>.pdf" in the app's own external Downloads folder,
     * replacing any earlier file with that name. openPdf and printPdf rebuild the same path from
     * the recipe name, so the names must match. A name containing a "/" points into a folder that
     * does not exist, the write throws, and false is returned.
     */
    public boolean saveRecipePdf(String recipeName, PdfDocument myPdfDocument) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                Log.d("RecipeRecyclerAdapter", "saving to disc");

                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipeName + ".pdf");

                // try-with-resources closes the stream before the document is closed below.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    myPdfDocument.writeTo(out); // write the document content
                }

                // Reached only after a complete write, so a failed write returns false without
                // closing the document here.
                myPdfDocument.close(); // close the document

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the share text and offers a chooser made of one LabeledIntent per app that accepts
     * plain-text sends. Some apps are left out and some get a subject and mail type. One app kind
     * is moved to the front and chat apps to the second slot. Any failure, including an empty
     * list, is caught and no chooser opens.
     */
    public void shareRecipe() {
        try {

            Resources resources = context.getResources();

            // Link to the recipe built from its short code. It ends both message variants below.
            String basicShareText = "http://recipeshare.example/recipe/" + recipe.getShortCode();


            String shareHtml = recipe.getRecipeName() + " \n" + context.getString(air.fryer.oven.recipes.R.string.share_recipe_message) + " "
                    + context.getString(com.foodsearchx.R.string.app_name) +
                    " \n" + basicShareText + " \n #recipeshare";

            // English users get a shorter message with the recipe name quoted and the link last.
            // Other languages keep the localized message above.
            if (BaseValues.selected_language.equals("en")) {
                shareHtml =  "Enjoy '" + recipe.getRecipeName() + "' from "
                        + context.getString(com.foodsearchx.R.string.app_name) + ".  #recipeshare \n" + basicShareText;
            }

            String shareSubject = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #recipeshare";

            final Intent myIntent;
            myIntent = new Intent(android.content.Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            PackageManager pm = context.getPackageManager();
            // Apps are found with the plain ACTION_SEND text/plain intent. Each one is then
            // re-targeted with its own explicit intent below.
            List<ResolveInfo> shareApps = pm.queryIntentActivities(myIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();


            try {
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // now for every app:
            for (int i = 0; i < shareApps.size(); i++) {
                ResolveInfo ri = shareApps.get(i);
                String packageName = ri.activityInfo.packageName;

                // Packages whose names contain any of these three substrings are not offered.
                if (packageName.contains("garrivia") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }


                // An explicit component makes each LabeledIntent open that one activity directly
                // from the chooser.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Two app families get plain text only. Two mail-app package substrings also get
                // the subject line and the message/rfc822 type, and every other app gets plain
                // text.
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareHtml);


                } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareHtml);
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    intent.setType("message/rfc822");

                } else {

                    try {
                        intent.setType("text/plain");
                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }

                    intent.putExtra(Intent.EXTRA_TEXT, shareHtml);
                }


                // add the class/intent
                // If the app is bluetooth put that app in the top of the list
                if(packageName.contains("bluetooth")){
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } // If the app is WA/SMS/MMS put that at the second position of the list
                else if ((intentList.size() > 0 && packageName.contains("messaging")) ||
                        packageName.contains("whatsapp")||packageName.contains("android.talk")||packageName.contains("com.facebook.orca")||packageName.contains("telegram.messenger")||packageName.contains("com.bsb.hike")||packageName.contains("viber.voip")||packageName.contains("com.tencent.mm")||packageName.contains("line.android")||
                        packageName.contains(".android.talk")){
                    // Math.min(1, size) puts a chat app at index 0 when the list is empty and at
                    // index 1 otherwise, right behind the first entry. A later chat app also lands
                    // at 1 and pushes earlier ones down. The bare "messaging" substring counts
                    // only once the list already has an entry.
                    intentList.add(Math.min(1, intentList.size()), new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }else {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }


            // the first intent opens the chooser, the rest are offered as initial intents
            Intent chooserIntent = Intent.createChooser(intentList.get(0),
                    resources.getString(air.fryer.oven.recipes.R.string.share_Recipe));
            // Removing the chooser's own target keeps it from appearing twice. With no apps left
            // after filtering, get(0) above throws and the outer catch ends the method.
            intentList.remove(0);

            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()])
            );
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * Opens a dialog listing every ingredient. ConverterListAdapter rows close the dialog and open
     * the converter page for the tapped ingredient.
     */
    public void showIngredientsDialog() {
        try {

            final Dialog dialog = new Dialog(context);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);
            dialog.setContentView(air.fryer.oven.recipes.R.layout.converter_chooser_list);
            // title
            try {
                TextView title = dialog.findViewById(air.fryer.oven.recipes.R.id.catHeading);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // filling the list view
            ListView listView_ingredients = dialog.findViewById(air.fryer.oven.recipes.R.id.listView_ingredients);
            // The count passed is the ingredient count at this moment, and the adapter reports
            // exactly that many rows.
            listView_ingredients.setAdapter(new ConverterListAdapter(context, 1,
                    recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same first-time watch prompt as the options-row watch button. Continue clears the first-wear
     * flag both in preferences and in BaseValues, so the prompt is skipped next time. The
     * notification is posted only when POST_NOTIFICATIONS is granted and the push_toggle
     * preference is on; a missing preference counts as on.
     */
    public void promptWearNotification() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(air.fryer.oven.recipes.R.string.open_on_watch))
                    .setMessage(context.getString(air.fryer.oven.recipes.R.string.watch_tutorial))
                    .setPositiveButton(air.fryer.oven.recipes.R.string.continueButton, (dialog, which) -> {
                        try {
                            BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                            BaseValues.firstWearNotification = Boolean.FALSE;

                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                // only notify when the user has push notifications enabled
                                SharedPreferences sharedPreferences = context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                boolean pushIsOn = sharedPreferences.getBoolean("push_toggle", true);


                                if (pushIsOn) {
                                    showWatchNotification();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(air.fryer.oven.recipes.R.string.cancel, (dialog, which) -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setIcon(air.fryer.oven.recipes.R.drawable.watch)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows displayItems, so adding or removing a key adds or removes a row.
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type equal to its position. onCreateViewHolder therefore
        // receives the position and reads its key, and a recycled holder is only ever rebound at
        // the position it was built for.
        return position;
    }

    public static class SubtitleHolder extends RecyclerView.ViewHolder {
        public SubtitleHolder(View v) {
            super(v);
            TextView subtitle = v.findViewById(R.id.subtitle);
        }
    }

    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {

        public MultiplyCountHolder(View v) {
            super(v);
            TextView multiply_count = v.findViewById(R.id.multiply_count);
        }
    }

    /**
     * The start-cooking row: one button opens cooking mode, the other starts a fork.
     */
    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {

        CardView cookingModeButton, forkButton;

        public ActionButtonsHolder(View v) {
            super(v);
            TextView recipe_count_label = v.findViewById(R.id.recipe_count_label);
            TextView fork_count_label = v.findViewById(R.id.fork_count_label);
            cookingModeButton = v.findViewById(R.id.favourite_button_layout);
            forkButton = v.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * The options row. Its layout ids carry other names: the favourite id holds add-all
     * or remove-all, converter holds share, follow holds the watch and servings holds print or PDF.
     */
    public static class HeaderButtonsHolder extends RecyclerView.ViewHolder {

        TextView addAllLabel;
        ImageView addAllImage;
        RelativeLayout addAllButtonLayout, printButtonLayout, watchButtonLayout, shareButtonLayout;

        public HeaderButtonsHolder(View v) {
            super(v);
            addAllLabel = v.findViewById(R.id.recipe_count_label);
            shareButtonLayout = v.findViewById(R.id.converter_button_layout);
            watchButtonLayout = v.findViewById(R.id.follow_button_layout);
            printButtonLayout = v.findViewById(R.id.servings_button_layout);
            addAllButtonLayout = v.findViewById(R.id.favourite_button_layout);
            addAllImage = v.findViewById(R.id.recipe_img);
        }
    }

    // The key stored in displayItems at the given position selects the row layout and its holder.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // viewType is the row position (see getItemViewType), so this is that row's key. A key
        // missing from the switch leaves viewHolder null.
        String key = displayItems.get(viewType);
        RecyclerView.ViewHolder viewHolder = null;

        switch (key) {
            case "mainImg":
                // Main Image
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_detailed_img_layout, viewGroup, false);
                viewHolder = new MainImageViewHolder(view);
                break;

            case "mainVideo":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detailed_img_layout_video, viewGroup, false);
                viewHolder = new HeaderHolder(view);
                break;


            case "multiplycount":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nutrition_info_title, viewGroup, false);
                viewHolder = new MultiplyCountHolder(view);
                break;


            case "optionsMealPlan":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_recipe_button_set2, viewGroup, false);
                viewHolder = new HeaderButtonsHolder(view);
                break;


            case "RelatedTitle":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.related_title, viewGroup, false);
                viewHolder = new DirectionsTitleHolder(view);
                break;

            case "directionsTitle":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_directions_list, viewGroup, false);
                viewHolder = new DirectionsSubtitleHolder(view);
                break;

            case "directions":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.directions_text_layout, viewGroup, false);
                viewHolder = new DirectionsHolder(view);
                break;

            case "ingredientsTitle":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_ingredients_list, viewGroup, false);
                viewHolder = new SubtitleHolder(view);
                break;

            case "ingredients":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_ingredient_text_layout, viewGroup, false);
                viewHolder = new IngredientHolder(view);

                break;

            case "optionsStartCooking":
                // Options 1
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_like_to_cook, viewGroup, false);
                viewHolder = new ActionButtonsHolder(view);
                break;

            case "share":
                // Share
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_recipe, viewGroup, false);
                viewHolder = new ShareViewHolder(view);
                break;

            case "imageUploads":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.imageslide, viewGroup, false);
                viewHolder = new ImageUploadsViewHolder(view);
                break;

            case "dmca":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_layout, viewGroup, false);
                viewHolder = new DmcaViewHolder(view);
                break;

            // "related" falls through to "explore", so both rows use the more-recipes layout and
            // CategoryHeaderHolder. onBindViewHolder tells them apart by key.
            case "related":

            case "explore":
                // More recipes
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_recipes_list, viewGroup, false);
                viewHolder = new CategoryHeaderHolder(view);
                break;

            case "info":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipeinfo_layout, viewGroup, false);
                viewHolder = new InfoViewHolder(view);
                // Remembered so AttributesLoadTask can refresh this row once the attributes
                // arrive.
                attrPosition = viewType;
                break;

            case "nativead":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nativead_popuplike, viewGroup, false);
                viewHolder = new NativeAdHolder(view);
                break;

            case "nativeAdmobAd":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_recipe_page_nativead, viewGroup, false);
                viewHolder = new AdHolder(view);
                break;

            case "comments":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comments_layout, viewGroup, false);
                viewHolder = new CommentsViewHolder(view);
                // Remembered so CommentsLoadTask can refresh this row once the comments arrive.
                commentsPosition = viewType;
                break;

            case "cocktailItem":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cocktail_details, viewGroup, false);
                viewHolder = new CocktailHolder(view);
                break;

            case "composition":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.composition_strip, viewGroup, false);
                viewHolder = new CompositionHolder(view);
                break;

            case "calorie":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calorie_strip, viewGroup, false);
                viewHolder = new CalorieViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Fades the view from full to a quarter opacity over 200 ms and, when the fade ends, calls the
     * view's click listener again. The caller sets its flag before calling this, so the repeated
     * call takes the action branch and clears the flag. Without fillAfter the view returns to full
     * opacity once the animation ends.
     */
    void fadeAndClick(final View v) {
        try {
            AlphaAnimation anim = new AlphaAnimation(1f, 0.25f);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // callOnClick runs the listener directly, without the click sound or
                        // pressed state a real tap would give.
                        v.callOnClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class AdHolder extends RecyclerView.ViewHolder {
        public AdHolder(View view) {
            super(view);
            ImageView adImage = view.findViewById(R.id.appinstall_app_icon);
            TextView adheadline = view.findViewById(R.id.appinstall_headline);
            TextView adprice = view.findViewById(R.id.appinstall_price);
            RatingBar adstars = view.findViewById(R.id.appinstall_stars);
            CardView adcardview = view.findViewById(R.id.moreCardView);
            TextView adbutton = view.findViewById(R.id.appinstall_call_to_action);
            LinearLayout nativeAdLayout = view.findViewById(R.id.adviewLinear);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
            TextView mainTitle = view.findViewById(R.id.maintitle);
            ImageView imageView1 = view.findViewById(R.id.imagefav1sd);
            TextView timeText = view.findViewById(R.id.timetext);
        }
    }

    /**
     * type is "print" or "save" and is passed to PdfExportTask, whose onPostExecute either prints
     * or offers to open the file. Below API 23 only a not-available snackbar is shown.
     */
    public void savePdf(String type) {
        try {
            BaseValues.logAnalytics("Improvements", type + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                PdfExportTask pdfExportTask = new PdfExportTask(type);
                // execute() runs on AsyncTask's serial executor, so several exports queue one
                // after another instead of writing the same file at once.
                pdfExportTask.execute();
            } else {
                Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores every ingredient not already checked as a comment entry, with
     * APOSTROPHE_PATTERN matches removed from the text, then flags the whole list as
     * added.
     */
    public void saveIngredientComments() {
        try {
            commentsDataSource.open();
            int ingredientListPos = 0;
            for (String s : recipe.getIngredientsArrayList()) {
                // The flag index advances with the ingredient loop, so flag n always belongs to
                // ingredient n. If the flag list is shorter, get throws and the catch closes the
                // store.
                if (!checkedIngredients.get(ingredientListPos)) {
                    commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(s).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    checkedIngredients.set(ingredientListPos, true);
                }
                ingredientListPos = ingredientListPos + 1;
            }
            commentsDataSource.close();
            // Set even though no snackbar is shown here. The refresh below makes the options row
            // offer remove-all and every ingredient icon show as added.
            allInList = true;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            commentsDataSource.close();
            e.printStackTrace();
        }

    }

    /**
     * Asks whether to open the saved PDF. Yes calls openPdf, No does nothing, and below API 23
     * nothing is shown.
     */
    public void showOpenFileDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Opens the PDF saved under this recipe's name through a content URI. The authority is the
     * package name plus ".provider", so a FileProvider with that authority must be declared for
     * this to work. Any failure, such as having no PDF viewer, shows the not-available snackbar.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                File sourceFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sourceFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Grants read access to each app that can open the URI, one by one.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces the flags set so far, so read access rests on the
                // grantUriPermission calls above.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {
                Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Falls back to the shared ImageLoader when the constructor received null.
            if (imageLoader == null)
                imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each case casts the holder to the type onCreateViewHolder built for the same key.
        // Listeners are set again on every bind and capture the current position.
        switch (displayItems.get(position)) {
            case "mainImg": {
                final MainImageViewHolder mainImageViewHolder = (MainImageViewHolder) holder;
                try {
                    // A failure to set the title is only logged, and the rest of the row still
                    // binds.
                    mainImageViewHolder.recipeName.setText(recipe.getRecipeName());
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
                        // Only a usable servings value changes the text. With duration "30 min"
                        // and servings "4" the text is "30 min | Serves 4". With an empty duration
                        // it is "Serves 4". Servings of "-", empty or "null" keep the plain
                        // duration.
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
                        // When both duration and servings are null or empty, the line shows the
                        // app name instead.
                        if (!((recipe.getDuration() != null && !recipe.getDuration().equals("")) || (recipe.getServings() != null && !recipe.getServings().equals(""))))
                            mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                    } catch (Exception e) {
                        mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }

                    dbOperations.openReadable();
                    // The heart icon follows the favourites database at bind time, filled for
                    // favourited and outline otherwise.
                    if (dbOperations.isFavourited(recipe)) {
                        mainImageViewHolder.favouriteImage.setImageResource(R.drawable.favred);
                    } else {
                        mainImageViewHolder.favouriteImage.setImageResource(R.drawable.mt_favoutline);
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
                mainImageViewHolder.favouriteImage.setTag("favfav");
                // A second-step tap disables the heart and marks favourites and collections as
                // changed in MainActivity. It then opens the favourites database writable and
                // branches on whether the recipe is already a favourite. At the end the database
                // is closed and the heart re-enabled. The not-favourited branch stores the
                // favourite and opens the collections sheet, and the favourited branch opens the
                // same sheet in remove mode.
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
                                if (favouriteBusy) {
                                    favouriteBusy = false;
                                    try {
                                        mainImageViewHolder.favouriteImage.setEnabled(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        MainActivity.favouritesChanged = true;
                                        MainActivity.collectionsChanged = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Reloads the main image and clears dataLoaded, so this reload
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
                                                // The first favourite is always allowed: with
                                                // favRecipeCount 0 the test passes. From a count of
                                                // 1 on, one of the five stored boolean preferences
                                                // must be true, otherwise PremiumDialog opens and
                                                // nothing is stored.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) < 1 ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                                                    mainImageViewHolder.favouriteImage.setImageResource(R.drawable.favred);
                                                    try {
                                                        // Counts favourites set from this screen. The gate
                                                        // above compares it with 1, and removing a favourite
                                                        // lowers it again.
                                                        int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0);
                                                        favRecipeCount = favRecipeCount + 1;

                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                                .putInt("favRecipeCount", favRecipeCount)
                                                                .apply();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Stored locally first, then sent to the server.
                                                    // setFavourite writes the status a second time only
                                                    // when the request succeeds.
                                                    dbOperations.insertFavourite(recipe, 1, 0);

                                                    // The message is chosen before the counter is
                                                    // raised. While favcount is below 2 the
                                                    // offline-saving hint is used, and from then on the
                                                    // normal favourite message.
                                                    final String content = BaseValues.favcount < 2 ? context.getString(R.string.save_fav_offline) : context.getString(R.string.fav_set_message);
                                                    BaseValues.IncrFavCount();
                                                    setFavourite(1, recipe);

                                                    try {
                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                        BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited" + "  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    // The collections sheet belongs to MainActivity and
                                                    // is shared, so its cards are cleared and it is
                                                    // scrolled back to the start before being filled for
                                                    // this recipe.
                                                    LinearLayout linCollections = ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                                    try {
                                                        linCollections.removeAllViews();
                                                        ((HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    final TextView headingView = ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                                    RelativeLayout relativeLayout = ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                                    // The heading starts as cancel, and tapping any
                                                    // collection card changes it to done. Either way,
                                                    // tapping it hides the sheet and shows the
                                                    // saved-to-favourites snackbar.
                                                    headingView.setText(R.string.cancel);
                                                    LayoutInflater inflater = LayoutInflater.from(context);
                                                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                ((MainActivity) context).hideCollectionsSheet(true);
                                                                // The snackbar's view-all action opens the
                                                                // collections screen with a collections Category, by
                                                                // navController or by a fragment transaction.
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

                                                                                navController.navigate(R.id.collectionFragmentDestination, bundle,
                                                                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                                                .setExitAnim(android.R.anim.fade_out)
                                                                                                .build());

                                                                            } else {
                                                                                FragmentTransaction ft100 = fragmentManager.beginTransaction();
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
                                                                                ft100.replace(R.id.frame_container, fragment1002, context.getString(R.string.fav_tiles));
                                                                                ft100.addToBackStack(category.getName());
                                                                                ft100.commit();
                                                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                                                            }

                                                                        } catch (Exception f) {
                                                                            f.printStackTrace();
                                                                        }
                                                                    }
                                                                }).show();
                                                            } catch (Exception f) {
                                                                f.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    try {
                                                        // Reads the collections holding this recipe by its
                                                        // short_code_original. A failure or a null result
                                                        // leaves an empty list so the loop below can call
                                                        // contains on it.
                                                        collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                    }
                                                    if (collectionNames == null)
                                                        collectionNames = new ArrayList<>();

                                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                                    try {
                                                        // The first card always offers a new collection. Its
                                                        // tap hides the sheet, then sends logged-out users
                                                        // to login and opens showCollectionEditor for
                                                        // everyone else.
                                                        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.collections_card, linCollections, false);

                                                        footer.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);

                                                        ((TextView) footer.findViewById(R.id.dishname)).setText(R.string.createNewCollection);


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
                                                            // A URL containing ".jpg", ".webp" or "http" is
                                                            // loaded as an image. Otherwise the string is looked
                                                            // up as a drawable name, and if that throws, the
                                                            // collection's own image resource is used.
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

                                                        // Collections already holding the recipe show a tick
                                                        // over a grey layer. The others show neither.
                                                        if (collectionNames.contains(collections.get(i).getName())) {
                                                            footer1.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                            ((ImageView) footer1.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                            footer1.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        }


                                                        // The loop index is copied so each card's listener
                                                        // reads its own collection.
                                                        final int finalI1 = i;
                                                        // Each tap flips membership and the heading switches
                                                        // to done. Removal deletes the local row and syncs
                                                        // with mode 0, and addition inserts the row and
                                                        // syncs with mode 1. The same millisecond stamp goes
                                                        // to the database and the server, and
                                                        // collectionNames is updated first so the sync sends
                                                        // the new list.
                                                        footer1.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    headingView.setText(R.string.done_label);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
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
                                                            }
                                                        });


                                                        linCollections.addView(footer1);
                                                    }
                                                    ((MainActivity) context).hideCollectionsSheet(false);
                                                } else {
                                                    // Shown when the gate above fails. Nothing is
                                                    // written and the sheet is not opened.
                                                    Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                                    premiumDialog.create();
                                                    premiumDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // This runs after the gate whether or not the
                                                // favourite was stored, so a tap that only opened
                                                // PremiumDialog still counts. The counter stops at
                                                // 10, and the rating prompt is requested when it
                                                // reaches 1 and again at 5.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                                    int recipeFavCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0);

                                                    recipeFavCount = recipeFavCount + 1;
                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                            .putInt("recipeFavCount", recipeFavCount)
                                                            .apply();

                                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5 || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {

                                                        ReviewManager manager = ReviewManagerFactory.create(context);
                                                        // The flow is requested first and launched on the
                                                        // activity only if that request succeeds. The launch
                                                        // result is ignored.
                                                        manager.requestReviewFlow().addOnCompleteListener(task -> {
                                                            // The review flow is only launched once the request succeeded
                                                            if (task.isSuccessful()) {
                                                                ReviewInfo reviewInfo = task.getResult();
                                                                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flowTask -> {
                                                                });
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        } else {
                                            try {
                                                // Already a favourite, so the sheet opens in remove
                                                // mode: the heading reads remove until the recipe is
                                                // put into at least one collection.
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
                                                        boolean done = false;
                                                        try {
                                                            // The tap counts as done only when the recipe is in
                                                            // at least one collection and the heading reads
                                                            // done. Then the sheet just closes. In every other
                                                            // case the removal confirmation is shown and the
                                                            // sheet closes as well.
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
                                                                                    // Lowering the count reopens the free favourite: a
                                                                                    // count of 1 drops to 0, and the next favourite
                                                                                    // passes the gate without any of the stored flags.
                                                                                    int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1;
                                                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                                                                            .putInt("favRecipeCount", favRecipeCount)
                                                                                            .apply();
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                try {
                                                                                    mainImageViewHolder.favouriteImage.setImageResource(R.drawable.mt_favoutline);
                                                                                    // Local status 0 is written before the server call.
                                                                                    // The recipe is then dropped from every collection
                                                                                    // locally, and the sync sends an empty collections
                                                                                    // list with mode 0.
                                                                                    dbOperations.insertFavourite(recipe, 0, 0);
                                                                                    Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT)
                                                                                            .show();
                                                                                    BaseValues.refresh_favourites = true;
                                                                                    setFavourite(0, recipe);

                                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());

                                                                                    final String stampUtc = String.valueOf(System.currentTimeMillis());
                                                                                    // A null list makes syncCollections send an empty
                                                                                    // collections parameter.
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
                                                            // The heading tracks membership: with no collection
                                                            // left it reads remove, and tapping it asks to
                                                            // remove the favourite; with one or more it reads
                                                            // done.
                                                            try {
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

                                        // Reached by both branches. An exception earlier in the
                                        // try skips it, and the outer catch only logs.
                                        dbOperations.close();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Runs even after an exception, so the heart never stays
                                        // disabled.
                                        mainImageViewHolder.favouriteImage.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // First tap: set the flag and let fadeAndClick call this
                                        // listener again after the fade.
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
                    // The tag holds the URL last loaded into this view, so a rebind with the same
                    // URL does nothing. While dataLoaded is set the first load is skipped.
                    if (mainImageViewHolder.mainImage.getTag() == null || !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) {
                        if (!dataLoaded) {
                            // Online, or with the full image in the disk cache, the full image is
                            // shown. Otherwise the thumbnail is shown and also becomes the
                            // recipe's image URL, so later binds find a matching tag and the PDF
                            // and collections use the thumbnail.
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
                    // Every non-digit is removed before parsing. "Serves 4" becomes 4, "4-6"
                    // becomes 46, and text without digits, or a null value, throws and marks the
                    // value as not an integer.
                    servings = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {
                    servingsIsInteger = false;
                }


                // The servings button is shown only for English and a non-zero whole number. The
                // second check repeats the language part.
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
                                if (!mealPlanBusy) {
                                    try {
                                        mealPlanBusy = true;
                                        fadeAndClick(view);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mealPlanBusy = false;

                                    // Logged-out users are sent to login and the flag is already
                                    // cleared, so the next tap starts the two-step sequence again.
                                    if (!BaseValues.logged_in) {
                                        ((MainActivity) context).openLogin(navController);
                                    } else {
                                        try {
                                            if (BaseValues.newTransition) {

                                                Bundle bundle = new Bundle();
                                                // The whole recipe goes to the meal-planner screen
                                                // as a serializable argument under "recipe".
                                                bundle.putSerializable("recipe", recipe);
                                                navController.navigate(R.id.addtomealPlanFragmentDestination, bundle,
                                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                .setExitAnim(android.R.anim.fade_out)
                                                                .build());

                                            } else {
                                                FragmentTransaction ft101 = fragmentManager.beginTransaction();
                                                Fragment fragmentAddMealPlan = new AddToMealPlannerFragment();
                                                Bundle bundle2 = new Bundle();
                                                bundle2.putSerializable("recipe", recipe);
                                                fragmentAddMealPlan.setArguments(bundle2);
                                                ft101.replace(R.id.frame_container, fragmentAddMealPlan);
                                                try {
                                                    ft101.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ft101.addToBackStack(BaseValues.sheduleMealTitle);
                                                ft101.commit();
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
                                if (!servingsBusy) {
                                    try {
                                        servingsBusy = true;
                                        fadeAndClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    servingsBusy = false;

                                    // A count of 0 gets a hint dialog instead of the picker.
                                    if (finalServings == 0) {
                                        new AlertDialog.Builder(context).
                                                setTitle(context.getString(R.string.servingsAdjust)).
                                                setMessage(context.getString(R.string.servingsAdjustHint)).
                                                setPositiveButton(R.string.share_yes, null).
                                                setIcon(android.R.drawable.ic_dialog_alert).
                                                show();
                                    } else {

                                        // The ServingsDialog constructor shows the dialog itself,
                                        // so the instance is not kept.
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
                // The icon follows checkedIngredients at bind time. A tap then changes both the
                // icon and the flag directly.
                if (checkedIngredients.get(indexList.get(position))) {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                ingredientHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(indexList.get(position)));

                // Ingredients with even indexes get the tinted background and odd ones none, so
                // the stripes follow ingredient order, not adapter position.
                if (indexList.get(position) % 2 == 0)
                    ingredientHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                else
                    ingredientHolder.ingredientBackground.setBackground(null);

                // Each tap asks the store, not the flag, whether this ingredient is listed. If it
                // is, the entry is deleted, the flag cleared and the server told false. If not, an
                // entry is created, the flag set, a snackbar links to the shopping list, and the
                // server is told true. The store stays open for the whole tap and is closed after
                // the catch.
                ingredientHolder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            commentsDataSource.open();
                            if (commentsDataSource.checkDuplicate(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indexList.get(position))).replaceAll(""), recipe.getRecipeName())) {
                                ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indexList.get(position))).replaceAll(""));
                                checkedIngredients.set(indexList.get(position), false);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT)
                                        .show();

                                try {
                                    // The server gets the original ingredient text, with
                                    // apostrophes kept. The local store uses the stripped text.
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(indexList.get(position)), false);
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
                                commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indexList.get(position))).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                checkedIngredients.set(indexList.get(position), true);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG)
                                        .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                try {

                                                    if (BaseValues.newTransition) {
                                                        navController.navigate(R.id.shoppingFragmentDestination, null,
                                                                new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                        .setExitAnim(android.R.anim.fade_out)
                                                                        .build());
                                                    } else {
                                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                                        Fragment fragment = new ShoppingList();
                                                        try {
                                                            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        ft.replace(R.id.frame_container, fragment);
                                                        ft.addToBackStack(BaseValues.shoppingListTitle);
                                                        ft.commit();
                                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(indexList.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        commentsDataSource.close();
                    }
                });
                break;

            case "directionsTitle":


                // Bound without any view changes. The expanded check changes nothing.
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
                // Because each row has its own view type, the holder bound here is the one built
                // for this row. Once filled, its step views are kept and rebinding does not add
                // them again.
                if (directionsHolder.ingredientsLayout.getChildCount() > 0)
                    return;
                directionsHolder.ingredientsLayout.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    ViewGroup ingredient = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, directionsHolder.ingredientsLayout, false);
                    TextView ingretext = (TextView) ingredient.findViewById(R.id.ingretextPOP1212);
                    TextView ingreCount = (TextView) ingredient.findViewById(R.id.ingreCount);
                    ingretext.setText(recipe.getDirectionsArrayList().get(i));
                    // Steps are numbered from 1 in list order.
                    String s = String.valueOf(i + 1);
                    ingreCount.setText(s);
                    directionsHolder.ingredientsLayout.addView(ingredient);
                }
                break;

            case "explore":

                final CategoryHeaderHolder peopleAlsoLiked = (CategoryHeaderHolder) holder;

                try {
                    // Needs at least three explore categories and runs once. Otherwise the first
                    // bind hides the row, and binds after a successful load leave it alone.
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
                // The subtitle shows only when there is a related recipe list with at least one
                // entry.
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

                    // Grams become calories: 4 per gram for carbs and protein, 9 for fat. For
                    // example, 30 g carbs, 20 g protein and 10 g fat give 120, 80 and 90, a total
                    // of 290. Carbs are then 12000 / 290 = 41 %, protein 8000 / 290 = 27 %, and
                    // fat takes the rest, 32 %. A non-numeric value makes parseInt throw and the
                    // row stays as inflated. A total of 0 makes the division throw the same way.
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

                    if (hasCarbs) {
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
                        compositionHolder.fatPercent.setText(fatPercentage + "%");
                        compositionHolder.fatProgress.setProgress(fatPercentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "optionsMealPlan":

                HeaderButtonsHolder optionsHolder = (HeaderButtonsHolder) holder;

                // allInList is unboxed here, so it must not be null. It picks between the add-all
                // and remove-all versions of the first button.
                if (!allInList) {

                    optionsHolder.addAllLabel.setText(context.getString(R.string.new_add_all_shopping));
                    optionsHolder.addAllImage.setImageResource(R.drawable.mt_shoppinglistadd);
                    // After the two-step tap, a confirmation dialog opens. Yes adds every
                    // ingredient whose flag is false and sets those flags. It then sets allInList
                    // and refreshes all rows so the button turns into remove-all.
                    optionsHolder.addAllButtonLayout.setOnClickListener(new View.OnClickListener() {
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

                                                            // The iterator and i advance together, so flag i
                                                            // belongs to the ingredient just read. Ingredients
                                                            // already checked are not added twice.
                                                            Iterator<String> iterator = recipe.getIngredientsArrayList().iterator();
                                                            int i = 0;
                                                            while (iterator.hasNext()) {
                                                                String ingredient = iterator.next();
                                                                if (!checkedIngredients.get(i)) {
                                                                    commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    checkedIngredients.set(i, true);
                                                                }
                                                                i++;
                                                            }

                                                            commentsDataSource.close();
                                                            allInList = true;

                                                            Snackbar.make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {

                                                                            try {

                                                                                if (BaseValues.newTransition) {

                                                                                    navController.navigate(R.id.shoppingFragmentDestination, null,
                                                                                            new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                                                                    .setExitAnim(android.R.anim.fade_out)
                                                                                                    .build());

                                                                                } else {
                                                                                    FragmentTransaction ft1000 = fragmentManager.beginTransaction();
                                                                                    Fragment fragment1000 = new ShoppingList();
                                                                                    try {
                                                                                        ft1000.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    ft1000.replace(R.id.frame_container, fragment1000);
                                                                                    ft1000.addToBackStack(BaseValues.shoppingListTitle);
                                                                                    ft1000.commit();
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                }

                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }).show();

                                                        } catch (Exception e) {
                                                            commentsDataSource.close();
                                                            e.printStackTrace();
                                                        }

                                                        try {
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
                                                            // For the whole-list call the server receives "1" in
                                                            // place of an ingredient text, while the
                                                            // single-ingredient tap sends the ingredient itself.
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
                    optionsHolder.addAllLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    optionsHolder.addAllImage.setImageResource(R.drawable.mt_removeshopping);

                    optionsHolder.addAllLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    optionsHolder.addAllButtonLayout.setOnClickListener(new View.OnClickListener() {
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


                                    // Yes deletes the stored entry of every ingredient, whether or
                                    // not its flag was set, and clears all flags. allInList
                                    // becomes false and the refresh turns the button back into
                                    // add-all.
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
                                                            commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE_PATTERN.matcher(ingredient).replaceAll(""));
                                                            checkedIngredients.set(i, false);
                                                            i++;
                                                        }

                                                        commentsDataSource.close();
                                                        allInList = false;
                                                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT)
                                                                .show();

                                                    } catch (Exception e) {
                                                        commentsDataSource.close();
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

                optionsHolder.shareButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // shareBusy is the two-step flag for the share button in this row.
                            if (!shareBusy) {
                                try {
                                    shareBusy = true;
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                shareBusy = false;
                                try {
                                    // Same chooser as the bottom share row. The analytics label
                                    // below tells the two buttons apart.
                                    shareRecipe();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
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


                optionsHolder.watchButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // watchBusy is the two-step flag for the watch button.
                            if (!watchBusy) {
                                try {
                                    watchBusy = true;
                                    fadeAndClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                watchBusy = false;
                                try {

                                    // The first use shows an explanation whose continue button
                                    // clears the flag in both preferences and BaseValues before
                                    // posting. Later taps post at once. Either way the
                                    // notification needs POST_NOTIFICATIONS and the push_toggle
                                    // preference, which counts as on when missing.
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

                                                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                                        if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).
                                                                                getBoolean("push_toggle", true)) {

                                                                            showWatchNotification();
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
                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                showWatchNotification();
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


                optionsHolder.printButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same servingsBusy flag as the servings button under the main image.
                        if (!servingsBusy) {
                            try {
                                servingsBusy = true;
                                fadeAndClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            servingsBusy = false;
                            try {
                                // Asks for storage permission with request code 331 if it is
                                // missing. The request does not wait for an answer, so the
                                // print-or-save dialog below opens anyway.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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

                                                // Users without premium see the trial dialog when a
                                                // premium option exists; the rest go straight to
                                                // printing. The dialog shows trialLeftPrint, and
                                                // each try that proceeds lowers it through
                                                // DecrementTrialsCountPrint.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).
                                                            setCancelable(true).setTitle(R.string.premiumFeature).
                                                            setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2)).
                                                            setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    try {
                                                                        // A count of 0 also disables the try button when the
                                                                        // dialog shows, so this check and the show listener
                                                                        // both stop a print with no trials left.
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
                                                                // Disables the try button before the user can tap it
                                                                // when no trials are left.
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
                                                        // Premium users, or builds without a premium option,
                                                        // export at once.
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

                                                // Same trial handling as printing and the same trial
                                                // counter, but the try button here saves the PDF and
                                                // always lowers the count.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context).
                                                            setCancelable(true).setTitle(R.string.premiumFeature).
                                                            setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2)).
                                                            setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    try {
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
                                                    final AlertDialog alertDialog = builder.create();
                                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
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
                                                    alertDialog.show();
                                                } else {
                                                    try {
                                                        savePdf("save");
                                                    } catch (Exception saveException) {
                                                        saveException.printStackTrace();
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
                actionButtonsHolder.cookingModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            // Cooking mode is a web page for this short code, with the page
                            // toolbar hidden and the cookingmode argument set, titled with the
                            // recipe name.
                            if (BaseValues.newTransition) {
                                Bundle bundle1003 = new Bundle();
                                bundle1003.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle1003.putString("title", recipe.getRecipeName());
                                bundle1003.putBoolean("cookingmode", true);
                                navController.navigate(R.id.webViewFragmentDestination, bundle1003,
                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());
                            } else {
                                Fragment fragment2 = new WebViewFragment();
                                Bundle bundle10 = new Bundle();
                                bundle10.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle10.putString("title", recipe.getRecipeName());
                                bundle10.putBoolean("cookingmode", true);
                                fragment2.setArguments(bundle10);
                                FragmentTransaction ft002 = fragmentManager.beginTransaction();
                                ft002.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                ft002.replace(R.id.frame_container, fragment2, "Cooking mode");
                                ft002.addToBackStack("Cooking mode");
                                ft002.commit();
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
                            AlertDialog forkDialog = null;
                            // The first fork shows a tutorial prompt. No goes straight to the
                            // import screen and yes opens the tutorial slider; both clear the
                            // first-fork flag. Later forks show a plain continue-or-cancel prompt.
                            // Both dialogs can only be closed through their buttons.
                            if (BaseValues.first_fork) {
                                forkDialog = new android.app.AlertDialog.Builder(context).create();
                                forkDialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                forkDialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                                // forkDialog is assigned in both branches, so the button listeners
                                // reach it through this final copy.
                                AlertDialog finalDialog = forkDialog;
                                forkDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {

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
                                            // The import screen gets the short code with
                                            // "&isnative=1" appended as its url extra and
                                            // "nativeImport" as its source.
                                            i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                forkDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {

                                        try {

                                            BaseValues.setFirstFork(false);
                                            Intent intent = new Intent(context, Tutorial_Slider.class);
                                            context.startActivity(intent);
                                            finalDialog.cancel();

                                            BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                forkDialog.setIcon(R.drawable.fork2);
                                forkDialog.setCancelable(false);
                            } else {
                                forkDialog = new android.app.AlertDialog.Builder(context).create();

                                forkDialog.setTitle(context.getString(R.string.fork_promt_title));
                                forkDialog.setMessage(context.getString(R.string.fork__promt));
                                AlertDialog finalDialog1 = forkDialog;
                                forkDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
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
                                forkDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        try {
                                            finalDialog1.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                forkDialog.setCancelable(false);
                                forkDialog.setIcon(R.drawable.fork2);
                            }
                            forkDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;


            case "dmca":

                try {

                    DmcaViewHolder dmcaViewHolder = (DmcaViewHolder) holder;
                    // Opens the report page for this short code in the in-app web view, after
                    // logging the report event.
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
                                        bundle17.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        navController.navigate(R.id.webViewFragmentDestination, bundle17,
                                                new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                        .setExitAnim(android.R.anim.fade_out)
                                                        .build());

                                    } else {
                                        Fragment fragment2 = new WebViewFragment();
                                        Bundle bundle18 = new Bundle();
                                        bundle18.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        fragment2.setArguments(bundle18);
                                        FragmentTransaction ft90 = fragmentManager.beginTransaction();
                                        ft90.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        ft90.replace(R.id.frame_container, fragment2, "Report recipe");
                                        ft90.addToBackStack("Report recipe");
                                        ft90.commit();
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
                    // Without a list and with lastPosition still 0, it becomes 1, so a list that
                    // arrives later is offset by one.
                    if ((recipeList == null || recipeList.size() == 0) && lastPosition == 0) {
                        lastPosition = 1;
                    }
                    // Builds the horizontal strip once, for lists of at least three recipes. The
                    // first bind with a shorter list hides the row; once converted is set, the row
                    // is left as it is.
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
                    // A missing title, name or desc key throws and is skipped by its own catch, so
                    // each of the three shows independently. The row's custom view appears only if
                    // at least one was set.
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
                                            // The whole block opens the attributes' deep link
                                            // through MainActivity when the key is present. A
                                            // missing key throws and only logs.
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
                // Unlike the options-row share button, this one shares on the first tap with no
                // fade step.
                shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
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
                        // A line break follows each "% ", so "40% ABV" shows as "40% " and "ABV"
                        // on two lines.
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
                        // Empty servings hide only the value text, unlike the other fields, which
                        // also hide their card.
                        cocktailHolder.serves.setText(recipe.getServings().toString());
                    } else {
                        cocktailHolder.serves.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getCocktailcooking_temperature().isEmpty()) {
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
                        // split keeps the spaces around commas, so "shaker, jigger" gives "shaker"
                        // and " jigger", one row each in EquipmentAdapter.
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
                    // The image URL, deep link and type come from the hosting RecipeFragment.
                    imageLoader.displayImage(recipeFragment.nativeImageUrl, nativeAdHolder.adImage, fallbackOptions);
                    nativeAdHolder.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {
                                String deeplink = recipeFragment.nativeDeeplink;
                                // Only for the cooking-mode type, the short code is appended with
                                // the right separator. "…/page" becomes "…/page?code=X" and
                                // "…/page?a=1" becomes "…/page?a=1&code=X".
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
                    // Each missing value hides its own text view and the others still show. Values
                    // are shown as stored, with no unit or number formatting.
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty())
                        calorieViewHolder.calorie.setText((recipe.getCalValue()));
                    else
                        calorieViewHolder.calorie.setVisibility(View.GONE);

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

    // Sends the PDF previously saved in the app's downloads folder to the system print service.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printPdf(Context context, String fileName) {
        try {
            // Runs only on API 23 and above, the same level at which createRecipePdf and
            // saveRecipePdf produce the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                // The job name is the app name followed by the file name, so printing "Pancakes"
                // shows as "<app name> Pancakes".
                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + fileName;
                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                            CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback,
                            Bundle extras) {
                        // A cancelled layout is reported and stops there, so onWrite is not
                        // reached for it.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }
                        // No page count is given. The true flag says the layout changed, so the
                        // framework goes on to call onWrite.
                        callback.onLayoutFinished(new PrintDocumentInfo.Builder("Name of file")
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .build(), true);
                    }

                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            // The path matches the one saveRecipePdf wrote, because both are built
                            // from the recipe name in the app's Downloads folder.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                    fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            // Copies the saved PDF in 1 KB blocks until read returns -1 at the end
                            // of the file.
                            while ((bytesRead = input.read(buffer)) > 0) {
                                output.write(buffer, 0, bytesRead);
                            }
                            // Only a complete copy reaches this call. Any exception skips it, and
                            // the catch below reports the write as failed.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (FileNotFoundException e) {
                            callback.onWriteFailed(e.toString());
                        } catch (Exception e) {
                            callback.onWriteFailed(e.toString());
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the recipe's attributes and stores them on the recipe for the info row, then
     * refreshes that row.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                baseValues.get_syncObj().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject obj = new JSONObject(new String(response));
                            // The attr object is kept as a string on the recipe, and the info row
                            // reads it back through getInfoJsonArray. A missing or malformed
                            // response leaves the recipe unchanged.
                            recipe.setInfoJsonArray(obj.getJSONObject("attr").toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Refreshes the recorded info row unless dataLoaded is set. If the info holder has
                // not been created yet, attrPosition is still 0 and the first row is refreshed
                // instead.
                if (!dataLoaded) {
                    notifyItemChanged(attrPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches user comments into the comments field and then refreshes the comments row.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A new object per run, so a failed request leaves an empty comments object rather
                // than the old one.
                comments = new UserComments();
                String url = "https://recipes.example/api/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(new String(response));
                                // The total count is read before the list, so a response without a
                                // comments array still keeps its count before the exception ends
                                // the parsing.
                                comments.setTotal_count(obj.getString("count"));
                                JSONArray commentsArr = obj.getJSONArray("comments");
                                for (int i = 0; i < commentsArr.length(); i++) {
                                    JSONObject commentObj = commentsArr.getJSONObject(i);
                                    // Each comment is stored at its index in the response array,
                                    // with its name and value.
                                    comments.setUserComment(commentObj.getString("name"), commentObj.getString("value"), i);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (!dataLoaded) {
                    // Uses the position recorded when the comments holder was created, or 0 if it
                    // has not been created yet.
                    notifyItemChanged(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        TextView recipeName;
        ImageView mainImage;
        ImageView favouriteImage;

        TextView timeText;
        View favouriteLayout;
        View mealPlanLayout;
        View servingsLayout;
        View converterLayout;
        RatingBar ratingBar;

        MainImageViewHolder(View itemView) {
            super(itemView);
            recipeName = itemView.findViewById(R.id.category_name);
            mainImage = itemView.findViewById(R.id.mainimg);
            favouriteImage = itemView.findViewById(R.id.recipe_img);

            timeText = itemView.findViewById(R.id.time_text_grid);
            // This uses the same view ID as ActionButtonsHolder's cooking-mode button, so each holder
            // finds it within its own item view.
            favouriteLayout = itemView.findViewById(R.id.favourite_button_layout);
            mealPlanLayout = itemView.findViewById(R.id.mealplan_button_layout);
            servingsLayout = itemView.findViewById(R.id.servings_button_layout);
            converterLayout = itemView.findViewById(R.id.converter_button_layout);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

    public static class CompositionHolder extends RecyclerView.ViewHolder {
        public TextView carbsPercent;
        public ProgressBar carbsProgress;
        public TextView proteinPercent;
        public ProgressBar proteinProgress;
        public TextView fatPercent;
        public ProgressBar fatProgress;

        public CompositionHolder(View itemView) {
            super(itemView);
            carbsPercent = itemView.findViewById(R.id.carbs_perentage);
            carbsProgress = itemView.findViewById(R.id.carbsProgressBar);
            proteinPercent = itemView.findViewById(R.id.protein_perentage);
            proteinProgress = itemView.findViewById(R.id.proteinProgressBar);
            fatPercent = itemView.findViewById(R.id.fat_perentage);
            fatProgress = itemView.findViewById(R.id.fatProgressBar);
            TextView comptext = itemView.findViewById(R.id.compositionText);
            CardView carbscard = itemView.findViewById(R.id.carbs_card);
            CardView proteincard = itemView.findViewById(R.id.protein_card);
            CardView fatcard = itemView.findViewById(R.id.fat_card);
        }
    }

    public static class CocktailHolder extends RecyclerView.ViewHolder {
        RecyclerView cocktailEquips;
        public TextView description;
        public TextView strength;
        public TextView origin;
        public TextView potSize;
        public TextView bakingMethod;
        public TextView dietType;
        public TextView difficulty;
        public TextView serves;
        public TextView equipHeading;
        public TextView heading;
        public TextView tempValue;

        LinearLayout tempLayout;
        CardView strengthCard;
        CardView originCard;
        CardView potSizeCard;
        CardView bakingMethodCard;
        CardView dietTypeCard;
        CardView difficultyCard;

        public CocktailHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.descCocktailsText);
            strength = itemView.findViewById(R.id.strength__cock_Val);
            origin = itemView.findViewById(R.id.val_cock_origin);
            potSize = itemView.findViewById(R.id.pot_size_Val);
            bakingMethod = itemView.findViewById(R.id.baking_method_Val);
            dietType = itemView.findViewById(R.id.diet_type_Val);
            difficulty = itemView.findViewById(R.id.val_difficulty);
            serves = itemView.findViewById(R.id.val_cock_Serves);
            equipHeading = itemView.findViewById(R.id.equipHeadingText);
            cocktailEquips = itemView.findViewById(R.id.cocktailEquips);
            RelativeLayout strengthLayout = itemView.findViewById(R.id.strength_layout);
            strengthCard = itemView.findViewById(R.id.strength_card);
            originCard = itemView.findViewById(R.id.origin_card);
            potSizeCard = itemView.findViewById(R.id.pot_size_card);
            bakingMethodCard = itemView.findViewById(R.id.baking_method_card);
            dietTypeCard = itemView.findViewById(R.id.diet_type_card);
            difficultyCard = itemView.findViewById(R.id.difficulty_card);
            heading = itemView.findViewById(R.id.headingText);
            TextView tempText = itemView.findViewById(R.id.tempText);
            tempValue = itemView.findViewById(R.id.tempValText);
            tempLayout = itemView.findViewById(R.id.tempLayout);
        }
    }

    public static class CalorieViewHolder extends RecyclerView.ViewHolder {
        public TextView calorie;
        public TextView fat;
        public TextView protein;
        public TextView carbs;

        public CalorieViewHolder(View itemView) {
            super(itemView);
            calorie = itemView.findViewById(R.id.val_cal);
            TextView calorie_text = itemView.findViewById(R.id.text_cal);
            fat = itemView.findViewById(R.id.val_fat);
            TextView fat_text = itemView.findViewById(R.id.text_fat);
            protein = itemView.findViewById(R.id.val_protien);
            TextView protein_text = itemView.findViewById(R.id.text_protien);
            carbs = itemView.findViewById(R.id.val_carbs);
            TextView carbs_text = itemView.findViewById(R.id.text_carbs);
        }
    }

    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientHolder(View itemView) {
            super(itemView);
            plusImage = itemView.findViewById(R.id.imagePlus);
            ingredientText = itemView.findViewById(R.id.ingretextPOP);
            ingredientLayout = itemView.findViewById(R.id.rel_ingretext);
            ingredientBackground = itemView.findViewById(R.id.rel_ingretextBG);
        }
    }

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        public CommentsViewHolder(View itemView) {
            super(itemView);
            TextView commentsComment1 = (TextView) itemView.findViewById(R.id.commentscomment1);
            TextView commentsUser1 = (TextView) itemView.findViewById(R.id.commentsUser1);
            TextView commentsComment2 = (TextView) itemView.findViewById(R.id.commentscomment2);
            TextView commentsUser2 = (TextView) itemView.findViewById(R.id.commentsUser2);
            TextView commentsComment3 = (TextView) itemView.findViewById(R.id.commentscomment3);
            TextView commentsUser3 = (TextView) itemView.findViewById(R.id.commentsUser3);
            TextView commentsHeader = (TextView) itemView.findViewById(R.id.commentsHeader);
            TextView commentsTitle = (TextView) itemView.findViewById(R.id.commentsTitle);
            TextView commentsWriteNew = (TextView) itemView.findViewById(R.id.commentsWriteNew);

            RelativeLayout commentsLayout1 = (RelativeLayout) itemView.findViewById(R.id.comments_layout1);
            RelativeLayout commentsLayout2 = (RelativeLayout) itemView.findViewById(R.id.comments_layout2);
            RelativeLayout commentsLayout3 = (RelativeLayout) itemView.findViewById(R.id.comments_layout3);

            LinearLayout commentsRel = (LinearLayout) itemView.findViewById(R.id.comment_rel);

        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        public TextView commentsTitle;
        public TextView commentsWriteNew;
        public TextView descView;
        LinearLayout commentsLayout;

        View customView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            commentsTitle = (TextView) itemView.findViewById(R.id.commentsTitle);
            commentsWriteNew = (TextView) itemView.findViewById(R.id.commentsWriteNew);
            descView = (TextView) itemView.findViewById(R.id.infoTitleDesc);
            commentsLayout = (LinearLayout) itemView.findViewById(R.id.comment_rel);
            customView = itemView.findViewById(R.id.cus_view_dir);
        }
    }

    public static class DirectionsSubtitleHolder extends RecyclerView.ViewHolder {
        public DirectionsSubtitleHolder(View itemView) {
            super(itemView);
            TextView subtitle = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    public static class DirectionsHolder extends RecyclerView.ViewHolder {
        LinearLayout ingredientsLayout;

        public DirectionsHolder(View itemView) {
            super(itemView);
            TextView directionTextView = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            ingredientsLayout = (LinearLayout) itemView.findViewById(R.id.lindir);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public DirectionsTitleHolder(View itemView) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.subtitledir);
        }

    }

    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        public RelativeLayout categoryLayout;
        public RecyclerView categoryList;
        public TextView heading;

        public CategoryHeaderHolder(View itemView) {
            super(itemView);
            heading = (TextView) itemView.findViewById(R.id.catHeading);
            categoryLayout = (RelativeLayout) itemView.findViewById(R.id.catRelLayout);
            RelativeLayout recipesLayout = (RelativeLayout) itemView.findViewById(R.id.cat_rel2);
            LinearLayout recyclerContainer = (LinearLayout) itemView.findViewById(R.id.lin_cards_container);
            CardView detailMoreButton = (CardView) itemView.findViewById(R.id.moreCardView);
            categoryList = (RecyclerView) itemView.findViewById(R.id.catlist_recycleView);
        }
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareLayout;

        public ShareViewHolder(View itemView) {
            super(itemView);
            TextView shareText = (TextView) itemView.findViewById(R.id.sharerecipe_1);
            shareLayout = (RelativeLayout) itemView.findViewById(R.id.shareView);
        }
    }

    public static class DmcaViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        DmcaViewHolder(View itemView) {
            super(itemView);
            TextView reportTextView = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.report_rel);
        }
    }

    public static class ImageUploadsViewHolder extends RecyclerView.ViewHolder {

        public ImageUploadsViewHolder(View itemView) {
            super(itemView);
            LinearLayout imgLin = (LinearLayout) itemView.findViewById(com.foodsearchx.R.id.linear);
            CardView imgRel = (CardView) itemView.findViewById(R.id.card_view);
            TextView viewAllImgs = (TextView) itemView.findViewById(R.id.textView);

            TextView imagesTitle = (TextView) itemView.findViewById(R.id.imagesTitle);
            HorizontalScrollView horizontalScroll = (HorizontalScrollView) itemView.findViewById(R.id.horizontal_scroll);

        }
    }

    public static class NativeAdHolder extends RecyclerView.ViewHolder {

        public RelativeLayout adLayout;
        public ImageView adImage;

        public NativeAdHolder(View itemView) {
            super(itemView);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.relTapNativeAd);
            adImage = (ImageView) itemView.findViewById(R.id.nativeAdImg);

        }
    }

    /**
     * Shows recipes from the activity's shared list, starting at lastPosition when enough remain.
     * With 10 recipes and lastPosition 3, there are 7 items and item 0 shows recipe 3. With
     * lastPosition 8 only 2 would remain, which is under 4, so all 10 are shown from index 0.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Recipe> recipes;
        int itemCount = 0;
        boolean hasExtra = true;

        public RelatedRecipesAdapter(ArrayList<Recipe> recipes) {
            this.recipes = recipes;
            // Counts the recipes from lastPosition to the end of the list.
            itemCount = recipes.size() - lastPosition;
            if (itemCount < 4) {
                itemCount = recipes.size();
                hasExtra = false;
            }
        }

        class RelatedRecipeViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText, durationText;
            final RatingBar ratingBar;
            final ImageView thumbImage;
            final CardView cardView;

            public RelatedRecipeViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.dishname);

                durationText = (TextView) itemView.findViewById(R.id.time_text_grid);

                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
                thumbImage = (ImageView) itemView.findViewById(R.id.thumb1);

                cardView = (CardView) itemView.findViewById(R.id.grid_card);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelatedRecipeViewHolder holder = null;
            try {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_grid_card_related, parent, false);
                holder = new RelatedRecipeViewHolder(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                // Items map to list indexes shifted by lastPosition only when the shifted window
                // was kept.
                int pos = hasExtra ? (lastPosition + position) : position;
                try {
                    RelatedRecipeViewHolder holder = (RelatedRecipeViewHolder) viewHolder;
                    holder.cardView.setVisibility(View.VISIBLE);
                    try {
                        imageLoader.displayImage(recipes.get(pos).getImgUrl(), holder.thumbImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        holder.nameText.setText(recipes.get(pos).getRecipeName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        holder.durationText.setText(recipes.get(pos).getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        holder.ratingBar.setRating(recipes.get(pos).getRating());
                        holder.ratingBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The list index is captured so the tap opens the recipe shown on this card.
                    final int clickPosition = pos;
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Short codes containing this host substring are opened through
                                // MainActivity from the short code instead of as a recipe screen.
                                if (recipes.get(clickPosition).getShortCode().contains("recipes-partner.example")) {
                                    ((MainActivity) context).openRecipeFromShortCode(recipes.get(clickPosition).getShortCode(), recipes.get(clickPosition).getRecipeName(), false, navController);
                                    return;
                                }

                                if (BaseValues.newTransition) { // using new transition of navigation comp.
                                    Bundle bundle = new Bundle();
                                    Recipe temp = recipes.get(clickPosition);
                                    try {
                                        // The current screen's pop-in ad data is copied onto the
                                        // opened recipe. Without ad data the exception is logged
                                        // and the recipe opens anyway.
                                        temp.setmPopInAdString(recipeFragment.popInAdData.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putSerializable("recipe", temp);
                                    navController.navigate(R.id.recipeFragmentDestination, bundle, new NavOptions.Builder()
                                            .setEnterAnim(android.R.anim.fade_in)
                                            .setExitAnim(android.R.anim.fade_out)
                                            .build());
                                    return;
                                }

                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                RecipeFragment fragment = new RecipeFragment();
                                try {
                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Bundle bundle = new Bundle();
                                Recipe temp = recipes.get(clickPosition);
                                try {
                                    temp.setmPopInAdString(recipeFragment.popInAdData.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bundle.putSerializable("recipe", temp);
                                fragment.setArguments(bundle);
                                transaction.replace(R.id.frame_container, fragment);
                                String title = temp.getRecipeName();
                                transaction.addToBackStack(title);
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    ((MainActivity) context).lastRelatedRecipePosition = clickPosition + 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                transaction.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            try {
                return itemCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

	/**
	 * Explore categories shown as cards. A card without an image URL hides its image, and a tap
	 * opens either a deep link or the category's grid screen.
	 */
	public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ArrayList<Category> categories;
		class RelatedCategoryHolder extends RecyclerView.ViewHolder {
			final TextView countLabel;
			final CardView favouriteLayout;
			final ImageView image;
			public RelatedCategoryHolder(View itemView) {
				super(itemView);
				countLabel= (TextView) itemView.findViewById(R.id.recipe_count_label);
				image = (ImageView) itemView.findViewById(R.id.recipe_img);
				favouriteLayout = (CardView) itemView.findViewById(R.id.favourite_button_layout);
			}
		}
		public CategoriesAdapter(ArrayList<Category> categories)
		{
			this.categories = categories;
		}
		@Override
		public int getItemCount() {
			int size = 0;
			try {
				size = categories.size();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A null list throws in size(), and the strip then shows no cards.
			return size;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			try {
				RelatedCategoryHolder relatedCatgoryHolder = (RelatedCategoryHolder) holder;
				relatedCatgoryHolder.favouriteLayout.setVisibility(View.VISIBLE);

				// Display image
				try {
					if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty())
						relatedCatgoryHolder.image.setVisibility(View.GONE);
					else
						imageLoader.displayImage(categories.get(position).getImgUrl(), relatedCatgoryHolder.image);
				} catch (Exception e) {
					e.printStackTrace();
				}

				//Display category name
				try {
					relatedCatgoryHolder.countLabel.setText(categories.get(position).getName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				relatedCatgoryHolder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							{
								// Categories whose dbname contains this host substring are treated
								// as deep links. Every other category opens the grid screen with
								// the category under "category" and type "category".
								if(categories.get(position).getDbname().contains("recipesite.example")) {
									((MainActivity) context).openDeeplink(categories.get(position).getDbname(), categories.get(position).getName(), false,navController);
								}
								else {
									if (BaseValues.newTransition) {
										Bundle updateRecipeBundle = new Bundle();
										Category _category = categories.get(position);
										Log.d("itemcat", "mcategory: " + _category.getDbname());
										Log.d("itemcat", "mcategory: " + _category.getName());
										updateRecipeBundle.putSerializable("category", _category);
										updateRecipeBundle.putString("type", "category");
										navController.navigate(R.id.gridFragmentDestination, updateRecipeBundle,
												new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
														.setExitAnim(android.R.anim.fade_out).build());
									} else {
										FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
										Fragment fragment = new GridFragment();
										try {
											fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Bundle bundle = new Bundle();
										Category category = categories.get(position);
										bundle.putSerializable("category", category);
										bundle.putString("type", "category");
										fragment.setArguments(bundle);
										fragmentTransaction.replace(R.id.frame_container, fragment);
										fragmentTransaction.addToBackStack(category.getName());
										try {
											BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- "+BaseValues.simcountry, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										fragmentTransaction.commit();
										Log.e("fragmenttransaction", "fragmenttransaction");
									}
								}
							}

						} catch (Exception e) {
							try{
								e.printStackTrace();
							}catch(Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RelatedCategoryHolder categoryHolder = null;
			try{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_explore, parent, false);
				categoryHolder = new RelatedCategoryHolder(view);

			}catch(Exception e) {
				e.printStackTrace();
			}
			return categoryHolder;
		}
	}
	public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		ArrayList<String> equipment;

		class EquipmentHolder extends RecyclerView.ViewHolder {
			final TextView equipmentText;

			public EquipmentHolder(View itemView) {
				super(itemView);
				equipmentText = (TextView) itemView.findViewById(R.id.cocktailEquipText);
			}
		}

		public EquipmentAdapter(ArrayList<String> equipment) {
			Log.d("equipments", equipment.size() + " is total  size");
			this.equipment = equipment;
		}

		@Override
		public int getItemCount() {
			// One row per comma-separated equipment entry.
			return equipment.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			EquipmentHolder equipHolder = (EquipmentHolder) holder;
			equipHolder.equipmentText.setText(equipment.get(position));
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			EquipmentHolder equipHolder = null;
			try{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_equip_content, parent, false);
				equipHolder = new EquipmentHolder(view);

			}catch(Exception e) {
				e.printStackTrace();
			}
			return equipHolder;
		}
	}
	/**
	 * Builds the recipe PDF and saves it off the main thread, then prints it or offers to open it
	 * depending on action. savePdf passes "print" or "save".
	 */
	public class PdfExportTask extends AsyncTask<Void,Void,Void>
	{
		PdfDocument pdfDocument;
		String action;
		boolean saved = false;
		public PdfExportTask(String action)
		{
			this.action = action;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... voids) {
			try{
				Bitmap bitmap=null;
				// The cached main-image bitmap is fetched only for the action "save1". With
				// "print" or "save" the bitmap stays null, so createRecipePdf draws no image and
				// starts the title at 80.
				if(action.equals("save1"))
				{

					try{
						bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), ImageLoader.getInstance().getMemoryCache()).get(0);
					}catch(Exception e){e.printStackTrace();}
				}
				// The footer is a recipe link built from the short code.
				pdfDocument = createRecipePdf(recipe.getRecipeName(),recipe.getDuration(),recipe.getServings(),("http://recipesite.example/recipe/"+recipe.getShortCode()),bitmap,recipe.getIngredientsArrayList(),recipe.getDirectionsArrayList(),context);
				// A null document, below API 23, leaves saved false so onPostExecute does nothing.
				if(pdfDocument!=null)saved = saveRecipePdf(recipe.getRecipeName(),pdfDocument);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try {
				// Nothing happens unless the file was written. "print" sends it to the print
				// service and "save" asks whether to open it.
				if (saved)
					if (action.equals("print"))
						printPdf(context, recipe.getRecipeName());
					else if (action.equals("save"))
						showOpenFileDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Asks the server for ingredient quantities scaled to _servings and, on success, rewrites the
	 * recipe, the database and the recipe's shopping-list entries.
	 */
	public class ServingsUpdateTask extends AsyncTask<Void,Void,Void>
	{
		boolean updated = false;
		int _servings;
		public ServingsUpdateTask(int servings)
		{
			_servings = servings;
		}

		@Override
		protected void onPreExecute() {
			try{
				((MainActivity) context).showSnackbarMessage(context.getString(R.string.calculating), false, null, "", "");

			}catch(Exception e){e.printStackTrace();}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try
			{
				// The scaler endpoint is kept Base64-encoded. The requested servings and the short
				// code are appended.
				String url = new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ=="
						, Base64.DEFAULT))+"&adjust="+_servings+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
				baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody);
							JSONObject jsonresult = new JSONObject(result);
							// updated is set only here, from the recipe's own check of the
							// returned ingredients. Any failure leaves it false, and onPostExecute
							// reports failure.
							updated = recipe.setNewIngredientsServing(jsonresult.getString("ingredients"), _servings);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
			}
			catch(Exception e){e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try{

				String msg = context.getString(R.string.serves_changed);
				try{

					if(updated)
					{

						commentsDataSource.open();
						// Checked again because the shopping list may have changed since the
						// constructor ran.
						inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
						commentsDataSource.close();
						//update ingredients in database

						try{
							baseValues.db_sqlite_operations.openWritable();
							// The scaled ingredients and servings are written back under the short
							// code so the database matches what is shown.
							baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
							baseValues.db_sqlite_operations.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if(inShoppingList)
						{

							try
							{
								msg+=" , "+context.getString(R.string.shoplist_updated);
								commentsDataSource.open();
								try {
									//clear the recipe's old shopping list entries
									commentsDataSource.deleteAllComments(recipe.getRecipeName());

								} catch (Exception e) {
									e.printStackTrace();
								}
								//add checked ingredients again
								int counter = 0;
								// Entries are re-created from the new texts in the same order,
								// following the old flags. With flags [true, false, true], only
								// the new texts of ingredients 0 and 2 are stored again.
								for (String ingretext: recipe.getIngredientsArrayList())
								{
									if(checkedIngredients.get(counter))
									{
										commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(ingretext)
												.replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
									}
									counter++;
								}
								commentsDataSource.close();
							}
							catch (Exception e)
							{
								commentsDataSource.close();
								e.printStackTrace();
							}
							try{ notifyDataSetChanged();}catch (Exception e) {e.printStackTrace(); }

						}
						((MainActivity) context).showSnackbarMessage(msg, false, null, "", "");
					}
					else
					{
						msg="Sorry, Failed to update servings";
						((MainActivity) context).showSnackbarMessage(msg, false, null, "", "");

					}


				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Runs after both success and failure, so the rows always show the recipe's
				// current ingredient texts.
				notifyDataSetChanged();

			}catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * List rows for the conversion dialog. Each tap closes the dialog and opens the converter page
	 * for that ingredient.
	 */
	public class ConverterListAdapter extends ArrayAdapter<String> {
		ArrayList<String> choices;
		Dialog dialog;
		final int itemCount;
		public ConverterListAdapter(Context context, int resource, ArrayList<String> choices, int itemCount, Dialog dialog) {
			super(context, resource,choices);
			this.itemCount = itemCount;
			this.choices = choices;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			// Fixed when the adapter is created, so the dialog lists exactly the ingredients
			// present when it opened.
			return this.itemCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row.
			View row = inflater.inflate(R.layout.converter_text_layout, null);
			try{
				final String ingredient = choices.get(position);
				TextView ingredientText = row.findViewById(R.id.ingretextPOP);
				try{row.findViewById(R.id.imagePlus).setVisibility(View.INVISIBLE);}catch(Exception e){
					e.printStackTrace();
				}
				ingredientText.setText(ingredient);
				// Even rows get a light grey background; odd rows keep the layout's default.
				if(position%2==0)row.setBackgroundColor(Color.parseColor("#f7f7f7"));

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							dialog.cancel();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						try {
							if(BaseValues.newTransition)
							{
								Bundle updateRecipeBundle = new Bundle();
								String url="";
								String converterUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU="
										, Base64.DEFAULT));
								// The ingredient is URL-encoded as UTF-8 and sent with the
								// recipe's short code.
								url = converterUrl+"&ing="+ URLEncoder.encode(ingredient, "UTF-8")+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
								updateRecipeBundle.putString("url",url);
								updateRecipeBundle.putString("title",context.getString(R.string.convert));
								navController.navigate(R.id.webViewFragmentDestination, updateRecipeBundle,
										new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
												.setExitAnim(android.R.anim.fade_out).build());
							}
							else {
								Fragment fragment = new WebViewFragment();
								Bundle bundle = new Bundle();
								String url="";
								String converterUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU="
										, Base64.DEFAULT));
								url = converterUrl+"&ing="+ URLEncoder.encode(ingredient, "UTF-8")+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
								bundle.putString("url",url);
								bundle.putString("title",context.getString(R.string.convert));
								fragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								fragmentTransaction.replace(R.id.frame_container, fragment, "Convert");
								fragmentTransaction.addToBackStack("Convert");
								fragmentTransaction.commit();
								Log.e("fragmenttransaction", "fragmenttransaction");
							}
							// Sets the outer converted flag, the same field the related row checks
							// before building or hiding its strip.
							converted = true;
							try {
								BaseValues.logAnalytics("Recipe interactions","Convert",recipe.getRecipeName()+" #"+recipe.getShortCode(),false);
							}catch (Exception e) { e.printStackTrace();}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return row;
		}
	}

    /**
     * Asks for a number of servings and starts ServingsUpdateTask with it. Nothing is sent when
     * the number picked equals the current servings.
     */
    public class ServingsDialog {
        public ServingsDialog(Context context, Recipe recipe, View rootView, final int servings, boolean servingsIsInteger) {
            try {
                final NumberPicker picker = new NumberPicker(context);
                picker.setMinValue(1);
                // Upper bound is four times the current servings but never below 20. Servings 4
                // allow 1 to 20, and servings 8 allow 1 to 32.
                picker.setMaxValue(Math.max(servings * 4, 20));
                picker.setValue(servings);
                // With wrapping off, scrolling past 1 or the maximum stops there instead of
                // jumping to the other end.
                picker.setWrapSelectorWheel(false);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.servingsAdjust)
                        .setMessage(R.string.servings_pick)
                        .setView(picker)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int picked = picker.getValue();
                                    if (picked != servings) {
                                        // Runs on the thread pool so a servings update does not
                                        // wait behind other tasks queued on the serial executor.
                                        new ServingsUpdateTask(picked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
