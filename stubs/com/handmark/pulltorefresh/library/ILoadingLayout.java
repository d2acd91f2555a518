// Stand-in for handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
// serves: the labels of a pull indicator.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
