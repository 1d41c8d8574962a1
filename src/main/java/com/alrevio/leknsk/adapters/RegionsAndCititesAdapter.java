/*
 * Supplies an animated expandable list with regions as groups and their cities as children.
 * setData must be called before the list asks for groups, since items starts out null. Each group
 * row shows the region name and an arrow chosen from the region's own isExpand flag, and each
 * child row shows a city name. Both row kinds reuse views through holder objects stored as the
 * view tag.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.models.gson.CityObj;
import com.alrevio.leknsk.models.gson.RegionObj;
import com.alrevio.leknsk.views.AnimatedExpandableListView;

import java.util.List;

public class RegionsAndCititesAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context context;
    private List<RegionObj> items;
    private LayoutInflater inflater;

    public RegionsAndCititesAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list itself, not a copy; the adapter reads it on every count and view
     * request.
     */
    public void setData(List<RegionObj> items) {
        this.items = items;
    }

    @Override
    public CityObj getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getCityObjList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates list_item_city only when no recycled view is given; afterwards just the title text
     * is rewritten.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        CityObj item = getChild(groupPosition, childPosition);
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.list_item_city, parent, false);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.mTitleText.setText(item.getName());

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A region with a null city list yields 0 children instead of throwing; the catch also
        // covers items not yet being set.
        int res = 0;
        try {
            res = items.get(groupPosition).getCityObjList().size();
        } catch (NullPointerException e) {

        }
        return res;
    }

    @Override
    public RegionObj getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are positions in the current data.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        RegionObj item = getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.list_item_region, parent, false);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
            holder.mIndicatorImg = (ImageView) convertView.findViewById(R.id.img_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.mTitleText.setText(item.getRegion_name());

        // The arrow follows the model's isExpand flag, not the isExpanded argument, so code that
        // expands or collapses a group must also update that flag for the arrow to change.
        if (item.isExpand()) {
            holder.mIndicatorImg.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
        } else {
            holder.mIndicatorImg.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_list));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every city row can be selected.
        return true;
    }

    public static class GroupHolder {
        public TextView mTitleText;
        public ImageView mIndicatorImg;
    }

    public static class ChildHolder {
        public TextView mTitleText;
    }

}
