/*
 * Abstract sticker container built on LayerFrameLayout, so touches reach one sticker at a time.
 * addSticker asks the subclass's createSticker for a view, adds it as a full-size child centred
 * horizontally, and marks it editable. clearEditing and getSeletedStickers walk the children and
 * act only on AbsSticker views.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class StickerLayout extends LayerFrameLayout {

    public StickerLayout(Context context) {
        this(context, null, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsSticker addSticker(AbsSticker.StickersType type, StickerInfo info) {
        AbsSticker sticker = createSticker(type, info);
        // A subclass may return null, for example for an unsupported type, and then nothing is
        // added.
        if (sticker == null) {
            return null;
        }
        attachSticker(sticker, true);
        return sticker;
    }

    private void attachSticker(final AbsSticker sticker, final boolean editable) {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        // Each new sticker becomes the last child, which LayerFrameLayout asks first when a
        // gesture starts.
        addView(sticker, params);

        // The editable flag comes from this method's parameter, not from info.editable.
        sticker.setIsEditable(editable);
    }

    protected abstract AbsSticker createSticker(AbsSticker.StickersType type, StickerInfo info);

    /**
     * Makes all stickers non-editable.
     */
    public void clearEditing() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof AbsSticker) {
                ((AbsSticker) view).setIsEditable(false);
            }
        }
    }

    /**
     * Gets the sticker which is selected.
     *
     * @return The view of sticker or null.
     */
    public AbsSticker getSeletedStickers() {
        // If several stickers report being selected, the one with the lowest child index, which is
        // the bottommost, is returned.
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof AbsSticker) {
                if (((AbsSticker) view).isStickerSelected()) {
                    return (AbsSticker) view;
                }
            }
        }
        return null;
    }
}
