/*
 * Inflates the system-message layout and keeps its list view; the first-visible hook only calls
 * the base implementation, so the list stays empty here.
 */
package com.jalvitro.fragment;

import android.view.View;
import android.widget.ListView;

import com.jalvitro.R;

public class SystemMessageFragment extends BaseFragment {

    private ListView systemMessageList;

    @Override
    public View createContentView() {
        View rootView = View.inflate(getActivity(), R.layout.fragment_systemmessage, null);
        systemMessageList = rootView.findViewById(R.id.lv_sysMsg);

        return rootView;
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }
}
