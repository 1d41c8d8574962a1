/*
 * Builds a step-by-step filter for one drug. It fetches every search record for the drug, city and
 * region, shows a radio group of distinct forms, and each choice adds the next group (dosage, then
 * fasovka, upakovka and commentary). Each new group lists the distinct values found among records
 * that match every choice above it. Groups sit in mFilterContainer in level order, so a group's
 * index equals its level tag, and a choice at one level removes every group below it before
 * building the next. Checking a default button while a group is built fires the shared listener at
 * once, so one build cascades down through every level whose first value has an id and a non-empty
 * name. On request, the chosen ids and names, the matching record's tnfull id and a composed full
 * name are handed to a Drug fragment.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.BaseResultSearchObj;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.DozirovkaObj;
import com.alrevio.leknsk.models.gson.DrugResultSearchObj;
import com.alrevio.leknsk.models.gson.FasovkaObj;
import com.alrevio.leknsk.models.gson.FilterObj;
import com.alrevio.leknsk.models.gson.FormsObj;
import com.alrevio.leknsk.models.gson.MnnObj;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.models.gson.UpakovkaObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.IDrugResultSearchObject;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseFragment{

    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Filled in getBundle; initUI, the request and showResultClick use shortNameDrugObj and
     * cityObj without null checks, so the arguments must supply both.
     */
    private ShortNameDrugObj shortNameDrugObj;
    private CityObj cityObj;
    private String districts;


    private TextView mNameDrugText;
    private TextView mNotFoundText;
    private ImageView mDeleteImg;
    private LinearLayout mFilterContainer;
    private TextView mShowResultText;


    /**
     * Taken from the first record with the chosen form; stays null until a form has been chosen.
     */
    private MnnObj mnnObj;

    /**
     * Level tags are stored on each RadioGroup and read back in the listener. Each equals the
     * index that level's group takes in mFilterContainer, which is why each createFilterItemsBy
     * method trims the container from its own level plus one.
     */
    private final int TAG_FORMS =  0;
    private final int TAG_DOZIROVKA =  1;
    private final int TAG_FASOVKA =  2;
    private final int TAG_UPAKOVKA =  3;
    private final int TAG_COMMENTS =  4;


    /**
     * Every record from the last successful search; all grouping and id lookups scan this list,
     * which is cleared and refilled rather than replaced.
     */
    private List<DrugResultSearchObj> drugResultSearchList = new ArrayList<>();

    /**
     * Current choice at each level. An id is the checked button's tag, parsed from the record's
     * string id; 0 and "" mean no choice, which is also what a level keeps when its group is never
     * built.
     */
    private int formId = 0;
    private String formName = "";
    private int dozirovkaId = 0;
    private String dozirovkaName = "";
    private int fasovkaId = 0;
    private String fasovkaName = "";
    private int upakovkaId = 0;
    private String upakovkaName = "";
    private int commentId = 0;
    private String commentName = "";

    /**
     * Index of the checked button at each level, or -1 for none, in which case
     * createFilterItemView checks index 0. A level resets the positions below it only when its own
     * position changes. So if the groups are built again while these fields keep their values, the
     * same buttons are checked again and the earlier chain is restored.
     */
    private int checkedFormPosition = -1;
    private int checkedDozirovkaPosition = -1;
    private int checkedFasovkaPosition = -1;
    private int checkedUpakovkaPosition = -1;
    private int checkedCommentPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here, before onCreateView, because initUI already needs
        // shortNameDrugObj.
        getBundle();
    }

    @Override
    protected void getBundle() {
        // Any failure, such as missing arguments, is only printed; the fields then stay null, and
        // initUI reads shortNameDrugObj without a check.
        try {

            shortNameDrugObj = (ShortNameDrugObj) getArguments().getSerializable("short_name");
            cityObj = (CityObj) getArguments().getSerializable("city");
            districts = getArguments().getString("region");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter, container, false);
        initUI(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatTracker.trackScreen(context, context.getString(R.string.screen_filter));
        // The request writes to the views found in initUI, so it starts only once the view exists.
        getDataFromServer();
    }

    @Override
    protected void initUI(View view) {
        mNameDrugText = (TextView) view.findViewById(R.id.tvName);
        mNotFoundText = (TextView) view.findViewById(R.id.text_not_found);
        mDeleteImg = (ImageView) view.findViewById(R.id.img_delete);
        mFilterContainer = (LinearLayout) view.findViewById(R.id.container_filter);
        mShowResultText = (TextView) view.findViewById(R.id.text_show);

        mShowResultText.setOnClickListener(this);
        mDeleteImg.setOnClickListener(this);


        mNameDrugText.setText(shortNameDrugObj.getName());
    }

    private void getDataFromServer(){

        // The dialog is dismissed in both callbacks.
        progressDialogLoading.show();
        ServerMethods serverMethods = new ServerMethods();
        serverMethods.searchDrug(getActivity(), cityObj.getId(), districts, shortNameDrugObj.getId(), new IDrugResultSearchObject() {
            @Override
            public void result(List<DrugResultSearchObj> dataList) {

                // An empty result also comes here: the not-found text is hidden and the show
                // button shown, but no filter groups are built.
                mNotFoundText.setVisibility(View.GONE);
                mShowResultText.setVisibility(View.VISIBLE);
                progressDialogLoading.dismiss();
                drugResultSearchList.clear();
                drugResultSearchList.addAll(dataList);

                if(drugResultSearchList != null && !drugResultSearchList.isEmpty()) {
                    fillView();
                }

            }

            @Override
            public void error(String error) {
                // Only the visibility changes; any groups already in the container stay as they
                // were.
                progressDialogLoading.dismiss();
                mNotFoundText.setVisibility(View.VISIBLE);
                mShowResultText.setVisibility(View.GONE);
            }
        });
    }

    private void fillView(){
        handleFilterView();
    }


    private void handleFilterView() {

        int childrenCount = mFilterContainer.getChildCount();
        // Builds the forms group only when the container is empty, so a repeated successful
        // response while groups exist adds nothing. Forms are de-duplicated by id in first-seen
        // order, and their list indices become the button positions; records with forms 5, 7, 5
        // give [5, 7], at positions 0 and 1.
        if(childrenCount == 0) {

            ArrayList<BaseResultSearchObj> data = new ArrayList<>();
            for (DrugResultSearchObj d : drugResultSearchList) {

                if (!containsId(data, d.getForms().getId())) {
                    data.add(d.getForms());
                }
            }

            // Checking the default forms button inside this call starts the cascade that builds
            // the lower groups.
            createFilterItemView(data, TAG_FORMS);
        }
    }



    /**
     * Called from the listener when a form is checked. It keeps only the forms group at index 0,
     * then adds a dosage group built from the records with that form. The group is skipped when
     * the first dosage has no id or an empty name, which leaves dozirovkaId and every lower level
     * at 0.
     */
    private void createFilterItemsByForm(FormsObj formsObj){
        int childrenCount = mFilterContainer.getChildCount();
        if(childrenCount > 1) {
            mFilterContainer.removeViews(1, childrenCount - 1);
        }
        // The levels under this one start over; one that is not built again keeps no old choice.
        dozirovkaId = fasovkaId = upakovkaId = commentId = 0;
        dozirovkaName = fasovkaName = upakovkaName = commentName = "";

        FilterObj filterObj = getDrugResultSearchByForm(formsObj);

        if(filterObj != null && filterObj.getDozirovka() != null && !filterObj.getDozirovka().isEmpty() && filterObj.getDozirovka().get(0) != null && filterObj.getDozirovka().get(0).getId() != null && !filterObj.getDozirovka().get(0).getName().equals("")) {
            createFilterItemView((ArrayList) filterObj.getDozirovka(), TAG_DOZIROVKA);
        }
    }

    /**
     * Collects each distinct dosage, by id and in first-seen order, among records whose form id
     * equals the given form's id.
     */
    private FilterObj getDrugResultSearchByForm(FormsObj formsObj){
        FilterObj filterObj = new FilterObj();
        for (DrugResultSearchObj d : drugResultSearchList){

            if(d.getForms().getId().equals(formsObj.getId())){

                if(!containsId(filterObj.getDozirovka(), d.getDozirovka().getId())){
                    filterObj.getDozirovka().add(d.getDozirovka());
                }
            }
        }

        return filterObj;
    }

    /**
     * Same pattern one level down: keeps the forms and dosage groups at indices 0 and 1, clears
     * the lower choices, and adds a fasovka group if the first fasovka has an id and a name.
     */
    private void createFilterItemsByDozirovka(DozirovkaObj dozirovkaObj){
        int childrenCount = mFilterContainer.getChildCount();
        if(childrenCount > 2) {
            mFilterContainer.removeViews(2, childrenCount - 2);
        }
        fasovkaId = upakovkaId = commentId = 0;
        fasovkaName = upakovkaName = commentName = "";

        FilterObj filterObj = getDrugResultSearchByDozirovka(dozirovkaObj);

        if(filterObj != null && filterObj.getFasovka() != null && !filterObj.getFasovka().isEmpty() && filterObj.getFasovka().get(0) != null && filterObj.getFasovka().get(0).getId() != null && !filterObj.getFasovka().get(0).getName().equals("")){
            createFilterItemView((ArrayList) filterObj.getFasovka(), TAG_FASOVKA);
        }
    }

    /**
     * The form is read from the formId field, which the listener sets before it calls down, so
     * this runs only after a form has been chosen. The int is compared as its decimal text, so
     * formId 12 matches a record whose form id is "12".
     */
    private FilterObj getDrugResultSearchByDozirovka(DozirovkaObj dozirovkaObj){
        FilterObj filterObj = new FilterObj();
        for (DrugResultSearchObj d : drugResultSearchList){

            if(d.getForms().getId().equals(String.valueOf(formId)) && d.getDozirovka().getId().equals(dozirovkaObj.getId())){

                if(!containsId(filterObj.getFasovka(), d.getFasovka().getId())){
                    filterObj.getFasovka().add(d.getFasovka());
                }
            }
        }

        return filterObj;
    }

    /**
     * Keeps groups 0 to 2 and rebuilds the upakovka level from records that match the chosen form
     * and dosage and this fasovka.
     */
    private void createFilterItemsByFasovka(FasovkaObj fasovkaObj){
        int childrenCount = mFilterContainer.getChildCount();
        if(childrenCount > 3) {
            mFilterContainer.removeViews(3, childrenCount - 3);
        }
        upakovkaId = commentId = 0;
        upakovkaName = commentName = "";

        FilterObj filterObj = getDrugResultSearchByFasovka(fasovkaObj);

        if(filterObj != null && filterObj.getUpakovka() != null && !filterObj.getUpakovka().isEmpty() && filterObj.getUpakovka().get(0) != null && filterObj.getUpakovka().get(0).getId() != null && !filterObj.getUpakovka().get(0).getName().equals("")){
            createFilterItemView((ArrayList) filterObj.getUpakovka(), TAG_UPAKOVKA);
        }
    }

    /**
     * Filters on every choice above, so a lower level only offers values that occur together with
     * all earlier choices.
     */
    private FilterObj getDrugResultSearchByFasovka(FasovkaObj fasovkaObj){
        FilterObj filterObj = new FilterObj();
        for (DrugResultSearchObj d : drugResultSearchList){

            if(d.getForms().getId().equals(String.valueOf(formId)) && d.getDozirovka().getId().equals(String.valueOf(dozirovkaId)) && d.getFasovka().getId().equals(fasovkaObj.getId())){

                if(!containsId(filterObj.getUpakovka(), d.getUpakovka().getId())){
                    filterObj.getUpakovka().add(d.getUpakovka());
                }
            }
        }

        return filterObj;
    }

    /**
     * The last level that builds a group: keeps groups 0 to 3 and adds the commentary group, after
     * which a choice builds nothing further.
     */
    private void createFilterItemsByUpakovka(UpakovkaObj upakovkaObj){
        int childrenCount = mFilterContainer.getChildCount();
        if(childrenCount > 4) {
            mFilterContainer.removeViews(4, childrenCount - 4);
        }
        commentId = 0;
        commentName = "";

        FilterObj filterObj = getDrugResultSearchByUpakovka(upakovkaObj);

        if(filterObj != null &&  filterObj.getCommentary() != null && !filterObj.getCommentary().isEmpty() && filterObj.getCommentary().get(0) != null && filterObj.getCommentary().get(0).getId() != null && !filterObj.getCommentary().get(0).getName().equals("")){
            createFilterItemView((ArrayList) filterObj.getCommentary(), TAG_COMMENTS);
        }
    }

    /**
     * Matches the chosen form, dosage and fasovka and the given upakovka; the distinct
     * commentaries found become the last group.
     */
    private FilterObj getDrugResultSearchByUpakovka(UpakovkaObj upakovkaObj){
        FilterObj filterObj = new FilterObj();
        for (DrugResultSearchObj d : drugResultSearchList){

            if(d.getForms().getId().equals(String.valueOf(formId)) && d.getDozirovka().getId().equals(String.valueOf(dozirovkaId)) && d.getFasovka().getId().equals(String.valueOf(fasovkaId)) && d.getUpakovka().getId().equals(upakovkaObj.getId())){

                if(!containsId(filterObj.getCommentary(), d.getCommentary().getId())){
                    filterObj.getCommentary().add(d.getCommentary());
                }
            }
        }

        return filterObj;
    }


    /**
     * Linear scan comparing string ids with equals, used to de-duplicate each level; an empty list
     * gives false, and each element's id must be non-null.
     */
    public static boolean containsId(final List<? extends BaseResultSearchObj> list, final String id){

        for (BaseResultSearchObj object : list) {
            if (object.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }




    /**
     * Shared by every group; the group's tag selects the level. The position argument is the
     * checked button's id, which createFilterItemView sets to the button's index, so
     * getChildAt(position) is that button. Any exception, including one from the cascade it
     * starts, is caught and printed, which leaves the groups built so far in place.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int position) {

            try {
                RadioButton rb = (RadioButton)group.findViewById(group.getCheckedRadioButtonId());
                // Only the checked button is highlighted; all siblings are cleared first.
                if(rb.isChecked()) {

                    for (int i = 0; i < group.getChildCount(); i++) {
                        group.getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    rb.setBackgroundColor(getResources().getColor(R.color.filter_item_checked));


                    // The case labels compile because the TAG fields are final ints with constant
                    // initialisers; they must stay that way.
                    switch ((Integer) group.getTag()) {

                        case TAG_FORMS:
                            formId = (Integer) group.getChildAt(position).getTag();
                            formName = rb.getText().toString();
                            // The MNN comes from a record of this form; position counts the
                            // distinct forms only.
                            for (DrugResultSearchObj d : drugResultSearchList) {
                                if (d.getForms().getId().equals(String.valueOf(formId))) {
                                    mnnObj = d.getMnn();
                                    break;
                                }
                            }

                            // The lower positions reset only when the form actually changes;
                            // re-checking the same position keeps them, so the rebuilt groups
                            // restore the earlier choices.
                            if(checkedFormPosition != position){
                                checkedFormPosition = position;
                                checkedUpakovkaPosition = -1;
                                checkedFasovkaPosition = -1;
                                checkedDozirovkaPosition = -1;
                                checkedCommentPosition = -1;
                            }

                            // The positions must be settled before this call, because the groups
                            // it builds read them to pick which button to check.
                            createFilterItemsByForm(getFormById(formId));

                            break;
                        case TAG_DOZIROVKA:
                            dozirovkaId = (Integer) group.getChildAt(position).getTag();
                            dozirovkaName = rb.getText().toString();

                            if(checkedDozirovkaPosition != position){
                                checkedDozirovkaPosition = position;
                                checkedUpakovkaPosition = -1;
                                checkedFasovkaPosition = -1;
                                checkedCommentPosition = -1;
                            }

                            // A DozirovkaObj found by id alone is enough here, since the next
                            // lookup uses only its id and takes the form from formId.
                            createFilterItemsByDozirovka(getDozirovkaById(dozirovkaId));

                            break;
                        case TAG_FASOVKA:
                            fasovkaId = (Integer) group.getChildAt(position).getTag();
                            fasovkaName = rb.getText().toString();

                            if(checkedFasovkaPosition != position){
                                checkedFasovkaPosition = position;
                                checkedUpakovkaPosition = -1;
                                checkedCommentPosition = -1;
                            }

                            createFilterItemsByFasovka(getFasovkaById(fasovkaId));
                            break;
                        case TAG_UPAKOVKA:
                            upakovkaId = (Integer) group.getChildAt(position).getTag();
                            upakovkaName = rb.getText().toString();

                            if(checkedUpakovkaPosition != position){
                                checkedUpakovkaPosition = position;
                                checkedCommentPosition = -1;
                            }

                            createFilterItemsByUpakovka(getUpakovkaById(upakovkaId));
                            break;
                        case TAG_COMMENTS:
                            // The final level only stores the choice; no group follows, so nothing
                            // is removed.
                            commentId = (Integer) group.getChildAt(position).getTag();
                            commentName = rb.getText().toString();
                            checkedCommentPosition = position;

                            break;
                    }

                }else{
                    rb.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates one level group, tags it with its level and appends it to the container before
     * adding buttons, so the groups that a checked button builds land after it. Each button's tag
     * is Integer.valueOf of the record's id, which throws for non-numeric text.
     */
    private View createFilterItemView(ArrayList<? extends BaseResultSearchObj> data, int tag){

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the layout params are set by hand below.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.lay_filter_item, null);

       TextView tvName = (TextView) v.findViewById(R.id.text_name);

        setGroupFilterTitle(tvName, tag);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_5);
        layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_5);


        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        radioGroup.setTag(tag);
        radioGroup.setLayoutParams(layoutParams);

        // The listener is set before any button is added, so the setChecked calls in the loop fire
        // it at once.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        mFilterContainer.addView(v);

        for (BaseResultSearchObj d : data) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.list_item_filter_checkbox, null);
            // The extra padding applies only below API 17.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rb.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_43),
                        getResources().getDimensionPixelOffset(R.dimen.dimen_10),
                        getResources().getDimensionPixelOffset(R.dimen.dimen_13),
                        getResources().getDimensionPixelOffset(R.dimen.dimen_10));
            }
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The button id is its position in the list, so the checked id doubles as the index
            rb.setId(data.indexOf(d));
            rb.setText(d.getName());
            rb.setTag(Integer.valueOf(d.getId()));
            radioGroup.addView(rb);

            // The remembered position is checked if one is set, else index 0. Checking runs the
            // listener at once, which builds the next level before the rest of this group's
            // buttons are added. If the remembered index is past the end of the list, no button is
            // checked and no lower group is built.
            if(tag == TAG_FORMS){
                if(checkedFormPosition != -1){
                    if(data.indexOf(d) == checkedFormPosition){
                        rb.setChecked(true);
                    }
                }else{
                    if (data.indexOf(d) == 0) {
                        rb.setChecked(true);
                    }
                }
            }else if(tag == TAG_DOZIROVKA){
                if(checkedDozirovkaPosition != -1){
                    if(data.indexOf(d) == checkedDozirovkaPosition){
                        rb.setChecked(true);
                    }
                }else{
                    if (data.indexOf(d) == 0) {
                        rb.setChecked(true);
                    }
                }
            }else if(tag == TAG_FASOVKA){
                if(checkedFasovkaPosition != -1){
                    if(data.indexOf(d) == checkedFasovkaPosition){
                        rb.setChecked(true);
                    }
                }else{
                    if (data.indexOf(d) == 0) {
                        rb.setChecked(true);
                    }
                }
            }else if(tag == TAG_UPAKOVKA){
                if(checkedUpakovkaPosition != -1){
                    if(data.indexOf(d) == checkedUpakovkaPosition){
                        rb.setChecked(true);
                    }
                }else{
                    if (data.indexOf(d) == 0) {
                        rb.setChecked(true);
                    }
                }
            }else if(tag == TAG_COMMENTS){
                if(checkedCommentPosition != -1){
                    if(data.indexOf(d) == checkedCommentPosition){
                        rb.setChecked(true);
                    }
                }else{
                    if (data.indexOf(d) == 0) {
                        rb.setChecked(true);
                    }
                }
            }else{
                if (data.indexOf(d) == 0) {
                    rb.setChecked(true);
                }
            }
        }

        return v;
    }

    /**
     * Sets the heading from the level tag; an unknown tag leaves the layout's own text.
     */
    private void setGroupFilterTitle(TextView title, int tag){
        switch (tag){

            case TAG_FORMS:
                title.setText(context.getString(R.string.form));
                break;
            case TAG_DOZIROVKA:
                title.setText(context.getString(R.string.dozirovka));
                break;
            case TAG_FASOVKA:
                title.setText(context.getString(R.string.fasovka));
                break;
            case TAG_UPAKOVKA:
                title.setText(context.getString(R.string.upakovka));
                break;
            case TAG_COMMENTS:
                title.setText(context.getString(R.string.comment));
                break;
        }
    }

    /**
     * Returns the form of the first record with this id, or, if none matches, the first record's
     * form, so the list must not be empty. It is called only from the listener, after groups were
     * built from a non-empty list.
     */
    private FormsObj getFormById(int id){

        for(DrugResultSearchObj d : drugResultSearchList){

            if(d.getForms().getId().equals(String.valueOf(id))){
                return d.getForms();
            }
        }

        return drugResultSearchList.get(0).getForms();
    }

    /**
     * Matches on dosage id alone, ignoring the form; the caller uses only the id of the returned
     * object.
     */
    private DozirovkaObj getDozirovkaById(int id){

        for(DrugResultSearchObj d : drugResultSearchList){

            if(d.getDozirovka().getId().equals(String.valueOf(id))){
                return d.getDozirovka();
            }
        }

        return drugResultSearchList.get(0).getDozirovka();
    }

    private FasovkaObj getFasovkaById(int id){

        for(DrugResultSearchObj d : drugResultSearchList){

            if(d.getFasovka().getId().equals(String.valueOf(id))){
                return d.getFasovka();
            }
        }

        return drugResultSearchList.get(0).getFasovka();
    }

    private UpakovkaObj getUpakovkaById(int id){

        for(DrugResultSearchObj d : drugResultSearchList){

            if(d.getUpakovka().getId().equals(String.valueOf(id))){
                return d.getUpakovka();
            }
        }

        return drugResultSearchList.get(0).getUpakovka();

    }


    @Override
    public void onClick(View v) {
        // The delete image goes back and the show text opens the results; other ids are ignored.
        switch (v.getId()){
            case R.id.img_delete:

                backClick();

                break;

            case R.id.text_show:

                showResultClick();

                break;
        }
    }

    /**
     * Packs the source arguments and every current choice into a DrugObj under the "drug" key for
     * a new Drug fragment. Levels whose group was never built send 0 ids, and mnnObj is null if no
     * form was chosen.
     */
    private void showResultClick() {

        Bundle bundle = new Bundle();
        DrugObj drugObj = new DrugObj();
        drugObj.setShortNameDrugObj(shortNameDrugObj);

        drugObj.setDistricts(districts);
        drugObj.setCityObj(cityObj);
        drugObj.setMnnObj(mnnObj);
        drugObj.setFormId(formId);
        drugObj.setUpakovkaId(upakovkaId);
        drugObj.setFasovkaId(fasovkaId);
        drugObj.setDozirovkaId(dozirovkaId);
        drugObj.setCommentId(commentId);
        drugObj.setTnFullId(getTnFullId());
        drugObj.setFullName(getFullName());

        bundle.putSerializable("drug", drugObj);

        Drug drug = new Drug();
        drug.setArguments(bundle);

        setMainFragment(drug, true);
    }

    /**
     * Returns the tnfull id of the first record whose five level ids all equal the current
     * choices, else 0. Each id goes through Integer.parseInt, which throws for non-numeric text. A
     * level left at 0 matches only records whose id at that level parses to 0.
     */
    private int getTnFullId(){

        int id = 0;

        for(DrugResultSearchObj d : drugResultSearchList){
            if(Integer.parseInt(d.getForms().getId()) == formId && Integer.parseInt(d.getUpakovka().getId()) == upakovkaId && Integer.parseInt(d.getDozirovka().getId()) == dozirovkaId && Integer.parseInt(d.getFasovka().getId()) == fasovkaId && Integer.parseInt(d.getCommentary().getId()) == commentId ){

                return d.getTnfull_id();
            }
        }

        return id;
    }

    /**
     * Joins the drug name and the five chosen names, each followed by a space; a name equal to the
     * not_defined string becomes a single space, and so does an empty name. For drug X, form F, a
     * dosage equal to not_defined, fasovka P, and empty upakovka and comment, the result is "X F
     * P   ".
     */
    private String getFullName(){
        String name = shortNameDrugObj.getName()+" ";
        name += formName.equals(context.getString(R.string.not_defined)) ? " " : formName+" ";
        name += dozirovkaName.equals(context.getString(R.string.not_defined)) ? " " : dozirovkaName+" ";
        name += fasovkaName.equals(context.getString(R.string.not_defined)) ? " " : fasovkaName+" ";
        name += upakovkaName.equals(context.getString(R.string.not_defined)) ? " " : upakovkaName+" ";
        name += commentName.equals(context.getString(R.string.not_defined)) ? " " : commentName+" ";

        return name;
    }
}
