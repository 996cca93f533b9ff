/*
 * Shows the premium offer as a dialog without a title. Close only dismisses it; upgrade dismisses
 * it, opens the premium page through the host's openDeeplink and logs the click. The activity
 * given to the constructor must be a MainActivity, since the upgrade handler casts it.
 */
package premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import air.fryer.oven.recipes.R;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;

/**
 * The premium offer. Upgrade opens the premium page, as the trial dialogs do.
 */
public class PremiumDialog extends Dialog {

    private final Activity activity;

    public PremiumDialog(Context context, RecyclerView recyclerView, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_dialog);
        findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        findViewById(R.id.upgradeButton).setOnClickListener(v -> {
            // Dismissed before navigating so the dialog is gone when the premium page opens.
            dismiss();
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.openDeeplink("recipes.example/premium", getContext().getString(R.string.premium_title), false, mainActivity.navController);
            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from premium dialog", false);
        });
    }
}
