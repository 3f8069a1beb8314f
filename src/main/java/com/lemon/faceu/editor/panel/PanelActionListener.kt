/*
 * Lets a panel report confirmation and change whether it is cancelable.
 */
package com.lemon.faceu.editor.panel

interface PanelActionListener {

    fun onConfirm()

    fun setCancelable(cancelable: Boolean)

}
