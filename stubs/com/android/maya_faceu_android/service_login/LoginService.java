/* Stand-in for the maya host's login service interface
 * (com.android.maya_faceu_android.service_login.LoginService); the camera's implementation adds
 * no members, so the interface has none. */
package com.android.maya_faceu_android.service_login;

public interface LoginService {
}
