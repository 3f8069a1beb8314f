/*
 * Declares the network service type and the callback that receives a request's text response or
 * its failure.
 */
package com.lm.components.network.ttnet.service

/**
 * 网络服务接口
 */
interface TTNetService {


    interface Callback2 {
        /**
         * 网络请求成功
         */
        fun onSuccess(response: String?)

        /**
         * 请求失败
         */
        fun onFailure(exception: Exception?, error: String?)
    }
}
