/*
 * Transform state for StickerWithHandler that carries an extra int and boolean alongside the
 * inherited transform state.
 */
package com.ss.android.medialib.illustrator.stickers;

public class TextStickerHandler extends StickerTransformState {
	public int value;
	private boolean flag;

	public TextStickerHandler(StickerWithHandler destSticker) {
		super(destSticker);
	}

	/**
	 * Copies data from other
	 */
	@Override
	public void copyFrom(StickerTransformState state) {
		super.copyFrom(state);
		
		// The extra fields are copied only from another TextStickerHandler; for any other state
		// type they keep their current values.
		if (state instanceof TextStickerHandler) {
        TextStickerHandler handler = ((TextStickerHandler) state);
        this.value = handler.value;
        this.flag = handler.flag;
    }
	}
	
	
}
