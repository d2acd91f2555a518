/*
 * ListView with a pull-down header that triggers a refresh and a footer that triggers loading
 * more. One int state drives both. Touch moves take it from done to pull to release, lifting the
 * finger in release starts refreshing, and loadMore moves it from done to loading more. The
 * caller's listener is told, and finishRefresh or finishLoadMore must be called to return to done.
 * The header is shown or hidden by its top padding, from minus headerHeight (hidden) upward, and
 * the Scroller animates that padding through computeScroll. Pulling stays off until
 * setCanRefresh(true).
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvitro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private LinearLayout headerView;
    private ImageView arrowView;
    private ProgressBar headerProgress;
    private TextView headerTipsView;
    private TextView lastUpdatedView;

    private RelativeLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerPromptView;
    private Scroller scroller;

    private final int stateRelease = 0;
    private final int statePull = 1;
    public final int stateRefreshing = 2;
    private final int stateHold = 2;
    private final int stateDone = 3;
    private final int stateIdle = 4;
    private final int stateLoadingMore = 5;

    private int state = stateDone;

    /**
     * pulling marks a drag that began with the header row at the top. flipped records that release
     * was reached, so going back to pull plays the flip-down arrow animation.
     */
    private boolean pulling;
    private boolean flipped;
    private boolean canRefresh;
    private boolean canLoadMore;
    /**
     * When true, loading more fires when scrolling stops at the footer; when false, it fires when
     * the finger lifts.
     */
    private boolean autoLoadMore = true;

    private int headerHeight;
    private int footerHeight;
    /**
     * onScroll keeps this current; 0 means the header row is at least partly visible, the only
     * case in which a pull may start.
     */
    private int firstVisibleItem;
    private int pullStartY;
    /**
     * Holds the y of the last ACTION_DOWN, or 0 once a gesture ends; it is compared with the lift
     * position to set scrollDirection.
     */
    private int lastY;
    private final int scrollDuration = 400;

    private PullRefreshListener refreshListener;
    private ScrollStateListener scrollStateListener;
    private TouchListener touchListener;

    /**
     * Either "up" (the finger ended above where it went down) or "down". It is written only in the
     * canRefresh branch of onTouchEvent, so it starts empty and keeps its last value while refresh
     * is disabled.
     */
    private String scrollDirection = "";

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets the arrow, progress and text for the current state. For refreshing and done, autoScroll
     * animates the header padding to 0 or to minus headerHeight over scrollDuration; otherwise the
     * padding is set at once.
     */
    private void updateHeaderState(boolean autoScroll) {
        boolean scrollToTop = false;
        int y = 0;

        switch (state) {
            case statePull:
                headerProgress.setVisibility(View.GONE);
                headerTipsView.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.VISIBLE);

                // flipped means release last turned the arrow up, so it is turned back before the
                // pull text shows.
                if (flipped) {
                    flipped = false;
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipDownAnimation);
                    headerTipsView
                            .setText(getResources().getString(R.string.pull_refresh));
                } else {
                    headerTipsView
                            .setText(getResources().getString(R.string.pull_refresh));
                }
                break;
            case stateRefreshing:
                if (autoScroll) {
                    scrollToTop = true;
                } else {
                    headerView.setPadding(0, 0, 0, 0);
                }
                headerProgress.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
                headerTipsView.setText(getResources().getString(R.string.refreshing));
                lastUpdatedView.setVisibility(View.VISIBLE);
                break;
            case stateDone:
            // Any state without its own case, loading more included, is treated as done and hides
            // the header.
            default:
                if (autoScroll) {
                    scrollToTop = true;
                    y = -headerHeight;
                } else {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }
                headerProgress.setVisibility(View.GONE);
                arrowView.clearAnimation();
                arrowView.setImageResource(R.drawable.arrow_icon_to_down);
                headerTipsView.setText(getResources().getString(R.string.pull_refresh));
                break;
            case stateRelease:
                arrowView.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerTipsView.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnimation);
                headerTipsView
                        .setText(getResources().getString(R.string.loosen_refresh));
                break;
        }

        if (autoScroll && scrollToTop) {
            int paddingTop = headerView.getPaddingTop();
            scroller.forceFinished(true);
            // Scrolls from the current padding to y; for example, padding 60 on refresh gives a
            // 400 ms scroll of -60 that ends at 0.
            scroller.startScroll(0, paddingTop, 0, y - paddingTop, scrollDuration);
        }

        headerView.invalidate();
    }

    /**
     * Loading more shows the footer's progress and prompt. Otherwise the footer stays visible but
     * empty when canLoadMore is set, or a top padding of minus footerHeight pushes it out of
     * sight.
     */
    private void updateFooterState() {
        if (state == stateLoadingMore) {
            headerView.setPadding(0, -headerHeight, 0, 0);
            footerProgress.setVisibility(View.VISIBLE);
            footerPromptView.setVisibility(View.VISIBLE);
            footerPromptView.setText(getResources().getString(R.string.loading_more));
        } else {
            if (canLoadMore) {
                footerView.setPadding(0, 0, 0, 0);
                footerProgress.setVisibility(View.GONE);
                footerPromptView.setVisibility(View.GONE);
            } else {
                footerView.setPadding(0, -footerHeight, 0, 0);
                footerProgress.setVisibility(View.GONE);
            }
        }

        footerView.invalidate();
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setCacheColorHint(0);

        LayoutInflater inflater = LayoutInflater.from(context);
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Inflated against this list without attaching, so it gets layout params before
        // addHeaderView adds it.
        headerView = (LinearLayout) inflater.inflate(R.layout.pull_refresh_head, this, false);
        // The click listener makes the header row take its own taps, which then do nothing.
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO ACTION
            }

        });

        arrowView = headerView.findViewById(R.id.head_arrowImageView);
        arrowView.setMinimumWidth(70);
        arrowView.setMinimumHeight(50);
        headerProgress = headerView.findViewById(R.id.head_progressBar);
        headerTipsView = headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedView = headerView.findViewById(R.id.head_lastUpdatedTextView);

        // The header is measured before it is attached, so headerHeight is known for the first
        // hide. updateHeaderState(false) then hides it at once with padding minus headerHeight,
        // because state is still done.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        addHeaderView(headerView, null, true);
        updateHeaderState(false);
        setOnScrollListener(this);

        flipUpAnimation = new RotateAnimation(0F, -180F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250L);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180F, 0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200L);
        flipDownAnimation.setFillAfter(true);

        state = stateDone;
        canRefresh = false;

        footerView = (RelativeLayout) inflater.inflate(R.layout.pull_refresh_load_more, this, false);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the footer asks for more, subject to the checks in loadMore.
                loadMore();
            }

        });

        footerProgress = footerView.findViewById(R.id.progressBar);
        footerPromptView = footerView.findViewById(R.id.prompt_textView);

        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        addFooterView(footerView, null, true);
        updateFooterState();
    }

    /**
     * Measures a detached view. Its width comes from its own layout width; its height is exact
     * when a positive height is set and unbounded otherwise, so the natural height is reported. A
     * substitute layout params object is used only for this measurement.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        if (param == null) {
            param = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, param.width);
        int height = param.height;
        int heightSpec = 0;
        if (height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                    View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    private void notifyRefresh() {
        if (this.refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * State is set first so updateHeaderState picks the refreshing layout; then the listener is
     * told, then the list jumps to its first row.
     */
    private void startRefresh() {
        state = stateRefreshing;
        updateHeaderState(true);
        notifyRefresh();
        setSelection(0);
    }

    private void refreshViews(boolean scroll) {
        updateFooterState();
        updateHeaderState(scroll);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each draw pass applies its current value as the header's top
        // padding, which lays the list out again and keeps the animation going.
        if (scroller.computeScrollOffset()) {
            headerView.setPadding(0, scroller.getCurrY(), 0, 0);
        }
        super.computeScroll();
    }

    /**
     * Does nothing unless loading more; in that state it returns to done and animates the header
     * closed.
     */
    public void finishLoadMore() {
        if (state == stateLoadingMore) {
            state = stateDone;
            refreshViews(true);
        }
    }

    /**
     * A null time leaves the last-updated text as it was, and the state changes only while
     * refreshing.
     */
    public void finishRefresh(Date time) {
        if (time != null) {
            setRefreshTime(time);
        }

        if (state == stateRefreshing) {
            state = stateDone;
            refreshViews(true);
        }
    }

    /**
     * force starts a refresh from any state, even one already running, and calls the listener
     * again.
     */
    public void triggerRefresh(boolean force) {
        if (force) {
            startRefresh();
        } else if (state != stateRefreshing && state != stateLoadingMore && state != stateIdle) {
            startRefresh();
        }
    }

    /**
     * Runs only from done, with loading allowed and a listener set. Views are updated before
     * onLoadMore, so the listener may call finishLoadMore straight away.
     */
    public void loadMore() {
        if (canLoadMore && state == stateDone && refreshListener != null) {
            state = stateLoadingMore;
            refreshViews(false);
            refreshListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        firstVisibleItem = first;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter count includes header and footer, so this fires when
        // the footer row is last visible after an upward drag.
        if (autoLoadMore && scrollState == SCROLL_STATE_IDLE && canLoadMore && scrollDirection.equals("up")) {
            if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                loadMore();
            }
        }
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every touch event, not just the first of a gesture.
        if (touchListener != null) {
            touchListener.onTouchStart();
        }

        // A running header animation is stopped so the finger takes over the padding.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        if (!canRefresh) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull may begin only while the header row is the first visible one; a
                    // gesture that is already pulling keeps its start point.
                    if (firstVisibleItem == 0 && !pulling) {
                        pulling = true;
                        pullStartY = (int) event.getY();
                    }
                    lastY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastY is 0 when this gesture's ACTION_DOWN was not seen, so the first move
                    // stands in for it.
                    if (lastY == 0) {
                        lastY = (int) event.getY();
                    }

                    int y = (int) event.getY();
                    if (!pulling && firstVisibleItem == 0) {
                        pulling = true;
                        pullStartY = y;
                    }

                    // The three checks below run in order on each move. Release can drop to pull
                    // in one event, but done needs one move to reach pull and another to reach
                    // release.
                    if (state != stateRefreshing && pulling && state != stateLoadingMore && state != stateIdle) {
                        if (state == stateRelease) {
                            setSelection(0);
                            if ((y - pullStartY) / 2 < headerHeight && (y - pullStartY) > 0) {
                                state = statePull;
                                updateHeaderState(false);
                            } else if (y - pullStartY <= 0) {
                                state = stateDone;
                                updateHeaderState(false);
                            }
                        }

                        if (state == statePull) {
                            setSelection(0);
                            // Drag distance is halved. With headerHeight 100, a 150 px drag leaves
                            // the pull padding at -25, and 200 px switches to release at padding
                            // 0; further drag pushes the padding above 0.
                            if ((y - pullStartY) / 2 >= headerHeight) {
                                state = stateRelease;
                                flipped = true;
                                updateHeaderState(false);
                            } else if (y - pullStartY <= 0) {
                                state = stateDone;
                                updateHeaderState(false);
                            }
                        }

                        if (state == stateDone && y - pullStartY > 0) {
                            state = statePull;
                            updateHeaderState(false);
                        }

                        if (state == statePull) {
                            headerView.setPadding(0, -1 * headerHeight
                                    + (y - pullStartY) / 2, 0, 0);
                        }

                        if (state == stateRelease) {
                            headerView.setPadding(0, (y - pullStartY) / 2
                                    - headerHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A finger that ends above its ACTION_DOWN point counts as up, meaning the
                    // list was pushed toward its end.
                    if (lastY > event.getY()) {
                        scrollDirection = "up";
                    } else {
                        scrollDirection = "down";
                    }
                    lastY = 0;
                    if (state != stateRefreshing && state != stateLoadingMore && state != stateIdle) {
                        // Done still animates the header closed, in case the padding was left
                        // partly open.
                        if (state == stateDone) {
                            updateHeaderState(true);
                        }

                        // Let go before the release threshold, the header slides closed with no
                        // refresh.
                        if (state == statePull) {
                            state = stateDone;
                            updateHeaderState(true);
                        }

                        if (state == stateRelease) {
                            startRefresh();
                        }

                        // With automatic loading off, lifting the finger after an upward drag with
                        // the footer last visible loads more.
                        if (!autoLoadMore && canLoadMore && scrollDirection.equals("up")) {
                            if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                                loadMore();
                            }
                        }
                    }
                    // Reset here so the next gesture checks firstVisibleItem again before pulling.
                    pulling = false;
                    flipped = false;
                    break;
            }
        }

        // The list still handles every event itself, so it scrolls normally alongside the pull.
        return super.onTouchEvent(event);
    }

    /**
     * An overload, not an override: it runs only when the argument's static type is BaseAdapter,
     * and it clears the last-updated text.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        setRefreshTime(null);
    }

    /**
     * Applies to the footer at once; setCanRefresh only changes the flag that onTouchEvent reads.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooterState();
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setPullRefreshListener(PullRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @SuppressLint("SimpleDateFormat")
    public void setRefreshTime(Date time) {
        if (time != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
            // The time is formatted as month-day and 24-hour time and appended to the last_refresh
            // string; null clears the text.
            lastUpdatedView.setText(getResources().getString(R.string.last_refresh) + format.format(time));
        } else {
            lastUpdatedView.setText(null);
        }
    }

    public void setScrollAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setScrollStateChangedCallback(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public void setTouchCallback(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface ScrollStateListener {
        void onScrollStateChanged(int scrollState);
    }

    /**
     * startRefresh calls onRefresh and loadMore calls onLoadMore; each must be ended with
     * finishRefresh or finishLoadMore.
     */
    public interface PullRefreshListener {
        void onRefresh();
        void onLoadMore();
    }

    public interface TouchListener {
        void onTouchStart();
    }

}
