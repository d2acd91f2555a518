// Stand-in for vivo Push's UPSNotificationMessage (not served on Maven Central): a notification's title and text.
package com.vivo.push.model;

public class UPSNotificationMessage {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
