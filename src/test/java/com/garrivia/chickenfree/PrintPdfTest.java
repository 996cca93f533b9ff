/*
 * Tests recipe printing and PDF saving: the shadows replace PdfDocument's native calls and
 * PrintManager.print, each test opens a recipe, picks print or save in the options dialog, and
 * then reads back the text drawn on each page canvas, the written file and the recorded print
 * jobs. pages, printJobs and printAdapter are static so that shadow instances created by
 * Robolectric can hand data to the test methods. clear empties the lists before each test, and
 * page(n) turns a canvas's text history into strings.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import air.fryer.oven.recipes.R;

/**
 * Job 8: print and save as PDF. Robolectric has no native PdfDocument (startPage throws "document
 * is closed"): ShadowPdf stands in for the natives only, the app still lays out the pages and
 * writes the file. PrintManager.print is recorded.
 */
@Config(shadows = {PrintPdfTest.ShadowPdf.class, PrintPdfTest.ShadowPrint.class})
public class PrintPdfTest extends AppTestBase {

    // Canvas of every started PDF page, in order; shared by the shadow and the tests.
    static final List<Canvas> pages = new ArrayList<>();
    // Job names passed to print, in call order.
    static final List<String> printJobs = new ArrayList<>();
    // Adapter from the latest print call, kept so a test can drive onWrite itself; clear does not
    // reset it.
    static PrintDocumentAdapter printAdapter;

    @Implements(PdfDocument.class)
    public static class ShadowPdf {
        @RealObject PdfDocument real;

        @Implementation
        protected long nativeCreateDocument() {
            // A nonzero handle, so PdfDocument does not treat the document as closed.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int w, int h, int l, int t, int r, int b) {
            // Each page gets a new Canvas handle, so drawing lands on a canvas whose shadow
            // records the text.
            return new Canvas().getNativeCanvasWrapper();
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Runs PdfDocument's own startPage through the @Direct reflector, keeping page setup
            // unchanged, and records the page canvas for page(n).
            PdfDocument.Page page = reflector(Pdf.class, real).startPage(info);
            pages.add(page.getCanvas());
            return page;
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Writes only a minimal PDF header and end marker, so saved files start with "%PDF"
            // and saved and printed files can be compared byte for byte.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
    }

    @ForType(PdfDocument.class)
    interface Pdf {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo info);
    }

    @Implements(PrintManager.class)
    public static class ShadowPrint {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Records the job instead of printing; returns null since no test reads the PrintJob.
            printJobs.add(name);
            printAdapter = adapter;
            return null;
        }
    }

    @Before
    public void clear() {
        // Needed because the lists are static and would otherwise carry pages over between tests.
        pages.clear();
        printJobs.clear();
    }

    private static List<String> page(int n) {
        // Text drawn on page n in draw order, taken from ShadowCanvas's text history.
        ShadowCanvas canvas = Shadow.extract(pages.get(n));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    private static AlertDialog choose(RecipeFragment fragment, boolean print) {
        // The previous latest dialog is remembered so the wait ends only when a new options dialog
        // appears; positive prints, negative saves. The options dialog is returned so callers can
        // wait for the one after it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(fragment, "optionsMealPlan").findViewById(R.id.servings_button_layout).performClick();
        waitFor("the print options", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getButton(print ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return options;
    }

    private File pdf(String name) {
        // A saved recipe is expected as recipe name plus .pdf in the app's external Downloads
        // files directory.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".pdf");
    }

    @Test
    public void savingAsPdfWritesTheRecipeToDownloadsAndOpensIt() throws Exception {
        // Premium plus the granted write permission let saving go straight through without a trial
        // dialog.
        prefs.edit().putBoolean("purchased", true).commit();
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, "Crispy Air Fryer Chicken Thighs");
        AlertDialog options = choose(fragment, false);
        waitFor("the open-file question", () -> ShadowAlertDialog.getLatestAlertDialog() != options);
        assertEquals("Recipe Saved to Downloads.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        File file = pdf("Crispy Air Fryer Chicken Thighs");
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        // A short recipe fits on one page, starting with title, duration, serving lines, then the
        // ingredients.
        assertEquals(1, pages.size());
        List<String> texts = page(0);
        assertEquals(List.of("Crispy Air Fryer Chicken Thighs", "Duration - ", "25 min", "Serves   - ", "4", "Ingredients required",
                "8 chicken thighs, skin on"), texts.subList(0, 7));
        assertTrue(texts.containsAll(List.of("Black pepper to taste", "Directions for Preparation",
                "Turn and cook 10-12 minutes more, until 75°C inside.", "http://recipesite.example/recipe/air-fryer-chicken-thighs")));
        // Saving writes the file but starts no print job.
        assertTrue(printJobs.isEmpty());

        // Accepting opens the file through the app's content provider, with spaces url-encoded as
        // %20.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://air.fryer.oven.recipes.provider/downloads/Crispy%20Air%20Fryer%20Chicken%20Thighs.pdf", view.getData().toString());
    }

    @Test
    public void withoutPremiumTheTriesRunOutAndUpgradeOpensThePremiumPage() {
        // One try left: printing uses it and the counter drops to 0.
        prefs.edit().putInt("trialLeftPrint", 1).commit();
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, "Crispy Air Fryer Chicken Thighs");

        choose(fragment, true);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have 1 free tries left.", shadowOf(trial).getMessage().toString());
        assertTrue(trial.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the print job", () -> !printJobs.isEmpty());
        assertEquals(List.of("Air Fryer Recipes Crispy Air Fryer Chicken Thighs"), printJobs);
        // Default 3 differs from the expected 0, so a missing key fails the check.
        assertEquals(0, prefs.getInt("trialLeftPrint", 3));

        // Saving also goes through the trial dialog; at 0 tries its positive button is disabled
        // and the negative one opens the premium page.
        choose(fragment, false);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have 0 free tries left.", shadowOf(none).getMessage().toString());
        assertFalse(none.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        none.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the premium page", () -> shown(activity) instanceof WebViewFragment);
        assertEquals("https://recipes.example/premium", shown(activity).getArguments().getString("url"));
        assertEquals("Go premium", shown(activity).getArguments().getString("title"));
    }

    @Test
    public void aLongRecipeWrapsLinesOverPagesAndPrintsTheFile() throws Exception {
        // Printing is free when no premium is offered; the recipe gets 20 more lines in memory.
        prefs.edit().putBoolean("premiumOptionAvailable", false).commit();
        MainActivity activity = start(true);
        waitFor("the home grid", () -> !MainActivity.recipeList.isEmpty());
        for (Recipe recipe : MainActivity.recipeList) {
            if (recipe.getRecipeName().equals("Air Fryer Grilled Peach Spritz")) {
                // Adds the lines to the in-memory recipe in MainActivity.recipeList before it is
                // opened, so the layout includes them.
                for (int i = 1; i <= 20; i++) recipe.getIngredientsArrayList().add(i + " extra garnish");
            }
        }
        RecipeFragment fragment = openRecipe(activity, "Air Fryer Grilled Peach Spritz");
        choose(fragment, true);
        waitFor("the print job", () -> !printJobs.isEmpty());

        assertEquals(2, pages.size());
        List<String> first = page(0);
        List<String> second = page(1);
        assertEquals("Air Fryer Grilled Peach Spritz", first.get(0));
        assertEquals("12 extra garnish", first.get(first.size() - 1));
        assertEquals("13 extra garnish", second.get(0));
        String step = "Muddle half the peach in the shaker with the aperitivo and ice, shake and strain into glasses.";
        // A step longer than 70 characters is split after the 70th with a hyphen, and the rest is
        // drawn as the following line.
        assertTrue(second.contains(step.substring(0, 70) + "-"));
        assertTrue(second.contains(step.substring(70)));
        // The source url is drawn last, so it lands only on the second page.
        assertFalse(first.contains("http://recipesite.example/recipe/grilled-peach-spritz"));
        assertEquals("http://recipesite.example/recipe/grilled-peach-spritz", second.get(second.size() - 1));

        // Drives the recorded adapter's onWrite directly with a descriptor for a cache file, in
        // place of the system print service.
        File printed = new File(app.getCacheDir(), "printed.pdf");
        FileOutputStream out = new FileOutputStream(printed);
        ParcelFileDescriptor destination = new ParcelFileDescriptor(out.getFD());
        // An array so the anonymous callback can set the flag.
        boolean[] finished = {false};
        printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] written) {
                finished[0] = true;
            }
        });
        out.close();
        // Checked after close, so onWrite must have called onWriteFinished before returning.
        assertTrue(finished[0]);
        // The printed bytes equal the PDF saved under Downloads for this recipe, showing printing
        // also wrote that file.
        assertArrayEquals(Files.readAllBytes(pdf("Air Fryer Grilled Peach Spritz").toPath()), Files.readAllBytes(printed.toPath()));
    }
}
