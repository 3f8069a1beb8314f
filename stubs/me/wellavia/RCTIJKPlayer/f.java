/* Stand-in for the ijkplayer React Native module's package (me.wellavia.RCTIJKPlayer; obfuscated
 * name kept as the code calls it; ijkplayer is not served): registers the player view's manager
 * for the host's current activity. */
package me.wellavia.RCTIJKPlayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class f implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RCTIJKPlayerViewManager(reactContext.getCurrentActivity()));
    }
}
