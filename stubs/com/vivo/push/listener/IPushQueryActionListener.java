// Stand-in for vivo Push's IPushQueryActionListener (not served on Maven Central).
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
