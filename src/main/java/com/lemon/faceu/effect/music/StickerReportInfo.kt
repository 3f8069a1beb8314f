/*
 * Mutable string holder of sticker details sent with switch click reports.
 */
package com.lemon.faceu.effect.music

class StickerReportInfo {
    var sticker = ""
    var stickerId = ""
    var stickerPosition = ""
    var stickerBag = ""
    var stickerBagPosition = ""
    var stickerCollection = ""
}
