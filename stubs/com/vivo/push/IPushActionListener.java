// Stand-in for vivo Push's IPushActionListener (not served on Maven Central): 0 is success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
