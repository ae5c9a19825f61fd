/*
 * Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), which no registry serves: only
 * the members this app calls. A message pushed to the app; content is its payload.
 */
package com.xiaomi.mipush.sdk;


public class MiPushMessage {
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
