/*
 * Inflates the school-notice layout and keeps its list view; the first-visible hook only calls the
 * base implementation, so nothing is loaded or displayed yet.
 */
package com.jalvitro.fragment;

import android.view.View;
import android.widget.ListView;

import com.jalvitro.R;

public class SchoolNotifyFragment extends BaseFragment {

    private ListView schoolNotifyList;

    @Override
    public View createContentView() {
        View rootView = View.inflate(getActivity(), R.layout.fragment_schoolnotify, null);
        schoolNotifyList = rootView.findViewById(R.id.lv_schoolNotify);

        return rootView;
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }
}
