/*
 * Shows pharmacies (PharmObj) as rows with name, distance, address and price with its date.
 * getView inflates list_item_pharm once per recycled view, keeps its children in a ViewHolder tag,
 * then rebinds every field for the row at position. The current row is held in the pharmObj field
 * while binding, and the two SimpleDateFormat fields turn the server's price date into a
 * day-month-year label.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.fragments.BaseFragment;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PharmsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<PharmObj> list = new ArrayList<>();
    private DrugObj drugObj;
    private BaseFragment fragment;
    private PharmObj pharmObj;
    /**
     * sourceSDF parses the stored price date and mySDF formats the result; a string not matching
     * sourceSDF throws ParseException, which getView's catch absorbs.
     */
    private SimpleDateFormat mySDF = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat sourceSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PharmsAdapter(Context context, ArrayList<PharmObj> list, BaseFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PharmsAdapter(Context context, ArrayList<PharmObj> list, DrugObj drugObj, BaseFragment fragment) {
        this.context = context;
        this.list = list;
        this.drugObj = drugObj;
        this.fragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        //получаем контроллы
        try {
            // Kept in a field rather than a local, so each getView call overwrites it with the row
            // being bound.
            pharmObj = list.get(position);
            ViewHolder vh = null;
            if (view == null) {
                vh = new ViewHolder();
                view = mInflater.inflate(R.layout.list_item_pharm, parent, false);
                vh.tvName = (TextView) view.findViewById(R.id.tvNameDrug);
                vh.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
                vh.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                vh.tvDate = (TextView) view.findViewById(R.id.tvDate);
                vh.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                vh.ivDiscount = (ImageView) view.findViewById(R.id.ivDiscount);
                vh.rlPrice = (RelativeLayout) view.findViewById(R.id.rlPrice);
                view.setTag(vh);
            } else
                vh = (ViewHolder) view.getTag();

            // Fonts are applied on every bind, for new and recycled rows alike, using fixed
            // CustomFontsLoader style indices.
            vh.tvName.setTypeface(CustomFontsLoader.getTypeface(context, 2));
            vh.tvDistance.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            vh.tvPrice.setTypeface(CustomFontsLoader.getTypeface(context, 3));
            vh.tvDate.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            vh.tvAddress.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            // The discount icon is hidden for every row.
            vh.ivDiscount.setVisibility(View.GONE);

            vh.tvName.setText(pharmObj.getName());
            // Distance is shown only when present and not equal to the string "1000000"; INVISIBLE
            // keeps its space in the layout, while a missing address below uses GONE and
            // collapses.
            if (pharmObj.getDistance() != null) {
                if (pharmObj.getDistance().equals("1000000")) {
                    vh.tvDistance.setVisibility(View.INVISIBLE);
                } else {
                    vh.tvDistance.setVisibility(View.VISIBLE);
                    vh.tvDistance.setText(pharmObj.getDistanceText());
                }
            } else {
                vh.tvDistance.setVisibility(View.INVISIBLE);
            }
            if (pharmObj.getAddress() != null) {
                vh.tvAddress.setVisibility(View.VISIBLE);
                vh.tvAddress.setText(pharmObj.getAddress());
            } else {
                vh.tvAddress.setVisibility(View.GONE);
            }

            // Made visible first so a recycled row whose block was hidden for a missing price
            // shows it again.
            vh.rlPrice.setVisibility(View.VISIBLE);
            // A null price, or one whose intValue is 0, hides the whole price block including the
            // date.
            if (pharmObj.getPrice() == null || pharmObj.getPrice().intValue() == 0) {
                vh.rlPrice.setVisibility(View.INVISIBLE);
            } else {
                vh.tvPrice.setText(String.valueOf(pharmObj.getPrice()));
                // A null or empty date hides the label; it is made visible again only in the
                // branch that sets a parsed date.
                if (pharmObj.getPriceDate() == null || pharmObj.getPriceDate().equals(""))
                    vh.tvDate.setVisibility(View.GONE);
                else {
                    // If parsing throws, the label keeps the text and visibility from its previous
                    // use, since the catch ends this bind.
                    vh.tvDate.setText(mySDF.format(sourceSDF.parse(pharmObj.getPriceDate())));
                    vh.tvDate.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the partly bound view is still returned.
            e.printStackTrace();
        }

        return view;
    }


    public static class ViewHolder {
        public TextView tvName, tvDistance, tvPrice, tvDate, tvAddress;
        public ImageView ivDiscount;
        public RelativeLayout rlPrice;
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
        // Ids are list positions, not pharmacy identities.
        return position;
    }
}
