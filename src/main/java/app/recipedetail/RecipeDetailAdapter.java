package app.recipedetail;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.w_2;
import androidx.recyclerview.widget.RecyclerView;

import air.fryer.oven.recipes.R;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import m0.i_2;

import q9.Header;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ImageLoader imageLoader;
    private int lastPosition = 0;
    private final w_2 fragmentManager;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    DisplayImageOptions displayOptions, fallbackOptions;
    public boolean converted = false;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    boolean dataLoaded = false;
    int collectionMode = 0;

    Boolean allInList = false, hasDuration;
    final ArrayList<Integer> indexList;
    final ArrayList<String > displayItems;
    Activity activity;
    ArrayList<Boolean> checkedIngredients = new ArrayList<>();
    Boolean inShoppingList = false;
    boolean expanded = false, isEdited = false;
    RecipeFragment recipeFragment;
    boolean exploreLoaded = false;
    int lastPosition2 = 0;
    int attrPosition = -1, commentsPosition = -1;
    private final BaseValues baseValues;
    private UserComments comments = null;
    Context context;
    final Recipe recipe;
    ArrayList<Recipe> recipeList;
    final View rootView;
    boolean isLoading;
    public boolean isReadOnly = false;
    boolean isOffline;
    RecyclerView recyclerView;
    View anchorView;
    i_2 navController;
    boolean isEditing, addAllBusy;
    boolean isRefreshing, isSaving, isBusy;

    public RecipeDetailAdapter(Context context, Recipe recipe, ArrayList<Integer> indexList2, ArrayList<String> displayItems2, int position, final BaseValues baseValues, Boolean hasDuration, final View rootView, final Typeface lightTypeface, final Typeface boldTypeface, final Typeface mediumTypeface, final Typeface lightTypeface2, final Typeface mediumTypeface2, w_2 fragmentManager, ImageLoader imageLoader, View anchorView, RecipeFragment recipeFragment, boolean isEditing,  RecyclerView recyclerView, Activity activity, Category selectedCategory, i_2 navController){
        this.context = context;
        this.hasDuration = hasDuration;
        this.indexList = indexList2;
        this.displayItems = displayItems2;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isReadOnly = isEditing;
        this.recyclerView = recyclerView;
        this.rootView =rootView;

        // The cast fails when context is not a MainActivity. The exception is caught, recipeList
        // stays null and lastPosition stays 0.
        try {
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
        // checkRecipeInShoppingList and checkDuplicate both run between this open and the close
        // below. Any new query on commentsDataSource must also go before that close.
        commentsDataSource.open();
        dbOperations = baseValues.db_sqlite_operations;
        inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        int size = recipe.getIngredientsArrayList().size();
        // If hasDuration is null, unboxing it throws and is caught here, so short_code_original is
        // not set.
        try {
            // forked recipes get their own short code
            recipe.setShort_code_original(hasDuration?recipe.getShortCode()+"-fork":recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inShoppingList) {
            try {
                boolean allTicked = true;
                for (int i = 0; i < size; i++) {
                    // The lookup uses the ingredient text with every apostrophe removed.
                    // QUOTE_PATTERN is LITERAL, so "'" is matched as a plain character.
                    String ing = QUOTE_PATTERN.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll("");
                    boolean in = commentsDataSource.checkDuplicate(ing, recipe.getRecipeName());
                    if (in) {
                        // Entries are added by index as the loop runs, so checkedIngredients lines
                        // up with getIngredientsArrayList() when no exception occurs.
                        checkedIngredients.add(i, true);
                    } else {
                        allTicked = false;
                        checkedIngredients.add(i, false);
                    }
                }
                // With an empty ingredient list allTicked stays true, so allInList becomes true.
                if (allTicked) allInList = true;
            } catch (Exception e) {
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
        commentsDataSource.close();

        try {
            // The placeholder drawable is shown while loading, on failure and for an empty URI.
            // The fade lasts 800 ms and runs only for images fetched from the network, not for
            // disk or memory cache hits.
            displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.recipe_default2).
                            showImageOnFail(R.drawable.recipe_default2).showImageOnLoading(R.drawable.recipe_default2)
                    .build();

            // Same caching and fade as displayOptions, but with no placeholder, so the view stays
            // blank until the image arrives.
            fallbackOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both syncs start only when online. THREAD_POOL_EXECUTOR lets them run in parallel
        // instead of queueing on AsyncTask's serial executor.
        if (BaseValues.isOnline(context, false)) {
            try {
                new RecipeSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new CollectionSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    static {
        Pattern.compile("\\*\\*");
    }

    private void syncCollections(final Recipe recipe, final ArrayList<String> collectionNames, final String addedCollection, final int mode, final String added_time) {
        try {
            // Joins the names with commas, e.g. ["Soup","Quick"] gives "Soup,Quick". A null or
            // empty list gives "", and the request still carries an empty collections parameter.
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

            String binary = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", 0));
            // The collection sync uses short_code_original, which carries the "-fork" suffix for
            // forked recipes. The joined names are encoded as one value, so the commas are sent as
            // %2C.
            String recipeUrl = binary + "?code="+ URLEncoder.encode(recipe.getShort_code_original()) +"&added_time=" + URLEncoder.encode(added_time) + baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(collectionNamesStr.toString()) ;

            this.baseValues.get_asyncObj().get(recipeUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Only mode 1 records the collection as synced locally, and only after the
                        // server responds with success. A failed request leaves no local record.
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

    private void setFavourite(final int favStatus, final Recipe recipe) {
        String binary = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
        // Favourites use the plain short code, not short_code_original, so a fork is favourited
        // under the same code as its source.
        String recipeUrl = binary + "?type=setFavourite&page="+ recipe.getShortCode() + "&favstatus=" + favStatus + baseValues.append_UrlParameters();

        this.baseValues.get_asyncObj().get(recipeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The favourite is written to the local database only after the server call
                    // succeeds.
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

    private void showCollectionEditor(final ArrayList<String> checkedItems) {
        try {
            final ArrayList<String> allCollectionNames = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // Resets to the Cancel state each time the editor opens, so a Done state from an
            // earlier opening does not carry over.
            collectionMode = 0;
            LinearLayout linCollections = (LinearLayout) ((MainActivity)context).collectionsView.findViewById(R.id.linCollections);
            try {
                // collectionsView belongs to MainActivity and is reused across openings, so rows
                // from the previous opening are cleared first.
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
           // Colour index 3 marks the Cancel state and index 0 the Done state (see onTextChanged).
           // The array needs at least four entries, otherwise the exception is caught and the
           // colour is left unchanged.
           try{ moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);}
           catch (Exception e){e.printStackTrace();}


            final EditText newCollectionEditText =((EditText) ((MainActivity)context).collectionsView.findViewById(R.id.newCollectionEdittext));

            try{
                newCollectionEditText.setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            moreCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A collection is created only in mode 1, i.e. non-empty text that is not
                        // an existing name. In either mode the click then updates the sheet with
                        // true.
                        if (collectionMode == 1) {
                            Collection collection = new Collection();
                            collection.setName(newCollectionEditText.getText().toString());
                            // One timestamp is shared by the local insert and the sync request, so
                            // both carry the same added_time.
                            String added_time = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), added_time);
                            // collectionNames is an adapter field and is not cleared here. Each
                            // sync sends every name added through this adapter so far.
                            collectionNames.add(collection.getName());

                            syncCollections(recipe, collectionNames, collection.getName(), 1, added_time);
                        }
                        ((MainActivity)context).updateCollectionsSheet(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            newCollectionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // allCollectionNames is the snapshot taken when the editor opened. The text
                    // matches if it equals a stored name exactly or equals one after lowercasing
                    // the typed text, so a stored "SOUP" does not block a typed "Soup".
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
            });

            ((MainActivity) context).updateCollectionsSheet(false);

            newCollectionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard request is posted to run after the current focus change is
                    // handled. It is posted on both focus gain and loss, because hasFocus is not
                    // checked.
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
                // This must come after the focus listener is set, so gaining focus here brings up
                // the keyboard.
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
            String thumbUrl = recipe.getThumb_url();
            ArrayList directions = recipe.getDirectionsArrayList();
            // On Android 8+ the "Others" channel must already exist, or the notification is not
            // shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others")
                    .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                    .setContentTitle(recipe.getRecipeName())
                    .setContentText("Swipe to read directions on watch");
            try {
                // The large icon is used only if the thumbnail is already in the memory cache. An
                // empty result makes get(0) throw, which is caught, and the notification is posted
                // without the icon.
                builder.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(thumbUrl,
                        ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Notification> pages = new ArrayList<>();
            for (int i = 0; i < directions.size(); i++) {
                NotificationCompat.BigTextStyle stepStyle = new NotificationCompat.BigTextStyle();
                // The title reads e.g. "Step 2 of 5" for index 1 of five directions. A direction
                // that is not a CharSequence throws here, and the outer catch drops the whole
                // notification.
                stepStyle.setBigContentTitle("Step " + (i + 1) + " of " + directions.size()).bigText((CharSequence) directions.get(i));
                pages.add(new NotificationCompat.Builder(context, "Others").setStyle(stepStyle).build());
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#recipes https://share.example/app #recipeapp");
            // FLAG_IMMUTABLE exists only from API 23 and is required from API 31. FLAG_ONE_SHOT
            // lets the share intent fire once.
            PendingIntent sharePendingIntent = Build.VERSION.SDK_INT >= 23
                    ? PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT);
            // The last page holds only the share action, after all the direction pages.
            pages.add(new NotificationCompat.Builder(context, "Others").addAction(R.drawable.share_middle, "share", sharePendingIntent).build());

            Notification notification = builder.extend(new NotificationCompat.WearableExtender().addPages(pages)).build();
            // The fixed id 1 means each new watch notification replaces the previous one.
            NotificationManagerCompat.from(context).notify(1, notification);
            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
