/*
 * Shows the collections read through the shared db_sqlite_operations_collections as plain rows
 * such as "Dinner (4)". The list is built once when the view is created and is not refreshed while
 * that view lives. onResume takes the title from the "category" argument, keeps the app bar
 * visible and shows the toolbar, bottom bar and back arrow. Any exception there, such as a missing
 * argument, is only logged.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;

import java.util.ArrayList;

/**
 * The user's collections, newest first, each with the number of recipes it holds.
 */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        for (Collection collection : ((MainActivity) getActivity()).baseValues.db_sqlite_operations_collections.readAllCollections(true, null)) {
            rows.add(collection.getName() + " (" + collection.getRecipeCount() + ")");
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(((Category) getArguments().getSerializable("category")).getName());
            activity.updateLayoutState(false, false, false);
            activity.updateToolbar(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
