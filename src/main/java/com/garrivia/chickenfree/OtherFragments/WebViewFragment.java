/*
 * Shows the page at the "url" argument in a WebView created in code. onResume takes the title from
 * "title" and shows the toolbar unless "cookingmode" is true.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;

/**
 * A web page inside the app: "url" with "title"; in cooking mode the page fills the screen
 * without the toolbar.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed in the page load inside this view rather than
        // in an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(getArguments().getString("title"));
            activity.updateLayoutState(false, false, false);
            // cookingmode defaults to false, so the toolbar shows unless the flag is set.
            activity.updateToolbar(!getArguments().getBoolean("cookingmode", false), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
