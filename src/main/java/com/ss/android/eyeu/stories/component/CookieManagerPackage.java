package com.ss.android.eyeu.stories.component;

import com.facebook.react.ReactPackage;

/**
 * The package that EyeUApplication registers first among the app's own; no module of it stands in
 * the tree, so it adds none.
 */
public class CookieManagerPackage implements ReactPackage {
}
