// Stand-in for the QQ open SDK (tauth, not served): result listener of a QQ/QZone share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
