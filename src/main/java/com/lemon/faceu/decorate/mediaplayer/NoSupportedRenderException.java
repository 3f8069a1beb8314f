package com.lemon.faceu.decorate.mediaplayer;

/**
 * Thrown when no track of the source is accepted by the player's renders.
 */
public class NoSupportedRenderException extends FuFramePlayerException {
    public NoSupportedRenderException(String path) {
        super(path);
    }
}
