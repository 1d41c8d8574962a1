/*
 * Lets the user pick a city and some of its districts from lists loaded from the server, search
 * pharmacies by name, and see the results both as a list and as markers on a map. City and
 * district choices live in parallel structures: cityObjList with cities, and the current city's
 * districts with districts and checkedRegions. getData turns these choices into request
 * parameters. Each search result refills listPharms, which the list adapter reads directly;
 * addMarkersOnMap then rebuilds the map overlay from it. Once the location client connects,
 * distances from the last known position are written into each pharmacy. Tapping a list row or a
 * map balloon opens the Pharmacy fragment with the city, district ids and chosen pharmacy.
 */
package com.alrevio.leknsk.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.PharmsAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.interfaces.IMyBallonListener;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.DistrictObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.network.interfaces.IPharmObject;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.LekApp;
import com.alrevio.leknsk.utils.MyLocationManager;
import com.alrevio.leknsk.views.MyBallonItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Фрагмент вкладки "Аптеки на карте"
 */
public class AptTabOnMap extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, IMyBallonListener, AdapterView.OnItemClickListener {

    private MapView mMapView;
    private MapController mMapController;
    private OverlayManager mOverlayManager;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    private ListView listView;
    private PharmsAdapter adapter;
    private EditText etName;
    private TextView tvCity, tvRegion, tvOnList, tvOnMap, tvFind, tvNotFound;
    /**
     * Search results; this same list object is handed to PharmsAdapter, so clearing or filling it
     * and then calling notifyDataSetChanged refreshes the list view.
     */
    private ArrayList<PharmObj> listPharms = new ArrayList<PharmObj>();
    /**
     * City names in the same order as cityObjList, so a dialog index picks the matching CityObj;
     * stays null until the city request succeeds.
     */
    private CharSequence[] cities;
    /**
     * District names of currentCity, including the inserted "all regions" entry at index 0 when
     * the city has districts.
     */
    private String[] districts;
    /**
     * Checked state per district, index-aligned with districts; index 0 means all regions. It is
     * null when the current city has no districts, and getCheckedDistrictsIDs then sends "0".
     */
    private boolean[] checkedRegions;
    private String searchedText;
    private CityObj currentCity;
    private List<CityObj> cityObjList = new ArrayList<CityObj>();
    /**
     * The marker overlay from the latest addMarkersOnMap call, kept so its items can be cleared
     * before the next redraw.
     */
    private Overlay overlay;
    private ImageView ivClearField;

    /**
     * The city list is requested only when cityObjList is empty, so a new view for the same
     * fragment instance reuses the cities already loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apt_tab_on_map, container, false);
        initUI(v);
        if (cityObjList.isEmpty()) {
            getCitiesFromServer();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatTracker.trackScreen(context, context.getString(R.string.screen_pharms_search));
    }

    /**
     * The location client is built here and only connected in onStart, so onStart depends on this
     * step having run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //получение текущего местоположения в фоновом режиме
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        subscribeOnTabChanged(this);

        //проврка включены ли геолокационые сервисы
        MyLocationManager.checkEnabledLocationSpotting(activity);

        // Shows the current result count, then either draws markers for results kept from earlier
        // or moves the map to a fixed point when there are none.
        setData();
    }

    /**
     * Finds the views, sets their fonts and routes the clicks of the search area, city, region,
     * clear icon and list/map toggles to onClick.
     */
    @Override
    protected void initUI(View v) {
        ivClearField = (ImageView)v.findViewById(R.id.ivClearField);
        ivClearField.setOnClickListener(this);

        etName = (EditText) v.findViewById(R.id.etName);
        etName.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the search field has text.
                if (s.length() > 0) {
                    ivClearField.setVisibility(View.VISIBLE);
                } else {
                    ivClearField.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout rlSearch = (RelativeLayout) v.findViewById(R.id.rlSearch);
        rlSearch.setOnClickListener(this);

        TextView tvSearch = (TextView) v.findViewById(R.id.tvSearch);
        tvSearch.setTypeface(CustomFontsLoader.getTypeface(context, 1));

        tvCity = (TextView) v.findViewById(R.id.tvCity);
        tvCity.setOnClickListener(this);
        tvCity.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvRegion = (TextView) v.findViewById(R.id.tvRegion);
        tvRegion.setOnClickListener(this);
        tvRegion.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvOnList = (TextView) v.findViewById(R.id.tvOnList);
        tvOnList.setOnClickListener(this);
        tvOnList.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvOnMap = (TextView) v.findViewById(R.id.tvOnMap);
        tvOnMap.setOnClickListener(this);
        tvOnMap.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvFind = (TextView) v.findViewById(R.id.tvFind);
        tvFind.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvNotFound = (TextView) v.findViewById(R.id.text_not_found);
        tvNotFound.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        //*****************************************MAP ********************************************/
        mMapView = (MapView) v.findViewById(R.id.map);
        mMapView.showZoomButtons(true);
        mMapView.showJamsButton(false);

        mMapController = mMapView.getMapController();
        // Hides the keyboard when the map reports one of the listed event codes, so touching the
        // map closes the keyboard opened for the search field.
        mMapController.addMapListener(new OnMapListener() {
            @Override
            public void onMapActionEvent(MapEvent mapEvent) {
                // скрытие клавиатуры при взаимодействии с картой
                if (mapEvent.getMsg() == 8 || mapEvent.getMsg() == 1 ||
                        mapEvent.getMsg() == 2 || mapEvent.getMsg() == 4){

                    LekApp.hideKeyboard(etName);
                }
            }
        });
        mOverlayManager = mMapController.getOverlayManager();
        // Enables the map's own "my location" display, separate from the fused-location distance
        // calculation below.
        mOverlayManager.getMyLocation().setEnabled(true);
        //***************************************** MAP ********************************************/

        //**************************************** LIST *******************************************/
        listView = (ListView)v.findViewById(R.id.listView);
        // The adapter receives this fragment as a third argument and shares listPharms by
        // reference.
        adapter = new PharmsAdapter(context, listPharms, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // **************************************** LIST *******************************************/
    }

    /**
     * Получение с сервера списка городов
     */
    private void getCitiesFromServer() {
        // On success the cities replace cityObjList, their names are rebuilt, and fillView selects
        // the first city if none is chosen yet; on error only the progress dialog is closed.
        progressDialogLoading.show();
        new ServerMethods().citiesGet(getActivity(), new ICityObject() {
            @Override
            public void result(List<CityObj> list) {
                progressDialogLoading.dismiss();
                cityObjList.clear();
                cityObjList.addAll(list);
                initArrayCities(list);
                fillView();
            }

            @Override
            public void error(String error) {
                progressDialogLoading.dismiss();
            }
        });
    }

    /**
     * Заполнение массива с названиями городов
     * @param list - список городов
     */
    private void initArrayCities(List<CityObj> list) {
        cities = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            cities[i] = list.get(i).getName();
        }
    }

    /**
     * Установка текущего города по позиции в списке городов
     * @param position - позиция заданная пользователем
     */
    private void setCurrentCity(int position) {
        // position must be a valid index into cityObjList. For a city with districts, the "all
        // regions" entry is inserted first, so checkedRegions is sized after the insertion. For
        // example, 3 districts become 4 entries and checkedRegions starts as [true, false, false,
        // false]. tvRegion shows entry 0. For a city without districts checkedRegions becomes
        // null.
        currentCity = cityObjList.get(position);

        if (!currentCity.getDistrictObjs().isEmpty()) {
            insertAllRegionsItemIfRequired();
            checkedRegions = new boolean[currentCity.getDistrictObjs().size()];
            checkedRegions[0] = true;
            tvRegion.setText(currentCity.getDistrictObjs().get(0).getName());
        } else {
            checkedRegions = null;
        }
        // Runs after the insertion so the districts array has the same length and order as
        // checkedRegions.
        initArrayDistricts(currentCity);
    }

    /**
     * Добавление элемента "во все районах" в начало списка регионов города
     */
    private void insertAllRegionsItemIfRequired() {
        // The DistrictObj list belongs to the CityObj kept in cityObjList and is changed in place.
        // The name check on entry 0 keeps a city that is chosen again from getting a second "all
        // regions" entry. The inserted entry carries id "0". An IllegalStateException from
        // getString, as when the fragment is not attached, is printed and the list is left
        // unchanged.
        try {
            if (!currentCity.getDistrictObjs().get(0).getName().equals(getString(R.string.in_all_regions))) {
                DistrictObj districtObj = new DistrictObj();
                districtObj.setId(String.valueOf(0));
                districtObj.setName(getString(R.string.in_all_regions));
                currentCity.getDistrictObjs().add(0, districtObj);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Заполнение массива регионов выбранного города
     * @param cityObj - обл. парам.:
     *                  содержащий все данные текущего выбранного города
     */
    private void initArrayDistricts(CityObj cityObj) {
        List<DistrictObj> districtObjsList = cityObj.getDistrictObjs();
        districts = new String[districtObjsList.size()];
        for (int i = 0; i < districtObjsList.size(); i++) {
            districts[i] = districtObjsList.get(i).getName();
        }
    }

    /**
     * Each call flips the map between hidden and shown, based on the mapIsHidden flag inherited
     * from the base fragment.
     */
    @Override
    public void tabChanged() {
        super.tabChanged();
        if (mapIsHidden) {
            showMap();
        } else {
            hideMap();
        }
    }

    /**
     * The map is shrunk to 1×1 pixel through its layout params, not through visibility, and
     * requestLayout applies the new size. If anything throws, the exception is printed and
     * mapIsHidden keeps its old value.
     */
    public void hideMap() {
        try {
            mMapView.getLayoutParams().height = 1;
            mMapView.getLayoutParams().width = 1;
            mMapView.invalidate();
            mMapView.requestLayout();
            mapIsHidden = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMap() {
        try {
            mMapView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mMapView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mMapView.invalidate();
            mMapView.requestLayout();
            mapIsHidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Установка параметров отображения данных
     */
    private void setData() {
        // Runs at start-up and after every search.
        tvFind.setText(getString(R.string.found) + ": " + listPharms.size());
        if (listPharms.isEmpty()) {
            animateCameraToNovosibirsk();
        } else {
            addMarkersOnMap();
        }
    }

    /**
     * Нанесение меток
     */
    private void addMarkersOnMap() {
        // The previous overlay's items are cleared, and a new Overlay is built on every call.
        // Pharmacies with a null or empty latitude or longitude get no marker. Each balloon
        // carries the pharmacy id and name, which ballonClick later uses to find the pharmacy. A
        // coordinate string that fails to parse drops into the catch, so that call adds no
        // overlay.
        try {
            if (overlay != null) {
                overlay.clearOverlayItems();
            }

            overlay = new Overlay(mMapController);
            OverlayManager overlayManager = mMapController.getOverlayManager();
            for (PharmObj pharm : listPharms) {
                if (pharm.getLon() != null && pharm.getLat() != null && !pharm.getLon().equals("") && !pharm.getLat().equals("")) {
                    OverlayItem overlayItem = new OverlayItem(new GeoPoint(
                            Double.parseDouble(pharm.getLat()),
                            Double.parseDouble(pharm.getLon())),
                            getResources().getDrawable(R.drawable.firstaid));

                    MyBallonItem balloon = new MyBallonItem(context, overlayItem.getGeoPoint());
                    balloon.setId(pharm.getId());
                    balloon.setText(pharm.getName());
                    balloon.setMyBallonListener(this);
                    overlayItem.setBalloonItem(balloon);

                    overlay.addOverlayItem(overlayItem);
                }
            }
            overlayManager.addOverlay(overlay);

            // Fits the view to all markers just added; with zero markers setZoomSpan leaves the
            // map as it is.
            setZoomSpan(overlay.getOverlayItems().size(), overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Установка обрасти просмотра (зума) в соответствии с количеством поставленных меток на карте
     * @param count - количество меток
     * @param overlay - объект оверлей, на котором собраны все метки
     * @throws NullPointerException
     */
    private void setZoomSpan(int count, Overlay overlay) throws NullPointerException{
        // count must not exceed the number of overlay items; with no marker the map stays as it is.
        if (count == 0) {
            return;
        }
        // Builds the bounding box of the first count markers. For two markers at (55.0, 82.9) and
        // (55.1, 83.1) the span is 0.1 by 0.2 and the map animates to the centre (55.05, 83.0). A
        // single marker gives a zero span centred on it.
        List<OverlayItem> list = overlay.getOverlayItems();
        double maxLat = -Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;

        for (int i = 0; i < count; i++) {
            GeoPoint point = list.get(i).getGeoPoint();
            double lat = point.getLat();
            double lon = point.getLon();
            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
        }

        mMapController.setZoomToSpan(maxLat - minLat, maxLon - minLon);
        mMapController.setPositionAnimationTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
    }

    @Override
    public void onClick(View v) {
        // The list/map cases swap which of the list and the map is visible and show the toggle for
        // the other mode. "Not found" can only be visible in list mode while listPharms is empty.
        switch (v.getId()) {
            case R.id.rlSearch:
                // The search runs before the keyboard is hidden, and uses the text as it is at the
                // moment of the click.
                getData();
                LekApp.hideKeyboard(etName);
                break;

            case R.id.tvCity:
                openChooserCityDialog();
                break;

            case R.id.tvRegion:
                openChooserRegionDialog();
                break;

            case R.id.ivClearField:
                etName.setText("");
                break;

            case R.id.tvOnMap:
                listView.setVisibility(View.INVISIBLE);
                tvOnMap.setVisibility(View.INVISIBLE);
                mMapView.setVisibility(View.VISIBLE);
                tvOnList.setVisibility(View.VISIBLE);
                tvNotFound.setVisibility(View.GONE);

                TrackUtils.trackDisplayModePharms(context, "pharms tab", "map");
                break;

            case R.id.tvOnList:
                listView.setVisibility(View.VISIBLE);
                tvOnMap.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.INVISIBLE);
                tvOnList.setVisibility(View.INVISIBLE);
                if (listPharms.isEmpty()) {
                    tvNotFound.setVisibility(View.VISIBLE);
                } else {
                    tvNotFound.setVisibility(View.GONE);
                }

                TrackUtils.trackDisplayModePharms(context, "pharms tab", "list");
                break;
        }
    }

    /**
     * Открытие диалога выбора города (SingleChoise)
     */
    private void openChooserCityDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.choose_city));
        // The index which comes from the cities array, whose order matches cityObjList.
        dialog.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCurrentCity(which);
                fillView();
            }
        });
        dialog.show();
    }

    /**
     * Заполнение интерфейса с учетом выбранного по умолчанию текущего города и его
     * соответствующих регионов
     */
    private void fillView() {
        // Picks the first city when none is chosen, as happens after the first city load, then
        // shows its name. The region selector is hidden when the city has no districts.
        try {
            if (currentCity == null) {
                setCurrentCity(0);
            }
            tvCity.setText(currentCity.getName());
            tvRegion.setVisibility(currentCity.getDistrictObjs().isEmpty() ? View.GONE : View.VISIBLE);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Открытие диалога с выбором регионов (MultyChoise)
     */
    private void openChooserRegionDialog() {
        // Shows the current city's districts as a multiple-choice list, restored from
        // checkedRegions before the dialog opens.
        try {
            final ListView districtsListView = new ListView(getActivity());
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, districts);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_region));
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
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
                    // checkedRegions changes on every tap, not only on OK, so closing the dialog
                    // another way still keeps the new choice; the label then refreshes on OK or in
                    // onStart.
                    checkedRegions[position] = lv.isItemChecked(position);

                    // Entry 0 excludes the rest. With [all, A, B], tapping A and then B gives
                    // [false, true, true]; tapping "all" then gives [true, false, false]. Tapping
                    // any other entry unchecks entry 0.
                    if (position == 0) {
                        if (lv.isItemChecked(position)) {
                            for (int i = 1; i < districts.length; i++) {
                                districtsListView.setItemChecked(i, false);
                                checkedRegions[i] = false;
                            }
                        }
                    } else {
                        districtsListView.setItemChecked(0, false);
                        checkedRegions[0] = false;
                    }
                }
            });
            districtsListView.setAdapter(districtAdapter);
            builder.setView(districtsListView);

            // Must run after setAdapter so the checks apply to the items now in the list.
            setCheckedChoosedDistricts(districtsListView);

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Установка галочек у выбранных (сохранненых) регионов при повторном
     * открытии диалога смены регионов
     * @param listView - ListView в диалоге
     */
    private void setCheckedChoosedDistricts(ListView listView) {
        try {
            // An index beyond the list size is caught and stops the loop.
            for (int i = 0; i < checkedRegions.length; i++) {
                listView.setItemChecked(i, checkedRegions[i]);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Получение названий выбранных районов текущего города
     * @return - названия выбранных районов через запятую
     */
    private String getDistrictsName() {
        // Joins the checked names with ", ", so [false, true, true] over [all, A, B] gives "A, B".
        // When nothing is checked, entry 0 is checked again and the "all regions" text is
        // returned, so an empty choice falls back to all regions. Returns "" when the city has no
        // districts.
        String name = "";
        if (checkedRegions != null) {
            for (int i = 0; i < checkedRegions.length; i++) {
                if (checkedRegions[i]) {
                    if (name.equals("")) {
                        name = currentCity.getDistrictObjs().get(i).getName();
                    } else {
                        name = name + ", " + currentCity.getDistrictObjs().get(i).getName();
                    }
                }
            }
            if (name.equals("")) {
                checkedRegions[0] = true;
                name = getString(R.string.in_all_regions);
            }
        }
        return name;
    }

    /**
     * Анимация камеры в сторону Новосибирска
     */
    private void animateCameraToNovosibirsk() {
        try {
            // A fixed centre point used when the search has no results.
            GeoPoint novosibirskPoint=new GeoPoint(55.008387, 82.935672);
            mMapController.setPositionAnimationTo(novosibirskPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Получение данных с сервера по заданным критериям
     */
    private void getData() {
        // Does nothing until a city is chosen. In the tracking call getDistrictsName runs before
        // getCheckedDistrictsIDs, so an empty district choice has already been reset to entry 0
        // when the ids are built.
        if (currentCity != null) {
            progressDialogLoading.show();
            TrackUtils.trackSearch(context, currentCity.getName(), getDistrictsName(), null, etName.getText().toString());
            new ServerMethods().getPharms(context,
                    etName.getText().toString(),
                    currentCity.getId(),
                    getCheckedDistrictsIDs(),
                    null, 0, 0, 0, 0, 0, 0,
                    new IPharmObject() {
                        @Override
                        public void result(List<PharmObj> list) {

                            progressDialogLoading.dismiss();
                            // The old results are dropped before the new ones arrive; on the error
                            // path listPharms keeps the previous results.
                            listPharms.clear();

                            if (!list.isEmpty()) {
                                tvNotFound.setVisibility(View.GONE);
                                listPharms.addAll(list);
                                // With a non-empty list, setData updates the count and draws the
                                // markers itself, and addMarkersOnMap then rebuilds them once
                                // more.
                                setData();
                                addMarkersOnMap();

                                // Distances are computed here only if the location client has
                                // already delivered a position; otherwise onConnected does it
                                // later for the results that exist by then.
                                if (mCurrentLocation != null) {
                                    setDistanceToPharms();
                                }

                            } else {
                                if (listView.getVisibility() == View.VISIBLE) {
                                    tvNotFound.setVisibility(View.VISIBLE);
                                }
                                // An empty result removes the markers of the previous search
                                // and shows "found: 0".
                                if (overlay != null) {
                                    overlay.clearOverlayItems();
                                }
                                setData();
                            }
                            // Both paths end here so the list view matches listPharms, whether it
                            // was refilled or emptied.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void error(String error) {
                            progressDialogLoading.dismiss();
                            // On failure the current results stay as they are, and "not found" is
                            // shown only in list mode.
                            if (listView.getVisibility() == View.VISIBLE) {
                                tvNotFound.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Получение списка id выбранных районов
     * @return - список id выбранных районов
     */
    private String getCheckedDistrictsIDs() {
        // Joins the ids of the checked districts with commas and no spaces. [false, true, true]
        // over districts with ids 12 and 15 gives "12,15", and [true, ...] gives "0" from the
        // inserted entry. A city without districts also sends "0", and an empty choice returns "".
        String ids = "";
        if (checkedRegions == null) {
            ids = "0";
        } else {
            for (int i = 0; i < checkedRegions.length; i++) {
                if (checkedRegions[i]) {
                    if (ids.equals("")) {
                        ids = currentCity.getDistrictObjs().get(i).getId();
                    } else {
                        ids = ids + "," + currentCity.getDistrictObjs().get(i).getId();
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the client built in onActivityCreated; onStop disconnects it, so connection
        // callbacks come only while the fragment is started.
        mGoogleApiClient.connect();

        // Writes the city and district labels back onto views that may have been rebuilt while the
        // fragment was stopped.
        if (currentCity != null) {
            tvCity.setText(currentCity.getName());
            tvRegion.setText(getDistrictsName());
        }
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads the last known position once; it can be null, and then distances are left unset.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null && !listPharms.isEmpty()) {
            setDistanceToPharms();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Рассчет расстояния по прямой между текущим местоположением пользователя
     * и аптеками, выбранными по критериям
     * @throws IllegalArgumentException
     */
    private void setDistanceToPharms() throws IllegalArgumentException {
        // Fills in the distance from the current position to each pharmacy, using the same
        // coordinate check as addMarkersOnMap. Pharmacies without coordinates get the distance
        // string "1000000" and no distance text. A parse failure is caught and stops the loop,
        // leaving later pharmacies unchanged.
        try {
            for (PharmObj pharm : listPharms) {
                if (pharm.getLon() != null && pharm.getLat() != null && !pharm.getLon().equals("") && !pharm.getLat().equals("")) {
                    float[] results = new float[1];
                    // Writes the straight-line distance in metres into results[0].
                    Location.distanceBetween(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude(),
                            Double.parseDouble(pharm.getLat()),
                            Double.parseDouble(pharm.getLon()), results);

                    setDistanceUI(pharm, results);
                } else {
                    pharm.setDistance("1000000");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Задание текстового отображения для рассчитанного расстояния
     * @param pharm - аптека
     * @param results - массив с рассчитанным расстоянием
     */
    private void setDistanceUI(PharmObj pharm, float[] results) {
        // Stores whole metres as the distance and builds a label. 850.2 m gives "850" and "850.20
        // м"; 1534.6 m gives "1535" and "1.53 км". Exactly 1000 stays in metres. Both formats use
        // the default locale's decimal separator.
        float distance = results[0];
        DecimalFormat df = new DecimalFormat("#.00");
        pharm.setDistance(String.format("%.0f", results[0]));

        if (results[0] > 1000) {
            distance = results[0] / 1000;
            pharm.setDistanceText(df.format(distance) + " км");
        } else {
            pharm.setDistanceText(df.format(distance) + " м");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Поиск элемента аптеки по выбраному оверлейэлементу
     * @param name - наименование аптеки
     * @param id - идентификатор аптеки
     * @return - возвращаемый объект - аптека
     */
    private PharmObj getPharmByName(String name, String id) {
        // Requires both name and id to match and returns the first such pharmacy, or null if none
        // matches.
        for (PharmObj pharm : listPharms) {
            if (pharm.getName().equals(name) && pharm.getId().equals(id)) {
                return pharm;
            }
        }
        return null;
    }
    /**
     * Rebuilds the name and id from the tapped balloon and looks the pharmacy up in the current
     * results. If it is not found, for example because a new search replaced the list, nothing
     * happens.
     */
    @Override
    public void ballonClick(MyBallonItem ballonItem) {
        String name = ballonItem.getText().toString();
        String id = String.valueOf(ballonItem.getId());

        PharmObj pharm = getPharmByName(name, id);
        if (pharm != null) {
            Bundle bundle = new Bundle();
            // The Pharmacy fragment receives the current city, the district id string from
            // getCheckedDistrictsIDs, and the chosen pharmacy.
            bundle.putSerializable("city", currentCity);
            bundle.putString("region", getCheckedDistrictsIDs());
            bundle.putSerializable("pharm", pharm);
            Pharmacy pharmacy = new Pharmacy();
            pharmacy.setArguments(bundle);
            setMainFragment(pharmacy, true);
        }
    }

    /**
     * position indexes listPharms directly, since the adapter was built on that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("city", currentCity);
        bundle.putString("region", getCheckedDistrictsIDs());
        bundle.putSerializable("pharm", listPharms.get(position));
        Pharmacy pharmacy = new Pharmacy();
        pharmacy.setArguments(bundle);
        setMainFragment(pharmacy, true);
    }
}
