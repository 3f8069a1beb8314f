/*
 * Holds the tabPosition value that marks the default tab.
 */
package com.lemon.faceu.effect.panel.tab

val defaultTabType = 1
