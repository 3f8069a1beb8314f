package com.lemon.faceu.audiochoose;

/**
 * The listener a page registers with the chooser (AudioChooseManager.registerSelectListener).
 */
public interface AudioSelectListener extends AudioBaseListener {
}
