/* Stand-in for the ijkplayer React Native module's package (me.wellavia.RCTIJKPlayer; obfuscated
 * name kept as the code calls it; ijkplayer is not served): the player view's package. */
package me.wellavia.RCTIJKPlayer;

import com.facebook.react.ReactPackage;

public class f implements ReactPackage {
}
