/*
 * Unchecked exception that stores the path of the media source it concerns.
 */
package com.lemon.faceu.decorate.mediaplayer;

public class FuFramePlayerException extends RuntimeException {

    private String path;

    public FuFramePlayerException(String path) {
        this.path = path;
    }
}
