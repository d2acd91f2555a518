/*
 * Handles both pull gestures on the many-people record list. Pulling up calls loadRecords with 1
 * and the last record's noteAddTime. Pulling down calls it with 0 and the first record's
 * noteAddTime, or calls loadFirstPage when there are no records. When a pull up starts no load,
 * the refresh view is closed after a short delay.
 */
package com.jalvitro.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalvitro.bean.Record;

class ManyPeopleRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final RecoderManyPeopleActivity activity;

    ManyPeopleRefreshListener(RecoderManyPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // canLoadMore gates the pull-up load; getLast() below is only reached with a non-null,
        // non-empty list.
        if (RecoderManyPeopleActivity.canLoadMore(this.activity)) {
            if (RecoderManyPeopleActivity.getRecords(this.activity) != null && !RecoderManyPeopleActivity.getRecords(this.activity).isEmpty()) {
                // Returning here skips the delayed onRefreshComplete() further down once a load
                // has been started.
                RecoderManyPeopleActivity.loadRecords(this.activity, 1, ((Record) RecoderManyPeopleActivity.getRecords(this.activity).getLast()).noteAddTime, false);
                return;
            }
            // Without records, onRefreshComplete() is still called on the refresh view, 200 ms later on the main
            // handler.
            BaseActivity.uiHandler.postDelayed(() -> RecoderManyPeopleActivity.getRefreshView(activity).onRefreshComplete(), 200L);
            return;
        }
        // Same delayed onRefreshComplete() call when canLoadMore is false.
        BaseActivity.uiHandler.postDelayed(() -> RecoderManyPeopleActivity.getRefreshView(activity).onRefreshComplete(), 200L);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        RecoderManyPeopleActivity recoderManyPeopleActivity;
        // The same null and empty guard as in the pull-up path, needed before getFirst().
        if (RecoderManyPeopleActivity.getRecords(this.activity) != null && !RecoderManyPeopleActivity.getRecords(this.activity).isEmpty()) {
            recoderManyPeopleActivity = this.activity;
            RecoderManyPeopleActivity.loadRecords(recoderManyPeopleActivity, 0, ((Record) RecoderManyPeopleActivity.getRecords(this.activity).getFirst()).noteAddTime, false);
            return;
        }
        recoderManyPeopleActivity = this.activity;
        // With no records there is no noteAddTime to pass, so the first page is loaded with 0.
        RecoderManyPeopleActivity.loadFirstPage(recoderManyPeopleActivity, 0);
    }
}
