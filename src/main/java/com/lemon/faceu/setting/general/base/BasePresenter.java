package com.lemon.faceu.setting.general.base;

/**
 * A settings screen's presenter: started when its view is ready, released with the screen.
 */
public interface BasePresenter {
    void start();

    void onDestroy();
}
