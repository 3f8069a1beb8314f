/*
 * Holds a group's normal and selected icon paths, taken from an EmojiManager.EmojiGroup, plus a
 * selected flag; getDisplayPath returns the selected icon while the flag is set, otherwise the
 * normal one.
 */
package com.lemon.faceu.editor.panel.emoji.gallery;

import com.lemon.faceu.editor.panel.emoji.EmojiManager;

public class EmojiGroupItem {

    String mImagePath;
    String selectedImagePath;
    boolean selected = false;

    public EmojiGroupItem(EmojiManager.EmojiGroup imagePath) {
        mImagePath = imagePath.icon;
        selectedImagePath = imagePath.selectedIcon;
    }

    public String getDisplayPath() {
        if (selected) {
            return selectedImagePath;
        } else {
            return mImagePath;
        }
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

}
