package com.ss.android.eyeu.base;

import com.ss.baselibrary.callback.Callback2;

/**
 * On destroy, invokes the presenter callback, if one is set, before the parent's teardown runs.
 */
public class BasePresenterActivity<Presenter extends Callback2> extends BaseFragment {
    protected Presenter presenter;

    @Override
    public void onDestroy() {
        if(presenter!=null){
            presenter.invoke();
        }
        super.onDestroy();
    }
}
