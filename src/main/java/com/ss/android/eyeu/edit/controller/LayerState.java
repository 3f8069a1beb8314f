package com.ss.android.eyeu.edit.controller;

/** Whether an edit layer shows. */
public enum LayerState {
    SHOWN,
    HIDDEN
}
