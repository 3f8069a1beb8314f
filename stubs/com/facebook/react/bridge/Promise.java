/* Stand-in for React Native's Promise (see ReactApplication): the answer to a script's call. */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
