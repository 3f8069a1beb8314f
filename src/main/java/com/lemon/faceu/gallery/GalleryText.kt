package com.lemon.faceu.gallery

/**
 * Holds string resource ids rather than text, and reassigning one changes the label shown.
 */
object GalleryText {
    var cancel = R.string.cancel
    var selectAll = R.string.select_all
    var unselectAll = R.string.unselect_all
    var selectTitleCount = R.string.select_title_count
    var imagesVideos = R.string.images_videos
    var faceuDir = R.string.faceu_dir
    var cropConfirm = R.string.crop_confirm
}
