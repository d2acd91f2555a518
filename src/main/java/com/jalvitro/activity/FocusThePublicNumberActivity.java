/*
 * Shows a screen with a back button, the app title and an enter button whose tap goes to
 * ShareClickListener, which shares the url extra from the launching intent. The MessageQueue
 * singleton is told a dialog is showing when the views are built and is told it was dismissed when
 * resources are released, so the two calls come as a pair.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.messagequeue.MessageQueue;

public class FocusThePublicNumberActivity extends BaseActivity {
    public interface CloseCallback {
        void close();
    }

    @Override
    public void checkUserClasses() {}

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_focus_the_public_number);
        MessageQueue.getInstance().markDialogShowing();
        View view = this.findViewById(R.id.rl_back);
        view.setOnClickListener(view1 -> FocusThePublicNumberActivity.this.finish());
        TextView title = this.findViewById(R.id.tv_title_center);
        title.setText(this.getResources().getString(R.string.app_name_title));
        Button bt = this.findViewById(R.id.bt_enter);
        bt.setOnClickListener(new ShareClickListener(this));
    }

    @Override
    public void reportPageView(Context context) {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        MessageQueue.getInstance().onAuditDismissed();
    }
}
