package app.recipedetail;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import air.fryer.oven.recipes.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseValues baseValues;
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    boolean dataLoaded = false;
    int attrPosition = 0;
    int commentsPosition = 0;
    private UserComments comments;
    Context context;
    final Recipe recipe;

    // Sends the PDF previously saved in the app's downloads folder to the system print service.
    @TargetApi(19)
    public void printPdf(Context context, String fileName) {
        try {
            // Printing happens only on API 23 and above; on older devices this method does
            // nothing, even though the annotation allows API 19.
            if (Build.VERSION.SDK_INT >= 23) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + fileName;
                printManager.print(jobName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                            CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback,
                            Bundle extras) {
                        // A cancelled layout must be reported through onLayoutCancelled and must
                        // not go on to report a finished layout.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }
                        // No page count is set, and passing true as the second argument reports
                        // the layout as changed, so the framework always asks for a fresh write.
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
                            // The file is looked up through the adapter's own context, not the
                            // context passed to printPdf, and must be named fileName plus ".pdf"
                            // in that folder.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                    fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            // read returns -1 at end of stream, so the loop stops there. For a
                            // 2500-byte file it copies 1024, 1024 and then 452 bytes.
                            while ((bytesRead = input.read(buffer)) > 0) {
                                output.write(buffer, 0, bytesRead);
                            }
                            // Only a complete copy reaches this call. Any exception skips it and
                            // is caught silently below, so the print job gets no write result.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (FileNotFoundException e) {
                        } catch (Exception e) {
                        } finally {
                            // Both streams are closed whether the copy succeeded or not. The input
                            // is closed first, and an IOException from it skips closing the
                            // output.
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
     * Loads the recipe's attribute block from the server, stores it on the recipe, then refreshes
     * the attribute row.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The query string is the recipe's short code plus "&type=attr", followed by the
                // shared parameters from baseValues.
                baseValues.get_syncObj().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject obj = new JSONObject(new String(response));
                            // The "attr" object is stored as a JSON string. If the body is not
                            // JSON or has no "attr" key, the exception is swallowed and the recipe
                            // keeps its previous attribute data.
                            recipe.setInfoJsonArray(obj.getJSONObject("attr").toString());
                        } catch (Exception e) {

                        }
                    }

                    // A failed request leaves the recipe unchanged and reports nothing.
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
                // The row is refreshed only while dataLoaded is false. attrPosition starts at 0,
                // so it must point at the attribute row before this task runs.
                if (!dataLoaded) {
                    notifyItemChanged(attrPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads user comments for the recipe into the adapter's comments field, then refreshes the
     * comments row.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The field is replaced before the request is made, so earlier comments are gone
                // even if the request fails or returns nothing.
                comments = new UserComments();
                String url = "https://recipes.example/api/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // A null body leaves the new, empty UserComments in place.
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(new String(response));
                                // "count" is read as a string and stored before the array is
                                // parsed, so a body with a count but no "comments" array still
                                // sets the total.
                                comments.setTotal_count(obj.getString("count"));
                                JSONArray commentsArr = obj.getJSONArray("comments");
                                // Each comment is stored at its array index. If one entry lacks
                                // "name" or "value", parsing stops there, and the entries before
                                // it stay stored.
                                for (int i = 0; i < commentsArr.length(); i++) {
                                    JSONObject commentObj = commentsArr.getJSONObject(i);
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
                // Uses the same dataLoaded check as the attribute task. commentsPosition also
                // starts at 0 and must be set to the comments row.
                if (!dataLoaded) {
                    notifyItemChanged(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the top image row of the recipe. Views are looked up once here, so binding does not
     * repeat findViewById.
     */
    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView mainImage;
        ImageView recipeImage;

        TextView timeText;
        View favouriteLayout;
        View mealPlanLayout;
        View servingsLayout;
        View converterLayout;
        RatingBar ratingBar;

        MainImageViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            mainImage = itemView.findViewById(R.id.mainimg);
            recipeImage = itemView.findViewById(R.id.recipe_img);

            timeText = itemView.findViewById(R.id.time_text_grid);
            // This uses the same view ID as ActionButtonsHolder's favourite button, so each holder
            // finds it within its own item view.
            favouriteLayout = itemView.findViewById(R.id.favourite_button_layout);
            mealPlanLayout = itemView.findViewById(R.id.mealplan_button_layout);
            servingsLayout = itemView.findViewById(R.id.servings_button_layout);
            converterLayout = itemView.findViewById(R.id.converter_button_layout);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

    public static class AdHolder extends RecyclerView.ViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
            ImageView iv = itemView.findViewById(R.id.appinstall_app_icon);
            TextView ti = itemView.findViewById(R.id.appinstall_headline);
            TextView pr = itemView.findViewById(R.id.appinstall_price);
            RatingBar rt = itemView.findViewById(R.id.appinstall_stars);
            CardView btt = itemView.findViewById(R.id.moreCardView);
            TextView dnl = itemView.findViewById(R.id.appinstall_call_to_action);
            LinearLayout ad_layout = itemView.findViewById(R.id.adviewLinear);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.maintitle);
            ImageView like = itemView.findViewById(R.id.imagefav1sd);
            TextView time = itemView.findViewById(R.id.timetext);
        }
    }

    /**
     * Each macronutrient has a percentage label paired with a progress bar, and both are bound
     * together.
     */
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

    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {
        public MultiplyCountHolder(View itemView) {
            super(itemView);
            TextView count = itemView.findViewById(R.id.multiply_count);
        }
    }

    /**
     * The attribute row. Every optional attribute has its own card, so a row can be shown or
     * hidden as a whole.
     */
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
            // A nested list inside this row, used for the equipment items.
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

    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton;
        CardView forkButton;

        public ActionButtonsHolder(View itemView) {
            super(itemView);
            TextView recipeCount = itemView.findViewById(R.id.recipe_count_label);
            TextView forkCount = itemView.findViewById(R.id.fork_count_label);
            favouriteButton = itemView.findViewById(R.id.favourite_button_layout);
            forkButton = itemView.findViewById(R.id.fork_button_layout);
        }
    }

    public static class SubtitleHolder extends RecyclerView.ViewHolder {
        public SubtitleHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

    /**
     * One ingredient line. The layout and the background are kept apart, so the line and its
     * background can be styled separately.
     */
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
}
