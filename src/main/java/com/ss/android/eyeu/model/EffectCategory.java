package com.ss.android.eyeu.model;

import java.util.List;

/** One effect store category: its key, the name shown on its tab, and the cards loaded so far. */
public class EffectCategory {
    public String category;
    public String category_display_name;
    public List<EffectShowCard> list;
}
