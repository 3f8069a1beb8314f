/* Stand-in for the Umeng push SDK's register callback (com.umeng.message; not served). */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
