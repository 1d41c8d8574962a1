package com.alrevio.leknsk.enums;

/** The screen that opened MainActivity's sale panel. */
public enum SaleLayMode {
    DRUG_SCREEN, PHARM_SCREEN, SALES_SCREEN
}
