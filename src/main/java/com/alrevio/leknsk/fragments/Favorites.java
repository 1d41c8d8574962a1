/*
 * Lists the user's favourite drugs, read from the activity's database controller, together with a
 * total count, and opens a Drug fragment for a tapped item. onCreateView binds the adapter to the
 * shared list, then getData refills that list from the database. Tapping "clear all" empties the
 * database and the list, then refreshes the count and the activity's badge. The placeholder is
 * visible exactly when the list is empty, and the clear control only when it is not.
 */
package com.alrevio.leknsk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.FavoritesAdapter;
import com.alrevio.leknsk.models.DrugObj;

import java.util.ArrayList;

public class Favorites extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled and emptied in place, not reassigned, because this instance is handed to
     * FavoritesAdapter.
     */
    private ArrayList<DrugObj> list = new ArrayList<>();
    private FavoritesAdapter adapter;
    private TextView mClearAllText, mInAllText, mPlaceholderText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favorites, container, false);
        initUI(v);
        // Runs after initUI because it notifies the adapter and writes into the count view.
        getData();
        return v;
    }

    @Override
    protected void initUI(View v) {
        mInAllText = (TextView) v.findViewById(R.id.tvInAll);
        mPlaceholderText = (TextView) v.findViewById(R.id.text_placeholder);
        mClearAllText = (TextView) v.findViewById(R.id.tvClearAll);
        mClearAllText.setOnClickListener(this);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        adapter = new FavoritesAdapter(Favorites.this, context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvClearAll:
                // Clears the database first, then the in-memory list, then redraws; the count then
                // shows 0 and the placeholder appears.
                activity.dbController.favoritesClear();
                list.clear();
                adapter.notifyDataSetChanged();
                updateCountFavoritesUI();
                activity.updateCountFavorites();
                break;
        }
    }

    private void getData(){
        list.clear();
        list.addAll(activity.dbController.getFavorites());
        adapter.notifyDataSetChanged();
        updateCountFavoritesUI();
        checkVisiblePlaceholder();
    }

    private void checkVisiblePlaceholder() {
        mPlaceholderText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        mClearAllText.setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void updateCountFavoritesUI(){
        // For example, three favourites give the in_all text followed by " 3".
        mInAllText.setText(getString(R.string.in_all) + " " + list.size());
        checkVisiblePlaceholder();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes list directly, which holds because the adapter was built on this same
        // list.
        bundle.putSerializable("drug", list.get(position));
        Drug drugF = new Drug();
        drugF.setArguments(bundle);
        setMainFragment(drugF, true);
    }

}
