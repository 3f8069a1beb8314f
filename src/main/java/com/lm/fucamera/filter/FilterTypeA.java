/*
 * A data type with no fields, tagged for BaseData by its ID.
 */
package com.lm.fucamera.filter;

public class FilterTypeA extends com.lm.camerabase.data.BaseData {

    public static final String ID = "a";

    public FilterTypeA() {
        super(ID);
    }

}
