/*
 * Feeds a list view from DrugM rows, each either a category header or a drug entry, chosen by the
 * row's isCategory flag. getItemViewType and getViewTypeCount tell the list which of two layouts
 * to recycle, and getView inflates or reuses that layout through a ViewHolder kept as the view's
 * tag before binding text, fonts and colours. Tapping the map icon on a drug row packs the drug,
 * its regions and its searched text into a Bundle and hands a new DrugOnMap screen to the owning
 * fragment.
 */
package com.alrevio.leknsk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrevio.leknsk.R;
import com.alrevio.leknsk.fragments.BaseFragment;
import com.alrevio.leknsk.fragments.DrugOnMap;
import com.alrevio.leknsk.models.DrugM;
import com.alrevio.leknsk.utils.CustomFontsLoader;

import java.util.ArrayList;

public class MedicamentsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<DrugM> list = new ArrayList<>();
	private BaseFragment fragment;

	/**
	 * View-type codes; the list view expects types from 0 up to getViewTypeCount minus one, so
	 * these must stay 0 and 1.
	 */
	private static final int T_LEK = 0, T_CATEGORY = 1;

	public MedicamentsAdapter(BaseFragment fragment, Context context, ArrayList<DrugM> list) {
		this.context = context;
		this.list = list;
		this.fragment = fragment;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		//получаем контроллы
		try {
			int type = getItemViewType(position);
			ViewHolder vh = null;
			// The list only passes a recycled view of the same type as this position, so the
			// holder read from its tag has the fields this layout needs.
			if (view == null) {
				vh = new ViewHolder();
				switch (type) {
					case T_LEK:
						view = mInflater.inflate(R.layout.list_item_search_result, parent, false);
						vh.tvName = (TextView) view.findViewById(R.id.tvNameDrug);
						vh.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
						vh.ivMap = (ImageView) view.findViewById(R.id.ivMap);
						break;
					case T_CATEGORY:
						view = mInflater.inflate(R.layout.list_item_category, parent, false);
						vh.tvLekNot = (TextView) view.findViewById(R.id.tvThisLekIsNot);
						break;
				}
				view.setTag(vh);
			} else
				vh = (ViewHolder) view.getTag();

			switch (type) {
				case T_LEK:
					vh.tvName.setTypeface(CustomFontsLoader.getTypeface(context, 2));
					vh.tvInfo.setTypeface(CustomFontsLoader.getTypeface(context, 2));
					vh.tvName.setText(list.get(position).name);

					// Colour and map visibility are reset on every bind because a recycled row may
					// last have shown an out-of-stock drug with grey text and no map icon.
					vh.tvName.setTextColor(context.getResources().getColor(R.color.black_light_color_text));
					vh.ivMap.setVisibility(View.VISIBLE);

					if (!list.get(position).inStock) {
						vh.tvName.setTextColor(0xff888888);
						vh.ivMap.setVisibility(View.GONE);
					}
					// The listener looks up list.get(position) when tapped, not when bound, so it
					// uses whatever item sits at that index at click time.
					vh.ivMap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("medicament", list.get(position));
							bundle.putSerializable("region", list.get(position).regions);
							bundle.putString("text", list.get(position).searchedText);
							DrugOnMap fragment = new DrugOnMap();
							fragment.setArguments(bundle);
							MedicamentsAdapter.this.fragment.setMainFragment(fragment, true);
						}
					});
					break;
				case T_CATEGORY:
					vh.tvLekNot.setTypeface(CustomFontsLoader.getTypeface(context, 0));
					vh.tvLekNot.setText(list.get(position).textCategory);
					break;
			}
		} catch (Exception e) {
			// Any exception during binding is printed, and the view is returned as far as it was
			// filled.
			e.printStackTrace();
		}
		return view;
	}

	public static class ViewHolder {
		public TextView tvName, tvInfo, tvLekNot;
		public ImageView ivMap;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isCategory ? T_CATEGORY : T_LEK;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
		// Ids are list positions, so they change when rows are added or removed.
		return position;
	}

}
