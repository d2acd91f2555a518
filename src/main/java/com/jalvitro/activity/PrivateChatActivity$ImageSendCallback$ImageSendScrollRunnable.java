package com.jalvitro.activity;

class PrivateChatActivity$ImageSendCallback$ImageSendScrollRunnable implements Runnable {
    final PrivateChatActivity$ImageSendCallback callback;

    PrivateChatActivity$ImageSendCallback$ImageSendScrollRunnable(
            PrivateChatActivity$ImageSendCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as the video scroll: selects position getCount to move the inner list to its newest
     * rows.
     */
    @Override
    public void run() {
        PrivateChatActivity.getMessageListView(this.callback.activity).getRefreshableView().setSelection(PrivateChatActivity.getMessageAdapter(this.callback.activity).getCount());
    }
}
