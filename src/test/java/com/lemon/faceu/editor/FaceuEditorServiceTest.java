package com.lemon.faceu.editor;

import com.android.maya_faceu_android.record.editor.RecordEditorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import my.maya.android.sdk.service_seek.ServiceLocator;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The record module finds the app's editor service through the service registry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FaceuEditorServiceTest {

    @Test
    public void editorServiceIsFound() {
        RecordEditorService service = ServiceLocator.getService(RecordEditorService.class);
        assertTrue(service instanceof FaceuEditorService);
        assertSame(service, FaceuEditorService.Companion.getInstance());
    }
}
