/*
 * Installs a FilterStruct into the FilterDataStore given by attach. It stores the struct's URL
 * prefix and the struct itself, calls addComplexionCategory, then replaces the store's categories
 * with the struct's category list as an array, all on the calling thread.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.FilterDataStore;

/**
 * 描述：加载滤镜的结构
 */
public class SetFilterStructCommand implements Command<Object>, DataConsumer<FilterDataStore> {

    private FilterDataStore session;
    private FilterStruct filterStruct;

    @Override
    public void attach(AbstractDataHolder dataHolder) {
        setSession((FilterDataStore) dataHolder);
    }

    @Override
    public Object run() {
        return execute();
    }

    @Override
    public boolean isAsync() {
        return false;
    }


    /**
     * The struct is held for execute, and attach or setSession must also run first so that session
     * is set.
     */
    public SetFilterStructCommand(FilterStruct struct) {
        this.filterStruct = struct;
    }

    public void setSession(FilterDataStore session) {
        this.session = session;
    }

    public Void execute() {
        //step to init filter struct
        session.setPrefix(filterStruct.getUrlPrefix());
        session.setFilterStruct(filterStruct);
        session.addComplexionCategory();

        //create categories
        if (filterStruct != null) {
            // The array keeps the list's order. The select commands read store categories by index
            // alongside the store's info groups.
            session.setCategories(filterStruct.getFilterCategoryList().toArray(new FilterCategory[filterStruct.getFilterCategoryList().size()]));
        }

        return null;
    }
}
