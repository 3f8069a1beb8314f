/*
 * Registered by the service annotation as the RecordPresenterFactory, it builds a new
 * RecordPresenter for each delegate and config it receives.
 */
package com.lemon.faceu.editor

import com.android.maya_faceu_android.record.record.RecordConfig
import com.android.maya_faceu_android.record.record.RecordContract
import com.android.maya_faceu_android.record.record.RecordHost
import com.android.maya_faceu_android.record.record.RecordPresenterFactory
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RecordPresenterFactory::class)
class RecordServiceImpl : RecordPresenterFactory {
    companion object {
        lateinit var instance: RecordServiceImpl
    }

    init {
        // Keeps the most recently constructed factory reachable; reading instance before any
        // construction throws because it is lateinit.
        instance = this
    }

    override fun create(delegate: RecordContract, config: RecordConfig): RecordHost {
        return RecordPresenter(delegate, config)
    }
}
