/*
 * Lists the drug short names the server returns for one MNN and opens the filter screen for the
 * one that is tapped. onAttach reads the MNN, city, region and current short name from the
 * arguments and logs an analytics event, before any view exists. Once the view is created, initUI
 * binds the adapter and sends the request, so the request is repeated each time the view is
 * created. The reply replaces the contents of listShortNames, the list the adapter shows. A tap
 * passes city and region through unchanged, together with the chosen short name.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.ShortNamesAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.MnnObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.IShortNameDrugObject;

import java.util.ArrayList;
import java.util.List;

public class SearchAnalogsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private TextView mNotFoundText;
    private ListView mListView;

    private MnnObj mnnObj;
    private CityObj cityObj;
    private String districts;
    private ShortNameDrugObj shortNameDrugObj;
    private ShortNamesAdapter adapter;
    private ArrayList<ShortNameDrugObj> listShortNames = new ArrayList<>();

    /**
     * An argument that fails to read is only logged. The "mnn" and "short_name" arguments are
     * required, because the request reads an id from each without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mnnObj = (MnnObj) getArguments().getSerializable("mnn");
            cityObj = (CityObj) getArguments().getSerializable("city");
            districts = getArguments().getString("region");
            shortNameDrugObj = (ShortNameDrugObj) getArguments().getSerializable("short_name");

            StatTracker.trackEvent(context, null, context.getString(R.string.event_analog_search));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_analogs, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields and the request depend on the inflated view, so they start here rather
        // than in onCreateView.
        initUI(view);
    }

    @Override
    protected void initUI(View v) {
        mNotFoundText = (TextView) v.findViewById(R.id.text_not_found);
        mListView = (ListView) v.findViewById(R.id.listView);

        adapter = new ShortNamesAdapter(context, listShortNames);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        getShortNamesDrugByMnn();
    }

    /**
     * Sends a null text together with the MNN id and the current short name's id. A non-empty
     * reply replaces the list in place. An empty reply or an error shows "not found" and keeps any
     * earlier items.
     */
    private void getShortNamesDrugByMnn() {
        progressDialogLoading.show();
        new ServerMethods().getShortNamesDrugByText(context, null, mnnObj.getId(), shortNameDrugObj.getId(), new IShortNameDrugObject() {
            @Override
            public void result(List<ShortNameDrugObj> list) {
                progressDialogLoading.dismiss();
                if(!list.isEmpty()) {
                    mListView.setVisibility(View.VISIBLE);
                    mNotFoundText.setVisibility(View.GONE);
                    listShortNames.clear();
                    listShortNames.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    mListView.setVisibility(View.GONE);
                    mNotFoundText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(String error) {
                progressDialogLoading.dismiss();
                mListView.setVisibility(View.GONE);
                mNotFoundText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("city", cityObj);
            // The position indexes listShortNames, the same list the adapter draws.
            bundle.putSerializable("short_name", listShortNames.get(position));
            bundle.putString("region", districts);
            FilterFragment filterFragment = new FilterFragment();
            filterFragment.setArguments(bundle);

            // An exception here is only logged, and the tap then does nothing.
            setMainFragment(filterFragment, true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
