package com.lemon.faceu.filter.facedecorate;

/**
 * Where beauty parameters are kept: in memory only (decorating a picture) or persisted in the
 * preferences (the camera).
 */
public enum DataMode {
    MEMORY,
    PERSISTENT
}
