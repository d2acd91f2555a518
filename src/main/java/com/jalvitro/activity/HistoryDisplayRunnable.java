/*
 * Shows the uncached history messages once caching has finished, choosing the time anchor from the
 * listener's pageType.
 */
package com.jalvitro.activity;

import com.jalvitro.bean.PrivateChat;

import java.util.ArrayList;

class HistoryDisplayRunnable implements Runnable {
    final HistoryCacheRunnable cacheTask;
    final ArrayList messages;

    HistoryDisplayRunnable(HistoryCacheRunnable historyCacheRunnable, ArrayList messages) {
        this.cacheTask = historyCacheRunnable;
        this.messages = messages;
    }

    @Override
    public void run() {
        if (this.cacheTask.loader.pageType == 0) {
            PrivateChatActivity.showMessages(this.cacheTask.loader.activity, 0, 1, this.messages, this.cacheTask.messages.size());
            return;
        }
        // For any pageType other than 0, the anchor is the noteAddTime of the first message
        // already in the list, so that list must be non-empty here.
        int firstAddTime = ((PrivateChat) PrivateChatActivity.getChatMessages(this.cacheTask.loader.activity).get(0)).noteAddTime;
        PrivateChatActivity.showMessages(this.cacheTask.loader.activity, firstAddTime, 1, this.messages, this.cacheTask.messages.size());
    }
}
