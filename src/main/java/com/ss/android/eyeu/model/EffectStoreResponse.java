package com.ss.android.eyeu.model;

import java.util.List;

/** The effect store's answer: its categories, each with a page of cards. */
public class EffectStoreResponse {
    public List<EffectCategory> store_list;
}
