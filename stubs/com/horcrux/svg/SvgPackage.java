/* Stand-in for react-native-svg's SvgPackage (com.horcrux.svg, a React Native module; not served
 * as a Maven artifact): the SVG views' package. */
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}
