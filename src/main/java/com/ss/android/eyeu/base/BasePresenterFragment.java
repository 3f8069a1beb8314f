package com.ss.android.eyeu.base;

import com.ss.baselibrary.callback.Callback2;

/**
 * The chat and session pages' base: a fragment holding its presenter, which BasePresenterActivity
 * (a fragment too) invokes before it is destroyed.
 */
public class BasePresenterFragment<Presenter extends Callback2> extends BasePresenterActivity<Presenter> {
}
