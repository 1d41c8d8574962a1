/*
 * Shows one drug with the pharmacies that stock it, sorted by price or by distance, and lets the
 * user toggle it as a favourite or open the map, analogs or a single pharmacy. onAttach reads the
 * drug from the arguments, and onCreateView either fetches pharmacies from the server or reuses
 * the list already held. A Google API client connected in onStart supplies the last known
 * location, and whichever of the location and the server list arrives second computes distances
 * and sorts again. The adapter shows listPharms itself, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.PharmsAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.enums.PharmTimeState;
import com.alrevio.leknsk.interfaces.IAnnotationActionListener;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.Pharm;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.IPharmObject;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.MyLocationManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Drug extends BaseFragment implements AdapterView.OnItemClickListener, IAnnotationActionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{

    private TextView tvName, tvInfo, tvCountry, tvNotFound;
    private ImageView ivFavorite;
    private PharmsAdapter adapter;
    /**
     * Lives as long as the fragment instance does, so onCreateView skips the request when the list
     * already holds rows; the adapter wraps this same object, so it is always cleared and refilled
     * in place, never replaced.
     */
    private ArrayList<PharmObj> listPharms = new ArrayList<>();
    private DrugObj drugObj;
    private ImageView ivArrowByDistance, ivArrowByPrice, ivArrowAnnotation;
    private TextView  tvByDistance, tvByPrice, tvAnalogs;
    /**
     * True for price order, false for distance order; setSortUI is its only writer, and the click
     * handlers read it to ignore a tap on the order already active.
     */
    private boolean sortByPrice = true;

    private String searchedText;
    private Typeface robotoBold = CustomFontsLoader.getTypeface(context, 1),
            robotoLight = CustomFontsLoader.getTypeface(context, 2),
            robotoRegular = CustomFontsLoader.getTypeface(context, 0);

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Called after super.onAttach because getBundle needs the activity field for dbController.
        getBundle();
    }

    @Override
    protected void getBundle()
    {
        // Any exception here, such as absent arguments, is printed and otherwise ignored.
        try
        {
            searchedText = getArguments().getString("text");
            drugObj = (DrugObj) getArguments().getSerializable("drug");
            // The favourite flag is taken from the local database rather than from the serialized
            // object, so the star follows what is stored now.
            drugObj.getShortNameDrugObj().setIsFavorite(activity.dbController.checkOnFavorite(drugObj));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only built here; it is connected in onStart and disconnected in onStop, and onConnected
        // then reads the location.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        MyLocationManager.checkEnabledLocationSpotting(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.drug_in_list, container, false);
        initUI(v);
        // An empty list means nothing has been loaded yet or the last request found nothing, so
        // the server is asked again; otherwise the held list is shown without a request.
        if(listPharms.isEmpty())
            getData();
        else
            setData();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        StatTracker.trackScreen(context, context.getString(R.string.screen_drug));
    }

    @Override
    protected void initUI(View v)
    {
        ivFavorite = (ImageView) v.findViewById(R.id.ivFavorite);
        ivFavorite.setOnClickListener(this);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setTypeface(robotoLight);
        TextView tvOnMap = (TextView) v.findViewById(R.id.tvOnMap);
        tvOnMap.setTypeface(robotoLight);
        tvOnMap.setOnClickListener(this);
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
        tvNotFound = (TextView) v.findViewById(R.id.tvNotFound);
        tvNotFound.setTypeface(robotoRegular);

        TextView tvAnnotation = (TextView) v.findViewById(R.id.tvAnnotation);
        tvAnnotation.setTypeface(robotoRegular);
        tvAnnotation.setOnClickListener(this);

        tvAnalogs = (TextView) v.findViewById(R.id.tvAnalogs);
        tvAnalogs.setTypeface(robotoRegular);
        tvAnalogs.setOnClickListener(this);

        ivArrowByDistance = (ImageView) v.findViewById(R.id.ivArrowByDistance);
        ivArrowByPrice = (ImageView) v.findViewById(R.id.ivArrowByPrice);
        ivArrowAnnotation = (ImageView) v.findViewById(R.id.ivAnnotationArrow);

        ListView listView = (ListView) v.findViewById(R.id.listView);
        // Because the adapter holds listPharms itself, sorting or refilling that list and then
        // notifying is enough to redraw the rows.
        adapter = new PharmsAdapter(context, listPharms, drugObj, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setNotFoundText();
    }

    private void getData()
    {
        progressDialogLoading.show();
        // Every filter comes from drugObj; the result arrives in the anonymous IPharmObject
        // callback below.
        new ServerMethods().getPharms(context, null, drugObj.getCityObj().getId(), drugObj.getDistricts(),
                drugObj.getShortNameDrugObj().getId(), drugObj.getFormId(), drugObj.getFasovkaId(), drugObj.getDozirovkaId(),
                drugObj.getUpakovkaId(), drugObj.getCommentId(), drugObj.getTnFullId(), new IPharmObject() {
            @Override
            public void result(List<PharmObj> list)
            {
                progressDialogLoading.dismiss();
                // An empty result leaves the previous rows untouched and only shows the not-found
                // text; setData runs in both cases so the header is filled.
                if (!list.isEmpty())
                {
                    listPharms.clear();
                    listPharms.addAll(list);

                    tvNotFound.setVisibility(View.GONE);

                    // Distances can be computed here only when the location fix came first.
                    if(mCurrentLocation != null)
                        setDistanceToPharms();

                    // Uses the stored mode, so a sort order chosen before the data arrived is
                    // kept.
                    sortList(listPharms, sortByPrice);
                    adapter.notifyDataSetChanged();

                }
                else
                    tvNotFound.setVisibility(View.VISIBLE);

                setData();
            }

            @Override
            public void error(String error)
            {
                // The list and the not-found text stay as they were; only the message is shown.
                progressDialogLoading.dismiss();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setNotFoundText()
    {
        // A districts value of "0" selects the first message, any other value the region message.
        if(drugObj.getDistricts().equals("0"))
            tvNotFound.setText(getString(R.string.not_found_check_valid));
        else
            tvNotFound.setText(getString(R.string.not_found_in_current_region));
    }

    private void setData()
    {
        // Without a short-name object the header stays as inflated, favourite star included.
        if(drugObj.getShortNameDrugObj() != null)
        {
            tvName.setText(drugObj.getFullName());
            // The analogs link is made visible only when the MNN has both id and name, since the
            // analogs click passes this object on; otherwise the info line is hidden and the link
            // keeps its layout visibility.
            if(drugObj.getMnnObj() != null && drugObj.getMnnObj().getId() != null && drugObj.getMnnObj().getName() != null)
            {
                tvInfo.setText(drugObj.getMnnObj().getName());
                tvAnalogs.setVisibility(View.VISIBLE);
            }
            else
                tvInfo.setVisibility(View.GONE);

            setFavoriteStateUI();
            // Reapplies the stored mode so the header matches the list order when the view is
            // rebuilt.
            setSortUI(sortByPrice);
        }
    }

    private void setFavoriteStateUI()
    {
        try
        {
            // getResources throws when the fragment is not attached; that case is caught and
            // printed.
            if(drugObj.getShortNameDrugObj().isFavorite())
                ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star_action));
            else
                ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvOnMap:
                Bundle bundleM = new Bundle();
                // The current list, already sorted and with distances if known, goes to the map so
                // it shows the same pharmacies without another request.
                bundleM.putSerializable("pharmsList", listPharms);
                bundleM.putSerializable("drug", drugObj);

                TrackUtils.trackDisplayModePharms(context, "drugs tab", "map");
                DrugOnMap drugOnMapF = new DrugOnMap();
                drugOnMapF.setArguments(bundleM);
                setMainFragment(drugOnMapF, true);
                break;

            case R.id.ivFavorite:
                favoriteClick();
                break;

            case R.id.tvAnalogs:
                Bundle bundle = new Bundle();
                // Region and city are carried over from this drug's search, together with its MNN
                // and short name.
                bundle.putString("region", drugObj.getDistricts());
                bundle.putSerializable("city", drugObj.getCityObj());
                bundle.putSerializable("mnn", drugObj.getMnnObj());
                bundle.putSerializable("short_name", drugObj.getShortNameDrugObj());
                SearchAnalogsFragment searchAnalogsFragment = new SearchAnalogsFragment();
                searchAnalogsFragment.setArguments(bundle);
                setMainFragment(searchAnalogsFragment, true);
                break;

            case R.id.tvByDistance:
                // Acts only when the mode changes, so tapping the active order neither sorts again
                // nor tracks an event.
                if(sortByPrice)
                {
                    setSortUI(false);
                    sortList(listPharms, false);
                    adapter.notifyDataSetChanged();
                    TrackUtils.trackSortPharms(context, "distance");
                }
                break;

            case R.id.tvByPrice:
                if(!sortByPrice)
                {
                    setSortUI(true);
                    sortList(listPharms, true);
                    adapter.notifyDataSetChanged();
                    TrackUtils.trackSortPharms(context, "price");
                }
                break;
        }
    }

    private void favoriteClick()
    {
        // The database row and the in-memory flag are changed together; setFavoriteStateUI reads
        // only the flag.
        if(!drugObj.getShortNameDrugObj().isFavorite())
        {
            activity.dbController.favoriteInsert(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(true);
        }
        else
        {
            activity.dbController.favoriteDelete(drugObj);
            drugObj.getShortNameDrugObj().setIsFavorite(false);
        }
        setFavoriteStateUI();
        // Lets the activity refresh its favourites count after the change.
        activity.updateCountFavorites();
    }

    /**
     * Sorts in place in ascending order, by price truncated to int or by the distance string
     * parsed as an integer. Example: prices 120.9 and 120.1 both become 120 and compare equal, so
     * the stable Collections.sort keeps their previous relative order. A distance that is not a
     * plain integer makes parseInt throw, which stops the sort and is printed.
     */
    private void sortList(ArrayList<PharmObj> list, final boolean byPrice)
    {
        try
        {
            Collections.sort(list, new Comparator<PharmObj>() {
                @Override
                public int compare(PharmObj lhs, PharmObj rhs)
                {
                    if(byPrice)
                        return (lhs.getPrice().intValue() > rhs.getPrice().intValue()) ? 1 : ((lhs.getPrice().intValue() < rhs.getPrice().intValue()) ? -1 : 0);
                    else
                        return (Integer.parseInt(lhs.getDistance()) > Integer.parseInt(rhs.getDistance())) ? 1 : ((Integer.parseInt(lhs.getDistance()) < Integer.parseInt(rhs.getDistance())) ? -1 : 0);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setSortUI(boolean byPrice)
    {
        // The mode is stored before styling; the active label becomes bold and dark with its arrow
        // shown, the other light and blue with its arrow INVISIBLE, so it still keeps its space in
        // the layout.
        sortByPrice = byPrice;
        if(sortByPrice)
        {
            ivArrowByPrice.setVisibility(View.VISIBLE);
            tvByPrice.setTextColor(context.getResources().getColor(R.color.black_light_color_text));
            tvByPrice.setTypeface(robotoBold);
            ivArrowByDistance.setVisibility(View.INVISIBLE);
            tvByDistance.setTextColor(context.getResources().getColor(R.color.blue_color_text));
            tvByDistance.setTypeface(robotoLight);
        }
        else
        {
            ivArrowByDistance.setVisibility(View.VISIBLE);
            tvByDistance.setTextColor(context.getResources().getColor(R.color.black_light_color_text));
            tvByDistance.setTypeface(robotoBold);
            ivArrowByPrice.setVisibility(View.INVISIBLE);
            tvByPrice.setTextColor(context.getResources().getColor(R.color.blue_color_text));
            tvByPrice.setTypeface(robotoLight);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Bundle bundle = new Bundle();
        PharmObj pharmObj = listPharms.get(position);
        // The same drugObj serves every row, so a sale left from an earlier tap must be cleared
        // when this row has no promo id.
        if(pharmObj.getPromo_id() != null)
        {
            SaleObj saleObj = new SaleObj(pharmObj);
            drugObj.setSaleObj(saleObj);
        }
        else
            drugObj.setSaleObj(null);

        bundle.putSerializable("medicament", drugObj);
        bundle.putSerializable("pharm", pharmObj);
        Pharmacy pharmacyF = new Pharmacy();
        pharmacyF.setArguments(bundle);
        setMainFragment(pharmacyF, true);
    }

    @Override
    public void closeAnnotation()
    {
        ivArrowAnnotation.setVisibility(View.INVISIBLE);
    }

    @Override
    public void favoritesChanged()
    {
        super.favoritesChanged();
        // Re-reads the flag from the database instead of toggling it, so the star matches the
        // stored state whatever changed it.
        drugObj.getShortNameDrugObj().setIsFavorite(activity.dbController.checkOnFavorite(drugObj));
        setFavoriteStateUI();
    }

    /**
     * Marks the pharmacy OPEN when the current time lies strictly between today's opening and
     * closing times built from its hour and minute strings, else CLOSED. Example: hours 8:00 to
     * 20:00 give OPEN at 19:30 and CLOSED at 20:30. Both calendars keep the current date, seconds
     * and milliseconds, and a non-numeric field makes parseInt throw, leaving the state unchanged.
     */
    private void setTimeStateForPharm(Pharm pharm)
    {
        try
        {
            Calendar curCalendar = Calendar.getInstance();
            Calendar pharmBeginCalendar = Calendar.getInstance();
            pharmBeginCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pharm.beginWorkHours));
            pharmBeginCalendar.set(Calendar.MINUTE, Integer.parseInt(pharm.beginWorkMinutes));
            Calendar pharmEndCalendar = Calendar.getInstance();
            pharmEndCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pharm.endWorkHours));
            pharmEndCalendar.set(Calendar.MINUTE, Integer.parseInt(pharm.endWorkminutes));

            if (curCalendar.after(pharmBeginCalendar) && curCalendar.before(pharmEndCalendar))
                pharm.state = PharmTimeState.OPEN;
            else
                pharm.state = PharmTimeState.CLOSED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Built in onActivityCreated, which onStart and onStop rely on having run first.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Null until onConnected finds a fix; both paths that compute distances check it first.
     */
    private Location mCurrentLocation;

    @Override
    public void onStart()
    {
        super.onStart();
        // Connection follows visibility, and onConnected runs after each connect, so distances can
        // be refreshed whenever the screen starts again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop()
    {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Only the last known fix is read and no updates are requested, so this may be null, for
        // example when the device holds no recent location.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // If the list arrives later, getData's callback computes distances instead.
        // The list is sorted again, so a distance sort chosen before the fix takes effect.
        if(mCurrentLocation != null && !listPharms.isEmpty()) {
            setDistanceToPharms();
            sortList(listPharms, sortByPrice);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires mCurrentLocation to be non-null, which both callers check. Each pharmacy with
     * coordinates gets its straight-line distance in metres from Location.distanceBetween; a
     * coordinate that fails to parse stops the loop, so later pharmacies keep their old distances,
     * and the exception is printed.
     */
    private void setDistanceToPharms() throws IllegalArgumentException
    {
        try
        {
            for (PharmObj pharm : listPharms)
            {
                if(pharm.getLat() != null && !pharm.getLat().equals("") && pharm.getLon() != null && !pharm.getLon().equals(""))
                {
                    float[] results = new float[1];
                    Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                            Double.parseDouble(pharm.getLat()), Double.parseDouble(pharm.getLon()), results);
                    setDistanceUI(pharm, results);
                }
                else
                    // no coordinates: large distance keeps the pharmacy last when sorted by distance
                    pharm.setDistance("1000000");
            }

            // Redraws rows with the new distance texts; both callers notify again after sorting.
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores whole metres as the sortable distance plus a display text: above 1000 m the value is
     * divided into kilometres with two decimals, otherwise whole metres, each followed by its
     * branch's suffix. Example: 1534.6 m gives distance "1535" and text "1.53"; 742.2 m gives
     * "742" for both, with separators from the default locale.
     */
    private void setDistanceUI(PharmObj pharm, float[] results)
    {
        float distance = results[0];
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormat dfMeters = new DecimalFormat("#");
        // %.0f rounds to whole metres without grouping separators, which is the form sortList
        // needs for Integer.parseInt.
        pharm.setDistance(String.format("%.0f", results[0]));
        if(results[0] > 1000)
        {
            distance = results[0] / 1000;
            pharm.setDistanceText(df.format(distance) + " \u043a\u043c");
        }
        else
            pharm.setDistanceText(dfMeters.format(distance) + " \u043c");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    @Override
    public void onLocationChanged(Location location)
    {

    }
}
