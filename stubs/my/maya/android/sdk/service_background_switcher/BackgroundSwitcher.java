/* Stand-in for the maya SDK's background-switch service interface: told when an activity starts
 * and stops, to tell foreground from background. */
package my.maya.android.sdk.service_background_switcher;

public interface BackgroundSwitcher {

    void onActivityStarted();

    void onActivityStopped();
}
