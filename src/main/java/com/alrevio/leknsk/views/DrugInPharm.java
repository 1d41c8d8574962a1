/*
 * Shows one drug row in a pharmacy list: name, price, MNN name, a favorite star, and buttons for
 * removal, wrong-price report and analogs. init stores the drug, the manager and the activity,
 * then syncs the favorite flag with the activity's database controller and fills the texts. Each
 * click is forwarded to the IDrugInPharmManager with the drug. An extra panel is opened and closed
 * by turnVisibleHidePanel or setVisibleAdditionalPanel. On narrow devices the MNN line is shown
 * only while that panel is open.
 */
package com.alrevio.leknsk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.interfaces.IDrugInPharmManager;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.utils.CustomFontsLoader;
import com.alrevio.leknsk.utils.LekApp;

public class DrugInPharm extends RelativeLayout implements View.OnClickListener {

	private MainActivity activity;

	private TextView tvName;
	private TextView tvCountry;
	private TextView tvPrice;
	private TextView tvInfo;
	
	private TextView tvAnalogs;
	
	private TextView tvWrongPrice;
	
	private ImageView ivFavorite;
	
	private RelativeLayout rlHideBlock;
	private ImageView ivArrow;
	private ImageView ivDiscount;
	
	/*
	 * Minimal device width to show MNN by default
	 */
	private final int MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT = 490;

	private DrugObj drugObj;

	private IDrugInPharmManager drugInPharmManager;

	public DrugInPharm(Context context) {
		super(context);
		inflateView();
	}
	
	public DrugInPharm(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView();
	}
	
	public DrugInPharm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateView();
	}
	
	private void inflateView() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_drug_in_pharm, this);
		
		rlHideBlock = (RelativeLayout) findViewById(R.id.rlHideBlock);
		
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		ivDiscount = (ImageView) findViewById(R.id.ivDiscount);
		
		ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
		ivFavorite.setOnClickListener(this);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setTypeface(CustomFontsLoader.getTypeface(getContext(), 2));

		TextView tvRemove = (TextView) findViewById(R.id.tvRemove);
		tvRemove.setTypeface(CustomFontsLoader.getTypeface(getContext(), 2));
		
		RelativeLayout rlRemove = (RelativeLayout) findViewById(R.id.bottom_wrapper);
		rlRemove.setOnClickListener(this);

		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		
		tvCountry = (TextView) findViewById(R.id.tvCountry);
		tvCountry.setTypeface(CustomFontsLoader.getTypeface(getContext(), 2));
		
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setTypeface(CustomFontsLoader.getTypeface(getContext(), 3));

		tvWrongPrice = (TextView) findViewById(R.id.text_wrong_price);
		tvWrongPrice.setTypeface(CustomFontsLoader.getTypeface(getContext(), 3));
		tvWrongPrice.setOnClickListener(this);
		
		tvAnalogs = (TextView) findViewById(R.id.tvAnalogs);
		tvAnalogs.setTypeface(CustomFontsLoader.getTypeface(getContext(), 0));
		tvAnalogs.setOnClickListener(this);
	}
	
	/**
	 * Инициализация блока
	 */
	public void init(DrugObj drugObject, PharmObj pharmObj, IDrugInPharmManager drugInPharmManager, MainActivity activity) {
		// The three fields are set before checkHasInFavorite, which reads activity and drugObj.
		this.drugInPharmManager = drugInPharmManager;
		this.activity = activity;
		this.drugObj = drugObject;		
		
		/*
		 * Проверка на наличие в избранном
		 */
		checkHasInFavorite();
		
		/*
		 * Выставление значений
		 */
		tvName.setText(drugObject.getFullName());
		tvPrice.setText(String.valueOf(drugObject.getPrice()));
		
		// The MNN text is shown only when the drug has an MNN object with a non-null id; otherwise
		// the line is removed.
		if(drugObject.getMnnObj() != null && drugObject.getMnnObj().getId() != null) {
			tvInfo.setText(drugObject.getMnnObj().getName());
		} else {
			tvInfo.setVisibility(View.GONE);
		}
	
		
		/*
		 * Если ширина экрана устройства меньше минимальной ширины, то МНН скрыт до открытия дополнительной панели
		 */
		if(LekApp.getWidthDevice(activity) < MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT) {
			tvInfo.setVisibility(View.GONE);
		}
		tvInfo.setMinLines(-1);
	}
	
	
	/**
	 * Проверка на наличие в избранном
	 */
	public void checkHasInFavorite() {
		// Writes the database result into the drug's short-name object, so the flag that the star
		// reads matches the stored favorites. Requires init to have set activity and drugObj.
		drugObj.getShortNameDrugObj().setIsFavorite(activity.dbController.checkOnFavorite(drugObj));
		setFavoriteStateUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// добавление/удаление из избранного
		case R.id.ivFavorite:
			// Passes this row along with the drug, so the manager receives the view that was
			// clicked.
			drugInPharmManager.favoriteClick(drugObj, this);
			break;
		// удаление из списка
		case R.id.bottom_wrapper:
			drugInPharmManager.removeClick(drugObj, this);
			break;
		// неактуальная цена
		case R.id.text_wrong_price:
			drugInPharmManager.warningPriceClick(drugObj, this);
			break;
		// анологи
		case R.id.tvAnalogs:
			drugInPharmManager.analogsClick(drugObj);
			break;
		}
	}
	
	/**
	 * Выбор состояния звезды
	 */
	public void setFavoriteStateUI() {
		try {
			// Any exception while reading the flag or loading the drawable is printed, and the
			// current star image stays as it is.
			if (drugObj.getShortNameDrugObj().isFavorite()) {
				ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star_action));
			} else {
				ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.star));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Открытие/закрытие дополнительной панели
	 */
	public void turnVisibleHidePanel() {
		// Flips based on the panel's current visibility. GONE opens it with the down arrow, and
		// anything else, VISIBLE or INVISIBLE, closes it with the right arrow. On narrow devices
		// the MNN line follows the panel.
		if(rlHideBlock.getVisibility() == View.GONE) {
			rlHideBlock.setVisibility(View.VISIBLE);
			ivArrow.setImageDrawable((getResources().getDrawable(R.drawable.black_arrow_bottom)));
			if (LekApp.getWidthDevice(activity) < MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT) {
				tvInfo.setVisibility(View.VISIBLE);
			}
		} else {
			rlHideBlock.setVisibility(View.GONE);
			ivArrow.setImageDrawable((getResources().getDrawable(R.drawable.black_arrow_right)));
			if (LekApp.getWidthDevice(activity) < MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT) {
				tvInfo.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Открытие дополнительной панели
	 */
	public void setVisibleAdditionalPanel(boolean isShow) {
		// Same effect as turnVisibleHidePanel, but the target state is given, so repeated calls
		// with the same value leave the view unchanged.
		if(isShow) {
			rlHideBlock.setVisibility(View.VISIBLE);
			ivArrow.setImageDrawable((getResources().getDrawable(R.drawable.black_arrow_bottom)));
			if (LekApp.getWidthDevice(activity) < MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT) {
				tvInfo.setVisibility(View.VISIBLE);
			}
		} else {
			rlHideBlock.setVisibility(View.GONE);
			ivArrow.setImageDrawable((getResources().getDrawable(R.drawable.black_arrow_right)));
			if (LekApp.getWidthDevice(activity) < MINIMAL_WITHD_DEVICE_FOR_SHOW_MNN_IN_DEFAULT) {
				tvInfo.setVisibility(View.GONE);
			}
		}
	}
	
	public DrugObj getDrugObj() {
		return drugObj;
	}
	
	/**
	 * Valid only after init has set drugObj.
	 */
	public int getPrice() throws NullPointerException{
		return drugObj.getPrice();
	}
}
