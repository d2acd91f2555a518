package com.jalvitro.activity;

/** Task to scroll chat list to bottom */
class ScrollToBottomTask implements Runnable {
    final SendVideoMessageCallback activity;

    ScrollToBottomTask(SendVideoMessageCallback activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PrivateChatBetweenTeachersActivity.getChatListView(activity.activity).getRefreshableView().
                setSelection(PrivateChatBetweenTeachersActivity.getChatAdapter(activity.activity).getCount());
    }
}
