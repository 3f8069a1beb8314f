package com.lemon.faceu.business.effect.shareguide;

import java.util.ArrayList;
import java.util.List;

/**
 * The share-guide sticker config as the remote setting "share_guide_sticker_config" carries it:
 * a list of sticker items under "sticker".
 */
public class ShareStickerConfigEntity {
    private List<ConfigItemData> sticker = new ArrayList<>();

    public List<ConfigItemData> getSticker() {
        return sticker;
    }

    public void setSticker(List<ConfigItemData> sticker) {
        this.sticker = sticker;
    }
}
