package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import java.util.ArrayList;
import java.util.List;

public class RecoderAllActivity extends BaseActivity implements View.OnClickListener,
        PullRefreshListView.PullRefreshListener {
    private AndroidUtils androidUtils;

    /**
     * List adapter for the record screen. Each of the five view types uses its own view-holder
     * class, kept in the view tag.
     */
    class RecordAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            // With five view types, BaseAdapter requires getItemViewType to return a value from 0
            // to 4.
            return 5;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across data changes.
            return position;
        }

        public class GatherViewHolder {
            public TextView dayTitleView;
            public TextView dayDateView;
            public TextView dayCountView;
            public  RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public TableLayout formTable;
            public TextView detailText;
            public RelativeLayout completionLayout;
            public TextView completionText;
            public TextView completionNumText;
            public RelativeLayout footerLayout;
            public TextView footerTitleView;
            public TextView footerCountView;
        }

        public class TextItemHolder {
            public TextView dateView;
            public TextView revokeTag;
            public RelativeLayout contentLayout;
            public TextView contentText;
            public ImageView image;
            public TextView nameView;
            public LinearLayout container;
        }

        public class DayImagesHolder {
            public TextView dayTitleView;
            public TextView dayDateView;
            public TextView dayCountView;
            public  RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public MyGridView pictureGrid;
            public RelativeLayout firstRowLayout;
            public TextView firstRowTitleView;
            public TextView firstRowCountView;
            public RelativeLayout readLayout;
            public TextView readTagText;
            public TextView readNumText;
        }

        public class MixedItemHolder {
            public TextView dayTitleView;
            public TextView dayDateView;
            public RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public MyGridView pictureGrid;
            public TextView firstRowTitleView;
            public TextView firstRowCountView;
            public LinearLayout firstRowLayout;
            public RelativeLayout completionLayout;
            public TextView completionText;
            public TextView completionNumText;
            public RelativeLayout footerLayout;
            public TextView footerTitleView;
            public TextView footerCountView;
        }

        public class DayImagesFooterHolder {
            public TextView dayTitleView;
            public TextView dayDateView;
            public TextView dayCountView;
            public RelativeLayout editLayout;
            public TextView contentText;
            public MyGridView audioGrid;
            public MyGridView pictureGrid;
            public RelativeLayout firstRowLayout;
            public TextView firstRowTitleView;
            public TextView detailText;
            public RelativeLayout homeworkLayout;
            public TextView homeworkText;
            public TextView homeworkNumText;
            public RelativeLayout footerLayout;
            public TextView footerTitleView;
            public TextView footerCountView;
        }

        /**
         * Grid adapter that shows images in three equal square columns. Tapping an image opens the
         * full picture at that position.
         */
        public class ImageGridAdapter extends BaseAdapter {
            private Context context;
            private ArrayList<ImageFile> imageList;
            private int itemWidth;

            public ImageGridAdapter(Context context,
                                    ArrayList<ImageFile> imageList) {
                super();
                this.context = context;
                this.imageList = imageList;
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                // Three columns share the display width minus 46dp. For example, on a 1080px
                // screen at density 3, 46dp is 138px, so each cell is (1080 - 138) / 3 = 314px.
                // Integer division drops any remainder.
                itemWidth = (width - getWindowHelper(RecoderAllActivity.this)
                        .dpToPx(context, 46.0F)) / 3; // 列数为3，dp转换为px
            }

            @Override
            public int getCount() {
                // A null or empty list shows no cells.
                if (imageList != null && imageList.size() > 0) {
                    return imageList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (imageList != null && imageList.get(position) != null)
                    return imageList.get(position);
                else
                    return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(final int position, View arg1, ViewGroup arg2) {
                ImageItemHolder holder = null;
                if (arg1 == null) {
                    holder = new ImageItemHolder();
                    arg1 = View.inflate(context, R.layout.noteimgitem, null);
                    holder.imageView = arg1
                            .findViewById(R.id.iv_memo_pic);
                    arg1.setTag(holder);
                } else {
                    holder = (ImageItemHolder) arg1.getTag();
                }
                // Size and scale are set on every bind, not only when the view is inflated, so
                // recycled views get the same square cell.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                        itemWidth);
                holder.imageView.setLayoutParams(params);
                // Nothing is loaded for a null entry.
                if (null != imageList.get(position)) {
                    // A non-empty originalUrl takes priority and goes through displayThumbnail.
                    // Only otherwise is smallUrlHttp loaded.
                    if (imageList.get(position).originalUrl != null
                            && !imageList.get(position).originalUrl
                            .equals("")) {
                        getDataHelper(RecoderAllActivity.this)
                                .displayThumbnail(
                                        imageList.get(position).originalUrl,
                                        holder.imageView, null);// 按原图地址显示
                    } else {
                        getDataHelper(RecoderAllActivity.this).displayImage(
                                imageList.get(position).smallUrlHttp,
                                holder.imageView);// 从url加载小图显示
                    }
                }
                holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 记录按下时的屏幕坐标
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The raw screen X of the press is saved with setCurrentPage and the
                            // raw Y with setTotalPages. The click listener below reads them back
                            // and passes them on to showBigPicture.
                            setCurrentPage(RecoderAllActivity.this, (int) event.getRawX());
                            setTotalPages(RecoderAllActivity.this, (int) event.getRawY());
                        }
                        // Returning false leaves the touch unconsumed, so the click listener on
                        // the same view still fires after the coordinates are saved.
                        return false;
                    }
                });
                // 点击图片显示原图
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPicture(getCurrentPage(RecoderAllActivity.this),
                                getTotalPages(RecoderAllActivity.this), imageList,
                                position);
                    }
                });
                return arg1;
            }

            public class ImageItemHolder {
                ImageView imageView;
            }
        }

        /**
         * Grid adapter for audio clips. At most one clip is selected, and selection drives
         * playback.
         */
        public class AudioListAdapter extends BaseAdapter {
            private ArrayList<AudioFile> audioList;
            private int itemWidth;
            private int itemHeight;

            public AudioListAdapter(Context context, ArrayList<AudioFile> audioList) {
                super();

                this.audioList = audioList;
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                // Three audio cells share the width minus 73dp. At 1080px and density 3 that is
                // (1080 - 219) / 3 = 287px wide, and 27dp gives 81px high.
                itemWidth = (width - getWindowHelper(RecoderAllActivity.this).dpToPx(context, 73.0F)) / 3;
                itemHeight = getWindowHelper(RecoderAllActivity.this).dpToPx(context, 27.0F);
            }

            @Override
            public int getCount() {
                // A null or empty list shows no cells.
                if (audioList != null && audioList.size() > 0) {
                    return audioList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                if (audioList != null && audioList.get(arg0) != null) {
                    return audioList.get(arg0);
                }
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(final int position, View view, ViewGroup arg2) {
                final AudioItemHolder holder;
                if (view == null) {
                    holder = new AudioItemHolder();
                    view = View.inflate(getApplicationContext(),
                            R.layout.item_audio, null);
                    holder.container = view.findViewById(R.id.rl_audio);
                    holder.thumbIcon = view.findViewById(R.id.iv_audio);
                    holder.playingIcon = view.findViewById(R.id.iv_audio_);
                    holder.durationText = view.findViewById(R.id.tv_audio_time);
                    view.setTag(holder);
                } else {
                    holder = (AudioItemHolder) view.getTag();
                }
                // The layout size is applied on every bind, so recycled rows keep the same cell
                // size.
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.container.setLayoutParams(params);
                if (audioList != null && audioList.get(position) != null) {
                    // A double-quote character is appended after the clip's audioTime.
                    holder.durationText.setText(audioList.get(position).audioTime + "\"");
                }
                // A row whose item is selected starts playback whenever it is bound. This is how
                // the next clip plays automatically: the completion callback marks the next item
                // selected and calls notifyDataSetChanged, which rebinds that row.
                if (audioList.get(position).isSelected) {
                    VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            holder.thumbIcon.setVisibility(View.GONE);
                            holder.playingIcon.setVisibility(View.VISIBLE);
                            showImageView(RecoderAllActivity.this, holder.playingIcon);
                        }
                    }, new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener and advance to the next clip.
                            return true;
                        }
                    }, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                            // Every flag is cleared first, so at most one item is selected
                            // afterwards. After the last item nothing is selected and no refresh
                            // happens, so playback stops there.
                            for (int i = 0; i < audioList.size(); i++) {
                                audioList.get(i).isSelected = false;
                            }
                            if (position < audioList.size() - 1) {
                                audioList.get(position + 1).isSelected = true;
                                notifyDataSetChanged();
                            }
                        }
                    }, new VoiceManager.StopCallback() {

                        @Override
                        public void onStop() {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                        }
                    });
                }
                holder.container.setOnClickListener(new RecorderAudioClickListener(this, position, holder));
                return view;
            }

            /**
             * The listener captures the position and holder at bind time. A recycled view gets a
             * new listener on every bind, so these stay current.
             */
            class RecorderAudioClickListener implements View.OnClickListener {
                private int position;
                private AudioItemHolder holder;

                public RecorderAudioClickListener(AudioListAdapter audioListAdapter,
                                                  int position, AudioItemHolder holder) {
                    this.position = position;
                    this.holder = holder;
                }

                @Override
                public void onClick(View v) {
                    // The previous state has to be read before the loop below overwrites every
                    // flag. Without it, a tap could not tell "stop this clip" from "play this
                    // clip".
                    boolean wasSelected = audioList.get(position).isSelected;
                    for (int i = 0; i < audioList.size(); i++) {
                        if (i != position) {
                            audioList.get(i).isSelected = false;
                        } else {
                            audioList.get(i).isSelected = true;
                        }
                    }
                    // Tapping the clip that is already selected stops playback and leaves nothing
                    // selected. Tapping any other clip selects only that one and plays it.
                    if (wasSelected) {

                        VoiceManager.getInstance(getApplicationContext()).stopVoiceManage(getApplicationContext());
                        audioList.get(position).isSelected = false;
                    } else {
                        VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer arg0) {
                                holder.thumbIcon.setVisibility(View.GONE);
                                holder.playingIcon.setVisibility(View.VISIBLE);
                                showImageView(RecoderAllActivity.this, holder.playingIcon);
                            }
                        }, new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                                // Returning true marks the error as handled, so the completion
                                // listener is not called and playback does not advance.
                                return true;
                            }
                        }, new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                                for (int i = 0; i < audioList.size(); i++) {
                                    audioList.get(i).isSelected = false;
                                }
                                if (position < audioList.size() - 1) {
                                    audioList.get(position + 1).isSelected = true;
                                    notifyDataSetChanged();
                                }
                            }
                        }, new VoiceManager.StopCallback() {

                            @Override
                            public void onStop() {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                            }
                        });
                        // The flag is set again after play is called, so the selection stays on
                        // the tapped item when the list is redrawn.
                        audioList.get(position).isSelected = true;
                    }
                    // The list is redrawn so each row's playing state matches the new flags.
                    notifyDataSetChanged();
                }

            }

            public class AudioItemHolder {
                RelativeLayout container;
                ImageView thumbIcon;
                ImageView playingIcon;
                TextView durationText;
            }
        }
    }
    /**
     * Pager for full-size images. Each page is a pre-built frame from pageViews, matched to
     * imageList by index.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ImageFile> imageList;
        private List<FrameLayout> pageViews;

        public ImagePagerAdapter(ArrayList<ImageFile> imageList,
                                 List<FrameLayout> pageViews) {
            this.imageList = imageList;
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The destroyed page is replaced in its slot by a new frame, built from the saved
            // touch coordinates. This keeps pageViews the same size, so getCount stays stable and
            // instantiateItem finds a frame at that index again.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
            pageViews.add(position, createFrameLayout(RecoderAllActivity.this,
                    getCurrentPage(RecoderAllActivity.this), getTotalPages(RecoderAllActivity.this)));
        }

        @Override
        public int getCount() {
            // The page count comes from pageViews, not imageList, so both lists must line up index
            // for index.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page FrameLayout itself, so identity
            // is the only match needed.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page frame holds the ZoomImageView as child 0 and a ProgressBar as child 1. The
            // progress bar is hidden once the big bitmap has loaded.
            ZoomImageView PgImageView = (ZoomImageView) pageViews.get(position)
                    .getChildAt(0);
            getDataHelper(RecoderAllActivity.this).displayBigImage(
                    imageList.get(position).bigUrlHttp, PgImageView,
                    new ImageLoaderHelper.BitmapLoadedListener() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            ((ProgressBar) ((FrameLayout) pageViews
                                    .get(position)).getChildAt(1))
                                    .setVisibility(View.GONE);
                        }
                    });
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

}
