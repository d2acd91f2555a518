// Stand-in for vivo Push's PushConfig (not served on Maven Central).
package com.vivo.push;

public class PushConfig {

    public static class Builder {
        public PushConfig build() {
            return new PushConfig();
        }
    }
}
