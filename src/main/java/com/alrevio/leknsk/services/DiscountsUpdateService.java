/*
 * Runs as a started service that reads every saved Discount from SQLite, closes the database, and
 * stops at once if there are none. Otherwise it sends one pair of promo id and pharmacy id per
 * discount to getDiscounts. On success, updateDiscounts matches each saved row to the returned
 * promos by promo id, an UpdateDiscontsCountEvent is posted, and this start is stopped.
 */
package com.alrevio.leknsk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.events.UpdateDiscontsCountEvent;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.DiscountForRequestModel;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.BaseSaleObj;
import com.alrevio.leknsk.network.ServerMethods;
import com.alrevio.leknsk.network.interfaces.ISalesObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the saved discounts up to date: asks the server for the saved promos, rewrites the rows
 * of the promos that still run, deletes the rows of those that are gone, then tells the sales
 * counter. A failed request leaves the rows as they are.
 */
public class DiscountsUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        SQLiteDBController dbController = new SQLiteDBController(this);
        // Final because the callback reads it after the request returns; the database is closed
        // before the network call, so no connection stays open while waiting.
        final ArrayList<Discount> discounts = dbController.getDiscounts();
        dbController.close();
        if (discounts.isEmpty()) {
            // stopSelf with the start id stops the service only if no newer start has come in
            // since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        ArrayList<DiscountForRequestModel> request = new ArrayList<>();
        for (Discount discount : discounts) {
            request.add(new DiscountForRequestModel(discount.getDrug().getSaleObj().getPromo_id(),
                    discount.getPharm().getId()));
        }
        new ServerMethods().getDiscounts(this, request, new ISalesObject() {
            @Override
            public void result(List<BaseSaleObj> list) {
                updateDiscounts(discounts, list);
                EventBus.getDefault().post(new UpdateDiscontsCountEvent());
                stopSelf(startId);
            }

            @Override
            public void error(String error) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void updateDiscounts(List<Discount> discounts, List<BaseSaleObj> promos) {
        // A new controller is opened here because the first one was closed before the request.
        SQLiteDBController dbController = new SQLiteDBController(this);
        for (Discount discount : discounts) {
            BaseSaleObj promo = findPromo(promos, discount.getDrug().getSaleObj().getPromo_id());
            if (promo == null) {
                dbController.discountDelete(discount);
            } else {
                // The whole sale object is replaced with one built from the server's promo, so
                // every promo field takes the server's current values.
                discount.getDrug().setSaleObj(new SaleObj(promo));
                dbController.updateDiscountItem(discount);
            }
        }
        dbController.close();
    }

    private BaseSaleObj findPromo(List<BaseSaleObj> promos, String promoId) {
        for (BaseSaleObj promo : promos) {
            // A promo without an id never matches, and if the answer repeats an id, the first
            // match wins.
            if (promo.getPromo_id() != null && promo.getPromo_id().equals(promoId)) return promo;
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
