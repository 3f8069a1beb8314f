package com.lemon.faceu.filter.data.data;

/**
 * A command that works on one of the filter data holders. T names that holder: TaskDispatcher
 * reads it from the command's declared interfaces and hands the holder over through the matching
 * setter, which by default passes it to attach().
 */
public interface DataConsumer<T extends AbstractDataHolder> {

    void attach(AbstractDataHolder holder);

    default void setFilterRepository(FilterDataStore filterRepository) {
        attach(filterRepository);
    }

    default void setLocalData(FilterLocalData localData) {
        attach(localData);
    }

    default void setFilterLoader(FilterNetworkCache filterLoader) {
        attach(filterLoader);
    }
}
