/*
 * Interface the editor's host implements so the editor can report completion, panel, save and
 * loading state, tab changes, decoration edits and undo or redo.
 */
package com.lemon.faceu.editor

import com.lemon.faceu.decorate.data.FaceuPublisherData

interface EditorCallback {

    fun onEditFinished()

    fun setPanelShown(shown: Boolean)

    fun addDecorate(publishData: FaceuPublisherData)

    fun removeDecorate(publishData: FaceuPublisherData)

    fun setSaveEnabled(enabled: Boolean)

    fun setLoading(loading : Boolean)

    fun setTab(tab: Int)

    fun onUndo()

    fun onRedo()

    companion object
}
