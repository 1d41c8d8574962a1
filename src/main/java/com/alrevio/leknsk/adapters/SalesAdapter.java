/*
 * Lists saved discount coupons, each row showing drug, pharmacy, address, final price, pack
 * details, discount size and end date. getView binds these through helper methods that read the
 * discount field set at the start of each call, so setInfo and setDate work only after that
 * assignment. The delete icon removes the coupon from the database through the owning fragment's
 * activity, refreshes the activity's sales count, drops it from the list, redraws and posts a
 * CheckVisiblePlaceholderSalesEvent on the EventBus. Row backgrounds come from four drawables
 * chosen by position.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.events.CheckVisiblePlaceholderSalesEvent;
import com.alrevio.leknsk.fragments.BaseFragment;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SalesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Discount> list = new ArrayList<>();
    private Discount discount;
    private BaseFragment fragment;

    /**
     * Loaded once in the constructor and the same instances are set on every row that uses them.
     */
    private Drawable leftBackground, rightBackground, firstBackground, secondBackground;

    public SalesAdapter(Context context, ArrayList<Discount> list, BaseFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        leftBackground = context.getResources().getDrawable(R.drawable.cupon_left_background);
        rightBackground = context.getResources().getDrawable(R.drawable.cupon_right_background);
        firstBackground = context.getResources().getDrawable(R.drawable.cupon_first_background);
        secondBackground = context.getResources().getDrawable(R.drawable.cupon_second_background);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        //получаем контроллы
        try {
            // Must come first: setInfo and setDate take no discount argument and read this field.
            discount = list.get(position);
            SalesViewHolder vh = null;
            if (view == null) {
                vh = new SalesViewHolder();
                view = mInflater.inflate(R.layout.list_item_sale, parent, false);
                vh.tvNameDrug = (TextView) view.findViewById(R.id.tvNameDrug);
                vh.tvNamePharm = (TextView) view.findViewById(R.id.tvNamePharm);
                vh.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                vh.tvFasovka = (TextView) view.findViewById(R.id.tvFasovka);
                vh.tvDiscountSize = (TextView) view.findViewById(R.id.tvDiscountSize);
                vh.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                vh.tvDate = (TextView) view.findViewById(R.id.tvDate);
                vh.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
                view.setTag(vh);
            } else
                vh = (SalesViewHolder) view.getTag();

            vh.tvNameDrug.setText(discount.getDrug().getShortNameDrugObj().getName());
            vh.tvNamePharm.setText(discount.getPharm().getName());
            vh.tvAddress.setText(discount.getPharm().getAddress());

            setDiscountSize(discount, vh);
            setInfo(vh);
            setDate(vh);

            vh.tvNameDrug.setTypeface(CustomFontsLoader.getTypeface(context, 0));
            vh.tvNamePharm.setTypeface(CustomFontsLoader.getTypeface(context, 5));
            vh.tvPrice.setTypeface(CustomFontsLoader.getTypeface(context, 3));
            vh.tvFasovka.setTypeface(CustomFontsLoader.getTypeface(context, 5));
            vh.tvDate.setTypeface(CustomFontsLoader.getTypeface(context, 5));
            vh.tvDiscountSize.setTypeface(CustomFontsLoader.getTypeface(context, 3));

            vh.ivDelete.setTag(view);
            vh.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database delete runs before the in-memory removal, while
                    // list.get(position) still returns the tapped coupon.
                    SalesAdapter.this.fragment.getMainActivity().dbController.discountDelete(list.get(position));
                    fragment.getMainActivity().updateCountSales();
                    SalesAdapter.this.list.remove(position);
                    // Redrawing rebinds all visible rows, so their listeners pick up the positions
                    // shifted by the removal.
                    notifyDataSetChanged();
                    // Subscribers to the event can then react to the list possibly having become
                    // empty.
                    checkVisiblePlaceholder();
                }
            });

            drawBorders(view, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void checkVisiblePlaceholder() {
        EventBus.getDefault().post(new CheckVisiblePlaceholderSalesEvent());
    }

    private void setDiscountSize(Discount discount, SalesViewHolder vh) {
        SaleObj sale = discount.getDrug().getSaleObj();
        int price;
        // Promo types other than these three leave price and discount labels as the recycled row
        // had them.
        switch (sale.getPromo_type()) {
            // Without a discount the plain price is shown only when above zero.
            case SaleObj.NOT_DISCOUNT:
                vh.tvDiscountSize.setVisibility(View.INVISIBLE);
                if (discount.getDrug().getPrice() > 0) {
                    vh.tvPrice.setVisibility(View.VISIBLE);
                    vh.tvPrice.setText(String.valueOf(discount.getDrug().getPrice()));
                } else
                    vh.tvPrice.setVisibility(View.INVISIBLE);
                break;
            case SaleObj.DISCOUNT:
                vh.tvDiscountSize.setVisibility(View.VISIBLE);
                vh.tvPrice.setVisibility(View.VISIBLE);
                vh.tvDiscountSize.setText("-" + sale.getPromo_size() + "%");
                // Integer arithmetic truncates the discount: price 250 at 10% gives 250 - 2500/100
                // = 225, and price 99 at 15% gives 99 - 1485/100 = 99 - 14 = 85.
                price = discount.getDrug().getPrice() - ((discount.getDrug().getPrice() * discount.getDrug().getSaleObj().getPromo_size()) / 100);
                vh.tvPrice.setText(String.valueOf(price));
                break;
            case SaleObj.RUBS:
                vh.tvDiscountSize.setVisibility(View.VISIBLE);
                vh.tvPrice.setVisibility(View.VISIBLE);
                vh.tvDiscountSize.setText("-" + sale.getPromo_size() + context.getString(R.string.rub));
                // A fixed amount is subtracted directly, e.g. price 250 with promo size 30 shows
                // 220.
                price = discount.getDrug().getPrice() - sale.getPromo_size();
                vh.tvPrice.setText(String.valueOf(price));
                break;
        }
    }

    private void setInfo(SalesViewHolder vh) {
        // Pack details are the full name after the short name; the first substring keeps the
        // separator, the second skips one more character. For full name "Drug 10mg" and short name
        // "Drug" (4 chars), substring(4) is " 10mg" and substring(5) is "10mg". If the full name
        // equals the short name, substring(5) throws and the empty first result is kept.
        String info = discount.getDrug().getFullName().substring(discount.getDrug().getShortNameDrugObj().getName().length());
        try {
            info = discount.getDrug().getFullName().substring(discount.getDrug().getShortNameDrugObj().getName().length() + 1);
        } catch (Exception e) {

        }
        vh.tvFasovka.setText(info);
    }

    private void setDate(SalesViewHolder vh) {
        // The server date is reformatted with the shared Utils formats; if parsing fails, the raw
        // server string is shown after the label.
        String date = discount.getDrug().getSaleObj().getPromo_dateend();
        try {
            date = Utils.appSDF.format(Utils.serverSDF.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        vh.tvDate.setText(context.getString(R.string.valid_until) + " " + date);
    }

    public static class SalesViewHolder {
        public TextView tvNameDrug, tvNamePharm, tvPrice, tvFasovka, tvDiscountSize, tvAddress, tvDate;
        public ImageView ivDelete;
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
        // Ids are positions, so they shift after a coupon is deleted.
        return position;
    }

    /**
     * sets the cell background according to its position
     */
    private void drawBorders(View view, int position) {
        // Every bind resets the background, so a recycled row never keeps its old one. Position 0
        // gets firstBackground, position 1 secondBackground, then even positions 2, 4, ... get
        // leftBackground and odd positions 3, 5, ... get rightBackground.
        try {
            if (position == 0) {
                view.setBackgroundDrawable(firstBackground);
            } else if (position == 1) {
                view.setBackgroundDrawable(secondBackground);
            } else if (position % 2 == 0) {
                view.setBackgroundDrawable(leftBackground);
            } else if (position % 2 != 0) {
                view.setBackgroundDrawable(rightBackground);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
