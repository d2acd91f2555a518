package com.jalvitro.activity;

class ScrollToBottomTask implements Runnable {
    final private PrivateChatSendCallback callback;

    ScrollToBottomTask(PrivateChatSendCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the UI handler after the new message is added. It selects at the adapter's count so
     * the list moves to its newest row.
     */
    @Override
    public void run() {
        PrivateChatBetweenTeachersActivity.getChatListView(callback.activity).getRefreshableView().setSelection(PrivateChatBetweenTeachersActivity.getChatAdapter(callback.activity).getCount());
    }
}
