/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
package com.lemon.faceu.oversea.bdopen

import android.app.Activity
import android.os.Bundle

class EmptyActivity:Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
