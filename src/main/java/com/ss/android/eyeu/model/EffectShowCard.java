package com.ss.android.eyeu.model;

/**
 * One card of the effect store: a sticker or a filter ("type") with its cover, which the camera
 * applies when the card is used. Cards are the same card when their ids are.
 */
public class EffectShowCard {
    public long id;
    public String name;
    public String type;
    public String cover_url;
    public EffectItem effect;

    @Override
    public boolean equals(Object o) {
        return o instanceof EffectShowCard && ((EffectShowCard) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
