package com.lemon.faceu.common.events

/** Posted on the panel's event bus when the sticker list's refresh item is tapped. */
class RefreshStickerEvent
