package app.recipedetail;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;
import air.fryer.oven.recipes.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.regex.Pattern;

// Adapter for the rows of the recipe detail screen, with its row view holders and the
// related-recipes adapter.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flag 16 is Pattern.LITERAL, so the apostrophe is matched as plain text rather than parsed as
     * regex syntax.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", 16);
    /**
     * Index in the related list where the shown window starts. RelatedRecipesAdapter offsets its
     * positions by it only when enough recipes remain after it.
     */
    private int lastPosition = 0;
    public boolean converted = false;
    private final FragmentManager fragmentManager;
    ArrayList<Recipe> recipeList;
    ArrayList<Boolean> checkedIngredients;
    RecipeFragment recipeFragment;
    Activity activity;
    DB_Sqlite_Operations dbOperations;
    NavController navController;
    ArrayList<Collection> collections = new ArrayList<>();

    ArrayList<String> collectionNames = new ArrayList<>();

    // ImageLoader for thumbnails in related recipes
    private ImageLoader imageLoader;


    boolean expanded;
    final Recipe recipe;
    final ArrayList<String> displayItems;
    Context context;
    private final BaseValues baseValues;

    /**
     * Header row of the detail screen: the recipe count label, the recipe image and the converter,
     * follow, servings and favourite button layouts.
     */
    public static class HeaderButtonsHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout, followButtonLayout, servingsButtonLayout, favouriteButtonLayout;
        ImageView recipeImage;

        public HeaderButtonsHolder(View itemView) {
            super(itemView);
            recipeCountLabel = (TextView) itemView.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) itemView.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) itemView.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) itemView.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) itemView.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) itemView.findViewById(R.id.recipe_img);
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

    /**
     * Info row. It looks up the comments title, write-new link and comment container by the same
     * ids as the comments row, plus its own description text.
     */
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
            customView = (View) itemView.findViewById(R.id.cus_view_dir);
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
            TextView ingredereportTextView = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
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

    /**
     * Row holding a heading and a nested RecyclerView of related recipes.
     */
    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        public RelativeLayout categoryLayout;
        public RecyclerView categoryList;
        public TextView heading;

        public CategoryHeaderHolder(View itemView) {
            super(itemView);
            heading = (TextView) itemView.findViewById(R.id.catHeading);
            categoryLayout = (RelativeLayout) itemView.findViewById(R.id.catRelLayout);
            RelativeLayout recycaRecipeslayout = (RelativeLayout) itemView.findViewById(R.id.cat_rel2);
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
            // This id is resolved from the com.foodsearchx R class, not from the app's own R.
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
     * Shows related recipes as grid cards. When at least four recipes remain from lastPosition
     * onward, only that tail is shown; otherwise the whole list is shown from index 0.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Recipe> recipes;
        int itemCount = 0;
        boolean hasExtra = true;

        public RelatedRecipesAdapter(ArrayList<Recipe> recipes) {
            this.recipes = recipes;
            // Example: 10 recipes with lastPosition 3 gives 7 cards for indices 3 to 9. With
            // lastPosition 8 only 2 remain, so all 10 are shown instead. A lastPosition past the
            // end gives a negative count, which also falls back to the full list.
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

        /**
         * Every view type inflates the same card layout, and the type value is not read here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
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
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            try {
                // Maps the adapter position back to an index in recipes. This must match the
                // offset chosen in the constructor, or a card shows the wrong recipe or reads past
                // the end.
                int pos = hasExtra ? (lastPosition + i) : i;
                try {
                    RelatedRecipeViewHolder holder = (RelatedRecipeViewHolder) viewHolder;
                    holder.cardView.setVisibility(View.VISIBLE);
                    // Each field is filled in its own try block, so a failure loading the image or
                    // one value still leaves the other fields of the card set.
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

                    // Copied to a final local so the click listener keeps the index this card was
                    // bound with.
                    final int clickPosition = pos;
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Recipes whose short code contains the partner host are opened
                                // through MainActivity by short code. No fragment or navigation
                                // step below runs for them.
                                if (recipes.get(clickPosition).getShortCode().contains("recipes-partner.example")) {
                                    ((MainActivity) context).openRecipeFromShortCode(recipes.get(clickPosition).getShortCode(), recipes.get(clickPosition).getRecipeName(), false, navController);
                                    return;
                                }

                                // With navigation-component transitions on, the recipe reaches the
                                // destination through NavController, and the fragment transaction
                                // below is skipped.
                                if (BaseValues.newTransition) { // using new transition of navigation comp.
                                    Bundle bundle = new Bundle();
                                    Recipe temp = recipeList.get(clickPosition);
                                    // If the ad data is absent, the exception is caught and the
                                    // recipe is still passed on, just without an ad string.
                                    try {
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

                                // Fallback path: the detail fragment replaces the content of
                                // frame_container with a slide animation.
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                RecipeFragment fragment = new RecipeFragment();
                                try {
                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Bundle bundle = new Bundle();
                                Recipe temp = recipeList.get(clickPosition);
                                try {
                                    temp.setmPopInAdString(recipeFragment.popInAdData.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bundle.putSerializable("recipe", temp);
                                fragment.setArguments(bundle);
                                transaction.replace(R.id.frame_container, fragment);
                                String title = temp.getRecipeName();
                                // The back-stack entry is named after the recipe, so Back returns
                                // to the current detail screen.
                                transaction.addToBackStack(title);
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stores one past the clicked index; for example, a click on index
                                // 2 records 3.
                                try {
                                    ((MainActivity) context).lastRelatedRecipePosition = clickPosition + 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Committed last, after the arguments, animation, back-stack entry
                                // and recorded position are all set.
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

        /**
         * Each position gets its own view type, so RecyclerView reuses a card's view only at that
         * same position.
         */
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
}
