package com.alrevio.leknsk.models.gson;

/** The form of a drug variant: {id, name}. */
public class FormsObj extends BaseResultSearchObj {
}
