package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;

/**
 * Sticker item whose transform state is a {@link TextStickerHandler}.
 */
public class StickerWithHandler extends StickerItem {

	public StickerWithHandler(AbsSticker.StickersType type, StickerInfo info, PointF areaCenter, float scaleRate, float degree,
	                          float alpha) {
		super(type, info, areaCenter, scaleRate, degree, alpha);

		// Replaces whatever state the superclass constructor assigned.
		state = new TextStickerHandler(this);
	}

}
