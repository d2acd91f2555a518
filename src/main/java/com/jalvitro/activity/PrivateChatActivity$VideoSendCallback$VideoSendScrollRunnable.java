package com.jalvitro.activity;

class PrivateChatActivity$VideoSendCallback$VideoSendScrollRunnable implements Runnable {
    final PrivateChatActivity$VideoSendCallback callback;

    PrivateChatActivity$VideoSendCallback$VideoSendScrollRunnable(PrivateChatActivity$VideoSendCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the adapter's count as the selection, which moves the inner list to its newest rows.
     */
    @Override
    public void run() {
        PrivateChatActivity.getMessageListView(this.callback.activity).getRefreshableView().setSelection(PrivateChatActivity.getMessageAdapter(this.callback.activity).getCount());
    }
}
