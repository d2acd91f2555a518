package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.AnimationUtil;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.ZoomImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView audioToggleIcon;

    private RelativeLayout recordLayout;

    private RelativeLayout controlLayout;
    private ImageView helpImage;

    private Timer recordTimer;
    private String fileName = "";
    AudioFile audioFile;
    private int mTimeCounter;
    long maxDurationMillis = 600000L;
    private int maxSeconds = 60;
    private boolean isRecording = false;

    private class ContentListAdapter extends BaseAdapter {
        // three images per row, 40dp of horizontal padding in total
        private final int itemSize = (getWindowManager().getDefaultDisplay()
                .getWidth() - getDisplayUtil(CreateRecoderActivity.this).dpToPx(CreateRecoderActivity.this,40)) / 3;

        /**
         * Cell count is one per image plus a trailing add cell in "add", "note" and "update"
         * modes, capped at 9; other modes and a null list give a single cell.
         */
        @Override
        public int getCount() {
            int count = 1;
            if (getImageList(CreateRecoderActivity.this) != null) {
                if (getWhat(CreateRecoderActivity.this).equals("add") || getWhat(CreateRecoderActivity.this).equals("note")
                        || getWhat(CreateRecoderActivity.this).equals("update")) {
                    // With 9 or more images the add cell is dropped, e.g. 4 images give 5 cells
                    // and 12 images give 9.
                    if (getImageList(CreateRecoderActivity.this).size() >= 9) {
                        count = 9;
                    } else {
                        count = getImageList(CreateRecoderActivity.this).size() + 1;
                    }
                } else {
                    count = 1;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list, such as the add cell, return null.
            if (getImageList(CreateRecoderActivity.this) != null) {
                if (position < getImageList(CreateRecoderActivity.this).size()) {
                    return getImageList(CreateRecoderActivity.this).get(position);
                } else {
                    return null;
                }
            } else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_edit_recoder, null);
                viewHolder.image = convertView
                        .findViewById(R.id.iv_image);
                viewHolder.delete = convertView
                        .findViewById(R.id.iv_delete_recoder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            // With the width commented above, e.g. a 1080px screen at density 3 gives (1080 - 120)
            // / 3 = 320px square items.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);

                viewHolder.image.setLayoutParams(lp);
                AnimationUtil.applyClickAlphaAnimator(getApplicationContext(),
                        viewHolder.image);
            // Content and delete visibility are set only when this position equals the number of
            // children the parent already holds.
            if (parent.getChildCount() == position) {
                // 判断是否是最后一个要显示的图片
                if (getImageList(CreateRecoderActivity.this).size() != 0
                        && position != getImageList(CreateRecoderActivity.this).size()) {
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    if (getImageList(CreateRecoderActivity.this).get(position) != null) {
                            // A non-empty originalUrl loads that source as a thumbnail; otherwise
                            // the smallUrlHttp image is shown.
                            if (((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).originalUrl != null
                                    && !((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).originalUrl.equals("")) {
                                getMediaHelper(CreateRecoderActivity.this).displayThumbnail(
                                        ((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).originalUrl,
                                        viewHolder.image, null);
                            } else {
                                getMediaHelper(CreateRecoderActivity.this).displayImage(
                                        ((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).smallUrlHttp,
                                        viewHolder.image);
                            }
                        viewHolder.image
                                .setOnTouchListener((v, event) -> {

                                    // Stores raw screen coordinates of the touch on the activity
                                    // before any click is handled.
                                    setTouchX(CreateRecoderActivity.this, (int) event.getRawX());
                                    setTouchY(CreateRecoderActivity.this, (int) event.getRawY());

                                    // Returning false leaves the event unconsumed, so click
                                    // handling on the image still runs.
                                    return false;
                                });
                    }

                } else {// 如果不是就说明是最后一个显示的是添加按钮
                    viewHolder.delete.setVisibility(View.GONE);
                    if (getWhat(CreateRecoderActivity.this).equals("add") || getWhat(CreateRecoderActivity.this).equals("note")
                            || getWhat(CreateRecoderActivity.this).equals("update")) {
                        viewHolder.image
                                .setImageResource(R.drawable.add_image);
                    } else {
                        viewHolder.image
                                .setImageResource(R.drawable.vote_addpic);
                    }
                    if (position == 9) {
                        viewHolder.image.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.delete.setOnClickListener(v -> {
                // 点击删除动态删除
                if (position < getImageList(CreateRecoderActivity.this).size()) {

                    // Only images not marked isNew are recorded for deletion: imgId goes into a
                    // comma-terminated list such as "12,15," and id into the selected list.
                    if (!((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).isNew) {
                        getDeletedImageIds(CreateRecoderActivity.this)
                                .append(((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).imgId)
                                .append(",");
                        getSelectedIdList(CreateRecoderActivity.this)
                                .add(((ImageFile) getImageList(CreateRecoderActivity.this).get(position)).id);
                    }
                    // Removal shifts later images down, so the grid is refreshed to rebind every
                    // position.
                    getImageList(CreateRecoderActivity.this).remove(position);
                    getImageGridAdapter(CreateRecoderActivity.this).notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class GridViewHolder {
            ImageView image;
            ImageView delete;
        }
    }

    /**
     * Pager over prebuilt frames; each frame holds a ZoomImageView as child 0 and a ProgressBar as
     * child 1.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        ArrayList<ImageFile> images;
        private final List<FrameLayout> pages;

        public ImagePagerAdapter(ArrayList<ImageFile> images_, List<FrameLayout> pages_) {
            images = images_;
            pages = pages_;
        }

        @Override
        public int getCount() {
            // Count follows pages, so images must have an entry for every page index.
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            // The destroyed frame is replaced at the same index with a newly created one, keeping
            // the list size and giving a later instantiateItem a frame without a parent.
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, createFrame(CreateRecoderActivity.this, getCurrentIndex(CreateRecoderActivity.this),
                    getSelectedIndex(CreateRecoderActivity.this)));
        }

        @androidx.annotation.NonNull
        @Override
        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            // Same source rule as the grid: a non-empty originalUrl wins over bigUrlHttp.
            if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
                getMediaHelper(CreateRecoderActivity.this).displayThumbnail(images.get(position).originalUrl,
                        (ZoomImageView) pages.get(position).getChildAt(0),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bm) {
                                ((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
                            }
                        });
            } else {
                getMediaHelper(CreateRecoderActivity.this).displayBigImage(images.get(position).bigUrlHttp,
                        (ZoomImageView) pages.get(position).getChildAt(0),
                        new ImageLoaderHelper.BitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bm) {
                                ((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
                            }
                        });
            }
            ((ViewPager) container).addView(pages.get(position), 0);
            // The frame itself is the key object, which isViewFromObject compares by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@androidx.annotation.NonNull View arg0, @androidx.annotation.NonNull Object arg1) {
            return arg0 == arg1;
        }
    }

}
