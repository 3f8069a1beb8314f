/*
 * Exposes one lazily created home-button delegate, wrapping a type-0 ViewHomeButtonKit.
 */
package com.lemon.faceu.business.mainpage

import com.lemon.ltcommon.property.lazyDelegate

val kit: HomeLayoutDelegate by lazyDelegate {
    HomeButtonKitWrapper(ViewHomeButtonKit(0))
}
