package app.recipedetail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import navigation.NavController;

// Adapter for recipe detail content. Covers PDF building and saving, sharing,
// the ingredients dialog and the watch-notification prompt.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    boolean expanded;
    boolean exploreLoaded;
    Context context;
    final ArrayList<String> displayItems;
    final Recipe recipe;
    Activity activity;
    private ImageLoader imageLoader;
    View anchorView;
    NavController navController;
    DisplayImageOptions displayOptions;
    DisplayImageOptions thumbnailOptions;


    private static PdfDocument createRecipePdf(String title, String duration, String serves, String footer,
            Bitmap bitmap, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        // Below API 23 no document is built and null is returned, so callers must handle null.
        if (Build.VERSION.SDK_INT >= 23) {
            // A "-" or null value is drawn as a blank after its label.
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
            PdfDocument document = new PrintedPdfDocument(context, printAttributes);

            // page size in points (1/72 inch)
            int pageHeight = printAttributes.getMediaSize().getHeightMils() / 1000 * 72;
            int pageWidth = printAttributes.getMediaSize().getWidthMils() / 1000 * 72;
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
                Rect rect = new Rect(50, 0, 800, 400);
                // The square crop is scaled into this 450 by 340 box.
                rect.set(50, 20, 500, 360);
                canvas.drawBitmap(squareBitmap, null, rect, paint);
                // Baseline for the title. It is 280 when an image is drawn and 80 when there is
                // none.
                y = 280;
            } else {
                y = 80;
            }

            paint.setTextSize(18.0F);
            float left = 50;
            canvas.drawText(title, left, y, paint);
            paint.setTextSize(14.0F);
            float durationY = y + 40;
            canvas.drawText("Duration - ", left, durationY, paint);
            paint.setTextSize(14.0F);
            float valueX = 120;
            canvas.drawText(duration, valueX, durationY, paint);
            paint.setTextSize(14.0F);
            float servesY = y + 70;
            canvas.drawText("Serves   - ", left, servesY, paint);
            paint.setTextSize(12.0F);
            canvas.drawText(serves, valueX, servesY, paint);
            paint.setTextSize(16.0F);
            canvas.drawText("Ingredients required", left, y + 110, paint);

            ArrayList<String> lines = new ArrayList<>();
            lines.addAll(ingredients);
            // This exact string marks the switch to directions. An ingredient or direction with
            // the same text would be drawn as the heading.
            lines.add("Directions for Preparation");
            lines.addAll(directions);

            // Together with the next line, the first body baseline sits 120 below the title. With
            // an image that is 400, so the first ingredient is drawn at 428.
            y += 100;
            int lineY = y + 20;
            for (int i = 0; i < lines.size(); i++) {
                // A line that throws, such as a null entry, is skipped, and the rest are still
                // drawn.
                try {
                    String line = lines.get(i);
                    // start a new page when the current one is full, or nearly full for the last line
                    if (!line.equals("Directions for Preparation")
                            && (lineY > 690 || (lineY > 635 && lines.size() == i + 1))) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = page.getCanvas();
                        // Text on a continuation page starts 30 points from the top.
                        lineY = 30;
                    }
                    if (line.equals("Directions for Preparation")) {
                        paint.setTextSize(16.0F);
                        lineY += 44;
                        canvas.drawText("Directions for Preparation", left, lineY, paint);
                        lineY += 10;
                        continue;
                    }
                    if (line.length() > 70) {
                        // wrap long lines into chunks of 70 characters, hyphenating all but the last
                        int chunkCount = line.length() / 70 + 1;
                        int start = 0;
                        int end = 70;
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

            // The footer and logo go only on the page open at the end, which is the final page.
            paint.setTextSize(14.0F);
            canvas.drawText(footer, 155, 770.0F, paint);
            // If the logo fails to decode or draw, the document is still finished and returned.
            try {
                canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher), null, new Rect(260, 690, 320, 750), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last page must be finished before the caller writes the document out.
            document.finishPage(page);
            return document;
        }
        return null;
    }

    public boolean saveRecipePdf(String recipeName, PdfDocument myPdfDocument) {
        if (Build.VERSION.SDK_INT >= 23){
            try {
                Log.d("RecipeRecyclerAdapter", "saving to disc");

                // Writes into the app-specific Downloads folder. A file with the same recipe name
                // is overwritten.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipeName + ".pdf");

                myPdfDocument.writeTo(new FileOutputStream(file)); // write the document content

                // The document is closed only after a successful write. It must not be reused
                // after this method returns true.
                myPdfDocument.close(); // close the document

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false below API 23 or on any exception, including a null document.
        return false;
    }

    public void shareRecipe() {
        try {

            Resources resources = context.getResources();

            String basicShareText = "http://recipeshare.example/recipe/" + recipe.getShortCode();


            String shareHtml = recipe.getRecipeName() + " \n" + context.getString(air.fryer.oven.recipes.R.string.share_recipe_message) + " "
                    + context.getString(com.foodsearchx.R.string.app_name) +
                    " \n" + basicShareText + " \n #recipeshare";

            if (BaseValues.selected_language.equals("en")) {
                shareHtml =  "Enjoy '" + recipe.getRecipeName() + "' from "
                        + context.getString(com.foodsearchx.R.string.app_name) + ".  #recipeshare \n" + basicShareText;
            }

            String shareSubject = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #recipeshare";

            final Intent myIntent;
            myIntent = new Intent(android.content.Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            PackageManager pm = context.getPackageManager();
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

                // Packages whose names contain these substrings are left out of the chooser.
                if (packageName.contains("garrivia") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }


                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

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
                    // Any later bluetooth entry is also inserted at 0, which pushes earlier
                    // entries down.
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } // If the app is WA/SMS/MMS put that at the second position of the list
                else if ((intentList.size() > 0 && packageName.contains("messaging")) ||
                        packageName.contains("whatsapp")||packageName.contains("android.talk")||packageName.contains("com.facebook.orca")||packageName.contains("telegram.messenger")||packageName.contains("com.bsb.hike")||packageName.contains("viber.voip")||packageName.contains("com.tencent.mm")||packageName.contains("line.android")||
                        packageName.contains(".android.talk")){
                    // Goes to index 0 when the list is empty, otherwise to index 1, just behind
                    // the top entry.
                    intentList.add(Math.min(1, intentList.size()), new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }else {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }


            // the first intent opens the chooser, the rest are offered as initial intents
            Intent chooserIntent = Intent.createChooser(intentList.get(0),
                    resources.getString(air.fryer.oven.recipes.R.string.share_Recipe));
            // The chooser's base intent is removed so it is not listed twice among the initial
            // intents.
            intentList.remove(0);

            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()])
            );
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    public void showIngredientsDialog() {
        try {

            final Dialog dialog = new Dialog(context);
            try {
                // This must run before setContentView, or the window feature request fails.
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
            listView_ingredients.setAdapter(new IngredientsAdapter(context, 1,
                    recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog));

            // Any failure above is caught, and no dialog appears.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void promptWearNotification() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(air.fryer.oven.recipes.R.string.open_on_watch))
                    .setMessage(context.getString(air.fryer.oven.recipes.R.string.watch_tutorial))
                    .setPositiveButton(air.fryer.oven.recipes.R.string.continueButton, (DialogInterface.OnClickListener) (arg0, arg1) -> {
                        try {
                            // The first-wear flag is cleared both in stored prefs and in memory.
                            // This happens before the permission check, so the prompt will not
                            // repeat even if no notification is sent.
                            BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                            BaseValues.firstWearNotification = Boolean.FALSE;

                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                // only notify when the user has push notifications enabled
                                SharedPreferences sharedPreferences = context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                boolean pushIsOn = sharedPreferences.getBoolean("push_toggle", true);


                                if (pushIsOn) {
                                    sendWatchNotification();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(air.fryer.oven.recipes.R.string.cancel, (dialog, which) -> {
                        // Cancel leaves the first-wear flag unchanged.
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
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
