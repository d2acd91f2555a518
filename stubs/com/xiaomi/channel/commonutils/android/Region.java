// Stand-in for Xiaomi MiPush's Region (not served on Maven Central): the server region the SDK registers with.
package com.xiaomi.channel.commonutils.android;

public enum Region {
    China, Global, Europe, Russia, India
}
