/*
 * Mutable string resource ids for the gallery's labels, each a var, so callers can reassign any of
 * them to change the text shown.
 */
package com.lemon.faceu.gallery

import com.lemon.faceu.gallery.R

object GalleryText {
    var cancelText = R.string.cancel
    var selectAllText = R.string.select_all
    var unselectAllText = R.string.unselect_all
    var picOrVideoSelectedText = R.string.select_title_count
    var allPicAndVideoText = R.string.images_videos
    var appNameText = R.string.faceu_dir
    var finishText = R.string.crop_confirm
}
