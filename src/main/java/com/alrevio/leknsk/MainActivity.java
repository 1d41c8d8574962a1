/*
 * Hosts a four-tab screen in which each tab owns its own fragment container, plus a slide-up
 * overlay that shows one sale for a drug at a pharmacy. Fragments are placed through
 * setMainFragment, which uses curTab to pick the container and records each commit id in that
 * tab's list. backClick and logoClick pop the back stack by those ids, so the lists and the
 * manager's back stack have to change together. Tab switches set curTab first, then notify
 * subscribed fragments and swap container visibility after a short delay. Favorites and discount
 * counts come from the database controller and are pushed to the tab bar; the discount count is
 * also refreshed by an EventBus event.
 */
package com.alrevio.leknsk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevio.leknsk.analytics.StatTracker;
import com.alrevio.leknsk.analytics.TrackUtils;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.enums.SaleLayMode;
import com.alrevio.leknsk.enums.Tabs;
import com.alrevio.leknsk.events.SetVisibleLocationIconEvent;
import com.alrevio.leknsk.events.UpdateDiscontsCountEvent;
import com.alrevio.leknsk.fragments.AptTabOnMap;
import com.alrevio.leknsk.fragments.BaseFragment;
import com.alrevio.leknsk.fragments.Favorites;
import com.alrevio.leknsk.fragments.Help;
import com.alrevio.leknsk.fragments.MainFragment;
import com.alrevio.leknsk.fragments.SelectRegionAndCityFragment;
import com.alrevio.leknsk.interfaces.TabsClickListener;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.services.DiscountsUpdateService;
import com.alrevio.leknsk.utils.MySharedPreferences;
import com.alrevio.leknsk.utils.SwipeDetector;
import com.alrevio.leknsk.utils.Utils;
import com.alrevio.leknsk.views.TabsView;
import com.google.android.gms.maps.MapsInitializer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends FragmentActivity implements TabsClickListener, View.OnClickListener {
	private RelativeLayout rlArrowFavorites, rlArrowDrugs, rlArrowSales, rlArrowPharms;
	private RelativeLayout rlSplashScreen;
	private RelativeLayout laySale, rlSaleContainer, mPriceBlockLay;
	private ImageView mCloseImg, ivBack, mLocationImg;
	private TextView mSaleSizeText, mSaveText, mNewPriceText, mOldPriceText;
	private TextView mDescriptionText, mDescriptionLblText, mDateText, mDateLblText;
	private TextView mAddressText, mDrugNameText, mDrugInfoText, mPlaceText, mPlaceLblText;

	/**
	 * Drug and pharmacy of the sale last filled in by setSaleContent; the save button in onClick
	 * builds its Discount from these two.
	 */
	private DrugObj saleDrugObj;
	private PharmObj salePharmObj;
	private SwipeDetector swipeDetector;
	private TabsView tabsView;
	public SQLiteDBController dbController;
	
	/**
	 * Commit ids per tab, in commit order. Index 0 is the tab's root fragment, which is committed
	 * without a back stack entry, and the later entries are what backClick and logoClick pop from
	 * the end.
	 */
	private ArrayList<Integer> drugFragmentsCommited = new ArrayList<Integer>();
	private ArrayList<Integer> favoritesFragmentsCommited = new ArrayList<Integer>();
	private ArrayList<Integer> pharmsFragmentsCommited = new ArrayList<Integer>();
	private ArrayList<Integer> salesFragmentsCommited = new ArrayList<Integer>();
	
	private FrameLayout containerDrugs, containerFavorites, containerSales, containerPharms;
	private Tabs curTab;
	/**
	 * favoritesIsChanged is set by updateCountFavorites and read in tabClick, where it forces a
	 * fresh Favorites fragment when the user returns to that tab.
	 */
	public boolean favoritesIsChanged = false, salesIsChanged = false;
    /**
     * Fragments that asked to hear about tab switches; subscribeOnTabChanged keeps each one at
     * most once.
     */
    private ArrayList<BaseFragment> subscribedFragments = new ArrayList<BaseFragment>();

    @TargetApi(21)
   	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);

        // On API 21 and up the status bar is drawn by the app and tinted with the tab color
        // instead of being translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_color));
        }
   		setContentView(R.layout.activity_main);

        EventBus.getDefault().register(this);
   		// The controller has to exist before initUI, because initUI reads the favorites and
   		// discount counts from it.
   		dbController = new SQLiteDBController(getApplicationContext());

   		initUI();

        MapsInitializer.initialize(getApplicationContext());

        // curTab must be set before the first setMainFragment call, since that call routes the
        // main fragment into the drugs container and records its id in drugFragmentsCommited.
        curTab = Tabs.DRUGS;
        MainFragment mainFragment = new MainFragment();
        setMainFragment(mainFragment, false);

        // The notice is shown on every launch until the user presses OK once and the accept flag
        // is stored.
        if (!MySharedPreferences.getAccept(getApplicationContext())) showInfoMessageDialog();

        startService(new Intent(this, DiscountsUpdateService.class));
   	}

    private void initUI() {
		rlArrowFavorites = (RelativeLayout)findViewById(R.id.rlArrowFavorites);
		rlArrowDrugs = (RelativeLayout)findViewById(R.id.rlArrowDrugs);
		rlArrowSales = (RelativeLayout)findViewById(R.id.rlArrowSales);
		rlArrowPharms = (RelativeLayout)findViewById(R.id.rlArrowPharms);
		rlSplashScreen = (RelativeLayout)findViewById(R.id.rlSplashScreen);
		laySale = (RelativeLayout) findViewById(R.id.lay_sale);
		rlSaleContainer = (RelativeLayout) findViewById(R.id.container);
		containerDrugs = (FrameLayout)findViewById(R.id.containerDrugs);
		containerFavorites = (FrameLayout)findViewById(R.id.containerFavorites);
		containerSales = (FrameLayout)findViewById(R.id.containerSales);
		containerPharms = (FrameLayout)findViewById(R.id.containerPharms);
			
        mPriceBlockLay = (RelativeLayout)findViewById(R.id.lay_price_block);
        mCloseImg = (ImageView)findViewById(R.id.img_close);
        mLocationImg = (ImageView)findViewById(R.id.ivLocation);
        mDrugNameText = (TextView)findViewById(R.id.text_drug_name);
        mDrugInfoText = (TextView)findViewById(R.id.text_drug_info);
        mSaleSizeText = (TextView)findViewById(R.id.text_sale_size);
        mNewPriceText = (TextView)findViewById(R.id.text_new_price);
        mOldPriceText = (TextView)findViewById(R.id.text_old_price);
        mDescriptionLblText = (TextView)findViewById(R.id.text_description_lbl);
        mDescriptionText = (TextView)findViewById(R.id.text_description);
        mDateLblText = (TextView)findViewById(R.id.text_date_lbl);
        mDateText = (TextView)findViewById(R.id.text_date);
		mPlaceLblText = (TextView)findViewById(R.id.text_place_lbl);
        mPlaceText = (TextView)findViewById(R.id.text_place_pharm);
        mAddressText = (TextView)findViewById(R.id.text_place_address);
        mSaveText = (TextView)findViewById(R.id.text_save);
        mSaveText.setOnClickListener(this);
        laySale.setOnClickListener(this);
        rlSaleContainer.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
        initSwipeDetector();
        
    	ivBack = (ImageView)findViewById(R.id.ivBack);
    	ImageView ivHelp = (ImageView)findViewById(R.id.ivHelp);
    	ivHelp.setOnClickListener(this);
    	
		tabsView = (TabsView)findViewById(R.id.Tabs);
		tabsView.init(this);
		
		// Both counts are loaded once at startup. updateCountFavorites also sets
		// favoritesIsChanged, so the first visit to the favorites tab always builds a Favorites
		// fragment.
		updateCountFavorites();
		updateCountSales();
	}

    /**
     * Non-cancelable dialog, so Back cannot dismiss it; only the OK button closes it, and that
     * button also stores acceptance.
     */
    private void showInfoMessageDialog(){
        TextView tvMessage = new TextView(MainActivity.this);
        tvMessage.setTextColor(Color.BLACK);
        tvMessage.setText(getString(R.string.info_message));
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMessage.setTextSize(15F);

        LinearLayout linearLayout = new LinearLayout(MainActivity.this);
        linearLayout.setPadding(15, 20, 15, 15);
        linearLayout.addView(tvMessage);

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setView(linearLayout);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                MySharedPreferences.setAccept(getApplicationContext(), true);
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }

    public void setVisibleLocationIcon(boolean isDrugContainer){
        // Guards against calls that arrive before initUI has looked up the icon view.
        if (mLocationImg != null) {
            mLocationImg.setVisibility(isDrugContainer ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refreshes the discount badge whenever an UpdateDiscontsCountEvent is posted on the default
     * bus, which this activity joins in onCreate and leaves in onDestroy.
     */
    @Subscribe
    public void onEvent(UpdateDiscontsCountEvent event){
        updateCountSales();
    }

	public void updateCountFavorites(){
		tabsView.setCountFavorites(dbController.getFavoritesSize());
        favoritesIsChanged = true;
        // Changing the count also tells every visible BaseFragment through favoritesChanged, so
        // open lists can reload.
        alertVisibleFragmentsFavoritesChanged();
	}
	
	public void updateCountSales(){
		tabsView.setCountSales(dbController.getDiscountsSize());
		salesIsChanged = true;
        alertVisibleFragmentsSalesChanged();
	}

	/**
	 * Routes the fragment into the container of curTab and appends the commit id to that tab's
	 * list. With curTab DRUGS and addToBackStack true, the returned back stack id goes into
	 * drugFragmentsCommited and becomes the entry that the next backClick pops.
	 */
	public void setMainFragment(Fragment fragment, boolean addToBackStack){
		switch (curTab){
		case FAVORITES:
			favoritesFragmentsCommited.add(setMainFragment(fragment, addToBackStack, R.id.containerFavorites));
			break;
		case SALES:
			salesFragmentsCommited.add(setMainFragment(fragment, addToBackStack, R.id.containerSales));
			break;
		case DRUGS:
			drugFragmentsCommited.add(setMainFragment(fragment, addToBackStack, R.id.containerDrugs));
			break;			
		case PHARMS:
			pharmsFragmentsCommited.add(setMainFragment(fragment, addToBackStack, R.id.containerPharms));
			break;
		}
	}
	
	/**
	 * Closes any open sale overlay, replaces whatever is in the given container and returns the
	 * commit id. That id is a back stack id only when addToBackStack is true; otherwise commit
	 * returns a negative number. If commit throws IllegalStateException, for example after the
	 * state has been saved, the method returns 0 and the caller still records it.
	 */
	public int setMainFragment(Fragment f, boolean addToBackStack, int layout){
		int id = 0;
		try{
			if (laySale.getVisibility() == View.VISIBLE) laySale.setVisibility(View.GONE);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			ft.replace(layout, f);
			if (addToBackStack) ft.addToBackStack(null);
			id = ft.commit();
		}catch (IllegalStateException e){}
		return id;
	}
	
	/**
	 * Returns the current tab to its root by popping, from the end, every recorded id except the
	 * first. With drugs ids [root, 5, 7] it pops 7, then 5, leaving [root]. An empty or
	 * one-element list is left untouched.
	 */
	public void logoClick(View view){
		if (laySale.getVisibility() == View.VISIBLE) laySale.setVisibility(View.GONE);
		StatTracker.trackEvent(this, null, getString(R.string.event_logo));
		try{
			switch (curTab){
			case FAVORITES:
				if (!favoritesFragmentsCommited.isEmpty()){
					if (favoritesFragmentsCommited.size() != 1){
						while(favoritesFragmentsCommited.size() != 1){
							// POP_BACK_STACK_INCLUSIVE removes the entry with this id as well as
							// anything above it, and the list is trimmed to match after each pop.
							getSupportFragmentManager().popBackStack(favoritesFragmentsCommited.get(favoritesFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
							favoritesFragmentsCommited.remove(favoritesFragmentsCommited.size()-1);
						}
					}
				}
				break;
			case SALES:
				if (!salesFragmentsCommited.isEmpty()){
					if (salesFragmentsCommited.size() != 1){
						while(salesFragmentsCommited.size() != 1){
							getSupportFragmentManager().popBackStack(salesFragmentsCommited.get(salesFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
							salesFragmentsCommited.remove(salesFragmentsCommited.size()-1);
						}
					}
				}
				break;
			case DRUGS:
				if (!drugFragmentsCommited.isEmpty()){
					if (drugFragmentsCommited.size() != 1){
						while(drugFragmentsCommited.size() != 1){
							getSupportFragmentManager().popBackStack(drugFragmentsCommited.get(drugFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
							drugFragmentsCommited.remove(drugFragmentsCommited.size()-1);
						}
					}
				}
				break;			
			case PHARMS:
				if (!pharmsFragmentsCommited.isEmpty()){
					if (pharmsFragmentsCommited.size() != 1){
						while(pharmsFragmentsCommited.size() != 1){
							getSupportFragmentManager().popBackStack(pharmsFragmentsCommited.get(pharmsFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
							pharmsFragmentsCommited.remove(pharmsFragmentsCommited.size()-1);
						}
					}
				}
				break;
			}
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing a null name with the inclusive flag pops every entry on the back stack, across all
	 * tabs, without touching the per-tab id lists.
	 */
	public void removePreviousFragmentsFromStack(){
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@Override
	public void onBackPressed(){
		try{
			if (laySale.getVisibility() == View.VISIBLE){
				hideSaleLay();
			}else{
				BaseFragment currentFragment = (BaseFragment)getVisibleFragment();
				currentFragment.onBackPressed();
			}
	    }catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Pops the newest entry of the current tab, or finishes the activity when only the root
	 * remains. With ids [root, 5, 7] one click leaves [root, 5]. An empty list makes get(size-1)
	 * throw, and the catch then finishes the activity.
	 */
	public void backClick(View view){
		try{
			switch (curTab){
			case FAVORITES:
				if (favoritesFragmentsCommited.size() != 1){
					getSupportFragmentManager().popBackStack(favoritesFragmentsCommited.get(favoritesFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
					favoritesFragmentsCommited.remove(favoritesFragmentsCommited.size()-1);
				}else finish();
				break;
			case SALES:
				if (salesFragmentsCommited.size() != 1){
					getSupportFragmentManager().popBackStack(salesFragmentsCommited.get(salesFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
					salesFragmentsCommited.remove(salesFragmentsCommited.size()-1);
				}else finish();
				break;
			case DRUGS:
				if (drugFragmentsCommited.size() != 1){
					getSupportFragmentManager().popBackStack(drugFragmentsCommited.get(drugFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
					drugFragmentsCommited.remove(drugFragmentsCommited.size()-1);
				}else finish();
				break;			
			case PHARMS:
				if (pharmsFragmentsCommited.size() != 1){
					getSupportFragmentManager().popBackStack(pharmsFragmentsCommited.get(pharmsFragmentsCommited.size()-1),FragmentManager.POP_BACK_STACK_INCLUSIVE);
					pharmsFragmentsCommited.remove(pharmsFragmentsCommited.size()-1);
				}else finish();
				break;
			default:
				finish();
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Same behaviour as the system Back key, for callers that remove the top fragment.
	 */
	public void removeFragment(){
		onBackPressed();
	}
	
	/**
	 * Returns the first non-null fragment in the manager's list whose isVisible is true, or null
	 * when none qualifies.
	 */
	public Fragment getVisibleFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for(Fragment fragment : fragments){
		    if(fragment != null && fragment.isVisible()) return fragment;
		}
		return null;
	}

    public void alertVisibleFragmentsFavoritesChanged(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // The null check covers the manager returning no fragment list, which can happen when this
        // runs from initUI before any fragment is added.
        if (fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible()) {
                    try{
                        // A visible fragment that is not a BaseFragment throws here; the exception
                        // is printed and the loop goes on to the remaining fragments.
                        BaseFragment currentFragment = (BaseFragment)fragment;
                        currentFragment.favoritesChanged();
                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void alertVisibleFragmentsSalesChanged(){}

	/**
	 * Clicking the current tab again does nothing. For FAVORITES, DRUGS and PHARMS, curTab is
	 * updated before anything else, so that the notifications and any fragment created below use
	 * the new tab's container and id list. The arrow markers switch at once, while container
	 * visibility changes 100 ms later.
	 */
	@Override
	public void tabClick(Tabs tab) {
		if (tab != curTab){
			switch (tab){
			case FAVORITES:
				TrackUtils.trackTabChangeEvent(this, "favorites");
                curTab = tab;
                alertFragmentsAboutTabChanged();
                setVisibleLocationIcon(false);
				containerFavorites.postDelayed(new Runnable() {
					@Override
					public void run() {
						containerFavorites.setVisibility(View.VISIBLE);
						containerSales.setVisibility(View.GONE);
						containerDrugs.setVisibility(View.GONE);
						containerPharms.setVisibility(View.GONE);
					}
				}, 100);
				rlArrowFavorites.setVisibility(View.VISIBLE);
				rlArrowPharms.setVisibility(View.INVISIBLE);
				rlArrowDrugs.setVisibility(View.INVISIBLE);
				rlArrowSales.setVisibility(View.INVISIBLE);
				// The tab gets a new Favorites fragment on the first visit, or whenever
				// favoritesIsChanged is set. It is committed without a back stack entry, so its id
				// is appended to the list as a non-poppable root.
				if (favoritesFragmentsCommited.isEmpty() || favoritesIsChanged){
                    Favorites favoritesF = new Favorites();
	    			setMainFragment(favoritesF, false);
				}
				break;
			case SALES:
				// The sales tab does not change curTab or any containers; it only shows an
				// informational dialog.
				showSectionIsDevelopmentDialog();
				break;
			case DRUGS:
				TrackUtils.trackTabChangeEvent(this, "drugs");
                curTab = tab;
                alertFragmentsAboutTabChanged();
                // The location icon is turned on through a posted event, while the other tabs hide
                // it directly through setVisibleLocationIcon.
                EventBus.getDefault().post(new SetVisibleLocationIconEvent());
				containerDrugs.postDelayed(new Runnable() {
					@Override
					public void run() {
						containerFavorites.setVisibility(View.GONE);
						containerSales.setVisibility(View.GONE);
						containerPharms.setVisibility(View.GONE);
						containerDrugs.setVisibility(View.VISIBLE);
					}
				}, 100);
				rlArrowDrugs.setVisibility(View.VISIBLE);
				rlArrowPharms.setVisibility(View.INVISIBLE);
				rlArrowFavorites.setVisibility(View.INVISIBLE);
				rlArrowSales.setVisibility(View.INVISIBLE);
				break;
			case PHARMS:
				TrackUtils.trackTabChangeEvent(this, "pharms");
                curTab = tab;
                alertFragmentsAboutTabChanged();
                setVisibleLocationIcon(false);
				containerPharms.postDelayed(new Runnable() {
					@Override
					public void run() {
						containerFavorites.setVisibility(View.GONE);
						containerSales.setVisibility(View.GONE);
						containerDrugs.setVisibility(View.GONE);
						containerPharms.setVisibility(View.VISIBLE);
					}
				}, 100);
				rlArrowPharms.setVisibility(View.VISIBLE);
				rlArrowDrugs.setVisibility(View.INVISIBLE);
				rlArrowFavorites.setVisibility(View.INVISIBLE);	
				rlArrowSales.setVisibility(View.INVISIBLE);
				// The map fragment is created only on the first visit, and later visits reuse
				// whatever the pharms container already holds.
				if (pharmsFragmentsCommited.isEmpty()){
                    AptTabOnMap aptTabOnMapF = new AptTabOnMap();
		    		setMainFragment(aptTabOnMapF, false);
				}
				break;
			}
		}
	}

    private void showSectionIsDevelopmentDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage(getString(R.string.this_section_is_under_construction));
        dialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }
	
	public void setVisibilityBackIcon(int visibility){
		ivBack.setVisibility(visibility);
	}
	
	/**
	 * Handles clicks from the help icon and from the sale overlay's background, close icon and
	 * save button. Any exception thrown while handling a click is swallowed.
	 */
	@Override
	public void onClick(View v) {
		try{
	    	switch(v.getId()){
	    	case R.id.lay_sale:
	    		hideSaleLay();
	    		break;
	    	case R.id.ivHelp:
	    		Help helpF = new Help();
	    		// Help is pushed onto the current tab's back stack, so backClick returns to the
	    		// previous screen of that tab.
	    		setMainFragment(helpF, true);
	    		StatTracker.trackEvent(this, null, getString(R.string.event_support));
	    		break;
	    	case R.id.img_close:
	    		hideSaleLay();
	    		break;
	    	case R.id.text_save:
	    		SQLiteDBController dbController = new SQLiteDBController(this);
	    		// Stores the pair last set by setSaleContent as a saved discount, then hides the
	    		// save button and the overlay. Finally it refreshes the sales badge and posts
	    		// nothing else.
	    		dbController.discountInsert(new Discount(salePharmObj, saleDrugObj)); //insert sale
	    		mSaveText.setVisibility(View.GONE);
                hideSaleLay();
	    		updateCountSales();
	    	}
		}catch (Exception e){}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
        if (dbController != null) dbController.close();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Notifies every subscribed fragment, whatever tab it belongs to. An exception from one
	 * fragment ends the loop, so later subscribers are not told.
	 */
	private void alertFragmentsAboutTabChanged(){
		try{
			for (BaseFragment fragment : subscribedFragments){
                if (fragment != null) fragment.tabChanged();
            }
		}catch (Exception e){e.printStackTrace();}
	}
	
	public void subscribeOnTabChanged(BaseFragment fragment){
		if (!subscribedFragments.contains(fragment)){
			subscribedFragments.add(fragment);
		}
	}
	
	 /**
	  * Fills the overlay and then slides the card up while fading in the dimmed background. If
	  * either argument is null, setSaleContent returns early, so the views keep the previous
	  * sale's contents and the overlay is still shown.
	  */
	 public void showSaleLay(PharmObj salePharm, DrugObj saleDrug, SaleLayMode saleLayMode){
		setSaleContent(salePharm, saleDrug, saleLayMode);
	    laySale.setVisibility(View.VISIBLE);
	    Animation animShowTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_to_up);
	    rlSaleContainer.startAnimation(animShowTranslate);
	    Animation animShowFadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
	    laySale.startAnimation(animShowFadeIn);
	 }
	
	 private void setSaleContent(PharmObj saleAptObj, DrugObj saleDrugObj, SaleLayMode saleLayMode){
		 if (saleAptObj == null || saleDrugObj == null) return;
		 this.saleDrugObj = saleDrugObj;
		 this.salePharmObj = saleAptObj;
		 mDrugInfoText.setVisibility(View.VISIBLE);
		 mDrugNameText.setVisibility(View.VISIBLE);
		 // The save button starts visible and is hidden again below when the discount is already
		 // stored, or when setSaleMode runs in SALES_SCREEN mode.
		 mSaveText.setVisibility(View.VISIBLE);

         SQLiteDBController dbController = new SQLiteDBController(this);
		 Discount discount = new Discount(salePharmObj, saleDrugObj);

		 if (dbController.checkOnDiscounts(discount)) mSaveText.setVisibility(View.GONE);
		 setSaleMode(saleDrugObj, saleLayMode);

	     SaleObj saleObj = saleDrugObj.getSaleObj();
        // The price block and size label default to hidden; setDiscountSize shows them only for a
        // known promo type with a positive size.
        mPriceBlockLay.setVisibility(View.GONE);
        mSaleSizeText.setVisibility(View.GONE);
		 setDiscountSize(saleObj, saleDrugObj);
		 saleSetDescription(saleObj);
		 setSaleDates(saleObj);

		 mPlaceText.setText(saleAptObj.getName());
		 if (saleAptObj.getAddress() != null){
			 mAddressText.setVisibility(View.VISIBLE);
			 mAddressText.setText(saleAptObj.getAddress());
		 }
		 else mAddressText.setVisibility(View.GONE);
	 }
	 
	 /**
	  * DRUG_SCREEN hides the drug name and info lines. PHARM_SCREEN and SALES_SCREEN split the
	  * full name into the short name and the rest, and SALES_SCREEN also hides the save button.
	  */
	 private void setSaleMode(DrugObj saleDrugObj, SaleLayMode saleLayMode){
		 switch (saleLayMode){
		 case DRUG_SCREEN:
			 mDrugNameText.setVisibility(View.GONE);
			 mDrugInfoText.setVisibility(View.GONE);
			 break;
		 case PHARM_SCREEN:
			 mDrugNameText.setText(saleDrugObj.getShortNameDrugObj().getName());
			 // The first substring needs the full name to be at least as long as the short name.
			 // The try then skips one more character as a separator: short name "Abc" with full
			 // name "Abc 10mg" gives "10mg". When the two names are equal, substring(4) on a
			 // 3-character string throws, and the empty remainder from the first call is kept.
			 String infoText = saleDrugObj.getFullName().substring(saleDrugObj.getShortNameDrugObj().getName().length());
			 try{ infoText = saleDrugObj.getFullName().substring(saleDrugObj.getShortNameDrugObj().getName().length()+1);}catch (Exception e) {}
			 mDrugInfoText.setText(infoText);
			 break;
		 case SALES_SCREEN:
			 mSaveText.setVisibility(View.GONE);
			 mDrugNameText.setText(saleDrugObj.getShortNameDrugObj().getName());
			 String infoText2 = saleDrugObj.getFullName().substring(saleDrugObj.getShortNameDrugObj().getName().length());
			 try{ infoText2 = saleDrugObj.getFullName().substring(saleDrugObj.getShortNameDrugObj().getName().length()+1);}catch (Exception e) {}
			 mDrugInfoText.setText(infoText2);
			 break;
		 }
	 }
	 
	 /**
	  * DISCOUNT treats the promo size as a percentage. With price 200 and size 15 the new price is
	  * 200 - 3000/100 = 170. RUBS subtracts the size as an amount, so 200 with size 15 gives 185.
	  * A size of 0 or less, or any other promo type, leaves the price block hidden.
	  */
	 private void setDiscountSize(SaleObj saleObj, DrugObj saleDrugObj){
		 switch(saleObj.getPromo_type()){
		 case SaleObj.DISCOUNT:
			 if (saleObj.getPromo_size() > 0){
				 mPriceBlockLay.setVisibility(View.VISIBLE);
				 mSaleSizeText.setVisibility(View.VISIBLE);
				 mSaleSizeText.setText(getString(R.string.sale) + " -" + saleObj.getPromo_size() + "%");
				 mOldPriceText.setText(String.valueOf(saleDrugObj.getPrice()));
				 mNewPriceText.setText(String.valueOf(saleDrugObj.getPrice() - saleDrugObj.getPrice()*saleObj.getPromo_size()/100));
			 }
			 break;
		 case SaleObj.RUBS:
			 if (saleObj.getPromo_size() > 0){
				 mPriceBlockLay.setVisibility(View.VISIBLE);
				 mSaleSizeText.setVisibility(View.VISIBLE);
				 mSaleSizeText.setText(getString(R.string.sale) + " -" + saleObj.getPromo_size() + getString(R.string.rub));
				 mOldPriceText.setText(String.valueOf(saleDrugObj.getPrice()));
				 mNewPriceText.setText(String.valueOf(saleDrugObj.getPrice() - saleObj.getPromo_size()));
			 }
			 break;
		 }
	 }
	 
	 /**
	  * Dates are shown only when both the begin and end strings are present. Each one is reparsed
	  * from the server format into the app format, and if parsing fails the raw strings are
	  * displayed.
	  */
	 private void setSaleDates(SaleObj saleObj){
		 if (saleObj.getPromo_datebegin() != null && saleObj.getPromo_dateend() != null){
			 mDateLblText.setVisibility(View.VISIBLE);
			 mDateText.setVisibility(View.VISIBLE);
			 String beginDate = saleObj.getPromo_datebegin();
			 String endDate = saleObj.getPromo_dateend();
			 try {
				 beginDate = Utils.appSDF.format(Utils.serverSDF.parse(saleObj.getPromo_datebegin()));
				 endDate = Utils.appSDF.format(Utils.serverSDF.parse(saleObj.getPromo_dateend()));
			 } catch (ParseException e) {
				 e.printStackTrace();
			 }
			 mDateText.setText(getString(R.string.date_start_lbl) + " " + beginDate + " " + getString(R.string.date_end_lbl) + " " + endDate);
		 }else{
			 mDateLblText.setVisibility(View.GONE);
			 mDateText.setVisibility(View.GONE);
		 }
	 }
	 
	 /**
	  * The promo text and note are joined with a newline, so text "A" with note "B" shows "A\nB".
	  * The label and text are made visible only when a note exists; text without a note is set but
	  * stays hidden.
	  */
	 private void saleSetDescription(SaleObj saleObj){
		 mDescriptionText.setText("");
		 if (saleObj.getPromo_text() != null) mDescriptionText.setText(saleObj.getPromo_text());
		 if (saleObj.getPromo_note() != null){
			 mDescriptionLblText.setVisibility(View.VISIBLE);
			 mDescriptionText.setVisibility(View.VISIBLE);
			 if (mDescriptionText.getText().toString().equals("")) mDescriptionText.setText(saleObj.getPromo_note()); 
			 else mDescriptionText.setText(mDescriptionText.getText().toString() + "\n" + saleObj.getPromo_note());
		 }else{
			 mDescriptionLblText.setVisibility(View.GONE);
			 mDescriptionText.setVisibility(View.GONE);
		 }
	 }
	 
	 public void hideSaleLay(){
		 laySale.setVisibility(View.GONE);
		 Animation  animHideTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_top_to_down);
		 // setFillAfter keeps the card at the end position of the slide-down, so it does not jump
		 // back once the animation ends.
		 animHideTranslate.setFillAfter(true);
		 rlSaleContainer.startAnimation(animHideTranslate);
		 Animation animHideFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		 laySale.startAnimation(animHideFadeOut);
	 }
	 
	    /**
	     * Watches the sale card for swipes; only a downward swipe reacts, by closing the overlay,
	     * and every other callback is empty.
	     */
	    private void initSwipeDetector() {
	        swipeDetector = new SwipeDetector(
	                this,
	                rlSaleContainer,
	                new SwipeDetector.OnSwipeListener() {
                        @Override
	                    public void onSwipeLeft() {}
                        @Override
	                    public void onSwipeRight() {}
                        @Override
	                    public void onSwipeTop() {}
                        @Override
                        public void onSwipeBottom() {
                            hideSaleLay();
                        }
                        @Override
	                    public void swipeViewClosed() {}
                        @Override
	                    public void setVisibleProgressBar(boolean isVisible) {}
                        @Override
	                    public void setAlphaBackground(int alpha) {}
	                }
	        );
	    }


    /**
     * Opens region and city selection in the current tab's container with a back stack entry, so
     * backClick returns from it.
     */
    public void locationClick(View v){
        setMainFragment(new SelectRegionAndCityFragment(), true);
    }
}
