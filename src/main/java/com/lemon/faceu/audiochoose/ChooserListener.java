package com.lemon.faceu.audiochoose;

/**
 * Told when an audio is picked in the chooser (its id, local path and name) or when the choice is
 * dropped.
 */
public interface ChooserListener {
    void onAudioSelected(int audioId, String audioPath, String audioName);

    void onCancel();
}
