/*
 * Base class for the app's fragments: on attach it keeps the host as MainActivity, builds a
 * loading dialog, hides the location icon and registers with EventBus, and on destroy it
 * unregisters. Navigation, back handling, the location icon and tab subscriptions are forwarded to
 * the host, while subclasses override the empty hooks they need.
 */
package com.alrevio.leknsk.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.events.IgnoreEvent;
import com.alrevio.leknsk.views.ProgressDialogLoading;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{

    protected MainActivity activity;
    protected ProgressDialogLoading progressDialogLoading;
    protected Context context;
    protected boolean mapIsHidden = false;

    protected abstract void initUI(View v);

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity type, and every forwarding
        // method below uses this field, so none of them may be called before onAttach.
        this.activity = (MainActivity) activity;
        context = activity;
        progressDialogLoading = new ProgressDialogLoading(activity);
        setVisibleLocationIcon(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(IgnoreEvent event){}

    protected void getBundle()
    {

    }

    public void setMainFragment(Fragment fragment, boolean mainIsToBackStack)
    {
        activity.setMainFragment(fragment, mainIsToBackStack);
    }

    public void backClick()
    {
        activity.removeFragment();
    }

    public void onBackPressed()
    {
        activity.backClick(null);
    }

    public void setVisibleLocationIcon(boolean visibleLocation)
    {
        activity.setVisibleLocationIcon(visibleLocation);
    }


    public MainActivity getMainActivity()
    {
        return activity;
    }

    public void favoritesChanged(){}

    public void salesChanged(){}

    public void tabChanged(){}

    @Override
    public void onClick(View v)
    {

    }

    public void subscribeOnTabChanged(BaseFragment fragment)
    {
        activity.subscribeOnTabChanged(fragment);
    }
}
