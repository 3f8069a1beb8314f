/* Stand-in for the maya host's extended login service interface
 * (com.android.maya_faceu_android.service_login.LoginExtService); no members. */
package com.android.maya_faceu_android.service_login;

public interface LoginExtService {
}
