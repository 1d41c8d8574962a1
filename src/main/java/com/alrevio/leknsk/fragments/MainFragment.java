/*
 * Drives the drug search screen: the user picks a city and, optionally, some of its districts,
 * types a drug name, picks one of the server's suggestions, and is sent to FilterFragment with the
 * city, the suggestion and the checked district ids. On first display, cities are loaded for a
 * region taken from one of three sources: saved geo data, the device's last known location (via a
 * GoogleApiClient connected in onStart), or the first region the server lists. A saved city
 * replaces the default first city when it still matches. Typing is debounced through mHandler, and
 * any edit drops the picked suggestion, which the search button requires. District choice lives in
 * checkedRegions, kept parallel to currentCity's district list, whose first entry is treated as
 * "all regions". Each search is also written to the recent-search table, whose rows the
 * "previously searched" dialog replays.
 */
package com.alrevio.leknsk.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.ShortNamesAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.events.SetVisibleLocationIconEvent;
import com.alrevio.leknsk.events.UpdateCityEvent;
import com.alrevio.leknsk.models.RecentSearch;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.DistrictObj;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.network.interfaces.IGeoObject;
import com.alrevio.leknsk.network.interfaces.IRegionObject;
import com.alrevio.leknsk.network.interfaces.IShortNameDrugObject;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.LekApp;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.alrevio.leknsk.utils.ToastMessageManager;
import com.alrevio.leknsk.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MainFragment";
    /**
     * Passed to Utils.checkLengthSearchedText both when a key is typed and again when the delayed
     * message arrives.
     */
    private final int MIN_LENGTH_INPUT_TEXT_FOR_QUERY = 2;
    /**
     * Identifies the single pending debounce message, so each keystroke can remove the previous
     * one before posting its own.
     */
    private final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Milliseconds between the last keystroke and the suggestion query.
     */
    private final int DEFAULT_DELAY_QUERY = 750;
    private Handler mHandler;
    private ImageView ivClearField;
    private EditText etDrug;
    private ProgressBar progressFastSearch;
    private TextView tvCity, tvPreviouslySearch;
    private AutofitTextView tvRegion;
    private RelativeLayout rlRegions;
    private CityObj currentCity;
    /**
     * cities holds names in the same order as cityObjList, so a dialog index picks the matching
     * CityObj. searchedList has one slot more than recentSearches; that last slot gets the clear
     * label when the dialog opens.
     */
    private CharSequence[] cities, searchedList;
    /**
     * districts and checkedRegions are both indexed like currentCity.getDistrictObjs(), and the
     * region dialog writes them together.
     */
    private String[] districts;
    /**
     * Null when the current city has no districts; getCheckedDistrictsIDs turns that into "0" and
     * getDistrictsName into an empty label.
     */
    private boolean[] checkedRegions;
    private ListView lvShortNames;
    private ShortNamesAdapter adapter;
    private ArrayList<RecentSearch> recentSearches = new ArrayList<>();
    /**
     * The same list the adapter was built with, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<ShortNameDrugObj> shortNameDrugList = new ArrayList<>();
    private List<CityObj> cityObjList = new ArrayList<>();
    /**
     * Built only when no geo data is saved; onStart and onStop connect and disconnect it only
     * while it is non-null.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    /**
     * Set only by tapping a suggestion and dropped by typing. While null, searchDrug refuses to
     * search, so typed text alone is never searched.
     */
    private ShortNameDrugObj currentShortNameDrugObj;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main, container, false);
        initUI(v);
        // currentCity outlives the view when this fragment instance is shown again, so the labels
        // come from it and onViewCreated skips reloading cities.
        if (currentCity != null) {
            // Any text set into the field during the next 500 ms, such as restored view state,
            // does not reach the watcher. Otherwise the watcher would drop the picked suggestion
            // and start a new query.
            etDrug.removeTextChangedListener(drugTextWatcher);
            tvCity.setText(currentCity.getName());
            rlRegions.setVisibility(currentCity.getDistrictObjs().isEmpty() ? View.GONE : View.VISIBLE);
            etDrug.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etDrug.addTextChangedListener(drugTextWatcher);
                }
            }, 500);
            tvRegion.setText(getDistrictsName());
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatTracker.trackScreen(context, context.getString(R.string.screen_main));
        // Chooses where the region comes from. With no saved geo, location lookup starts once
        // onStart connects the client; with saved geo, its region is used; with geo but no region,
        // the server's first region is used.
        if (currentCity == null) {
            if (MySharedPreferences.takeGeo(getActivity()) == null) {
                createInstanceOfGoogleApiClient();
            } else {
                final GeoObj geoObj = MySharedPreferences.takeGeo(getActivity());
                if (geoObj != null && geoObj.getRegion() != null) {
                    getCitiesFromServer(geoObj.getRegion().getId());
                } else {
                    getRegions();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(SetVisibleLocationIconEvent event) {
        setVisibleLocationIcon(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibleLocationIcon(true);
    }

    @Override
    protected void initUI(View v) {
        etDrug = (EditText) v.findViewById(R.id.etDrug);
        etDrug.addTextChangedListener(drugTextWatcher);
        etDrug.setOnFocusChangeListener(onFocusChangeListener);
        ivClearField = (ImageView) v.findViewById(R.id.ivClearField);
        ivClearField.setOnClickListener(this);

        progressFastSearch = (ProgressBar) v.findViewById(R.id.progress_fast_search);

        RelativeLayout rlCity = (RelativeLayout) v.findViewById(R.id.rlCity);
        rlCity.setOnClickListener(this);
        RelativeLayout rlSearch = (RelativeLayout) v.findViewById(R.id.rlSearch);
        rlSearch.setOnClickListener(this);

        RelativeLayout rlContainer = (RelativeLayout) v.findViewById(R.id.container_main);
        rlContainer.setOnClickListener(this);

        rlRegions = (RelativeLayout) v.findViewById(R.id.rlRegion);
        rlRegions.setOnClickListener(this);

        tvCity = (TextView) v.findViewById(R.id.tvCity);
        tvRegion = (AutofitTextView) v.findViewById(R.id.tvRegion);
        tvRegion.setMinTextSize(12);
        TextView tvSearch = (TextView) v.findViewById(R.id.tvSearch);
        TextView tvDrugSearch = (TextView) v.findViewById(R.id.tvDrugsSearch);
        tvPreviouslySearch = (TextView) v.findViewById(R.id.tvPreviouslyYouSearch);
        tvPreviouslySearch.setOnClickListener(this);
        // Reads the recent-search table now, so searchedList matches the rows as they were when
        // this view was built.
        checkVisibleTvPreviouslySearch();

        lvShortNames = (ListView) v.findViewById(R.id.list_short_names);
        lvShortNames.setOnScrollListener(scrollListener);
        lvShortNames.setOnItemClickListener(this);
        adapter = new ShortNamesAdapter(context, shortNameDrugList);
        lvShortNames.setAdapter(adapter);

        etDrug.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvCity.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvRegion.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvDrugSearch.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvPreviouslySearch.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvSearch.setTypeface(CustomFontsLoader.getTypeface(context, 3));
        initHandler();
    }

    private void checkVisibleTvPreviouslySearch() {
        try {
            SQLiteDBController dbController = new SQLiteDBController(activity);
            if (dbController.getRecentSearchesSize() > 0) {
                tvPreviouslySearch.setVisibility(View.VISIBLE);
                recentSearches = dbController.getRecentSearches();
                // The extra final slot is left empty here and filled with the clear label by
                // openChooserPreviouslyYourSearchDialog.
                searchedList = new CharSequence[recentSearches.size() + 1];
                for (int i = 0; i < recentSearches.size(); i++) {
                    searchedList[i] = recentSearches.get(i).shortNameName + " " +
                            recentSearches.get(i).cityName + " (" + recentSearches.get(i).regionName + ")";
                }
            } else {
                tvPreviouslySearch.setVisibility(View.GONE);
            }
            // Any database exception is printed and leaves the label in its layout state.
            dbController.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createInstanceOfGoogleApiClient() {
        // Guarded so a rebuilt view reuses the one client instead of building a second one.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void getCitiesFromServer(String regionId) {
        new ServerMethods().citiesGet(getActivity(), regionId, new ICityObject() {
            @Override
            public void result(List<CityObj> cityObjs) {
                // Dismissed on every result, including the saved-geo path where nothing showed the
                // dialog.
                progressDialogLoading.dismiss();
                cityObjList.clear();
                cityObjList.addAll(cityObjs);
                // The city names array is rebuilt from the same list just copied, keeping indexes
                // aligned with cityObjList.
                initArrayCities(cityObjs);
                // Must run before fillView: a restored saved city sets currentCity, so fillView
                // keeps it instead of falling back to the first city.
                checkSavedCity();
                fillView();
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                progressDialogLoading.dismiss();
            }
        });
    }

    private void getCityByLocation() {
        progressDialogLoading.show();
        // Coordinates are passed longitude first, then latitude. mLocation is non-null here
        // because onConnected only calls this after checking it.
        new ServerMethods().getGeoObjectFromCoords(getActivity(), mLocation.getLongitude(),
                mLocation.getLatitude(), new IGeoObject() {

            @Override
            public void result(GeoObj geoObj) {
                // A region is needed to fetch cities and a city to make the result usable; a
                // missing part is reported as a server error.
                if (geoObj != null && geoObj.getRegion() != null && geoObj.getCity() != null) {
                    // Written on a background thread; the cities request below does not wait for
                    // it. A later launch then finds saved geo and skips location.
                    saveGeoObj(geoObj);
                    getCitiesFromServer(geoObj.getRegion().getId());
                } else {
                    progressDialogLoading.dismiss();
                    ToastMessageManager.showServerErrorMessage(getActivity());
                }
            }

            @Override
            public void error(String errorMsg) {
                progressDialogLoading.dismiss();
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getRegions() {
        progressDialogLoading.show();
        new ServerMethods().regionsGet(context, new IRegionObject() {

            @Override
            public void result(List<RegionObj> regionObjs) {
                // An empty list or a null first entry both end in the generic server error.
                if (regionObjs.isEmpty() || regionObjs.get(0) == null) {
                    progressDialogLoading.dismiss();
                    ToastMessageManager.showServerErrorMessage(getActivity());
                } else {
                    // Only the first region in the server's order is used.
                    getCitiesFromServer(regionObjs.get(0).getRegion_id());
                }
            }

            @Override
            public void error(String errorMsg) {
                progressDialogLoading.dismiss();
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveGeoObj(final GeoObj geoObj) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MySharedPreferences.saveGeo(getActivity(), geoObj);
            }
        }).start();
    }

    private void fillView() {
        try {
            if (currentCity == null) {
                // No saved city was restored, so the first city is taken, which also resets
                // districts to "all regions".
                setCurrentCity(0);
            }
            tvCity.setText(currentCity.getName());
            rlRegions.setVisibility(currentCity.getDistrictObjs().isEmpty() ? View.GONE : View.VISIBLE);
            tvRegion.setText(getDistrictsName());
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // An empty city list leaves the screen without a city.
            e.printStackTrace();
        }
    }

    // The saved city is restored only if it still has every district the server returns for it
    private void checkSavedCity() {
        CityObj choosedCity = MySharedPreferences.takeChoosedCity(context);
        if (choosedCity != null) {
            for (CityObj cityObj : cityObjList) {
                // Both name and id must match; a city renamed on the server is not restored.
                if (cityObj.getName().equals(choosedCity.getName()) &&
                        cityObj.getId().equals(choosedCity.getId())) {
                    for (DistrictObj districtObj : cityObj.getDistrictObjs()) {
                        // Example: the server lists districts 5 and 7 and the saved city holds
                        // "0", 5 and 7, so it passes. If the server adds district 9, the method
                        // returns and the first city is used instead.
                        if (!containsId(choosedCity.getDistrictObjs(), districtObj.getId())) {
                            return;
                        }
                    }
                    // The saved object itself becomes current, so its stored per-district checked
                    // flags carry over into checkedRegions.
                    currentCity = choosedCity;
                    if (!currentCity.getDistrictObjs().isEmpty()) {
                        checkedRegions = new boolean[currentCity.getDistrictObjs().size()];
                        for (int i = 0; i < currentCity.getDistrictObjs().size(); i++) {
                            checkedRegions[i] = currentCity.getDistrictObjs().get(i).isChecked();
                        }
                        tvRegion.setText(getDistrictsName());
                    } else {
                        checkedRegions = null;
                    }
                    initArrayDistricts(currentCity);
                }
            }
        }
    }

    /**
     * Linear scan by id with equals; an empty list gives false, and a null id in the list would
     * throw.
     */
    public static boolean containsId(final List<DistrictObj> list, final String id) {
        for (DistrictObj object : list) {
            if (object.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onEvent(UpdateCityEvent event) {
        // Only state is updated here; labels are written when fillView runs or when onCreateView
        // next builds the view.
        setCurrentCity(event.getCityObj());
    }

    private void setCurrentCity(int which) {
        // which must be a valid index into cityObjList; an empty list throws
        // IndexOutOfBoundsException, which fillView catches.
        currentCity = cityObjList.get(which);
        manageCheckedDistricts();
    }

    private void setCurrentCity(CityObj city) {
        currentCity = city;
        manageCheckedDistricts();
    }

    private void manageCheckedDistricts() {
        // Example: a city with three districts gets the "all regions" entry at 0, giving four
        // entries. checkedRegions becomes [true, false, false, false], so a new city always starts
        // at all regions.
        if (!currentCity.getDistrictObjs().isEmpty()) {
            insertAllRegionsItemIfRequired();
            checkedRegions = new boolean[currentCity.getDistrictObjs().size()];
            checkedRegions[0] = true;
        } else {
            checkedRegions = null;
        }
        initArrayDistricts(currentCity);
        TrackUtils.trackCityChoose(context, currentCity.getName(), "main");
    }

    private void insertAllRegionsItemIfRequired() {
        try {
            // Detected by name, so calling this twice does not insert a second entry. getString
            // throws IllegalStateException when the fragment is detached, and the entry is then
            // not added.
            if (!currentCity.getDistrictObjs().get(0).getName().equals(getString(R.string.in_all_regions))) {
                DistrictObj all = new DistrictObj();
                // Id "0" is the same value getCheckedDistrictsIDs sends when a city has no
                // districts.
                all.setId(String.valueOf(0));
                all.setName(getString(R.string.in_all_regions));
                currentCity.getDistrictObjs().add(0, all);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initArrayCities(List<CityObj> cityObjs) {
        cities = new CharSequence[cityObjs.size()];
        for (int i = 0; i < cityObjs.size(); i++) {
            cities[i] = cityObjs.get(i).getName();
        }
    }

    private void initArrayDistricts(CityObj cityObj) {
        List<DistrictObj> districtObjsList = cityObj.getDistrictObjs();
        districts = new String[districtObjsList.size()];
        for (int i = 0; i < districtObjsList.size(); i++) {
            districts[i] = districtObjsList.get(i).getName();
        }
    }

    private void initHandler() {
        // Built in initUI on the main thread, so messages are delivered there and may touch views.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The field is read again rather than trusting the message payload. A message
                // posted for longer text still fires after the user has shortened it, and then
                // does nothing, or clears the list if the field is now empty.
                if (Utils.checkLengthSearchedText(etDrug, MIN_LENGTH_INPUT_TEXT_FOR_QUERY)) {
                    getShortNamesDrugByText(etDrug.getText().toString());
                } else if (Utils.isEmpty(etDrug)) {
                    shortNameDrugList.clear();
                    lvShortNames.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    private void getShortNamesDrugByText(String text) {
        // Blank text sends no request and leaves the progress bar hidden.
        if (!text.trim().equals("")) {
            showFastSearchProgress();
            new ServerMethods().getShortNamesDrugByText(context, text, null,
                    null, new IShortNameDrugObject() {

                        @Override
                        public void result(List<ShortNameDrugObj> shortNameDrugObjs) {
                            hideFastSearchProgress();
                            // A non-empty result replaces the list. An empty result or an error
                            // hides it and drops any picked suggestion, so search stays refused
                            // until a suggestion is tapped.
                            if (!shortNameDrugObjs.isEmpty()) {
                                lvShortNames.setVisibility(View.VISIBLE);
                                shortNameDrugList.clear();
                                shortNameDrugList.addAll(shortNameDrugObjs);
                                adapter.notifyDataSetChanged();
                            } else {
                                lvShortNames.setVisibility(View.GONE);
                                currentShortNameDrugObj = null;
                            }
                        }

                        @Override
                        public void error(String errorMsg) {
                            hideFastSearchProgress();
                            lvShortNames.setVisibility(View.GONE);
                            currentShortNameDrugObj = null;
                        }
                    });
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change, including the start of a fling, hides the keyboard so more
            // suggestions show.
            LekApp.hideKeyboard(etDrug);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSearch:
                searchClick();
                break;
            case R.id.ivClearField:
                // Goes through drugTextWatcher, which hides the clear icon, drops the picked
                // suggestion and clears the suggestion list.
                etDrug.setText("");
                break;
            case R.id.container_main:
                // Tapping the background closes the suggestion list without clearing the field.
                if (lvShortNames.getVisibility() == View.VISIBLE) {
                    lvShortNames.setVisibility(View.GONE);
                }
                break;
            case R.id.rlCity:
                openChooserCityDialog();
                break;
            case R.id.rlRegion:
                openChooserRegionDialog();
                break;
            case R.id.tvPreviouslyYouSearch:
                StatTracker.trackEvent(context, null, getString(R.string.event_previously_search));
                openChooserPreviouslyYourSearchDialog();
                break;
            default:
                break;
        }
    }

    private void searchClick() {
        // Three checks in order: empty field, too-short text, then searchDrug, which itself
        // refuses if no suggestion was picked.
        if (LekApp.isEmpty(etDrug)) {
            ToastMessageManager.showCheckFieldsMessage(context);
        } else if (!checkLengthSearchedText()) {
            Toast.makeText(context, getString(R.string.length_searched_word_must_be_biggest_two),
                    Toast.LENGTH_SHORT).show();
        } else {
            searchDrug(currentShortNameDrugObj);
        }
    }

    private boolean checkLengthSearchedText() {
        // Counts untrimmed characters and needs more than two. For example, "ab" gives 2 and is
        // refused, while "ab " gives 3 and passes.
        return etDrug.getText().toString().length() > 2;
    }

    private String getCheckedDistrictsIDs() {
        String item = "";
        // Example: with district ids "0", "12", "15", "20" and checks [false, true, false, true],
        // this returns "12,20". If only "all regions" is checked, it returns "0"; if nothing is
        // checked, it returns "".
        if (checkedRegions == null) {
            item = "0";
        } else {
            for (int i = 0; i < checkedRegions.length; i++) {
                if (checkedRegions[i]) {
                    if (item.equals("")) {
                        item = currentCity.getDistrictObjs().get(i).getId();
                    } else {
                        item += "," + currentCity.getDistrictObjs().get(i).getId();
                    }
                }
            }
        }
        return item;
    }

    /**
     * Joins with a bare comma, unlike the ", " used by getDistrictsName. A null checkedRegions
     * gives "".
     */
    private String getCheckedDistrictsNames() {
        String item = "";
        if (checkedRegions == null) {
            item = "";
        } else {
            for (int i = 0; i < checkedRegions.length; i++) {
                if (checkedRegions[i]) {
                    if (item.equals("")) {
                        item = currentCity.getDistrictObjs().get(i).getName();
                    } else {
                        item += "," + currentCity.getDistrictObjs().get(i).getName();
                    }
                }
            }
        }
        return item;
    }

    private void openChooserPreviouslyYourSearchDialog() {
        // The last slot was reserved when searchedList was built; setting it at each opening keeps
        // it the clear entry.
        searchedList[searchedList.length - 1] = getString(R.string.clear);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.you_searched));
        dialog.setItems(searchedList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index maps straight onto recentSearches for every other row, since rows were
                // written into searchedList in list order.
                if (which == searchedList.length - 1) {
                    clearRecentlySearchTable();
                    dialog.dismiss();
                } else {
                    RecentSearch recentSearch = recentSearches.get(which);
                    // Only id and name are rebuilt from the stored row; other fields of the drug
                    // and city stay at their defaults.
                    ShortNameDrugObj shortNameDrugObj = new ShortNameDrugObj();
                    shortNameDrugObj.setId(recentSearch.shortNameId);
                    shortNameDrugObj.setName(recentSearch.shortNameName);

                    CityObj city = new CityObj();
                    city.setId(recentSearch.cityId);
                    city.setName(recentSearch.cityName);

                    Bundle bundle = new Bundle();
                    // Same keys as searchDrug uses. "region" carries the stored id string, such as
                    // "12,20", rather than checked flags.
                    bundle.putSerializable("city", city);
                    bundle.putSerializable("short_name", shortNameDrugObj);
                    bundle.putString("region", recentSearch.regionId);

                    FilterFragment filterFragment = new FilterFragment();
                    filterFragment.setArguments(bundle);
                    setMainFragment(filterFragment, true);
                }
            }
        });
        dialog.show();
    }

    private void clearRecentlySearchTable() {
        SQLiteDBController dbController = new SQLiteDBController(activity);
        dbController.recentSearchesClear();
        dbController.close();
        recentSearches.clear();
        // searchedList is not rebuilt here; hiding the label keeps the dialog unreachable until
        // the next initUI reads the now-empty table.
        tvPreviouslySearch.setVisibility(View.GONE);
    }

    private void openChooserCityDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.choose_city));
        // cities is null until the first city list arrives; each item index matches cityObjList.
        dialog.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a city, even the same one, resets its districts to "all regions";
                // fillView then refreshes both labels.
                setCurrentCity(which);
                fillView();
            }
        });
        dialog.show();
    }

    private void openChooserRegionDialog() {
        try {
            final ListView districtsListView = new ListView(getActivity());
            // Items come from districts, so each list position matches checkedRegions and the
            // district objects.
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_multiple_choice,
                            android.R.id.text1, districts);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_region));
            // Selections are applied at each tap; OK, like any other close, only refreshes the label.
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    tvRegion.setText(getDistrictsName());
                    dialog.cancel();
                }
            });
            districtsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            districtsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView lv = (ListView) parent;
                    // Each tap writes both the district's checked flag, which is saved with the
                    // city by searchDrug, and checkedRegions, which drives the ids and labels.
                    currentCity.getDistrictObjs().get(position).setChecked(lv.isItemChecked(position));
                    checkedRegions[position] = lv.isItemChecked(position);
                    if (position == 0) {
                        // Checking "all regions" unchecks every real district. Unchecking it alone
                        // can leave nothing checked; getDistrictsName repairs that when the dialog
                        // closes.
                        if (lv.isItemChecked(position)) {
                            for (int i = 1; i < districts.length; i++) {
                                districtsListView.setItemChecked(i, false);
                                checkedRegions[i] = false;
                                currentCity.getDistrictObjs().get(i).setChecked(false);
                            }
                        }
                        TrackUtils.trackDistrictChoose(context, getString(R.string.in_all_regions), "main");
                    } else {
                        // Example: checks [true, false, false], then tap position 2, giving
                        // [false, false, true]. Any real district turns "all regions" off.
                        districtsListView.setItemChecked(0, false);
                        checkedRegions[0] = false;
                        currentCity.getDistrictObjs().get(0).setChecked(false);
                        TrackUtils.trackDistrictChoose(context,
                                currentCity.getDistrictObjs().get(position).getName(), "main");
                    }
                }
            });
            districtsListView.setAdapter(districtAdapter);
            builder.setView(districtsListView);
            // Restores the current checks before showing. A null checkedRegions throws here and
            // lands in the catch below, so no dialog opens.
            setCheckedChoosedDistricts(districtsListView);
            // Set on the shown dialog, so any close, whether OK, back or an outside touch,
            // refreshes the label and applies getDistrictsName's fallback.
            builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tvRegion.setText(getDistrictsName());
                }
            });
        } catch (Exception e) {
            // Any exception while building the dialog is printed and the dialog is not shown.
            e.printStackTrace();
        }
    }

    private void setCheckedChoosedDistricts(ListView listView) {
        try {
            // Assumes checkedRegions and the list items have the same length and order.
            for (int i = 0; i < checkedRegions.length; i++) {
                listView.setItemChecked(i, checkedRegions[i]);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: names "all regions", "North", "South" with checks [false, true, true] give "North,
     * South". With nothing checked, index 0 is set back to true and the "all regions" label is
     * returned, so later id lookups again yield "0".
     */
    private String getDistrictsName() {
        String item = "";
        try {
            if (checkedRegions != null) {
                for (int i = 0; i < checkedRegions.length; i++) {
                    if (checkedRegions[i]) {
                        if (item.equals("")) {
                            item = currentCity.getDistrictObjs().get(i).getName();
                        } else {
                            item += ", " + currentCity.getDistrictObjs().get(i).getName();
                        }
                    }
                }
                if (item.equals("")) {
                    checkedRegions[0] = true;
                    item = getString(R.string.in_all_regions);
                }
            }
        } catch (IllegalStateException e) {
            // getString throws when the fragment is detached; the names joined so far are
            // returned.
            e.printStackTrace();
        }
        return item;
    }

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear icon is shown only while the field is focused and holds non-blank text.
            if (hasFocus && !etDrug.getText().toString().trim().equals("")) {
                ivClearField.setVisibility(View.VISIBLE);
            } else {
                ivClearField.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped suggestion becomes the one searchDrug will use.
        currentShortNameDrugObj = shortNameDrugList.get(position);
        lvShortNames.setVisibility(View.GONE);
        // The watcher is detached before setText, because its onTextChanged would immediately null
        // currentShortNameDrugObj and queue a new query for the name just set. It is reattached
        // 500 ms later.
        etDrug.removeTextChangedListener(drugTextWatcher);
        etDrug.setText(currentShortNameDrugObj.getName());
        etDrug.postDelayed(new Runnable() {
            @Override
            public void run() {
                etDrug.addTextChangedListener(drugTextWatcher);
            }
        }, 500);
        LekApp.hideKeyboard(etDrug);
    }

    /**
     * The argument is always currentShortNameDrugObj when called from searchClick; the null check
     * is made on the field.
     */
    private void searchDrug(ShortNameDrugObj shortNameDrugObj) {
        try {
            if (currentShortNameDrugObj != null) {
                // Order matters: the recent row and the bundle use the same district ids, computed
                // before getDistrictsName may set index 0 for the tracking label.
                addRecentSearchToDB(shortNameDrugObj);
                Bundle bundle = new Bundle();
                bundle.putSerializable("city", currentCity);
                bundle.putSerializable("short_name", shortNameDrugObj);
                bundle.putString("region", getCheckedDistrictsIDs());
                TrackUtils.trackSearch(context, currentCity.getName(), getDistrictsName(),
                        shortNameDrugObj.getName(), null);
                FilterFragment filterFragment = new FilterFragment();
                filterFragment.setArguments(bundle);
                setMainFragment(filterFragment, true);
                // Saved with its district flags, so checkSavedCity can restore this city and
                // selection when cities are next loaded.
                MySharedPreferences.saveChoosedCity(context, currentCity);
            } else {
                Toast.makeText(context, getString(R.string.select_drug_from_list), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception in these steps is printed; the steps that already ran stay done.
            e.printStackTrace();
        }
    }

    private void addRecentSearchToDB(ShortNameDrugObj shortNameDrugObj) {
        try {
            RecentSearch recentSearch = new RecentSearch();
            // searchText keeps the field as typed, while shortNameId and shortNameName hold the
            // picked suggestion.
            recentSearch.searchText = etDrug.getText().toString();
            recentSearch.cityId = currentCity.getId();
            recentSearch.cityName = currentCity.getName();
            recentSearch.regionId = getCheckedDistrictsIDs();
            recentSearch.regionName = getCheckedDistrictsNames();
            recentSearch.shortNameId = shortNameDrugObj.getId();
            recentSearch.shortNameName = shortNameDrugObj.getName();

            SQLiteDBController dbController = new SQLiteDBController(activity);
            dbController.recentSearchInsert(recentSearch);
            dbController.close();
        } catch (NullPointerException e) {
            // Only a NullPointerException is swallowed here, for example with no current city;
            // other exceptions reach searchDrug's catch.
            e.printStackTrace();
        }
    }

    private void showFastSearchProgress() {
        progressFastSearch.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space so the layout does not shift while the progress bar
        // shows.
        ivClearField.setVisibility(View.INVISIBLE);
    }

    private void hideFastSearchProgress() {
        progressFastSearch.setVisibility(View.GONE);
        // The icon comes back only for non-blank text, matching the watcher's rule.
        if (!etDrug.getText().toString().trim().equals("")) {
            ivClearField.setVisibility(View.VISIBLE);
        }
    }

    TextWatcher drugTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs on every change, including text set by the clear button.
            ivClearField.setVisibility(etDrug.getText().toString().trim().equals("") ?
                    View.GONE : View.VISIBLE);
            // Typed text no longer names the picked suggestion.
            currentShortNameDrugObj = null;
            if (!Utils.isEmpty(etDrug) && Utils.checkLengthSearchedText(etDrug,
                    MIN_LENGTH_INPUT_TEXT_FOR_QUERY)) {
                // Debounce. Each keystroke cancels the pending message and posts a new one. Typing
                // "asp" quickly leaves a single message that fires 750 ms after the "p".
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, charSequence),
                        DEFAULT_DELAY_QUERY);
            } else {
                // Short or empty text hides suggestions at once but does not cancel a pending
                // message; the handler's own length check covers that.
                shortNameDrugList.clear();
                lvShortNames.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onStart() {
        // Connecting here, after onViewCreated has built the client, leads to onConnected and the
        // location lookup.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Last known fix only, with no request for a fresh one, so it can be null on a device with
        // no recent location.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation != null) {
            getCityByLocation();
            Log.i(TAG, "onConnected: \nLatitude: " + String.valueOf(mLocation.getLatitude()) +
                    "\nLongitude: " + String.valueOf(mLocation.getLongitude()));
        } else if (currentCity == null) {
            // With no location and no city yet, the user is sent to pick a region and city by
            // hand.
            setMainFragment(new SelectRegionAndCityFragment(), true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
