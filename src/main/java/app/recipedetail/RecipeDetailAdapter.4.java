package app.recipedetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import air.fryer.oven.recipes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * attrPosition and commentsPosition hold adapter positions of the info and comments rows and
     * are set in onCreateViewHolder.
     */
    DB_Sqlite_Operations dbOperations;
    final View rootView;
    Context context;
    final Recipe recipe;
    boolean isEdited;
    final ArrayList<String> displayItems;
    Boolean allInList;

    int attrPosition, lastPosition2, commentsPosition;

    // The key stored in displayItems at the given position selects the row layout and its holder.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        // The int argument is the view type, yet it is used here as an index into displayItems, so
        // view types must equal item positions for the right key to be read.
        String string = displayItems.get(i);
        RecyclerView.ViewHolder viewHolder = null;

        switch (string) {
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

            // "related" falls through to "explore", so both keys use the more-recipes layout and
            // holder.
            case "related":

            case "explore":
                // More recipes
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_recipes_list, viewGroup, false);
                viewHolder = new CategoryHeaderHolder(view);
                break;

            case "info":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipeinfo_layout, viewGroup, false);
                viewHolder = new InfoViewHolder(view);
                // The position of the info row is recorded only when its holder is created; a
                // holder that is recycled or rebound keeps the earlier value.
                attrPosition = i;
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
                // The comments row position is recorded at creation time, in the same way as
                // attrPosition.
                commentsPosition = i;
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
     * Fades the view from full opacity to a quarter over 200 ms and fires its click only when the
     * fade ends, so the tap gives visible feedback before the action runs. No fill-after is set,
     * so the view returns to full opacity afterwards.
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
                        // Any exception thrown by the view's click handler is caught and printed
                        // here, so it does not propagate out of the animation callback.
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

    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {

        public MultiplyCountHolder(View view) {
            super(view);
            TextView multiplyCountTV = view.findViewById(R.id.multiply_count);
        }
    }

    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton, forkButton;
        public ActionButtonsHolder(View view) {
            super(view);
            TextView forkCountLabel = view.findViewById(R.id.recipe_count_label);
            TextView favCount = view.findViewById(R.id.fork_count_label);
            favouriteButton = view.findViewById(R.id.favourite_button_layout);
            forkButton = view.findViewById(R.id.fork_button_layout);
        }
    }

    public static class HeaderButtonsHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout, followButtonLayout, servingsButtonLayout, favouriteButtonLayout;
        ImageView recipeImage;
        public HeaderButtonsHolder(View view) {
            super(view);
            recipeCountLabel = view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = view.findViewById(R.id.converter_button_layout);
            followButtonLayout = view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = view.findViewById(R.id.favourite_button_layout);
            recipeImage = view.findViewById(R.id.recipe_img);

        }
    }

    public static class SubtitleHolder extends RecyclerView.ViewHolder {

        public SubtitleHolder(View view) {
            super(view);
            TextView mSubtitle = view.findViewById(R.id.subtitle);
        }
    }

    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        public LinearLayout relativeBackgroundLayout;
        public ImageView imageView;
        public TextView ingTextPOP;

        public IngredientHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imagePlus);
            ingTextPOP = view.findViewById(R.id.ingretextPOP);
            relativeLayout = view.findViewById(R.id.rel_ingretext);
            relativeBackgroundLayout = view.findViewById(R.id.rel_ingretextBG);
        }
    }


    public static class InfoViewHolder extends RecyclerView.ViewHolder {
       public TextView descView, commentsWriteNew, commentsTitle;

        View customView;
        LinearLayout commentsLayout;


        public InfoViewHolder(View view) {
            super(view);
            commentsTitle = view.findViewById(R.id.commentsTitle);
            commentsWriteNew = view.findViewById(R.id.commentsWriteNew);
            descView = view.findViewById(R.id.infoTitleDesc);
            commentsLayout = view.findViewById(R.id.comment_rel);
            customView = view.findViewById(R.id.cus_view_dir);
        }
    }


    public void savePdf(String type) {
        try {
            // Analytics runs in its own try block, so a logging failure never stops the export
            // from starting.
            BaseValues.logAnalytics("Improvements", type + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Export runs only on API 23 and above; older devices get a "feature not available"
            // message and nothing is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The wait message is shown before the task starts, because the export continues
                // in the background after this method returns.
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                PdfExportTask pdfExportTask = new PdfExportTask(type);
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
     * INGREDIENT_CLEANUP_PATTERN matches removed from the text, then flags the whole list as
     * added.
     */
    public void saveIngredientComments() {
        try {
            commentsDataSource.open();
            int ingredientListPos = 0;
            for (String s : recipe.getIngredientsArrayList()) {
                // checkedIngredients runs parallel to the ingredient list and is indexed by the
                // same position, so it must be at least as long as that list.
                if (!checkedIngredients.get(ingredientListPos)) {
                    commentsDataSource.createComment(INGREDIENT_CLEANUP_PATTERN.matcher(s).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    // Marking the ingredient as checked after saving it means a second call adds
                    // only ingredients that have not been stored yet, with no duplicates.
                    checkedIngredients.set(ingredientListPos, true);
                }
                ingredientListPos = ingredientListPos + 1;
            }
            commentsDataSource.close();
            allInList = true;
            Log.e("notify", "notify data set changed");
            // A full refresh is needed because every ingredient row may have changed state at
            // once.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showOpenFileDialog() {
        // This uses the same API 23 gate as savePdf, so the prompt never appears on a device where
        // no PDF could have been produced.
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
                // "No" only dismisses the dialog; the file stays where it was saved.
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
     * Opens the exported PDF in an external viewer through a FileProvider content URI, because a
     * plain file URI cannot be shared with another app on newer Android versions.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The PDF is found by recipe name alone, so this path must match the name the
                // export writes; a different recipe name finds no file.
                File sourceFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                // The authority is the package name plus ".provider"; FileProvider throws unless a
                // provider with exactly this authority is declared and its paths cover the app's
                // external Downloads directory.
                Uri damnUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sourceFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(damnUri, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Every activity that can view the PDF gets read access to the content URI up
                    // front, so whichever one the user picks can open it.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, damnUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces every flag set so far, including the read grant added above,
                // so the viewer's access to the file rests on the explicit grantUriPermission
                // calls in the loop.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }


}
