/*
 * Feeds a ListView with one row per DrugObj from the caller's list, recycling rows through a
 * ViewHolder kept as the view's tag. Each bind writes the full name. The second line shows the MNN
 * name only when the drug has an MnnObj whose name is neither null nor empty; otherwise that line
 * is GONE.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.fragments.BaseFragment;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;

import java.util.ArrayList;

/**
 * Rows of favourite drugs: the full name and, when known, the MNN.
 */
public class FavoritesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<DrugObj> list = new ArrayList<>();
    private BaseFragment fragment;

    public FavoritesAdapter(BaseFragment fragment, Context context, ArrayList<DrugObj> list) {
        this.fragment = fragment;
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DrugObj drugObj = list.get(position);
        ViewHolder vh;
        // Typefaces are applied once per inflated row, and recycled rows reuse them.
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_favorite, parent, false);
            vh.tvName = (TextView) view.findViewById(R.id.tvName);
            vh.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
            vh.tvName.setTypeface(CustomFontsLoader.getTypeface(context, 2));
            vh.tvInfo.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();

        vh.tvName.setText(drugObj.getFullName());
        // Visibility is set in both branches because a recycled row may come from a drug whose MNN
        // line was in the other state; setting it in only one branch would leave that old state
        // showing.
        if (drugObj.getMnnObj() != null && drugObj.getMnnObj().getName() != null
                && !drugObj.getMnnObj().getName().equals("")) {
            vh.tvInfo.setVisibility(View.VISIBLE);
            vh.tvInfo.setText(drugObj.getMnnObj().getName());
        } else {
            vh.tvInfo.setVisibility(View.GONE);
        }
        return view;
    }

    public static class ViewHolder {
        public TextView tvName, tvInfo;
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
