package com.alrevio.leknsk.models.gson;

/** The commentary of a drug variant: {id, name}. */
public class CommentaryObj extends BaseResultSearchObj {
}
