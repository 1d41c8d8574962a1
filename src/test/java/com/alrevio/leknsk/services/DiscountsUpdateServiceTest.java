/*
 * Checks that starting MainActivity launches DiscountsUpdateService and that the service rewrites
 * the discounts saved in SQLite from the test API. Two discounts are seeded through the discount
 * helper, and the activity's sales counter shows both. The test then runs the recorded service by
 * hand and waits for the counter to change. Finally it reads the table back to confirm that one
 * row was updated and the other deleted.
 */
package com.alrevio.leknsk.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alrevio.leknsk.MainActivity;
import com.alrevio.leknsk.R;
import com.alrevio.leknsk.TestApi;
import com.alrevio.leknsk.db.SQLiteDBController;
import com.alrevio.leknsk.db.SQLiteDBControllerTest;
import com.alrevio.leknsk.models.Discount;
import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.models.SaleObj;
import com.alrevio.leknsk.models.gson.PharmObj;
import com.alrevio.leknsk.utils.MySharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved discounts brought up to date at start-up. */
@RunWith(RobolectricTestRunner.class)
public class DiscountsUpdateServiceTest {
    /**
     * The Robolectric application is shared by the database controllers, the preferences and the
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestApi.server();
    }

    /**
     * Seeds an outdated sale (text "Старая акция", size 5), so the later asserts show the service
     * overwrote it; for example, discount("1", "1", "Нурофен", 101) gives pharmacy "Аптека 1" and
     * drug "Нурофен таблетки".
     */
    private static Discount discount(String promoId, String pharmId, String shortName, int tnFullId) {
        SaleObj sale = new SaleObj();
        sale.setPromo_id(promoId);
        sale.setPromo_text("Старая акция");
        sale.setPromo_size(5);
        DrugObj drug = SQLiteDBControllerTest.drug(shortName, shortName + " таблетки", tnFullId);
        drug.setSaleObj(sale);
        PharmObj pharm = new PharmObj();
        pharm.setId(pharmId);
        pharm.setName("Аптека " + pharmId);
        pharm.setAddress("ул. Ленина, " + pharmId);
        return new Discount(pharm, drug);
    }

    @Test
    public void aRunningPromoUpdatesItsRowAGoneOneIsDeletedAndTheCounterFollows() {
        SQLiteDBController db = new SQLiteDBController(app);
        // Promo 1 still runs at pharmacy 1; promo 2 of pharmacy 2 ended in 2020.
        db.discountInsert(discount("1", "1", "Нурофен", 101));
        db.discountInsert(discount("2", "2", "Парацетамол", 301));
        db.close();
        MySharedPreferences.setAccept(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView counter = activity.findViewById(R.id.tvCountSales);
        // Both seeded rows are counted before the service has run.
        assertEquals("2", counter.getText().toString());

        // Robolectric only records started services, so the test takes the recorded intent and
        // runs the service itself.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DiscountsUpdateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DiscountsUpdateService.class, started).create().startCommand(0, 1);
        // The update finishes asynchronously, so the test polls until the counter reads 1.
        TestApi.await(() -> "1".equals(counter.getText().toString()));

        db = new SQLiteDBController(app);
        List<Discount> left = db.getDiscounts();
        db.close();
        // Only promo 1 remains, with its text, size and end date taken from the API in place of
        // the seeded values.
        assertEquals(1, left.size());
        SaleObj sale = left.get(0).getDrug().getSaleObj();
        assertEquals("1", sale.getPromo_id());
        assertEquals("Скидка 10% на Нурофен", sale.getPromo_text());
        assertEquals(10, sale.getPromo_size());
        assertEquals("2099-12-31", sale.getPromo_dateend());
    }
}
