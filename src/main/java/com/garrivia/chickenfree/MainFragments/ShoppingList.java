/*
 * Lists the stored shopping-list entries as plain text rows. onCreateView reads every entry from
 * CommentsDataSource into an ArrayAdapter once, then closes the source, so the entries are read
 * again only when the view is recreated. onResume sets the title and toolbar on the host.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import air.fryer.oven.recipes.R;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.CommentsDataSource;

/**
 * The shopping list: every ingredient added, with its recipe.
 */
public class ShoppingList extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommentsDataSource shoppingList = new CommentsDataSource(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        // simple_list_item_1 shows the toString of each entry in a single text row.
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, shoppingList.getAllComments()));
        shoppingList.close();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A host other than MainActivity throws here; the error is printed and the list still
        // shows.
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(R.string.shopping_list);
            activity.updateLayoutState(false, false, false);
            activity.updateToolbar(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
