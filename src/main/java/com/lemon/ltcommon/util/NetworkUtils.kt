/*
 * Reads the active connection from ConnectivityManager and classifies it as Wi-Fi, 2G, 3G or 4G
 * mobile, unknown or none. getNetworkType is the single classifier. listenNetworkChange registers
 * a connectivity broadcast receiver that reruns the classifier on each broadcast, and returns a
 * Cancelable that unregisters it. observeNetworkType wraps that listener in an Observable that
 * also emits the current type and cancels the receiver when disposed. All system lookups go
 * through AppHolder.application.
 */
package com.lemon.ltcommon.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import com.lemon.ltcommon.AppHolder
import com.lemon.ltcommon.cancel.Cancelable
import com.lemon.ltcommon.extension.createObservable
import io.reactivex.Observable

object NetworkUtils {
    @JvmField val instance = this

    private var connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION

    private fun getActiveNetworkInfo(): NetworkInfo? {
        val service = AppHolder.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return service.activeNetworkInfo
    }

    fun isConnected(): Boolean {
        // A missing active network counts as disconnected.
        return getActiveNetworkInfo()?.isConnected ?: false
    }

    fun isWifi(): Boolean {
        val service = AppHolder.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = service.activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun getNetworkType(): NetworkType {
        val networkType: NetworkType
        val info: NetworkInfo? = getActiveNetworkInfo()
        // Null or unavailable info yields NETWORK_NO.
        if (info != null && info.isAvailable) {
            networkType = NetworkType.NETWORK_UNKNOWN
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {

                var mixNetworkType = networkType
                // Only on N_MR1 and later are GSM, TD-SCDMA and IWLAN mapped here; if none
                // matches, mixNetworkType still equals NETWORK_UNKNOWN and the general table below
                // decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    mixNetworkType = when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_GSM ->
                            NetworkType.NETWORK_2G
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA ->
                            NetworkType.NETWORK_3G
                        TelephonyManager.NETWORK_TYPE_IWLAN ->
                            NetworkType.NETWORK_4G
                        else -> networkType
                    }
                }
                if (mixNetworkType != networkType) {
                    return mixNetworkType
                }

                // Example: subtype LTE gives NETWORK_4G and HSPA gives NETWORK_3G; an unlisted
                // subtype is decided by its name.
                when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN
                    -> mixNetworkType = NetworkType.NETWORK_2G
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP
                    -> mixNetworkType = NetworkType.NETWORK_3G
                    TelephonyManager.NETWORK_TYPE_LTE
                    -> mixNetworkType = NetworkType.NETWORK_4G
                    else -> {
                        val subtypeName = info.subtypeName

                        // Names are compared ignoring case, so "wcdma" also counts as 3G; any
                        // other name leaves NETWORK_UNKNOWN.
                        mixNetworkType = if (subtypeName.equals("TD-SCDMA", true)
                                || subtypeName.equals("WCDMA", true)
                                || subtypeName.equals("CDMA2000", true)) {
                            NetworkType.NETWORK_3G
                        } else {
                            networkType
                        }
                    }
                }
                return mixNetworkType
            }

        } else {
            return NetworkType.NETWORK_NO
        }

        // Reached only for an available network that is neither Wi-Fi nor mobile, giving
        // NETWORK_UNKNOWN.
        return networkType
    }

    //监听网络变化
    fun listenNetworkChange(block: (NetworkType) -> Unit): Cancelable {
        // Each call registers a new receiver on the application context, and the returned
        // Cancelable is the only thing that unregisters it.
        val filter = IntentFilter()
        filter.addAction(connectivityAction)
        val networkReceiver = NetworkReceiver(block)
        AppHolder.application.registerReceiver(networkReceiver, filter)
        return ReceiverCanceller(networkReceiver)
    }

    private class NetworkReceiver(private val block: (NetworkType) -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent is ignored and the type is re-read from ConnectivityManager on each
            // broadcast, so the same type can be delivered repeatedly.
            block(getNetworkType())
        }
    }

    private class ReceiverCanceller(private val receiver: BroadcastReceiver) : Cancelable {
        override fun cancel() {
            // Exceptions are swallowed, such as the one Android throws when the receiver is
            // already unregistered, so cancel can be called more than once.
            try {
                AppHolder.application.unregisterReceiver(receiver)
            } catch (e: Exception) {

            }
        }
    }

    //通过RxJava的Observable实现监听
    //立刻发射一个当前网络
    fun observeNetworkType(): Observable<NetworkType> {
        // Defer gives each subscriber its own receiver, created at subscription time rather than
        // when this method is called.
        return Observable.defer<NetworkType> {
            var cancelable: Cancelable? = null
            createObservable<NetworkType> {
                cancelable = listenNetworkChange {
                    onNext(it)
                }
                // The current type is emitted right after the listener is registered, so
                // subscribers get a value without waiting for a change.
                onNext(getNetworkType())
            }.doOnDispose {
                // Disposing unregisters the receiver created for this subscription.
                cancelable?.cancel()
            }
        }
    }

    enum class NetworkType {
        /**
         * WIFI网络
         */
        NETWORK_WIFI,
        /**
         * 4G网络
         */
        NETWORK_4G,
        /**
         * 3G网络
         */
        NETWORK_3G,
        /**
         * 2G网络
         */
        NETWORK_2G,
        /**
         * 未知网络,但是存在
         */
        NETWORK_UNKNOWN,
        /**
         * 没有网络
         */
        NETWORK_NO
    }
}
