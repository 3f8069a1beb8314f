/*
 * Empty class with no fields and no methods.
 */
package com.ss.android.eyeu.account.model;

public class NoData {
}
