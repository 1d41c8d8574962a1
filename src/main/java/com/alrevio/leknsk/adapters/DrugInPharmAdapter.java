/*
 * Feeds a ListView with one row per DrugInPhramObj from the list the caller passes in. getView
 * inflates a row only when no recycled view is given, keeps its three TextViews in a ViewHolder
 * stored as the view's tag, and then writes the texts again on every call. The maker line joins
 * the country and the manufacturer, skipping whichever of them is null or empty.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.models.gson.DrugInPhramObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;

import java.util.ArrayList;

/**
 * Rows of the drugs found in one pharmacy: the name, the price and the country and maker.
 */
public class DrugInPharmAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's reference, so later changes to
     * that list show here after notifyDataSetChanged.
     */
    private ArrayList<DrugInPhramObj> list = new ArrayList<>();

    public DrugInPharmAdapter(Context context, ArrayList<DrugInPhramObj> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DrugInPhramObj drug = list.get(position);
        ViewHolder vh;
        // Typefaces are set only here, when a row is inflated; a recycled row keeps the ones it
        // got then, so the rebinding below changes only texts and visibility.
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_drug_in_pharm_search, parent, false);
            vh.tvName = (TextView) view.findViewById(R.id.tvName);
            vh.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            vh.tvCountry = (TextView) view.findViewById(R.id.tvCountry);
            vh.tvName.setTypeface(CustomFontsLoader.getTypeface(context, 2));
            vh.tvPrice.setTypeface(CustomFontsLoader.getTypeface(context, 3));
            vh.tvCountry.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();

        vh.tvName.setText(drug.getTn());
        vh.tvPrice.setText(drug.getPrice());

        // Examples: country "X" and manufacturer "Y" give "X, Y"; only one of them gives that one
        // alone; neither gives "" and the line is set to GONE, so the row keeps no space for it.
        String maker = "";
        if (drug.getCountry() != null && !drug.getCountry().equals("")) {
            maker = drug.getCountry();
        }
        if (drug.getManufactory() != null && !drug.getManufactory().equals("")) {
            maker = maker.equals("") ? drug.getManufactory() : maker + ", " + drug.getManufactory();
        }
        vh.tvCountry.setText(maker);
        vh.tvCountry.setVisibility(maker.equals("") ? View.GONE : View.VISIBLE);
        return view;
    }

    public static class ViewHolder {
        public TextView tvName, tvPrice, tvCountry;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
