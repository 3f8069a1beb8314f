/*
 * Groups the view and presenter interfaces of the general settings screen. The view is handed its
 * presenter and is told to redraw or to change its switch state. The presenter takes toggle
 * values, binds a switch preference and opens each sub-page from a Context or Activity the caller
 * supplies. ValueListener carries a float value back to whoever registered it.
 */
package com.lemon.faceu.setting.general;

import android.app.Activity;
import android.content.Context;

import com.lemon.faceu.setting.general.preference.SwitchPreference;

public class GeneralSettingContract {
    public interface SettingView {

        void setPresenter(SettingPresenter presenter);

        void refreshView();

        void setSwitchState(boolean isOpen);
    }

    public interface ValueListener {
        void onValueChanged(float value);
    }

    public interface SettingPresenter
            extends com.lemon.faceu.setting.general.base.BasePresenter {

        void setMirrorDisabled(boolean v);

        void setGenderBeautyEnabled(boolean v);

        void setValueListener(ValueListener l);

        void setAutoPlay(boolean isFirstTime);

        void bindSwitch(SwitchPreference sp);

        void refresh();

        void openSettingsPage(Activity activity);

        void openAboutPage(Context context);

        void openRefundPage(Context context);

        void openRegionPage(Context context);

        void openLanguagePage(Activity context);

        void openLocationPage(Activity context);

        void openOpenSourcePage(Context context);

        void openTermsPage(Context context);

        void openPrivacyPage(Context context);

        void openFeedbackPage(Context context);
    }
}
