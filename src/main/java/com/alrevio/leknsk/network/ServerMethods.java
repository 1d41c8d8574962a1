/*
 * Wraps each pharmacy-API call in an asynchronous Volley request. Every public method builds a
 * request body, either a JSONObject or a model serialized by Gson, and creates a
 * MyVolleyJsonObjectRequest or MyVolleyJsonArrayRequest against an endpoint constant from URLs. It
 * then adds that request to the shared queue from MyVolley.getRequestQueue() and returns at once.
 * Later the anonymous volleyCallbacks parse the response with Gson and pass the models to the
 * caller's listener. In the list parsers, elements that fail to parse are logged and skipped, so a
 * listener may get fewer items than the server sent. The class keeps no state besides its log tag,
 * so calls are independent and their results may arrive in any order.
 */
package com.alrevio.leknsk.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.models.DiscountForRequestModel;
import com.alrevio.leknsk.models.GetDiscountsObject;
import com.alrevio.leknsk.models.gson.BaseSaleObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.DrugInPhramObj;
import com.alrevio.leknsk.models.gson.DrugResultSearchObj;
import com.alrevio.leknsk.models.gson.FeedbackObj;
import com.alrevio.leknsk.models.gson.GeoObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.interfaces.ICallback;
import com.alrevio.leknsk.network.interfaces.ICityObject;
import com.alrevio.leknsk.network.interfaces.IDrugInPharmResultSearchObject;
import com.alrevio.leknsk.network.interfaces.IDrugResultSearchObject;
import com.alrevio.leknsk.network.interfaces.IGeoObject;
import com.alrevio.leknsk.network.interfaces.IPharmObject;
import com.alrevio.leknsk.network.interfaces.IRegionObject;
import com.alrevio.leknsk.network.interfaces.ISalesObject;
import com.alrevio.leknsk.network.interfaces.IShortNameDrugObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.alrevio.leknsk.network.URLs.CITIES_2_GET;
import static com.alrevio.leknsk.network.URLs.CITIES_GET;
import static com.alrevio.leknsk.network.URLs.DRUG_IN_PHARM_GET;
import static com.alrevio.leknsk.network.URLs.GEOCODE_FROM_COORDS;
import static com.alrevio.leknsk.network.URLs.PHARMS_GET;
import static com.alrevio.leknsk.network.URLs.PROMO_LIST_GET;
import static com.alrevio.leknsk.network.URLs.REGIONS_GET;
import static com.alrevio.leknsk.network.URLs.SEARCH_DRUG;
import static com.alrevio.leknsk.network.URLs.SEND_FEEDBACK;
import static com.alrevio.leknsk.network.URLs.SHORT_NAMES_GET;

public class ServerMethods {
    /**
     * Log tag used by getDiscounts, getGeoObjectFromCoords and sendFeedback; the other methods log
     * under their own literal tags.
     */
    private static final String TAG = "ServerMethods";

    /**
     * Fetches every city with a GET whose URL MyVolley.getRequestURL builds from CITIES_GET and an
     * empty parameter map, sending an empty body; the response must be an object holding the
     * cities under "result".
     */
    public void citiesGet(Context context, final ICityObject iCityObject) {
        Map<String, String> params = new HashMap<>();
        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest(context, Request.Method.GET, MyVolley.getRequestURL(params, CITIES_GET), "",
                new MyVolleyJsonObjectRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {
                        // getJSONArray throws JSONException when "result" is missing or is not an
                        // array, and that exception leaves onSuccess before iCityObject.result is
                        // reached.
                        JSONArray result = data.getJSONArray("result");
                        Gson gson = new Gson();
                        // Presized to the array length, which is the largest the list can get,
                        // since failed elements are only dropped.
                        List<CityObj> list = new ArrayList<>(result.length());
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                // Each element is turned back into JSON text and parsed alone, so
                                // one bad entry only costs itself: with three entries and the
                                // second malformed, the listener gets a two-item list.
                                CityObj obj = gson.fromJson(result.get(i).toString(), CityObj.class);
                                list.add(obj);
                            } catch (Exception e) {
                                Log.e("SERVER_JSON", e.getMessage());
                            }
                        }
                        // Called even when the array is empty, so listeners must handle an empty
                        // list rather than expect an error.
                        iCityObject.result(list);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        // The server's error text is passed on unchanged; the status codes in code
                        // are not forwarded.
                        iCityObject.error(error);
                    }
                });

        // Nothing is sent until the request joins the shared queue; the listener fires later from
        // the Volley callbacks, not before this method returns.
        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Region-filtered variant: POSTs {"regionId": ...} to CITIES_2_GET and parses the reply
     * exactly like the GET overload above.
     */
    public void citiesGet(Context context, String regionId, final ICityObject iCityObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With a String value put does not fail; a null regionId removes the key, so the body
            // becomes "{}".
            jsonObject.put("regionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest
                (context, Request.Method.POST, CITIES_2_GET, jsonObject.toString(),
                        new MyVolleyJsonObjectRequest.volleyCallbacks() {
                            @Override
                            public void onSuccess(JSONObject data) throws JSONException {
                                JSONArray result = data.getJSONArray("result");
                                Gson gson = new Gson();
                                List<CityObj> list = new ArrayList<>(result.length());
                                for (int i = 0; i < result.length(); i++) {
                                    try {
                                        CityObj obj = gson.fromJson(result.get(i).toString(), CityObj.class);
                                        list.add(obj);
                                    } catch (Exception e) {
                                        Log.e("SERVER_JSON", e.getMessage());
                                    }
                                }
                                iCityObject.result(list);
                            }

                            @Override
                            public void onError(String error, int... code) {
                                iCityObject.error(error);
                            }
                        });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Asks for short drug names matching text and/or mnnId, each sent only when non-null (both
     * null gives "{}"), and expects a bare JSON array in reply, hence the array request type.
     */
    public void getShortNamesDrugByText(Context context, String text, String mnnId, final String shortNameId, final IShortNameDrugObject iShortNameDrugObject) {
        final Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (text != null) {
                jsonObject.put("text", text);
            }
            if (mnnId != null) {
                jsonObject.put("mnnId", mnnId);
            }
            params.put("", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If building the body had thrown, jsonObject would still be the object created at the
        // start of the try block, since only put calls can fail after it is assigned.
        MyVolleyJsonArrayRequest myReq = new MyVolleyJsonArrayRequest(context, Request.Method.POST, SHORT_NAMES_GET, jsonObject.toString(),
                new MyVolleyJsonArrayRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONArray result) throws JSONException {
                        Gson gson = new Gson();
                        List<ShortNameDrugObj> shortNamesDrugList = new ArrayList<>(result.length());
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                ShortNameDrugObj obj = gson.fromJson(result.get(i).toString(), ShortNameDrugObj.class);
                                // Drops the entry whose id equals shortNameId; a null shortNameId
                                // matches nothing, so all entries are kept, while an entry with a
                                // null id throws here and is skipped by the catch.
                                if (!obj.getId().equals(shortNameId)) {
                                    shortNamesDrugList.add(obj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The list handed over may be empty when the only match was the excluded
                        // id.
                        iShortNameDrugObject.result(shortNamesDrugList);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iShortNameDrugObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Searches drugs by city, district and short name; the three keys are always put, but any null
     * argument is left out of the body because put with a null value removes the key.
     */
    public void searchDrug(final Context context, String cityId, String districtId, String shortNameId, final IDrugResultSearchObject iDrugResultSearchObject) {
        final Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("cityId", cityId);
            jsonObject.put("districtId", districtId);
            jsonObject.put("shortNameId", shortNameId);
            params.put("", jsonObject.toString());
            Log.d("Server Methods", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest(context, Request.Method.POST, SEARCH_DRUG, jsonObject.toString(),
                new MyVolleyJsonObjectRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        // The outer try turns any failure, including a missing "data" key, into
                        // the listener's error path with the generic server_error text, instead of
                        // letting the exception escape onSuccess as the other methods do.
                        try {
                            Gson gson = new Gson();
                            // This endpoint returns its list under "data", not under "result" like
                            // the rest.
                            JSONArray jsonArray = result.getJSONArray("data");
                            List<DrugResultSearchObj> drugResultSearchObjList = new ArrayList<>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    DrugResultSearchObj obj = gson.fromJson(jsonArray.get(i).toString(), DrugResultSearchObj.class);
                                    drugResultSearchObjList.add(obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            iDrugResultSearchObject.result(drugResultSearchObjList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iDrugResultSearchObject.error(context.getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onError(String error, int... code) {
                        // The server's message is replaced by the localized server_error string,
                        // which is why context is final and captured by the callback.
                        iDrugResultSearchObject.error(context.getString(R.string.server_error));
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Searches pharmacies; each int filter uses 0 to mean "not chosen", and tnFullId, when set,
     * replaces the five detailed filters.
     */
    public void getPharms(Context context, String text, String cityId, String districtId, String shortNameId,
                          int formId, int fasovkaId, int dozirovkaId, int upakovkaId, int commentId, int tnFullId,
                          final IPharmObject iPharmObject) {
        final Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("cityId", cityId);
            jsonObject.put("districtId", districtId);
            // Text that is null or only whitespace is omitted, so "  " sends no text key, while "
            // aspirin " is sent untrimmed.
            if (text != null && !text.trim().equals("")) jsonObject.put("text", text);
            if (shortNameId != null) jsonObject.put("shortNameId", shortNameId);
            // With tnFullId=7 only "fullNameId":7 is added, whatever formId and the others hold;
            // with tnFullId=0, formId=5 and dozirovkaId=2 the body gets "formId":5 and
            // "dozirovkaId":2 and no other filter keys. commentId is sent under the key
            // "commentaryId".
            if (tnFullId != 0) jsonObject.put("fullNameId", tnFullId);
            else {
                if (formId != 0) jsonObject.put("formId", formId);
                if (fasovkaId != 0) jsonObject.put("fasovkaId", fasovkaId);
                if (dozirovkaId != 0) jsonObject.put("dozirovkaId", dozirovkaId);
                if (upakovkaId != 0) jsonObject.put("upakovkaId", upakovkaId);
                if (commentId != 0) jsonObject.put("commentaryId", commentId);
            }

            params.put("", jsonObject.toString());
            Log.d("ServerMethods", "getPharms: " + jsonObject.toString());
            Log.d("Server Methods PHARMS", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest(context, Request.Method.POST, PHARMS_GET, jsonObject.toString(),
                new MyVolleyJsonObjectRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        Gson gson = new Gson();
                        // Pharmacies come back inside an object under "result"; a missing key
                        // throws out of onSuccess.
                        JSONArray jsonArray = result.getJSONArray("result");
                        List<PharmObj> pharmObjList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                PharmObj obj = gson.fromJson(jsonArray.get(i).toString(), PharmObj.class);
                                pharmObjList.add(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        iPharmObject.result(pharmObjList);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iPharmObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Lists a drug's prices in one pharmacy; pharmacyId and text are always put, so a null one
     * disappears from the body, while shortNameId is put only when non-null.
     */
    public void searchDrugInPharm(final Context context, String pharmacyId, String text, String shortNameId, final IDrugInPharmResultSearchObject iDrugInPharmResultSearchObject) {
        final Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("pharmacyId", pharmacyId);
            jsonObject.put("text", text);
            if (shortNameId != null) jsonObject.put("shortNameId", shortNameId);
            params.put("", jsonObject.toString());
            Log.d("Server Methods", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The reply is a bare array, so the array request type is used and no key has to be
        // unwrapped.
        MyVolleyJsonArrayRequest myReq = new MyVolleyJsonArrayRequest(context, Request.Method.POST, DRUG_IN_PHARM_GET, jsonObject.toString(),
                new MyVolleyJsonArrayRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONArray jsonArray) throws JSONException {
                        Gson gson = new Gson();
                        List<DrugInPhramObj> drugInPharmObjList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                DrugInPhramObj obj = gson.fromJson(jsonArray.get(i).toString(), DrugInPhramObj.class);
                                drugInPharmObjList.add(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        iDrugInPharmResultSearchObject.result(drugInPharmObjList);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iDrugInPharmResultSearchObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Requests full details for the given promo entries by wrapping the list in GetDiscountsObject
     * and letting Gson serialize it, so the body's key names follow that model's fields.
     */
    public void getDiscounts(Context context, ArrayList<DiscountForRequestModel> discounts, final ISalesObject iSalesObject){
        GetDiscountsObject getDiscountsObject = new GetDiscountsObject();
        getDiscountsObject.setPromoList(discounts);

        String params = new Gson().toJson(getDiscountsObject);
        Log.d(TAG, "getDiscounts: params = " + params);
        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest(context, Request.Method.POST, PROMO_LIST_GET, params,
                new MyVolleyJsonObjectRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        Log.d(TAG, "result: " + jsonObject.toString());
                        // get throws JSONException when "result" is absent, and the cast requires
                        // the value to be a JSONArray.
                        JSONArray salesArr = (JSONArray) jsonObject.get("result");
                        Gson gson = new Gson();
                        List<BaseSaleObj> salesObjList = new ArrayList<>(salesArr.length());
                        for (int i = 0; i < salesArr.length(); i++) {
                            try {
                                BaseSaleObj obj = gson.fromJson(salesArr.get(i).toString(), BaseSaleObj.class);
                                salesObjList.add(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        iSalesObject.result(salesObjList);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iSalesObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Reverse-geocodes a point; the parameters come longitude first, latitude second, but the body
     * carries them under named keys.
     */
    public void getGeoObjectFromCoords(Context context, double longitude, double latitude, final IGeoObject iGeoObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // put(String, double) throws JSONException for NaN or infinite values; the catch then
            // leaves that key, and any key not yet put, out of the body.
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest(context, Request.Method.POST, GEOCODE_FROM_COORDS, jsonObject.toString(),
                new MyVolleyJsonObjectRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        Log.d(TAG, "result: " + jsonObject.toString());
                        Gson gson = new Gson();
                        // The reply holds one object under "geoobject"; String.valueOf turns it
                        // back into JSON text for Gson, and a missing key throws out of onSuccess
                        // before the listener is called.
                        GeoObj geoObj = gson.fromJson(String.valueOf(jsonObject.get("geoobject")), GeoObj.class);
                        iGeoObject.result(geoObj);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iGeoObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Fetches all regions with a body-less GET; unlike citiesGet, the reply is a bare array, so no
     * "result" key is unwrapped.
     */
    public void regionsGet(Context context, final IRegionObject iRegionObject) {
        Map<String, String> params = new HashMap<>();
        MyVolleyJsonArrayRequest myReq = new MyVolleyJsonArrayRequest(context, Request.Method.GET, MyVolley.getRequestURL(params, REGIONS_GET), "",
                new MyVolleyJsonArrayRequest.volleyCallbacks() {
                    @Override
                    public void onSuccess(JSONArray result) throws JSONException {
                        Gson gson = new Gson();
                        List<RegionObj> list = new ArrayList<>(result.length());
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                RegionObj obj = gson.fromJson(result.get(i).toString(), RegionObj.class);
                                list.add(obj);
                            } catch (Exception e) {
                                // Parse failures are logged under SERVER_JSON, the same tag the
                                // city parsers use.
                                Log.e("SERVER_JSON", e.getMessage());
                            }
                        }
                        iRegionObject.result(list);
                    }

                    @Override
                    public void onError(String error, int... code) {
                        iRegionObject.error(error);
                    }
                });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }

    /**
     * Posts a FeedbackObj serialized by Gson; the reply is only logged, and its content does not
     * affect the outcome.
     */
    public void sendFeedback(Context context, FeedbackObj feedbackObj, final ICallback iCallback) {
        Gson gson = new Gson();
        String jsonObject = gson.toJson(feedbackObj);
        MyVolleyJsonObjectRequest myReq = new MyVolleyJsonObjectRequest
                (context, Request.Method.POST, SEND_FEEDBACK, jsonObject,
                        new MyVolleyJsonObjectRequest.volleyCallbacks() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) throws JSONException {
                                Log.d(TAG, "result: " + jsonObject.toString());
                                // Success carries no data: any object reply counts as delivered
                                // feedback.
                                iCallback.onSuccess();
                            }

                            @Override
                            public void onError(String error, int... code) {
                                // Only the error text reaches the caller; the status codes are
                                // dropped.
                                iCallback.onError(error);
                            }
                        });

        RequestQueue queue = MyVolley.getRequestQueue();
        queue.add(myReq);
    }
}
