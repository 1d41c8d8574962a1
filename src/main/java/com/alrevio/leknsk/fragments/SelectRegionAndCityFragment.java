/*
 * Lets the user pick a city grouped by region, then saves it and announces it. Loading runs in two
 * stages: one request for the regions, then one city request per region, all sent at once. The
 * loader stays up and the adapter is built only when every region has a city list. Expanding or
 * collapsing a group records its state on the RegionObj. Choosing a city saves the region and city
 * as a GeoObj, posts UpdateCityEvent, and closes the screen.
 */
package com.alrevio.leknsk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.RegionsAndCititesAdapter;
import com.alrevio.leknsk.events.UpdateCityEvent;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.GeoItem;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.network.interfaces.IRegionObject;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.alrevio.leknsk.utils.ToastMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectRegionAndCityFragment extends BaseFragment {

    private ExpandableListView mExpandableListView;

    /**
     * Group positions index this list. A region's city list stays null until its response arrives,
     * and that null is what getCitiesFromServer checks to tell whether loading is finished.
     */
    private List<RegionObj> regionsList = new ArrayList<>();

    private RegionsAndCititesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_region_and_city, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        getRegions();
    }

    @Override
    protected void initUI(View v) {
        this.mExpandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        // Records the expanded state on the region itself and redraws the adapter. The collapse
        // listener below does the same.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                regionsList.get(groupPosition).setExpand(true);
                adapter.notifyDataSetChanged();
            }
        });
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                regionsList.get(groupPosition).setExpand(false);
                adapter.notifyDataSetChanged();
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Valid because fillView gives the adapter this same list, so group and child
                // positions match it.
                RegionObj regionObj = regionsList.get(groupPosition);
                CityObj cityObj = regionObj.getCityObjList().get(childPosition);
                // The geo is saved and the event posted before the screen closes.
                updateCity(cityObj, regionObj);
                onBackPressed();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    private void updateCity(CityObj cityObj, RegionObj regionObj){
        GeoObj geoObj = new GeoObj();
        geoObj.setRegion(new GeoItem(regionObj.getRegion_id(), regionObj.getRegion_name()));
        geoObj.setCity(new GeoItem(cityObj.getId(), cityObj.getName()));
        // Saved before the event is posted, so subscribers that read the preferences see the new
        // city.
        MySharedPreferences.saveGeo(context, geoObj);
        UpdateCityEvent event = new UpdateCityEvent(cityObj);
        EventBus.getDefault().post(event);
    }

    private void getRegions() {
        progressDialogLoading.show();
        new ServerMethods().regionsGet(context, new IRegionObject() {
            @Override
            public void result(List<RegionObj> list) {
                // An empty reply, or one whose first element is null, counts as a server error.
                if (!list.isEmpty() && list.get(0) != null){
                    // Regions replace those of an earlier view of this screen, and the cities are
                    // requested only after the regions arrive.
                    regionsList.clear();
                    regionsList.addAll(list);
                    getCities();
                } else {
                    progressDialogLoading.dismiss();
                    ToastMessageManager.showServerErrorMessage(getActivity());
                }
            }

            @Override
            public void error(String error) {
                progressDialogLoading.dismiss();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void getCities() {
        // Sends one request per region without waiting for any of them, so three regions mean
        // three requests in flight at once.
        for (final RegionObj regionObj : regionsList){
            getCitiesFromServer(regionObj);
        }
    }

    private void getCitiesFromServer(final RegionObj regionObj) {
        new ServerMethods().citiesGet(getActivity(), regionObj.getRegion_id(), new ICityObject() {
            @Override
            public void result(List<CityObj> list) {
                regionObj.setCityObjList(list);
                // The loader closes and the view is built once every region has its answer,
                // whatever order the responses arrive in.
                for (RegionObj region : regionsList) {
                    // With regions A, B and C, if B answers first then A is still null and the
                    // callback returns. The callback that finally fills the last null builds the
                    // view.
                    if (region.getCityObjList() == null) {
                        return;
                    }
                }
                progressDialogLoading.dismiss();
                fillView();
            }


            @Override
            public void error(String error) {
                // A region whose cities failed to load is listed without cities.
                regionObj.setCityObjList(new ArrayList<CityObj>());
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                // An error closes the loader without building the view. The list appears only if a
                // later successful response finds every region filled.
                progressDialogLoading.dismiss();
            }

        });
    }

    /**
     * Builds a fresh adapter over the whole regionsList every time it is called.
     */
    private void fillView() {
        adapter = new RegionsAndCititesAdapter(context);
        adapter.setData(regionsList);
        mExpandableListView.setAdapter(adapter);
    }

}
