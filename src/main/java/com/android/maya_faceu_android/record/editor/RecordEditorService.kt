package com.android.maya_faceu_android.record.editor

/**
 * The editor service of the record module, found through ServiceLocator; its implementation
 * (FaceuEditorService) declares no members.
 */
interface RecordEditorService
