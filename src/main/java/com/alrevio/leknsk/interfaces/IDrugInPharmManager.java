/*
 * Callback for clicks on a drug row in a pharmacy listing.
 */
package com.alrevio.leknsk.interfaces;

import com.alrevio.leknsk.models.DrugObj;
import com.alrevio.leknsk.views.DrugInPharm;

public interface IDrugInPharmManager {
    /**
     * Remove, favorite and warning-price clicks get both the DrugObj and the DrugInPharm row that
     * was clicked.
     */
    public void removeClick(DrugObj drugObj, DrugInPharm drugInPharm);
    public void favoriteClick(DrugObj drugObj, DrugInPharm drugInPharm);
    public void warningPriceClick(DrugObj drugObj, DrugInPharm drugInPharm);
    /**
     * Takes only the drug, with no row view.
     */
    public void analogsClick(DrugObj drugObj);

}
