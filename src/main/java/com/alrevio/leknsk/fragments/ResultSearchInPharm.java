/*
 * Searches the drugs stocked by one pharmacy as the user types, shows the matches in a list, and
 * hands a tapped drug back to the calling Pharmacy screen. Each keystroke that passes the length
 * check restarts a delayed message on mHandler, and the handler's callback rereads the field and
 * calls getDrugsByText, which sends the server request. Server results replace the contents of
 * listDrugs, the list the adapter shows. getBundle has to run before initUI, and initHandler
 * before the initial setText, because the text watcher fires on that call and posts to mHandler.
 */
package com.alrevio.leknsk.fragments;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.DrugInPharmAdapter;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.DrugInPhramObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.IDrugInPharmResultSearchObject;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.LekApp;
import com.alrevio.leknsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResultSearchInPharm extends BaseFragment implements AdapterView.OnItemClickListener{

    private TextView tvNamePharm;
    private TextView tvNotFound;
    private ImageView ivSearch;
    private ImageView ivClearField;
    private EditText etNameDrug;
    private PharmObj pharmObj;
    private ListView listView;
    private DrugInPharmAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Optional short name from the arguments; when it is null, onItemClick builds one from the
     * tapped result's id.
     */
    private ShortNameDrugObj shortNameObj;
    /**
     * Initial query text; putting it into the field at the end of initUI fires the watcher and so
     * starts the first search.
     */
    private String searchedText;

    /**
     * The watcher and the handler both pass this value to Utils.checkLengthSearchedText, so one
     * rule decides whether typing schedules a query and whether the delayed message runs it.
     */
    private final int MIN_LENGTH_INPUT_TEXT_FOR_QUERY = 2;
    /**
     * Marks the pending search message so that removeMessages cancels only that message.
     */
    private final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds. Each qualifying keystroke restarts it, so a word typed with pauses
     * under 750 ms between letters sends one request, 750 ms after the last letter.
     */
    private final int DEFAULT_DELAY_QUERY = 750;

    private Handler mHandler;

    /**
     * The adapter holds this same instance, so results are copied into it in place and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<DrugInPhramObj> listDrugs = new ArrayList<>();


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.result_search_in_pharm, container, false);
        // Runs before initUI, which reads pharmObj and searchedText.
        getBundle();
        initUI(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatTracker.trackScreen(context, context.getString(R.string.screen_search_in_pharm));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A query still waiting for its delay belongs to this view: it must not fire once it is gone.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
    }

    @Override
    protected void getBundle() {
        try {
            pharmObj = (PharmObj) getArguments().getSerializable("pharm");
            shortNameObj = (ShortNameDrugObj) getArguments().getSerializable("short_name");
            searchedText = getArguments().getString("text");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initUI(View v) {

        etNameDrug = (EditText) v.findViewById(R.id.etSearch);
        etNameDrug.setTypeface(CustomFontsLoader.getTypeface(context, 2));
        etNameDrug.clearFocus();
        etNameDrug.addTextChangedListener(drugTextWatcher);

        tvNotFound = (TextView) v.findViewById(R.id.tvNotFound);
        tvNotFound.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        tvNamePharm = (TextView) v.findViewById(R.id.tvNamePharm);
        tvNamePharm.setTypeface(CustomFontsLoader.getTypeface(context, 0));

        ivSearch = (ImageView) v.findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);

        ivClearField = (ImageView) v.findViewById(R.id.ivClearField);
        ivClearField.setOnClickListener(this);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
        listView = (ListView) v.findViewById(R.id.listView2);
        listView.setOnItemClickListener(this);

        adapter = new DrugInPharmAdapter(context, listDrugs);
        listView.setAdapter(adapter);

        // Hides the keyboard on every change of scroll state.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LekApp.hideKeyboard(etNameDrug);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Must run before the setText below, which fires drugTextWatcher and posts to mHandler.
        initHandler();

        etNameDrug.setText(searchedText);
        // Requires the "pharm" argument: pharmObj is read here without a null check.
        tvNamePharm.setText(pharmObj.getName());
    }

    /**
     * The callback ignores the text carried in the message and rereads the field when it fires, so
     * it always searches the latest text. Text that is non-empty but too short leaves the list as
     * it is.
     */
    private void initHandler(){
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(Utils.checkLengthSearchedText(etNameDrug, MIN_LENGTH_INPUT_TEXT_FOR_QUERY))
                    getDrugsByText(etNameDrug.getText().toString());
                else {
                    if(Utils.isEmpty(etNameDrug)){
                        listDrugs.clear();
                        listView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Called by the delayed message and by the search icon. The icon path skips the length check,
     * so tapping it searches even a single character. Blank text sends nothing.
     */
    private void getDrugsByText(String text){

        if(text.trim().equals("")) return ;
        progressDialogLoading.show();
        new ServerMethods().searchDrugInPharm(context, pharmObj.getId(), text, null, new IDrugInPharmResultSearchObject() {
            @Override
            public void result(List<DrugInPhramObj> list) {
                progressDialogLoading.dismiss();
                // An empty answer hides the list and shows "not found" but leaves the earlier
                // items in listDrugs. An error is shown the same way.
                if(!list.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    listDrugs.clear();
                    listDrugs.addAll(list);
                    adapter.notifyDataSetChanged();
                    tvNotFound.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    tvNotFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(String error) {
                progressDialogLoading.dismiss();
                listView.setVisibility(View.GONE);
                tvNotFound.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivClearField:
                // Setting empty text fires the watcher, which hides the clear icon, clears the
                // list and shows "not found".
                etNameDrug.setText("");
                break;
            case R.id.ivSearch:
                getDrugsByText(etNameDrug.getText().toString());
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a DrugObj from the tapped row and passes it to the target fragment. If there is
        // no target, or the target is not a Pharmacy, the tap does nothing.
        try {
            LekApp.hideKeyboard(etNameDrug);
            try {
                Pharmacy invoker = (Pharmacy) getTargetFragment();
                if(invoker != null) {
                    DrugObj drugObj = new DrugObj();
                    DrugInPhramObj drugInPhramObj = listDrugs.get(position);

                    // A result with a promo id carries its sale data on the DrugObj.
                    if(drugInPhramObj.getPromo_id() != null){
                        SaleObj saleObj = new SaleObj(drugInPhramObj);
                        drugObj.setSaleObj(saleObj);
                    }


                    // A search by the typed text alone has no short name: the result gives its id.
                    ShortNameDrugObj shortName = shortNameObj;
                    if (shortName == null) {
                        shortName = new ShortNameDrugObj();
                        shortName.setId(drugInPhramObj.getTnshort_id());
                    }
                    drugObj.setShortNameDrugObj(shortName);
                    drugObj.setMnnObj(drugInPhramObj.getMnn());
                    drugObj.setFullName(drugInPhramObj.getTn());
                    drugObj.setTnFullId(Integer.parseInt(drugInPhramObj.getTnfull_id()));
                    // The price arrives as a string and is cut to an int: "123.90" becomes 123.9
                    // and then 123.
                    Double price = Double.parseDouble(drugInPhramObj.getPrice());
                    drugObj.setPrice(price.intValue());
                    invoker.drugSelected(drugObj);

                    // Leaves this screen once the drug has been handed over.
                    backClick();
                }
            }catch (ClassCastException exc){}

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    TextWatcher drugTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ivClearField.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // Qualifying text drops any pending message and posts a fresh one, which restarts the
            // delay.
            if (!Utils.isEmpty(etNameDrug) && Utils.checkLengthSearchedText(etNameDrug, MIN_LENGTH_INPUT_TEXT_FOR_QUERY)) {
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, s), DEFAULT_DELAY_QUERY);
            } else {
                // A pending message is not removed here. The handler rechecks the field when it
                // fires, so it does not search text that has been shortened.
                listDrugs.clear();
                listView.setVisibility(View.GONE);
                tvNotFound.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
