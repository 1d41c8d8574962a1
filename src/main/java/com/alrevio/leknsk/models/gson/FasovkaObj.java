package com.alrevio.leknsk.models.gson;

/** The fasovka (units per pack) of a drug variant: {id, name}. */
public class FasovkaObj extends BaseResultSearchObj {
}
