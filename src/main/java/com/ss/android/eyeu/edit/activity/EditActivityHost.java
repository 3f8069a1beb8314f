package com.ss.android.eyeu.edit.activity;

import com.ss.android.eyeu.edit.controller.EditController;

/** The activity that hosts the edit pages and their layer controller. */
public interface EditActivityHost {

    EditController getEditController();
}
