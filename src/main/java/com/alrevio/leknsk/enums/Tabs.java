package com.alrevio.leknsk.enums;

/** The four tabs of MainActivity. */
public enum Tabs {
    DRUGS, PHARMS, FAVORITES, SALES
}
