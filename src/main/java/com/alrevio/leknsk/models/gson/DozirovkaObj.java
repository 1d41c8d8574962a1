package com.alrevio.leknsk.models.gson;

/** The dosage of a drug variant: {id, name}. */
public class DozirovkaObj extends BaseResultSearchObj {
}
