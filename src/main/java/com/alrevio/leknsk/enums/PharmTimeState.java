package com.alrevio.leknsk.enums;

/** Whether a pharmacy is open now; UNDEFINED until its hours are known. */
public enum PharmTimeState {
    OPEN, CLOSED, UNDEFINED
}
