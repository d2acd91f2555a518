/*
 * Binds a list of ImageItem entries into a grid of square cells, each one third of the usable
 * screen width, for picking photos and videos. getView reuses recycled cells through a ViewHolder,
 * tags the image view with the item's path and asks the ThumbnailLoader for a bitmap. The shared
 * callback only applies a bitmap whose path still matches that tag, so a recycled cell never shows
 * a late result meant for an earlier item. The mode field decides which kind of item gets the
 * overlay layer, setMode redraws the grid, and taps on a checkmark go to the OnItemCheckListener
 * with the cell's position.
 */
package com.jalvitro.choisepic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.NumberFormatHelper;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ImageItem> mImageList;
    private final ThumbnailLoader mImageLoader;
    private final int mItemWidth;
    private int mMode;
    /**
     * Runs right away on the caller's thread for cache hits, and later through the loader's
     * Handler for background loads; objects[0] is the path the load was made for, compared against
     * the tag set in getView.
     */
    private final ThumbnailLoader.ThumbnailCallback thumbnailCallback = new ThumbnailLoader.ThumbnailCallback() {
        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... objects) {
            if (imageView != null && bitmap != null) {
                String path = (String) objects[0];
                if (path != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };
    private final OnItemCheckListener mCheckListener;

    /**
     * Receives the adapter position and the checkmark view of the tapped cell; the adapter never
     * changes isSelected itself, so the listener must do that and refresh.
     */
    public interface OnItemCheckListener {
        void onItemCheck(int i, ImageView imageView);
    }

    public ImageGridAdapter(ThumbnailLoader imageLoader, Activity activity, int mode, List<ImageItem> images, OnItemCheckListener checkListener) {
        AndroidUtils commonUtils = new AndroidUtils();
        this.activity = activity;
        this.mMode = mode;
        this.mImageList = images;
        this.mImageLoader = imageLoader;
        this.mCheckListener = checkListener;
        // Cell side in pixels is the screen width minus 20 dp of spacing, split over three columns
        // with integer division; e.g. a 1080 px screen where dpToPx gives 60 yields (1080 - 60) /
        // 3 = 340.
        this.mItemWidth = (commonUtils.getScreenWidth(activity) - commonUtils.dpToPx(activity, 20.0f)) / 3;
    }

    /**
     * Mode only changes overlay and checkmark visibility, so a rebind through notifyDataSetChanged
     * is enough to apply it.
     */
    public void setMode(int mode) {
        this.mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        List<ImageItem> list = this.mImageList;
        // A null list is treated as empty, so the grid shows no cells.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        List<ImageItem> list = this.mImageList;
        // Returns null when the list is null or holds null at that index.
        return (list == null || list.get(i) == null) ? null : this.mImageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView;
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = View.inflate(this.activity, R.layout.item_choise_pic, null);
            viewHolder.image = itemView.findViewById(R.id.iv_image);
            viewHolder.checkmark = itemView.findViewById(R.id.iv_check);
            viewHolder.checkvideo = itemView.findViewById(R.id.iv_video);
            viewHolder.time = itemView.findViewById(R.id.iv_duration);
            viewHolder.transparent = itemView.findViewById(R.id.tv_layer);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        // Layout params are set on every bind, recycled or not, so each cell is a mItemWidth
        // square and the overlay covers exactly the image.
        viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(this.mItemWidth, this.mItemWidth));
        viewHolder.transparent.setLayoutParams(new RelativeLayout.LayoutParams(this.mItemWidth, this.mItemWidth));
        ImageItem item = this.mImageList.get(position);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag must be set before the load call, because a cache hit calls the callback
        // synchronously and the callback compares against this tag.
        viewHolder.image.setTag(item.imagePath);
        if (item.isVideo) {
            this.mImageLoader.loadThumbnail(viewHolder.image, item, this.thumbnailCallback);
            viewHolder.checkvideo.setVisibility(View.VISIBLE);
            viewHolder.time.setVisibility(View.VISIBLE);
            // Duration is in milliseconds: under a minute gives "0:" plus seconds (45000 gives 0:
            // and formatTwoDigits(45)); from an hour up gives hours:minutes:seconds (3725000 gives
            // 1, 2 and 5); otherwise minutes:seconds (75000 gives 1 and 15).
            if (item.videoDuration < 60000) {
                viewHolder.time.setText("0:" + NumberFormatHelper.formatTwoDigits(item.videoDuration / 1000));
            } else if (item.videoDuration >= 3600000) {
                viewHolder.time.setText((item.videoDuration / 3600000) + ":" + NumberFormatHelper.formatTwoDigits((item.videoDuration / 60000) % 60) + ":" + NumberFormatHelper.formatTwoDigits((item.videoDuration / 1000) % 60));
            } else {
                viewHolder.time.setText((item.videoDuration / 60000) + ":" + NumberFormatHelper.formatTwoDigits((item.videoDuration / 1000) % 60));
            }
            // Mode 2 covers video cells with the overlay and hides their checkmark; mode 1 does
            // the same for still images; any other mode shows the checkmark on every cell.
            if (this.mMode == 2) {
                viewHolder.transparent.setVisibility(View.VISIBLE);
                viewHolder.checkmark.setVisibility(View.GONE);
            } else {
                viewHolder.transparent.setVisibility(View.GONE);
                viewHolder.checkmark.setVisibility(View.VISIBLE);
            }
        } else {
            this.mImageLoader.loadImage(viewHolder.image, item.thumbnailPath, item.imagePath, this.thumbnailCallback);
            viewHolder.checkvideo.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.GONE);
            if (this.mMode == 1) {
                viewHolder.transparent.setVisibility(View.VISIBLE);
                viewHolder.checkmark.setVisibility(View.GONE);
            } else {
                viewHolder.transparent.setVisibility(View.GONE);
                viewHolder.checkmark.setVisibility(View.VISIBLE);
            }
        }
        // The background is reset on every bind so a recycled cell never keeps the previous item's
        // checked state.
        if (item.isSelected) {
            viewHolder.checkmark.setBackgroundResource(R.drawable.checked);
        } else {
            viewHolder.checkmark.setBackgroundResource(R.drawable.box);
        }
        // A new listener per bind captures the current position, since the same checkmark view may
        // be reused for another row.
        viewHolder.checkmark.setOnClickListener(new CheckClickListener(position, viewHolder.checkmark));
        return itemView;
    }

    /**
     * Holds the child views found once per inflated cell; it is stored in the cell's tag so
     * recycled cells skip the lookups.
     */
    static class ViewHolder {
        ImageView checkmark;
        ImageView image;
        TextView time;
        TextView transparent;
        ImageView checkvideo;

        ViewHolder() {
        }
    }

    private class CheckClickListener implements View.OnClickListener {
        private final ImageView checkView;
        private final int position;

        CheckClickListener(int position, ImageView checkView) {
            this.position = position;
            this.checkView = checkView;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when there is no list or no listener.
            if (ImageGridAdapter.this.mImageList != null && ImageGridAdapter.this.mCheckListener != null) {
                ImageGridAdapter.this.mCheckListener.onItemCheck(this.position, this.checkView);
            }
        }
    }
}
