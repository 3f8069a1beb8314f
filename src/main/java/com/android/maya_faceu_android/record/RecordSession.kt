package com.android.maya_faceu_android.record

/**
 * A record session handed to RecordContract.prepareSession with the media it produced.
 */
abstract class RecordSession
