/*
 * Shows one drug's details and the pharmacies that stock it as price markers on a Yandex map. The
 * "pharmsList" and "drug" arguments are read at attach time. onCreateView binds the views, then
 * setData fills in the text and the favourite star and places the markers. Tapping a marker's
 * balloon looks the pharmacy up in the same list by name and id and opens a Pharmacy fragment. A
 * GoogleApiClient for fused location is built in onActivityCreated, connected in onStart and
 * disconnected in onStop, and tab changes switch the map between full size and 1x1 pixel.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.interfaces.IAnnotationActionListener;
import com.alrevio.leknsk.interfaces.IMyBallonListener;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.MyLocationManager;
import com.alrevio.leknsk.utils.ResizeAnimation;
import com.alrevio.leknsk.views.Annotation;
import com.alrevio.leknsk.views.MarkerPrice;
import com.alrevio.leknsk.views.MyBallonItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class DrugOnMap extends BaseFragment implements IAnnotationActionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, IMyBallonListener {

    /**
     * Pharmacies to mark on the map. getBundle replaces it with the argument list, and
     * getPharmByName searches it when a balloon is tapped.
     */
    private ArrayList<PharmObj> list = new ArrayList<>();
    private DrugObj drugObj;
    private LatLngBounds.Builder builder;
    private LatLngBounds bounds;
    private SupportMapFragment fragment;
    private GoogleMap map;

    private Typeface robotoBold = CustomFontsLoader.getTypeface(context, 1),
            robotoLight = CustomFontsLoader.getTypeface(context, 2),
            robotoRegular = CustomFontsLoader.getTypeface(context, 0);
    private TextView tvName, tvInfo, tvCountry, tvByPrice, tvByDistance, tvNotFound, tvAnalogs,
            tvExpandMap;
    private ImageView ivArrow, ivFavorite, ivArrowAnnotation;
    private RelativeLayout rlHidePanel, rlSortPanel, rlExpandMap, rlExpand, rlNotFound;

    /**
     * Size of rlHidePanel recorded by hideAnimationStart and used by showAnimationStart as its
     * target size, so a show that runs before any hide grows the panel to 0x0.
     */
    private int widthHidePanel, heightHidePanel;

    private String searchedText;
    /**
     * Becomes true only when both argument reads in getBundle finish without an exception.
     */
    private boolean fromList = false;
    /**
     * True while rlHidePanel is visible; expandCollapseDopInfo flips it together with the panel.
     */
    private boolean expanded = true;

    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mySdf = new SimpleDateFormat("dd.MM.yyyy");

    private MapView mMapView;                    // объект карты
    private MapController mMapController;        // объект управления картой
    private OverlayManager mOverlayManager;      // слои на карте

    private Annotation annotationView;
    /**
     * Marker overlay built by the last addMarkersOnMap call, kept so the next call can clear its
     * items first.
     */
    private Overlay overlay;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs at attach so that list and drugObj are set before onCreateView calls setData, which
        // reads them.
        getBundle();
    }

    @Override
    protected void getBundle(){
        // If getArguments() is null, the exception is caught, fromList stays false, and list and
        // drugObj keep their previous values.
        try {
            list = (ArrayList<PharmObj>) getArguments().getSerializable("pharmsList");
            drugObj = (DrugObj) getArguments().getSerializable("drug");
            fromList = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client is only built here; onStart connects it, and callbacks arrive at onConnected
        // and onConnectionFailed on this fragment.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Registers this fragment for tab changes, which reach tabChanged below and toggle the
        // map.
        subscribeOnTabChanged(this);

        MyLocationManager.checkEnabledLocationSpotting(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.drug_in_map, container, false);

        // initUI must come first, because setData writes into the bound views and addMarkersOnMap
        // needs mMapController.
        initUI(v);
        setData();

        return v;
    }

    @Override
    protected void initUI(View v) {
        ivFavorite = (ImageView) v.findViewById(R.id.ivFavorite);
        ivFavorite.setOnClickListener(this);
        rlHidePanel = (RelativeLayout) v.findViewById(R.id.rlHidePanel);
        rlSortPanel = (RelativeLayout) v.findViewById(R.id.rlSortPanel);
        rlExpandMap = (RelativeLayout) v.findViewById(R.id.rlExpandMap);
        rlExpand = (RelativeLayout) v.findViewById(R.id.rlExpand);
        rlExpand.setOnClickListener(this);
        rlNotFound = (RelativeLayout) v.findViewById(R.id.rlNotFound);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setTypeface(robotoLight);
        TextView tvOnList = (TextView) v.findViewById(R.id.tvOnList);
        tvOnList.setTypeface(robotoLight);
        tvOnList.setOnClickListener(this);
        tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        tvInfo.setTypeface(robotoLight);
        tvCountry = (TextView) v.findViewById(R.id.tvCountry);
        tvCountry.setTypeface(robotoLight);
        tvByPrice = (TextView) v.findViewById(R.id.tvByPrice);
        tvByPrice.setTypeface(robotoBold);
        tvByPrice.setOnClickListener(this);
        tvByDistance = (TextView) v.findViewById(R.id.tvByDistance);
        tvByDistance.setTypeface(robotoLight);
        tvByDistance.setOnClickListener(this);
        TextView tvAnnotation = (TextView) v.findViewById(R.id.tvAnnotation);
        tvAnnotation.setTypeface(robotoRegular);
        tvAnnotation.setOnClickListener(this);
        tvNotFound = (TextView) v.findViewById(R.id.tvNotFound);
        tvNotFound.setTypeface(robotoRegular);
        tvAnalogs = (TextView) v.findViewById(R.id.tvAnalogs);
        tvAnalogs.setTypeface(robotoRegular);
        tvAnalogs.setOnClickListener(this);
        tvExpandMap = (TextView) v.findViewById(R.id.tvExpandMap);
        tvExpandMap.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        ivArrowAnnotation = (ImageView) v.findViewById(R.id.ivAnnotationArrow);
        ivArrow = (ImageView) v.findViewById(R.id.ivArrow);


        // The Annotation view gets a null first argument and this fragment as its listener, which
        // receives closeAnnotation.
        annotationView = (Annotation) v.findViewById(R.id.Annotation);
        annotationView.init(null, this);

        // The map view is set up with zoom buttons on, the traffic button off and the
        // user-location layer on.
        mMapView = (MapView) v.findViewById(R.id.map);

        //показываем кнопки зума
        mMapView.showZoomButtons(true);
        //убираем показ пробок
        mMapView.showJamsButton(false);
        //получаем объект управления картой:
        mMapController = mMapView.getMapController();

        // получаем объект для работы со слоями:
        mOverlayManager = mMapController.getOverlayManager();
        // включаем слой с местоположением пользователя:
        mOverlayManager.getMyLocation().setEnabled(true);
    }

    @Override
    public void tabChanged() {
        super.tabChanged();
        // Each tab change flips the map between hidden (1x1) and full size, based on the
        // mapIsHidden flag.
        if(mapIsHidden){
            showMap();
        }else{
            hideMap();
        }
    }

    /**
     * Keeps the map view in the layout but shrinks it to 1x1 pixel. requestLayout is needed for
     * the changed params to take effect. If mMapView is not yet bound, the exception is caught and
     * the flag stays as it was.
     */
    public void hideMap(){
        try{
            mMapView.getLayoutParams().height = 1;
            mMapView.getLayoutParams().width = 1;
            mMapView.invalidate();
            mMapView.requestLayout();
            mapIsHidden = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores MATCH_PARENT in both dimensions and clears the hidden flag. It fails the same way
     * as hideMap if the view is not bound.
     */
    public void showMap(){
        try{
            mMapView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mMapView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mMapView.invalidate();
            mMapView.requestLayout();
            mapIsHidden = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no drug was passed. The analogs link is shown only when the drug has an
     * MNN object, because that object is put into the analogs search bundle.
     */
    private void setData() {
        if(drugObj != null) {
            tvName.setText(drugObj.getFullName());

            if(drugObj.getMnnObj() != null) {
                tvInfo.setText(drugObj.getMnnObj().getName());
                tvAnalogs.setVisibility(View.VISIBLE);
            }else{
                tvInfo.setVisibility(View.GONE);
            }

            setFavoriteStateUI();
            addMarkersOnMap();
        }
    }

    /**
     * Picks star_action for a favourite and star otherwise. An exception, such as a null
     * short-name object, is caught and leaves the icon unchanged.
     */
    private void setFavoriteStateUI(){
        try{
            if(drugObj.getShortNameDrugObj().isFavorite()) {
                ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star_action));
            }else{
                ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvAnnotation:
                annotationView.toggle(ivArrowAnnotation);
                break;
            case R.id.tvOnList:
                TrackUtils.trackDisplayModePharms(context,"drugs tab", "list");
                backClick();
                break;
            case R.id.rlExpand:
                expandCollapseDopInfo();
                break;
            case R.id.ivFavorite:
                favoriteClick();
                break;
            case R.id.tvAnalogs:
                // Passes region, city, MNN and short name on to SearchAnalogsFragment. This path
                // is reachable only when setData made tvAnalogs visible.
                Bundle bundle = new Bundle();
                bundle.putString("region", drugObj.getDistricts());
                bundle.putSerializable("city", drugObj.getCityObj());
                bundle.putSerializable("mnn", drugObj.getMnnObj());
                bundle.putSerializable("short_name", drugObj.getShortNameDrugObj());
                SearchAnalogsFragment searchAnalogsFragment = new SearchAnalogsFragment();
                searchAnalogsFragment.setArguments(bundle);
                setMainFragment(searchAnalogsFragment, true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the database row and the in-memory flag together so they stay in step. It then
     * redraws the star and asks the activity to refresh its favourites count.
     */
    private void favoriteClick(){
        if(!drugObj.getShortNameDrugObj().isFavorite()) {
            activity.dbController.favoriteInsert(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(true);
        }else{
            activity.dbController.favoriteDelete(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(false);
        }
        setFavoriteStateUI();
        activity.updateCountFavorites();
    }

    /**
     * Swaps the panel's visibility, the arrow icon and the label in one step, then inverts
     * expanded. For example, when expanded is true the panel is hidden and the label reads
     * collapse_map.
     */
    private void expandCollapseDopInfo(){
        if(expanded) {
            rlHidePanel.setVisibility(View.GONE);
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.close_map_icon));
            tvExpandMap.setText(getString(R.string.collapse_map));
            expanded = false;
        }else{
            rlHidePanel.setVisibility(View.VISIBLE);
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.open_map_icon));
            tvExpandMap.setText(getString(R.string.expand_map));
            expanded = true;
        }
    }

    /**
     * Reads the panel's current size before shrinking it to 0x0, so showAnimationStart can grow it
     * back. The panel is set GONE only when the animation ends.
     */
    private void hideAnimationStart() {
        heightHidePanel = rlHidePanel.getHeight();
        widthHidePanel = rlHidePanel.getWidth();
        ResizeAnimation animation = new ResizeAnimation(
                rlHidePanel,
                100,
                widthHidePanel,
                heightHidePanel,
                0.0f,
                0.0f
        );
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlHidePanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rlHidePanel.startAnimation(animation);
    }

    private void showAnimationStart(){
        // Sets the panel VISIBLE at the start so the growth from 0x0 to the recorded size can be
        // seen.
        ResizeAnimation animation = new ResizeAnimation(rlHidePanel, 100, 0.0f, 0.0f, widthHidePanel, heightHidePanel);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlHidePanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rlHidePanel.startAnimation(animation);
    }

    /**
     * Builds a fresh overlay with one price marker per pharmacy that has non-empty latitude and
     * longitude strings; pharmacies without coordinates are skipped. A coordinate that does not
     * parse throws NumberFormatException into the catch, so the remaining markers are dropped and
     * the overlay is not added.
     */
    private void addMarkersOnMap() {
        try{
            if(overlay != null) {
                overlay.clearOverlayItems();
            }

            overlay = new Overlay(mMapController);

            // получаем объект для работы со слоями:
            OverlayManager overlayManager = mMapController.getOverlayManager();

            OverlayItem overlayItem;

            for (PharmObj pharm : list) {
                if(pharm.getLat() != null && !pharm.getLat().equals("") && pharm.getLon() != null && !pharm.getLon().equals("")){
                    MarkerPrice markerPrice = new MarkerPrice(activity);
                    // The price is shown exactly as String.valueOf renders it.
                    markerPrice.setPrice(String.valueOf(pharm.getPrice()));

                    overlayItem = new OverlayItem(
                            new GeoPoint(Double.parseDouble(pharm.getLat()),
                                    Double.parseDouble(pharm.getLon())),
                            new BitmapDrawable(getResources(), convertToBitmap(markerPrice))
                    );

                    // The balloon stores the pharmacy id and name, which ballonClick later uses to
                    // find the pharmacy.
                    MyBallonItem balloon = new MyBallonItem(context, overlayItem.getGeoPoint());
                    balloon.setId(pharm.getId());
                    balloon.setText(pharm.getName());
                    // укажем слушателя кликов:
                    balloon.setMyBallonListener(this);
                    overlayItem.setBalloonItem(balloon);
                    overlay.addOverlayItem(overlayItem);
                }
            }

            // добавляем оверлей в менеджер:
            overlayManager.addOverlay(overlay);

            // Zooms to the markers actually added, not to the whole list, so skipped pharmacies do
            // not affect the view.
            setZoomSpan(overlay.getOverlayItems().size(), overlay);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Measures the view, lays it out at the origin with its measured size, and draws it into an
     * ARGB_8888 bitmap of that size. A zero measured width or height makes Bitmap.createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap convertToBitmap(LinearLayout view) {
        // Измеряем и задаём размер View вручную
        view.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Создаём Bitmap, на котором нарисуется View
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Создаём Canvas для рисования на битмапе
        Canvas c = new Canvas(bitmap);
        // Рисуем View на битмапе
        view.draw(c);
        return bitmap;
    }

    /**
     * Zooms and centres on all markers. Example: points (55.00, 82.90) and (55.10, 83.10) give
     * latDif 0.10 and lonDif 0.20. Each bound moves by 0.25 of its own difference, giving a lat
     * span of 55.125 - 54.975 = 0.15 and a lon span of 83.15 - 82.85 = 0.30, centred at
     * (55.05, 83.0).
     */
    private void setZoomSpan(int count, Overlay overlay) throws NullPointerException {
        // With no marker the map stays as it is.
        if (count == 0) {
            // Besides the no-marker case, one marker gives both differences as 0, so a 0 x 0 span
            // is requested, centred on that marker.
            return;
        }
        List<OverlayItem> list = overlay.getOverlayItems();

        // ищем такие дельты широты и долготы,
        // чтобы они определяли область видимости всех точек,
        // находящихся в данный момент в списке для отображения
        double maxLatSpan = -Double.MAX_VALUE;
        double maxLonSpan = -Double.MAX_VALUE;

        double minLatSpan = Double.MAX_VALUE;
        double minLonSpan = Double.MAX_VALUE;

        // count equals the size of the overlay's item list, because the caller passes that size.
        for (int i = 0; i < count; i++) {
            GeoPoint geoPoint = list.get(i).getGeoPoint();

            double lat = geoPoint.getLat();
            double lon = geoPoint.getLon();

            maxLatSpan = Math.max(lat, maxLatSpan);
            minLatSpan = Math.min(lat, minLatSpan);

            maxLonSpan = Math.max(lon, maxLonSpan);
            minLonSpan = Math.min(lon, minLonSpan);
        }

        // определяем, насколько сильно отдаляться,
        // чтобы вместить все точки
        double latDif = maxLatSpan - minLatSpan;
        double lonDif = maxLonSpan - minLonSpan;

        double offset = 0.25;

        maxLonSpan += lonDif * offset;
        minLatSpan -= latDif * offset;
        minLonSpan -= lonDif * offset;
        maxLatSpan += latDif * offset;

        mMapController.setZoomToSpan(maxLatSpan - minLatSpan, maxLonSpan - minLonSpan);

        // центровка
        double lat = (maxLatSpan + minLatSpan) / 2.;
        double lon = (maxLonSpan + minLonSpan) / 2.;
        GeoPoint center = new GeoPoint(lat, lon);

        // Moves the map with animation to the centre of the padded box computed above.
        mMapController.setPositionAnimationTo(center);
    }

    /**
     * Called through IAnnotationActionListener; it hides the annotation arrow.
     */
    @Override
    public void closeAnnotation() {
        ivArrowAnnotation.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-reads the favourite status from the database instead of trusting the in-memory flag, then
     * redraws the star.
     */
    @Override
    public void favoritesChanged(){
        super.favoritesChanged();
        drugObj.getShortNameDrugObj().setIsFavorite(activity.dbController.checkOnFavorite(drugObj));
        setFavoriteStateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before the superclass stops, pairing with the connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is known, so mCurrentLocation may be null.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Rebuilds the pharmacy from the balloon's text and id. If nothing in list matches, a null
     * "pharm" is still passed to the Pharmacy fragment.
     */
    @Override
    public void ballonClick(MyBallonItem ballonItem) {
        String pharmName = ballonItem.getText().toString();
        String pharmId = String.valueOf(ballonItem.getId());
        PharmObj pharmObj = getPharmByName(pharmName, pharmId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicament", drugObj);
        bundle.putSerializable("pharm", pharmObj);
        Pharmacy pharmacyF = new Pharmacy();
        pharmacyF.setArguments(bundle);
        setMainFragment(pharmacyF, true);
    }

    /*
    * Ищет аптеку маркера по имени и ID
    * */
    private PharmObj getPharmByName(String nameMarker, String idMarker){
        // Returns the first pharmacy whose name and string id both match, or null if none does.
        for(PharmObj item : list){
            if(item.getName().equals(nameMarker) && item.getId().equals(idMarker)) {
                return item;
            }
        }
        return null;
    }
}
