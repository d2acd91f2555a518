// Stand-in for handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
// serves: a container around a refreshable view that, when the view is pulled down at its top or up at its end past a
// threshold, shows its label and calls the refresh listener; onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** One indicator row: a TextView holding the pull, release and refreshing labels. */
    static class Indicator implements ILoadingLayout {
        final TextView view;
        CharSequence pull = "", release = "", refreshing = "";

        Indicator(Context context) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pull = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            release = label;
        }

        /**
         * Shows only a text label, whereas the library's loading layout also has an image and a
         * progress indicator.
         */
        void show(CharSequence label) {
            view.setText(label);
            view.setVisibility(VISIBLE);
        }
    }

    private final T refreshableView;
    private final Indicator header, footer;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float downY;
    private Mode pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The trigger distance is a fixed 48 dp here, while the library compares the pull, damped
        // by a friction factor, against the loading layout's size.
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new Indicator(context);
        footer = new Indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final Indicator[] targets = includeStart && includeEnd ? new Indicator[]{header, footer}
                : new Indicator[]{includeStart ? header : footer};
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (Indicator target : targets) target.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (Indicator target : targets) target.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (Indicator target : targets) target.setReleaseLabel(label);
            }
        };
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Keeps any OnRefreshListener2 set earlier, unlike the library, which clears the other
        // kind; startRefresh then prefers this listener.
        this.listener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from the start, as a pull down would. */
    public final void setRefreshing() {
        startRefresh(Mode.PULL_FROM_START);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        // Hides the indicators at once, where the library smooth-scrolls the header back out of
        // view.
        header.view.setVisibility(GONE);
        footer.view.setVisibility(GONE);
    }

    private void startRefresh(Mode from) {
        refreshing = true;
        Indicator indicator = from == Mode.PULL_FROM_START ? header : footer;
        indicator.show(indicator.refreshing);
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null) {
            if (from == Mode.PULL_FROM_START) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = event.getY() - downY;
            if (dy > 0 && mode.showsStart() && isReadyForPullStart()) {
                pulling = Mode.PULL_FROM_START;
            } else if (dy < 0 && mode.showsEnd() && isReadyForPullEnd()) {
                pulling = Mode.PULL_FROM_END;
            }
            return pulling != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null) {
            return super.onTouchEvent(event);
        }
        float distance = Math.abs(event.getY() - downY);
        Indicator indicator = pulling == Mode.PULL_FROM_START ? header : footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the label changes and the content does not move, whereas the library moves
                // the header with the finger.
                indicator.show(distance >= threshold ? indicator.release : indicator.pull);
                return true;
            case MotionEvent.ACTION_UP:
                Mode from = pulling;
                pulling = null;
                if (distance >= threshold) {
                    startRefresh(from);
                } else {
                    indicator.view.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                indicator.view.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
