/*
 * Feeds a ListView with one single-line row per ShortNameDrugObj, showing only its name. A row is
 * inflated only when no recycled view is given; its TextView and typeface are set once and kept in
 * a ViewHolder stored as the tag. Every call then writes the name for the position.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.models.gson.ShortNameDrugObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;

import java.util.ArrayList;

/**
 * Rows of short drug names (search suggestions and analogs). The list is shared with the caller,
 * which changes it in place and calls notifyDataSetChanged.
 */
public class ShortNamesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's reference, which getCount and
     * getItem read on every call.
     */
    private ArrayList<ShortNameDrugObj> list = new ArrayList<>();

    public ShortNamesAdapter(Context context, ArrayList<ShortNameDrugObj> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_short_name, parent, false);
            vh.tvName = (TextView) view.findViewById(R.id.tvName);
            vh.tvName.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();

        vh.tvName.setText(list.get(position).getName());
        return view;
    }

    public static class ViewHolder {
        public TextView tvName;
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
        // The row id is the position itself, so ids shift whenever the list changes.
        return position;
    }
}
