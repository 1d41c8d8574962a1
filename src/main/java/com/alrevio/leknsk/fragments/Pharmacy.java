/*
 * Shows one pharmacy from the fragment arguments: its details, a map marker, a list of chosen
 * drugs with a price total, and a search box for finding more drugs in that pharmacy. Arguments
 * are read in onAttach, and views are found and filled in onCreateView. The drug list grows
 * through drugSelected and shrinks through removeClick, and each change rebuilds row visibility,
 * the expand toggle and the total. Typing in the search box is debounced through a Handler before
 * a suggestion request goes to the server. Picking a suggestion or pressing search opens
 * ResultSearchInPharm, and row actions (favorite, remove, analogs, price warning) come back
 * through IDrugInPharmManager.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.ShortNamesAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.interfaces.IDrugInPharmManager;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.models.gson.TypeObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.IShortNameDrugObject;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.LekApp;
import com.alrevio.leknsk.utils.Utils;
import com.alrevio.leknsk.views.Annotation;
import com.alrevio.leknsk.views.CustomScrollView;
import com.alrevio.leknsk.views.DrugInPharm;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The Google location callbacks are all empty stubs; the client only connects in onStart and
 * disconnects in onStop. View clicks from initUI are routed to onClick by view id, and suggestion
 * picks go to onItemClick.
 */
public class Pharmacy extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, IDrugInPharmManager, AdapterView.OnItemClickListener {
    /**
     * Minimum length passed to Utils.checkLengthSearchedText before a suggestion query is
     * scheduled or sent.
     */
    private final int MIN_LENGTH_INPUT_TEXT_FOR_QUERY = 2;
    /**
     * The what code of the debounce message; removing messages with this code cancels a pending
     * query.
     */
    private final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Milliseconds of typing pause before the suggestion query fires; each qualifying keystroke
     * restarts this wait.
     */
    private final int DEFAULT_DELAY_QUERY = 750;
    /**
     * How many drug rows stay visible when the list is collapsed; setMAX_COUNT_SHOW_MEDICAMENTS
     * lowers it to 1 on short screens.
     */
    private int MAX_COUNT_SHOW_MEDICAMENTS = 2;
    private final int RQ_GET_DRUGS_FAST_SEARCH = 2;
    private RelativeLayout rlPharmInfo;
    private RelativeLayout rlExpand;
    private ImageView ivSeparator;
    private ImageView ivArrow;
    private TextView tvNamePharm;
    private TextView tvExpandMap;
    private TextView tvAddress;
    private TextView tvModeWork;
    private TextView tvDistance;
    private TextView tvPath;
    private TextView tvType;
    private TextView tvPhone;
    private TextView tvTurnList;
    private CustomScrollView scrollView;
    private ProgressBar pbFastSearch;
    private ShortNamesAdapter adapter;
    private ImageView ivClearField;
    /**
     * Drugs shown in llDrugs, in row order; the total, the count in tvTurnList and the collapse
     * limit checks all read from it, and it outlives the view.
     */
    private ArrayList<DrugObj> drugs = new ArrayList<>();
    /**
     * Same list instance handed to ShortNamesAdapter; it is cleared and refilled in place and then
     * the adapter is notified.
     */
    private ArrayList<ShortNameDrugObj> shortNameDrugList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    private LinearLayout llDrugs;
    private LinearLayout llInAll;
    private TextView tvInAll;
    /**
     * Running total of drug prices; updateSumValue recomputes it from drugs, so any other change
     * to it is overwritten on the next refresh.
     */
    private int sum = 0;
    /**
     * True while the scroll view, separator and info block are shown; flipped by
     * expandCollapseDopInfo.
     */
    private boolean expanded = true;
    /**
     * True when every drug row is shown; showAllClick flips it and setCountTextInList picks the
     * label from it.
     */
    private boolean isOpenList = false;
    private Handler mHandler;
    private PharmObj pharmObj;
    private DrugObj drugObj;
    /**
     * Districts and city read from the arguments and stamped onto each drug added later through
     * drugSelected.
     */
    private String districts;
    private CityObj cityObj;
    private EditText etDrug;
    private ImageView ivSearch;
    private RelativeLayout rlSmallMode;
    private RelativeLayout rlInputFieldSmall;
    private RelativeLayout rlInputField;
    private TextView tvSearchYetInPharm;
    private ListView lvShortNames;
    private Annotation annotation;

    private MapController mMapController;
    private MapView mMapView;
    private OverlayManager mOverlayManager;
    /**
     * The US locale fixes '.' as decimal point; updateSumValue swaps the grouping separator for a
     * space, so 12345 prints as 12 345.
     */
    private DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * getDecimalFormatSymbols returns a copy, so edits to these symbols reach the formatter only
     * after setDecimalFormatSymbols.
     */
    private DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

    public Pharmacy() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here, before onCreateView, so setData can use pharmObj when the views
        // are filled.
        getBundle();
    }

    /**
     * Reads the pharmacy plus either an opening drug under 'medicament' or a region and city. Any
     * exception is printed and swallowed, leaving fields read so far set and the rest null.
     */
    protected void getBundle() {
        try {
            pharmObj = (PharmObj) getArguments().getSerializable("pharm");
            if (getArguments().getSerializable("medicament") != null) {
                drugObj = (DrugObj) getArguments().getSerializable("medicament");
                // The favorite flag comes from the local database so the row's star matches what
                // is stored.
                drugObj.getShortNameDrugObj().setIsFavorite(activity.dbController.checkOnFavorite(drugObj));
                districts = drugObj.getDistricts();
                cityObj = drugObj.getCityObj();
                // The row and the total use the price held by pharmObj, not the one the drug
                // arrived with.
                drugObj.setPrice(pharmObj.getPrice());
                // drugs lives as long as the instance, so a repeated onAttach must not append the
                // same drug again.
                if (!drugs.contains(drugObj)) {
                    drugs.add(drugObj);
                }

                TrackUtils.trackPharmOpen(context, "drugs tab", pharmObj.getName(), cityObj.getName(), districts);
            } else {
                // Opened without a drug: only the area comes in and the drug list starts empty.
                districts = getArguments().getString("region");
                cityObj = (CityObj) getArguments().getSerializable("city");

                TrackUtils.trackPharmOpen(context, "pharms tab", pharmObj.getName(), cityObj.getName(), districts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here and connected in onStart; all its callbacks in this class are empty.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Registers for tab changes, which arrive in tabChanged and toggle the map size.
        subscribeOnTabChanged(this);

        // This step runs after onCreateView, so the rows laid out by setData used the initial
        // limit of 2; the value set here applies from the next add, remove or toggle.
        setMAX_COUNT_SHOW_MEDICAMENTS();
    }

    private void setMAX_COUNT_SHOW_MEDICAMENTS() {
        // At a device height of 860 or less only one row stays visible when collapsed; above it,
        // two.
        if (LekApp.getHeightDevice(activity) <= 860) {
            MAX_COUNT_SHOW_MEDICAMENTS = 1;
        } else {
            MAX_COUNT_SHOW_MEDICAMENTS = 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pharm, container, false);
        // initUI must run first, because setData writes into the views it finds.
        initUI(v);
        setData();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports a screen view to analytics each time the view is created.
        StatTracker.trackScreen(context, context.getString(R.string.screen_pharm));
    }

    @Override
    protected void initUI(View v) {
        rlPharmInfo = (RelativeLayout) v.findViewById(R.id.rlPharmInfo);
        scrollView = (CustomScrollView) v.findViewById(R.id.scrollView2);
        ivSeparator = (ImageView) v.findViewById(R.id.ivSeparator);
        ivClearField = (ImageView) v.findViewById(R.id.ivClearField);
        // Clicks here and on the views below go to onClick, which switches on the view id.
        ivClearField.setOnClickListener(this);
        llDrugs = (LinearLayout) v.findViewById(R.id.llDrugs);
        llInAll = (LinearLayout) v.findViewById(R.id.llInAll);

        rlSmallMode = (RelativeLayout) v.findViewById(R.id.rlSmallMode);
        rlInputFieldSmall = (RelativeLayout) v.findViewById(R.id.rlInputFieldSmall);
        rlInputFieldSmall.setOnClickListener(this);
        tvSearchYetInPharm = (TextView) v.findViewById(R.id.tvSearchYetInPharm);
        tvSearchYetInPharm.setTypeface(CustomFontsLoader.getTypeface(activity, 2));
        tvTurnList = (TextView) v.findViewById(R.id.tvTurnList);
        tvTurnList.setTypeface(CustomFontsLoader.getTypeface(activity, 0));
        tvTurnList.setOnClickListener(this);
        tvInAll = (TextView) v.findViewById(R.id.tvInAll);
        tvInAll.setTypeface(CustomFontsLoader.getTypeface(activity, 0));
        rlInputField = (RelativeLayout) v.findViewById(R.id.rlInputField);

        etDrug = (EditText) v.findViewById(R.id.etSearch);
        etDrug.setTypeface(CustomFontsLoader.getTypeface(activity, 2));
        etDrug.clearFocus();
        etDrug.addTextChangedListener(drugTextWatcher);
        // Focusing the field while the drug list is open collapses it back to its limit.
        etDrug.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isOpenList) {
                        showAllClick();
                    }
                }
            }
        });
        ivSearch = (ImageView) v.findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);

        pbFastSearch = (ProgressBar) v.findViewById(R.id.progressBar);

        annotation = (Annotation) v.findViewById(R.id.Annotation);
        ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
        rlExpand = (RelativeLayout) v.findViewById(R.id.rlExpand);
        rlExpand.setOnClickListener(this);
        tvExpandMap = (TextView) v.findViewById(R.id.tvExpandMap);
        tvExpandMap.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        tvAddress.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvModeWork = (TextView) v.findViewById(R.id.tvModeWork);
        tvModeWork.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvNamePharm = (TextView) v.findViewById(R.id.tvNamePharm);
        tvNamePharm.setTypeface(CustomFontsLoader.getTypeface(context, 2));
        tvPhone = (TextView) v.findViewById(R.id.tvPhone);
        tvPhone.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvPhone.setOnClickListener(this);
        tvPath = (TextView) v.findViewById(R.id.tvPath);
        tvPath.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvType = (TextView) v.findViewById(R.id.tvType);
        tvType.setTypeface(CustomFontsLoader.getTypeface(context, 0));
        tvDistance = (TextView) v.findViewById(R.id.tvDistance);
        tvDistance.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        // The map shows the user's location layer as well as the pharmacy marker that setData adds
        // later.
        mMapView = (MapView) v.findViewById(R.id.map);
        mMapView.showZoomButtons(true);
        mMapView.showJamsButton(false);
        mMapController = mMapView.getMapController();
        mOverlayManager = mMapController.getOverlayManager();
        mOverlayManager.getMyLocation().setEnabled(true);

        // Tapping the info block while the full input field is shown hides the keyboard and
        // shrinks the field back to its compact button.
        rlPharmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rlSmallMode.getVisibility() != View.VISIBLE) {
                    LekApp.hideKeyboard(etDrug);
                    hideInputFieldAnimationStart();
                }
            }
        });

        lvShortNames = (ListView) v.findViewById(R.id.listView);
        lvShortNames.setOnItemClickListener(this);
        // Any scroll state change in the suggestion list hides the keyboard.
        lvShortNames.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LekApp.hideKeyboard(etDrug);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new ShortNamesAdapter(context, shortNameDrugList);
        lvShortNames.setAdapter(adapter);

        // The Handler binds to the thread running initUI, the main thread, so debounced messages
        // are handled there and can touch views.
        initHandler();
    }


    @Override
    public void onBackPressed() {
        // Back leaves the fragment only in compact mode; with the input field open, back only
        // collapses the field.
        if (rlSmallMode.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            hideInputFieldAnimationStart();
        }
    }

    /**
     * Toggles between showing the first MAX_COUNT_SHOW_MEDICAMENTS rows and showing all. Casts
     * that fail on a non-row child of llDrugs are skipped by catching ClassCastException.
     */
    private void showAllClick() {
        try {
            if (isOpenList) {
                tvTurnList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_arrow_bottom, 0);
                tvTurnList.setText(getString(R.string.turn_on));
                int childcount = llDrugs.getChildCount();
                // Collapsing with a limit of 2 and rows A, B, C plus one trailing child visits
                // indexes 2 and 3: C is hidden and the trailing child fails the cast and is left
                // alone.
                for (int i = MAX_COUNT_SHOW_MEDICAMENTS; i < childcount; i++) {
                    try {
                        ((DrugInPharm) llDrugs.getChildAt(i)).setVisibility(View.GONE);
                    } catch (ClassCastException e) {
                    }
                }
                isOpenList = false;
            } else {
                tvTurnList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_arrow_top, 0);
                tvTurnList.setText(getString(R.string.turn_off));
                int childcount = llDrugs.getChildCount();
                for (int i = 0; i < childcount; i++) {
                    try {
                        ((DrugInPharm) llDrugs.getChildAt(i)).setVisibility(View.VISIBLE);
                    } catch (ClassCastException e) {
                    }
                }
                isOpenList = true;
            }
            // Refreshes the label so it shows the new state together with the row count.
            setCountTextInList();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tabChanged() {
        super.tabChanged();
        // mapIsHidden is the inherited flag; each tab change flips the map between full size and
        // 1×1 pixels.
        if (mapIsHidden) {
            showMap();
        } else {
            hideMap();
        }
    }

    public void hideMap() {
        try {
            // Shrinking to 1×1 keeps the MapView in the layout rather than removing it or setting
            // it GONE.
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
            mMapView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            mMapView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            mMapView.invalidate();
            mMapView.requestLayout();

            mapIsHidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean pharmHasCoordinates() {
        // Both coordinates must be non-null and non-empty; parsing them as numbers happens later,
        // in addMarkersOnMap.
        return pharmObj.getLat() != null && pharmObj.getLon() != null && !pharmObj.getLat().equals("") && !pharmObj.getLon().equals("");
    }

    private boolean pharmHasDistance() {
        // A null distance or the exact string '1000000' hides the distance line in setData.
        return pharmObj.getDistance() != null && !pharmObj.getDistance().equals("1000000");
    }

    private boolean checkLengthSearchedText() {
        // Fixed bound: true only when the field holds more than two characters.
        return etDrug.getText().toString().length() > 2;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks registered in initUI, chosen by view id.
        switch (v.getId()) {
            case R.id.ivClearField: {
                // Clearing the text goes through drugTextWatcher, which hides the suggestions and
                // the clear icon.
                etDrug.setText("");
                break;
            }
            case R.id.rlInputFieldSmall: {
                showInputFieldAnimationStart();
                break;
            }
            case R.id.tvTurnList: {
                showAllClick();
                break;
            }
            case R.id.ivSearch: {
                // An empty field shows a toast; otherwise the typed text is searched with no
                // chosen suggestion.
                if (checkField()) {
                    searchClick(null);
                }
                break;
            }
            case R.id.tvPhone: {
                StatTracker.trackEvent(context, null, context.getString(R.string.event_pharm_call));
                // ACTION_CALL places the call at once instead of opening the dialer, which Android
                // allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + pharmObj.getPhone()));
                context.startActivity(intent);

                break;
            }
            case R.id.rlExpand: {
                expandCollapseDopInfo();
                break;
            }
        }
    }

    private void hideInputFieldAnimationStart() {
        // Hides suggestions, fades the full field out to the left in 250 ms and zooms the compact
        // button in over 500 ms. The field becomes INVISIBLE only after its fade ends, and focus
        // and keyboard are dropped after the zoom ends.
        lvShortNames.setVisibility(View.GONE);
        // Dropping old suggestions here means the next query starts from an empty list.
        shortNameDrugList.clear();

        YoYo.with(Techniques.FadeOutLeft).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rlInputField.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(250).playOn(rlInputField);
        YoYo.with(Techniques.ZoomInRight).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Compact mode is made visible when the zoom starts so the animation can be seen.
                rlSmallMode.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                etDrug.clearFocus();
                LekApp.hideKeyboard(etDrug);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(500).playOn(rlInputFieldSmall);
    }

    private void showInputFieldAnimationStart() {
        // Mirror of hideInputFieldAnimationStart: the field zooms in over 500 ms and takes focus
        // and the keyboard when done, while the compact button fades out in 250 ms and is then set
        // GONE.
        YoYo.with(Techniques.ZoomInLeft).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rlInputField.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                etDrug.requestFocus();
                LekApp.showKeyboard(etDrug);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(500).playOn(rlInputField);
        YoYo.with(Techniques.FadeOutRight).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rlSmallMode.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(250).playOn(rlInputFieldSmall);
    }

    private boolean checkField() {
        // Returns false and shows a toast when LekApp.isEmpty reports the field empty; no length
        // check is done here.
        boolean valid = false;
        if (LekApp.isEmpty(etDrug)) {
            Toast.makeText(context, getString(R.string.check_valid_data), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void initHandler() {
        // Debounce target: each message runs after DEFAULT_DELAY_QUERY ms of quiet and reads the
        // field's current text, not the message payload.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Length is rechecked because the text may have changed during the delay; an empty
                // field clears and hides suggestions, and other short text leaves them as they
                // are.
                if (Utils.checkLengthSearchedText(etDrug, MIN_LENGTH_INPUT_TEXT_FOR_QUERY)) {
                    getShortNamesDrugByText(etDrug.getText().toString());
                } else if (Utils.isEmpty(etDrug)) {
                    shortNameDrugList.clear();
                    lvShortNames.setVisibility(View.GONE);
                    scrollView.setEnableScrolling(true);
                }
                return true;
            }
        });
    }

    private void getShortNamesDrugByText(String text) {
        // Blank text sends nothing; otherwise the spinner shows until a result or an error comes
        // back.
        if (!text.trim().equals("")) {
            showFastSearchProgress();
            new ServerMethods().getShortNamesDrugByText(context, text, null, null, new IShortNameDrugObject() {
                @Override
                public void result(List<ShortNameDrugObj> list) {
                    // While suggestions show, the outer scroll view is locked so drags go to the
                    // list; an empty result or an error unlocks it.
                    if (!list.isEmpty()) {
                        lvShortNames.setVisibility(View.VISIBLE);
                        scrollView.setEnableScrolling(false);
                        shortNameDrugList.clear();
                        shortNameDrugList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        lvShortNames.setVisibility(View.GONE);
                        scrollView.setEnableScrolling(true);
                    }
                    hideFastSearchProgress();
                }

                @Override
                public void error(String error) {
                    hideFastSearchProgress();
                    lvShortNames.setVisibility(View.GONE);
                    scrollView.setEnableScrolling(true);
                }
            });
        }
    }

    private void searchClick(ShortNameDrugObj shortNameDrugObj) {
        // Switches the input back to compact mode, then opens ResultSearchInPharm for this
        // pharmacy with the chosen suggestion, or null from the search icon, plus the typed text.
        rlInputField.setVisibility(View.INVISIBLE);
        YoYo.with(Techniques.FadeInRight).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rlSmallMode.setVisibility(View.VISIBLE);
                LekApp.hideKeyboard(etDrug);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(250).playOn(rlInputFieldSmall);

        //transaction
        Bundle bundle = new Bundle();
        // The bundle reads the text before the field is cleared at the end; doing these steps the
        // other way round would send an empty string.
        bundle.putSerializable("pharm", pharmObj);
        bundle.putSerializable("short_name", shortNameDrugObj);
        bundle.putString("text", etDrug.getText().toString());
        StatTracker.trackEvent(context, null, context.getString(R.string.event_search_in_pharm));
        ResultSearchInPharm resultSearchInPharm = new ResultSearchInPharm();
        resultSearchInPharm.setArguments(bundle);
        // Registers this fragment as the result screen's target with request code 1.
        resultSearchInPharm.setTargetFragment(this, 1);
        setMainFragment(resultSearchInPharm, true);
        // If the watcher is attached, clearing also hides suggestions; when called from
        // onItemClick the watcher is detached at this point.
        etDrug.setText("");
    }

    private void addMarkersOnMap() {
        // Adds one marker whose balloon shows the pharmacy name and moves the camera to it at zoom
        // 25. A coordinate that does not parse as a double throws NumberFormatException, which the
        // catch below prints, and no marker appears.
        try {
            Overlay overlay = new Overlay(mMapController);
            Drawable drawableMarker = getResources().getDrawable(R.drawable.firstaid);
            OverlayItem overlayItem = new OverlayItem(new GeoPoint(Double.parseDouble(pharmObj.getLat()), Double.parseDouble(pharmObj.getLon())), drawableMarker);
            BalloonItem balloon = new BalloonItem(context, overlayItem.getGeoPoint());
            balloon.setText(pharmObj.getName());
            overlayItem.setBalloonItem(balloon);

            overlay.addOverlayItem(overlayItem);
            mMapController.getOverlayManager().addOverlay(overlay);
            mMapController.setPositionAnimationTo(overlayItem.getGeoPoint(), 25.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //novosib 55° 0′ 30.18″ с. ш., 82° 56′ 7.22″ в. д   55.008387, 82.935672
    private void animateCameraToNovosibirsk() {
        try {
            // Used by setData when the pharmacy has no coordinates; the camera moves but no marker
            // is added.
            GeoPoint novosibirskPoint = new GeoPoint(55.008387, 82.935672);
            mMapController.setPositionAnimationTo(novosibirskPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void expandCollapseDopInfo() {
        // Each call flips expanded: hiding the panel switches to the close icon and the
        // collapse_map label, showing it restores the open icon and expand_map.
        if (expanded) {
            setVisibleHidePanel(false);
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.close_map_icon));
            tvExpandMap.setText(getString(R.string.collapse_map));
            expanded = false;
        } else {
            setVisibleHidePanel(true);
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.open_map_icon));
            tvExpandMap.setText(getString(R.string.expand_map));
            expanded = true;
        }
    }

    private void setVisibleHidePanel(boolean visible) {
        // Shows or hides the scroll view, separator and info block together.
        if (visible) {
            scrollView.setVisibility(View.VISIBLE);
            ivSeparator.setVisibility(View.VISIBLE);
            rlPharmInfo.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            ivSeparator.setVisibility(View.GONE);
            rlPharmInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect here and disconnect in onStop, so the client is connected only while the
        // fragment is started.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void favoritesChanged() {
        super.favoritesChanged();
        // Favorites changed elsewhere are picked up by asking every row to recheck its state.
        checkDrugsHaveInFavorites();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void setData() {
        // Fills each view from pharmObj and hides rows whose data is missing, then positions the
        // map and builds the drug rows. A NullPointerException at any step stops all later steps.
        try {
            tvNamePharm.setText(pharmObj.getName());
            tvPhone.setText(pharmObj.getPhone());
            tvAddress.setText(pharmObj.getAddress());
            if (pharmHasDistance()) {
                tvDistance.setText(pharmObj.getDistanceText());
            } else {
                tvDistance.setVisibility(View.GONE);
            }

            if (pharmObj.getPath() != null) {
                String path = "";
                // Joins metro and stop with ', ': metro 'A' and stop 'B' give 'A, B', and a lone
                // value is shown by itself.
                if (pharmObj.getPath().getMetro() != null) {
                    path = pharmObj.getPath().getMetro();
                }
                if (pharmObj.getPath().getOstanovka() != null) {
                    if (path.equals("")) {
                        path = pharmObj.getPath().getOstanovka();
                    } else {
                        path += ", " + pharmObj.getPath().getOstanovka();
                    }
                }
                tvPath.setText(path);
            } else {
                tvPath.setVisibility(View.GONE);
            }

            // Joins the non-null type labels in a fixed order with ', ', e.g. dejurn 'X' and gomeo
            // 'Y' give 'X, Y'; if all seven are null the line is hidden.
            if (pharmObj.getType() != null) {
                String type = "";
                TypeObj typeObj = pharmObj.getType();
                if (typeObj.getDejurn() != null) {
                    if (type.equals("")) {
                        type += typeObj.getDejurn();
                    } else {
                        type += ", " + typeObj.getDejurn();
                    }
                }
                if (typeObj.getKruglosut() != null) {
                    if (type.equals("")) {
                        type += typeObj.getKruglosut();
                    } else {
                        type += ", " + typeObj.getKruglosut();
                    }
                }
                if (typeObj.getGomeo() != null) {
                    if (type.equals("")) {
                        type += typeObj.getGomeo();
                    } else {
                        type += ", " + typeObj.getGomeo();
                    }
                }
                if (typeObj.getMunicipal() != null) {
                    if (type.equals("")) {
                        type += typeObj.getMunicipal();
                    } else {
                        type += ", " + typeObj.getMunicipal();
                    }
                }
                if (typeObj.getVeterinar() != null) {
                    if (type.equals("")) {
                        type += typeObj.getVeterinar();
                    } else {
                        type += ", " + typeObj.getVeterinar();
                    }
                }
                if (typeObj.getProkat() != null) {
                    if (type.equals("")) {
                        type += typeObj.getProkat();
                    } else {
                        type += ", " + typeObj.getProkat();
                    }
                }
                if (typeObj.getProizv() != null) {
                    if (type.equals("")) {
                        type += typeObj.getProizv();
                    } else {
                        type += ", " + typeObj.getProizv();
                    }
                }
                if (!type.equals("")) {
                    tvType.setText(type);
                } else {
                    tvType.setVisibility(View.GONE);
                }
            } else {
                tvType.setVisibility(View.GONE);
            }

            if (pharmObj.getWorkTime() != null && pharmObj.getWorkTime().getFrom() != null && pharmObj.getWorkTime().getTo() != null) {
                String from = pharmObj.getWorkTime().getFrom();
                // A time of length 8 loses its last three characters, so '09:00:00' becomes
                // '09:00'; other lengths are shown as given, joined as 'from : to'.
                if (from.length() == 8) {
                    from = from.substring(0, from.length() - 3);
                }
                String to = pharmObj.getWorkTime().getTo();
                if (to.length() == 8) {
                    to = to.substring(0, to.length() - 3);
                }
                tvModeWork.setText(from + " : " + to);
            } else {
                tvModeWork.setVisibility(View.GONE);
            }

            if (pharmHasCoordinates()) {
                addMarkersOnMap();
            } else {
                animateCameraToNovosibirsk();
            }
            // drugs outlives the view, so a recreated view gets a row for every drug added so far.
            for (DrugObj item : drugs) {
                addDrugInList(item);
            }
            // On the first build isOpenList is false, so this call opens the list and shows every
            // row.
            showAllClick();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void addDrugInList(final DrugObj item) {
        // Builds a row for item, inserts it, sets swipe and initial visibility, then refreshes the
        // toggle and total. Callers add item to drugs first, because the size and index checks
        // below read it.
        final DrugInPharm drugInPharm = new DrugInPharm(context);
        drugInPharm.init(item, pharmObj, this, activity);
        drugInPharm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drugInPharm.turnVisibleHidePanel();
            }
        });

        // Inserts just ahead of the last child of llDrugs, so with a non-row child from the layout
        // there, rows keep the order of drugs, which checkDrugsHaveInFavorites relies on.
        llDrugs.addView(drugInPharm, llDrugs.getChildCount() - 1);
        SwipeLayout swipeLayout = (SwipeLayout) drugInPharm.findViewById(R.id.swipe);
        // A lone drug shows its extra panel and cannot be swiped; with more drugs, rows swipe from
        // the right edge in LayDown mode.
        if (drugs.size() == 1) {
            drugInPharm.setVisibleAdditionalPanel(true);
            swipeLayout.setSwipeEnabled(false);
        } else {
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        }
        // Rows past the limit start hidden: with a limit of 2, the third drug (index 2) is GONE.
        if (drugs.indexOf(item) > MAX_COUNT_SHOW_MEDICAMENTS - 1) {
            drugInPharm.setVisibility(View.GONE);
        }
        checkEnableTurnExpandListButton();
        checkValidShownDrugsAndSumBlock();
    }

    private void checkEnableTurnExpandListButton() {
        // The toggle appears only when there are more drugs than the limit: 3 drugs with a limit
        // of 2 show it, 2 drugs hide it.
        if (drugs.size() > MAX_COUNT_SHOW_MEDICAMENTS) {
            tvTurnList.setVisibility(View.VISIBLE);
        } else {
            tvTurnList.setVisibility(View.GONE);
        }
        setCountTextInList();
    }

    private void setCountTextInList() {
        // The label is the turn_on or turn_off text plus the count, e.g. ' (3)' for three drugs.
        if (isOpenList) {
            tvTurnList.setText(getString(R.string.turn_off) + " (" + drugs.size() + ")");
        } else {
            tvTurnList.setText(getString(R.string.turn_on) + " (" + drugs.size() + ")");
        }
    }

    private void checkValidShownDrugsAndSumBlock() {
        // Recomputes the total, forces the first MAX_COUNT_SHOW_MEDICAMENTS rows visible, and
        // shows the total block only for two or more drugs; with one drug, swipe is also disabled
        // on the first row.
        try {
            updateSumValue();

            for (int i = 0; i < MAX_COUNT_SHOW_MEDICAMENTS; i++) {
                try {
                    ((DrugInPharm) llDrugs.getChildAt(i)).setVisibility(View.VISIBLE);
                } catch (ClassCastException e) {
                }
            }

            //Если в списке медикаментов в аптеке больше одного то выписываем блок суммы
            if (drugs.size() > 1) {
                llInAll.setVisibility(View.VISIBLE);
            } else {
                llInAll.setVisibility(View.GONE);
                SwipeLayout swipeLayout = (SwipeLayout) ((DrugInPharm) llDrugs.getChildAt(0)).findViewById(R.id.swipe);
                swipeLayout.setSwipeEnabled(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void updateSumValue() {
        // Sums item prices into sum and prints them with space grouping: prices 120 and 1500 give
        // the in_all_with_dots text followed by '1 620'.
        sum = 0;
        for (DrugObj item : drugs) {
            sum += item.getPrice();
        }

        // The separator is set on the symbols copy and written back each time, because edits to
        // the copy alone do not reach the formatter.
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        tvInAll.setText(getString(R.string.in_all_with_dots) + " " + formatter.format(sum));
    }

    public void drugSelected(DrugObj drugObj) {
        // Adds a drug picked elsewhere unless one with the same full name is already listed, and
        // stamps it with this screen's districts and city before its row is built.
        try {
            if (!checkContainsInList(drugObj)) {
                drugObj.setDistricts(districts);
                drugObj.setCityObj(cityObj);
                drugs.add(drugObj);
                addDrugInList(drugObj);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private boolean checkContainsInList(DrugObj obj) {
        // Duplicates are matched by full name only, unlike the contains check in getBundle.
        for (DrugObj item : drugs) {
            if (item.getFullName().equals(obj.getFullName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void analogsClick(DrugObj drugObj) {
        //transaction
        Bundle bundle = new Bundle();
        // Opens SearchAnalogsFragment for the row's drug, passing its area, mnn object and short
        // name.
        bundle.putString("region", drugObj.getDistricts());
        bundle.putSerializable("city", drugObj.getCityObj());
        bundle.putSerializable("mnn", drugObj.getMnnObj());
        bundle.putSerializable("short_name", drugObj.getShortNameDrugObj());
        SearchAnalogsFragment searchAnalogsFragment = new SearchAnalogsFragment();
        searchAnalogsFragment.setArguments(bundle);
        setMainFragment(searchAnalogsFragment, true);
    }

    @Override
    public void favoriteClick(DrugObj drugObj, DrugInPharm drugInPharm) {
        // Flips the stored favorite by inserting into or deleting from the local database, updates
        // the flag, then refreshes this row, the activity's favorites count and every row.
        if (!drugObj.getShortNameDrugObj().isFavorite()) {
            activity.dbController.favoriteInsert(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(true);
        } else {
            activity.dbController.favoriteDelete(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(false);
        }
        drugInPharm.setFavoriteStateUI();
        activity.updateCountFavorites();
        checkDrugsHaveInFavorites();
    }

    private void checkDrugsHaveInFavorites() {
        // Treats the first drugs.size() children of llDrugs as the rows, in the same order as
        // drugs.
        for (int i = 0; i < drugs.size(); i++) {
            DrugInPharm drugInPharm = (DrugInPharm) llDrugs.getChildAt(i);
            drugInPharm.checkHasInFavorite();
        }
    }

    @Override
    public void removeClick(DrugObj drugObj, DrugInPharm drugInPharm) {
        // Removes the row and its drug, then refreshes the toggle and total; any exception is
        // printed and swallowed.
        try {
            // checkValidShownDrugsAndSumBlock below recomputes sum from the remaining drugs, so
            // the shown total comes from that list, not from this subtraction.
            sum -= drugInPharm.getPrice();
            llDrugs.removeView(drugInPharm);
            drugs.remove(drugObj);
            checkEnableTurnExpandListButton();
            checkValidShownDrugsAndSumBlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warningPriceClick(DrugObj drugObj, DrugInPharm drugInPharm) {
        //take screenshot
        String pathToScreenShot = takeScreenshot();

        Bundle bundle = new Bundle();
        bundle.putString("path", pathToScreenShot);
        bundle.putString("pharmName", pharmObj.getName());
        bundle.putString("pharmId", pharmObj.getId());

        Help warningPriceFragment = new Help();
        warningPriceFragment.setArguments(bundle);
        setMainFragment(warningPriceFragment, true);
    }

    private String takeScreenshot() {
        // Draws the window's root view from its drawing cache and writes it as a JPEG at quality
        // 100 to the temp file from Utils.getTempFile. Returns the file path, or an empty string
        // if writing fails with IOException.
        String path = "";
        try {
            View v = getActivity().getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File file = Utils.getTempFile(getActivity());
            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            path = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A picked suggestion hides the list and keyboard, puts its name in the field and runs the
        // search with that suggestion.
        try {
            lvShortNames.setVisibility(View.GONE);
            scrollView.setEnableScrolling(true);
            LekApp.hideKeyboard(etDrug);

            // The watcher is detached so setting the name, and the clear in searchClick, schedule
            // no new query; it is reattached 500 ms later.
            etDrug.removeTextChangedListener(drugTextWatcher);
            etDrug.setText(shortNameDrugList.get(position).getName());

            etDrug.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etDrug.addTextChangedListener(drugTextWatcher);
                }
            }, 500);
            searchClick(shortNameDrugList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the clear icon for non-empty text and debounces queries: each qualifying change
     * cancels the pending message and posts a new one DEFAULT_DELAY_QUERY ms later, so quick
     * typing sends one query for the final text.
     */
    TextWatcher drugTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole field after the change, so a deletion that leaves text keeps the icon.
            ivClearField.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            if (!Utils.isEmpty(etDrug)
                    && Utils.checkLengthSearchedText(etDrug, MIN_LENGTH_INPUT_TEXT_FOR_QUERY)) {
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, s), DEFAULT_DELAY_QUERY);
            } else {
                // Empty or too short text drops suggestions at once and unlocks the outer scroll.
                shortNameDrugList.clear();
                lvShortNames.setVisibility(View.GONE);
                scrollView.setEnableScrolling(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void showFastSearchProgress() {
        // The clear icon is hidden while the spinner shows.
        pbFastSearch.setVisibility(View.VISIBLE);
        ivClearField.setVisibility(View.INVISIBLE);
    }

    private void hideFastSearchProgress() {
        pbFastSearch.setVisibility(View.GONE);
        // The clear icon comes back only if the field still holds non-blank text.
        if (!etDrug.getText().toString().trim().equals("")) {
            ivClearField.setVisibility(View.VISIBLE);
        }
    }
}
