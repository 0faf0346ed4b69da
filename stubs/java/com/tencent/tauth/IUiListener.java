// Stand-in for the QQ connect SDK (com.tencent.tauth, not on Maven Central): result listener of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
