package com.lemon.faceu.uimodule.fragment;

/**
 * Used for listen to child fragment state, used for stateless fragment
 * (which one can not decide child fragment is dismissed or changed into background,
 * We force new open fragment to be the only child fragment!)
 */
public interface ChildFragmentListener {

    /**
     * New Child fragment attached
     */
    void onChildAttached(FuFragment childFragment);

    /**
     * All Child fragment detached(dismissed)
     */
    void onChildDetached();
}
