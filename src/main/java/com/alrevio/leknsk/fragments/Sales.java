/*
 * Shows the discounts saved in the local database as a two-column grid, with a placeholder when
 * there are none and a "clear all" action when there are some. The list is created once per
 * fragment instance and is filled from the database only while it is empty, so a recreated view
 * reuses the entries already loaded. checkVisiblePlaceholder keeps the placeholder, separator and
 * clear-all text in step with the list. It runs after loading, after clearing, and on an event-bus
 * event. Tapping a card asks MainActivity to open that discount's sale layout.
 */
package com.alrevio.leknsk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.adapters.SalesAdapter;
import com.alrevio.leknsk.enums.SaleLayMode;
import com.alrevio.leknsk.events.CheckVisiblePlaceholderSalesEvent;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.utils.LekApp;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class Sales extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayList<Discount> list;
    private SalesAdapter adapter;
    private TextView mClearAllText;
    private TextView mPlaceholderText;
    private View mSeparator;

    /**
     * Creating the list here rather than in onCreateView keeps it, and the adapter's view of it,
     * across view recreation.
     */
    public Sales(){
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sales, container, false);
        initUI(v);
        // Loads only while the list is empty, so entries are not duplicated. An empty database is
        // queried again each time the view is created.
        if(list.isEmpty())
            getData();
        return v;
    }

    @Override
    protected void initUI(View v) {
        GridView gridView = (GridView) v.findViewById(R.id.gridView);
        mClearAllText = (TextView) v.findViewById(R.id.tvClearAll);
        mPlaceholderText = (TextView) v.findViewById(R.id.text_placeholder);
        mSeparator = v.findViewById(R.id.separator);
        mClearAllText.setOnClickListener(this);

        adapter = new SalesAdapter(context, list, this);

        adjustGridView(gridView);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void adjustGridView(GridView gridView){

        gridView.setNumColumns(2);
        // Each column takes half the device width, so a 1080-pixel-wide screen gives 540-pixel
        // columns.
        gridView.setColumnWidth(LekApp.getWidthDevice(getActivity()) / 2);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(0);


    }

    //Получить все скидки из БД
    private void getData(){
        try {
            // A failure is only logged, and the list and placeholder then stay as they were.
            list.addAll(activity.dbController.getDiscounts());
            checkVisiblePlaceholder();
            adapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reruns the empty-state check whenever a CheckVisiblePlaceholderSalesEvent is posted, so
     * changes to the shared list made outside this class update the placeholder.
     */
    @Subscribe
    public void onEvent(CheckVisiblePlaceholderSalesEvent e){
        checkVisiblePlaceholder();
    }

    private void checkVisiblePlaceholder(){
        mPlaceholderText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        mSeparator.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        mClearAllText.setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvClearAll:
                // Clears both the database and the memory list, so a later view creation finds
                // nothing to reload. The activity's sale count is refreshed last.
                activity.dbController.discountsClear();
                list.clear();
                checkVisiblePlaceholder();
                adapter.notifyDataSetChanged();
                activity.updateCountSales();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity)context).showSaleLay(list.get(position).getPharm(), list.get(position).getDrug(), SaleLayMode.SALES_SCREEN);
    }


}
