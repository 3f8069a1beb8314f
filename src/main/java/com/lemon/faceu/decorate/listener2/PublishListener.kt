/*
 * Callback contract: binds a FragmentActivity, receives FaceuPublisherData to publish, and handles
 * confirmation.
 */
package com.lemon.faceu.decorate.listener2

import android.support.v4.app.FragmentActivity

import com.lemon.faceu.decorate.data.FaceuPublisherData

interface PublishListener {
    fun bindActivity(activity : FragmentActivity)
    fun onPublishData(data : FaceuPublisherData)
    fun onConfirm()
}
