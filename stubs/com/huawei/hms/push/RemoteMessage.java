// Stand-in for Huawei HMS Push Kit's RemoteMessage (not served on Maven Central): the data payload of a message.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
