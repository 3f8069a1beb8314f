package com.ss.android.eyeu.edit.controller;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Moves the edit layers: tells its listeners, and puts a view in a layer's state. */
public class EditController {
    protected final List<LayerListener> layerListeners = new ArrayList<>();

    public void addLayerListener(LayerListener listener) {
        layerListeners.add(listener);
    }

    public void removeLayerListener(LayerListener listener) {
        layerListeners.remove(listener);
    }

    public void applyLayerState(View view, LayerState state) {
        view.setVisibility(state == LayerState.SHOWN ? View.VISIBLE : View.INVISIBLE);
    }
}
