package com.alrevio.leknsk.models.gson;

/** The upakovka (package) of a drug variant: {id, name}. */
public class UpakovkaObj extends BaseResultSearchObj {
}
