/*
 * An ImageView that pans and pinch-zooms its image by editing the image Matrix in onTouchEvent,
 * and reports a tap through OnPicClickListener. The first ACTION_DOWN snapshots the current image
 * matrix into savedMatrixValues as the baseline. Scale (indices 0 and 4) and translation (indices
 * 2 and 5) are compared with that baseline to decide whether the image is zoomed, whether the
 * parent may take the swipe, and where to clamp the image on release. Only the Activity
 * constructors set viewWidth and viewHeight, which the pan and release clamping use. Both drag and
 * zoom restart from savedMatrix and apply the total finger offset, rather than adding a change for
 * each event.
 */
package com.jalvitro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    //模式 NONE:无,DRAG:拖动,ZOOM:缩放.
    private final int modeNone = 0, modeDrag = 1, modeZoom = 2;
    /**
     * viewWidth and viewHeight stay 0 unless an Activity constructor is used.
     */
    private int mode = 0, viewWidth, viewHeight;
    //记录两指的距离
    private float oldDist = 0;
    //保存初始拖动点、初始两指模式下缩放中心点
    private PointF startPoint;
    private PointF midPoint;
    //是否为点击
    public boolean isClick = false;

    //载入保存图片的状态矩阵
    private float[] savedMatrixValues = new float[9];
    //是否初始化保存样式
    private boolean initialized = false;
    //即时保存图片的状态矩阵
    private float matrixValues[];
    /**
     * matrix is the working copy pushed to the view. savedMatrix is the state when the gesture
     * started, and each MOVE resets to it before applying the total offset.
     */
    private Matrix matrix, savedMatrix;
    //点击接口
    private OnPicClickListener clickListener;

    /**
     * The Context and XML constructors leave the view size at 0 and set no click listener. They
     * rely on layout attributes or the caller to make the view clickable.
     */
    public ZoomImageView(Context context) {
        super(context);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        matrixValues = new float[9];
    }

    public ZoomImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        matrixValues = new float[9];
    }

    public ZoomImageView(Context context, AttributeSet attr) {
        super(context, attr);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        matrixValues = new float[9];
    }

    public ZoomImageView(final Activity activity, final OnPicClickListener listener) {
        super(activity);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        matrixValues = new float[9];

        // The screen height minus the status bar stands in for the view height when the vertical
        // position is clamped on release.
        this.clickListener = listener;
        /*
         * getWindowManager()得到一个WindowManager对象,WindowManager用来管理打开的窗口,
         * 因为需要检测屏幕高度, 来判断应用程序在哪儿绘制图像，所以WindowManager管理Window对象高度等等
         */
        this.viewWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        //减去顶部状态栏高度
        this.viewHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - new AndroidUtils().getStatusBarHeight(activity);
        // ImageView's super.onTouchEvent returns true for ACTION_DOWN only when the view is
        // clickable. A view that does not claim DOWN receives none of the later MOVE and UP
        // events.
        setClickable(true);
    }

    public ZoomImageView(Activity activity) {
        super(activity);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        matrixValues = new float[9];

        this.viewWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        this.viewHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - new AndroidUtils().getStatusBarHeight(activity);
        setClickable(true);
    }

    /**
     * The distance between pointers 0 and 1. For example, (100,100) and (400,500) give sqrt(300² +
     * 400²) = 500. At least two pointers must be down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The same two pointers give (250,300), which becomes the pivot for postScale.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /*
     * 刷新操作
     */
    public void updateMatrix() {
        // Restores the baseline captured on the first touch. Before that touch, savedMatrixValues
        // still holds its default values.
        matrix.setValues(savedMatrixValues);
        this.setImageMatrix(matrix);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * getAction() & getActionMasked() equals getActionMasked(), because the mask only clears the
     * pointer-index bits. POINTER_DOWN and POINTER_UP therefore match whichever finger caused
     * them. The method always returns the super result.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //getAction()只能获取主要事件(此事件无法区分第几根手指)
        switch (event.getAction() & event.getActionMasked()) {

            //按下，当按下的是第一个点时触发此事件，之后在按下的话，是不会触发的～～
            case MotionEvent.ACTION_DOWN:

                //头一次拖动的时候初始化是该图片的状态
                if (!this.initialized) {
                    // Captured once, on the first touch, so the baseline is whatever fit the image
                    // already had at that moment.
                    this.getImageMatrix().getValues(savedMatrixValues);
                    this.initialized = true;
                }
                //如果图片是原始的,允许父容器拦截触摸事件
                if (matrixValues[0] <= savedMatrixValues[0]) {
                    // matrixValues holds the values read on the last POINTER_UP, MOVE or UP. On
                    // the very first touch it is still all zeros, so this branch is taken and the
                    // parent may intercept.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                //如果图片不是原来的了
                else {
                    //不让父容器拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Every new gesture starts as a possible tap. A move of more than 20 px or a
                // second finger turns it into something else.
                this.isClick = true;
                // The view's current matrix becomes the start point, so drag offsets measured from
                // startPoint apply from here.
                this.matrix.set(this.getImageMatrix());
                savedMatrix.set(this.matrix);
                // 设置拖拉初始点
                startPoint.set(event.getX(), event.getY());
                this.mode = modeDrag;
                break;

            //辅点被按下,表示放大或缩小
            case MotionEvent.ACTION_POINTER_DOWN:

                // setImageMatrix only affects drawing in MATRIX scale type, so zooming can only
                // take effect once the second finger is down.
                this.setScaleType(ScaleType.MATRIX);
                this.isClick = false;
                oldDist = spacing(event);
                // 如果连续两点距离大于10，那么认为多点触控
                if (oldDist > 10f) {
                    savedMatrix.set(this.matrix);
                    midPoint(midPoint, event);
                    mode = modeZoom;
                }
                break;

            //辅点放开
            case MotionEvent.ACTION_POINTER_UP:
                //重置点选模式
                mode = modeNone;
                //获取当前该图片的状态值
                this.matrix.getValues(matrixValues);
                //如果缩放比例小于初始保存的状态值
                if (matrixValues[0] < savedMatrixValues[0]) {
                    //如果有初始化
                    if (this.initialized) {
                        //还原到最初状态
                        this.matrix.setValues(savedMatrixValues);
                    }
                    //如果没初始化,手动还原
                    else {
                        matrixValues[0] = 1.0f;
                        matrixValues[2] = 0.0f;
                        matrixValues[4] = 1.0f;
                        matrixValues[5] = 30f;
                        this.matrix.setValues(matrixValues);
                    }
                    // After the pinch, a scale below the baseline snaps back to the full baseline,
                    // translation included. For example, a baseline of 0.5 and a current scale of
                    // 0.45 restore the baseline. Because mode becomes none, the remaining finger
                    // does not drag until the next ACTION_DOWN.
                    this.setImageMatrix(this.matrix);
                }
                break;

            case MotionEvent.ACTION_MOVE:

            	/*不难理解：当手指单击的时候 ，我记录了startPoint的位置，
            	所以当手指离开屏幕的时候，我再取得它最新位置要是和startPoint相隔太远的话 ，
            	则可以确定是一个拖动的事件而并非只是一个简单的点击而已。*/
                if (Math.abs(startPoint.x - event.getX()) > 20 || Math.abs(startPoint.y - event.getY()) > 20) {
                    // Moving more than 20 px on either axis cancels the tap.
                    this.isClick = false;
                }

                this.matrix.getValues(matrixValues);
                // Twice the baseline x offset equals the side margins of the centred image. For
                // example, a viewWidth of 1080 with an offset of 90 leaves an image 900 px wide.
                float savedWidth = savedMatrixValues[2] * 2.0f;
                //图片单点拖动
                if (this.mode == modeDrag) {
                    //当图片被放大了才执行移动
                    if (matrixValues[0] > savedMatrixValues[0]) {
                        //恢复上一状态
                        this.matrix.set(savedMatrix);
                        //进行移动
                        this.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        int margin = 0;
                        if (this.initialized) {
                            // Estimates the current image width as the baseline width times the
                            // scale ratio. For example, 900 × (1.0 / 0.5) = 1800. matrixValues was
                            // read before this event's translate.
                            margin = (int) ((viewWidth - savedWidth) * (matrixValues[0] / savedMatrixValues[0]));
                        } else {
                            margin = (int) (viewWidth * matrixValues[0]);
                        }
                        //向左滑动
                        if (startPoint.x > event.getX()) {
                            //如果图片右边缘已经显示出来
                            if (viewWidth > margin + matrixValues[2]) {
                                //允许父容器拦截触摸事件
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                //事件不交给父类处理
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (event.getX() > startPoint.x) {
                            // A left drag lets the parent take over once the right edge is on
                            // screen. For example, 1800 − 800 = 1000 < 1080. A right drag lets it
                            // take over once the left edge reaches x = 0 or beyond.
                            if (matrixValues[2] >= 0) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        // The matrix is applied only while zoomed in, so at baseline scale a
                        // single finger does not move the image.
                        this.setImageMatrix(this.matrix);
                    }
                }
                //图片双指缩放处理
                else if (this.mode == modeZoom) {

                    //记录距离
                    float newDist = spacing(event);

                    //缩放比例
                    float scale = newDist / oldDist;
                    //多点触控如果小于 10，按错误来算
                    if (newDist > 10f) {
                        // scale is relative to the gesture start, so the new scale is the saved
                        // scale times newDist / oldDist. For example, 1.0 × 340 / 200 = 1.7.
                        if (newDist > oldDist) {
                            // Growth is allowed while the current scale is below 3.0. The check
                            // uses the scale before this event, so it stops growth once 3.0 is
                            // reached rather than clamping to exactly 3.0.
                            if (matrixValues[0] < 3.0f) {
                                //恢复缩放前的状态
                                this.matrix.set(savedMatrix);
                                //(缩小放大矩阵，中心点X，中心点Y)
                                this.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                this.setImageMatrix(this.matrix);
                            }
                        } else {
                            // Shrinking is allowed down to 96% of the baseline. Anything below the
                            // baseline snaps back on POINTER_UP.
                            if (matrixValues[0] > savedMatrixValues[0] * 0.96) {
                                this.matrix.set(savedMatrix);
                                this.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                this.setImageMatrix(this.matrix);
                            }
                        }
                    }
                }
                break;

            //最后一根手指抬起
            case MotionEvent.ACTION_UP:
                //手指移动很小且为点击时，触发点击回调
                if (Math.abs(startPoint.x - event.getX()) < 10 && Math.abs(startPoint.y - event.getY()) < 10 && this.isClick) {
                    // A tap needs the finger to have stayed within 10 px of the DOWN point and
                    // isClick to still be true, and fires only when a listener is set.
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
                //已初始化时校正图片位置
                if (this.initialized) {
                    this.matrix.getValues(matrixValues);
                    //图片被放大时
                    if (matrixValues[0] > savedMatrixValues[0]) {

                        //如果横向偏移大于初始状态
                        if (matrixValues[2] > savedMatrixValues[2]) {
                            // Removes a gap on the left, so the x offset never exceeds the
                            // baseline offset.
                            matrixValues[2] = savedMatrixValues[2];
                        }
                        //如果纵向偏移大于初始状态
                        if (matrixValues[5] > savedMatrixValues[5]) {
                            // A downward overshoot moves the top to viewHeight / 5, which is
                            // integer division, for example 1800 / 5 = 360, rather than back to
                            // the baseline.
                            matrixValues[5] = viewHeight / 5;
                        }
                        // inc is the projected right edge: the baseline width times the scale
                        // ratio, plus the x offset. For example, 900 × 2 − 1000 = 800, which is
                        // below 1080, so the image shifts right by 280.
                        float inc = (viewWidth - savedMatrixValues[2] * 2.0f) * (matrixValues[0] / savedMatrixValues[0]) + matrixValues[2];
                        //如果图片右边缘没有到达视图右边
                        if ((int) inc < viewWidth) {
                            //那么就向右移动补齐
                            matrixValues[2] = matrixValues[2] + viewWidth - (int) inc;
                        }
                        // Uses the same projection vertically, with the target set to 80% of
                        // viewHeight. For example, for a viewHeight of 1800 the bottom must reach
                        // 1440.
                        inc = (viewHeight - savedMatrixValues[5] * 2) * (matrixValues[4] / savedMatrixValues[4]) + matrixValues[5];
                        if ((int) inc < viewHeight * 0.8) {
                            matrixValues[5] = matrixValues[5] + viewHeight * 0.8f - (int) inc;
                        }
                        this.matrix.setValues(matrixValues);
                        this.setImageMatrix(this.matrix);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnPicClickListener {
        void onClick();
    }

    /**
     * Replaces any listener set by a constructor. Passing null turns off the tap callback.
     */
    public void setPicClickCallback(OnPicClickListener listener) {
        this.clickListener = listener;
    }
}
