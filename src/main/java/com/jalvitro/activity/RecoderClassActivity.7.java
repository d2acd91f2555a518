package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.MyVideoPlayer;
import java.util.ArrayList;
import java.util.List;

public class RecoderClassActivity extends BaseActivity implements View.OnClickListener {
    private View contentView;

    /***ListView适配器***/
    class RecordAdapter extends BaseAdapter {

        /**
         * Row ids are just positions, so they are not stable across changes to the data.
         */
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getViewTypeCount() {

            // getItemViewType must return values from 0 to 4 to match this count. Anything outside
            // that range breaks view recycling.
            return 5;
        }

        /***
         * ListView中每个Item的内容
         ***/
        public class ItemHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public TextView contentText2;
            public MyGridView imageGridView;
            public MyGridView audioGrid;
            public MyVideoPlayer videoPlayer;
            public RelativeLayout fileLayout;
            public ImageView coverImage;
            public TextView fileTitle;
            public TextView fileSize;
            public RelativeLayout audioLayout;
            public TextView audioText;
            public TextView audioTime;
            public RelativeLayout extraLayout;
            public TextView extraText;
            public TextView extraTime;
        }

        public class HomeworkHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public TextView contentText2;
            public MyGridView imageGridView;
            public MyGridView audioGrid;
            public RelativeLayout footerLayout;
            public TextView footerText;
            public TextView footerTime;
            public RelativeLayout audioLayout;
            public TextView audioText;
            public TextView audioTime;
            public RelativeLayout extraLayout;
            public TextView extraText;
            public TextView extraTime;
        }

        public class UrlHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public LinearLayout contentLayout;
            public TextView contentText2;
            public ImageView image;
            public TextView shortTitle;
        }

        public class InformationHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public TextView contentText2;
            public MyGridView imageGridView;
            public MyGridView audioGrid;
            public TableLayout formTable;
            public TextView detailText;
            public RelativeLayout completionLayout;
            public TextView completionText;
            public TextView completionNum;
            public RelativeLayout extraLayout;
            public TextView extraText;
            public TextView extraTime;
        }

        public class GridViewHolder {
            public TextView nameText;
            public TextView time;
            public TextView contentText;
            public RelativeLayout editLayout;
            public TextView contentText2;
            public MyGridView imageGridView;
            public MyGridView audioGrid;
            public TextView statusText;
            public TextView statusTime;
            public LinearLayout detailLayout;
            public RelativeLayout completionLayout;
            public TextView completionText;
            public TextView completionNum;
            public RelativeLayout footerLayout;
            public TextView footerText;
            public TextView footerTime;
        }

        /**
         * 显示语音相关记录
         **/
        public class AudioAdapter extends BaseAdapter {

            /*** 成员变量 **/
            private ArrayList<AudioFile> audios;
            private int itemWidth;
            private int itemHeight;

            public AudioAdapter(Context context,
                                ArrayList<AudioFile> audios) {
                this.audios = audios;
                // Three audio cells share the screen width left after 73dp. For example, a 1080px
                // screen at density 3 loses 219px, giving (1080 - 219) / 3 = 287px per cell.
                itemWidth = (getWindowManager().getDefaultDisplay().getWidth()
                        - getImageSaver(RecoderClassActivity.this).dpToPx(context, 73.0F)) / 3;
                // The cell height is a fixed 27dp, whatever the screen width.
                itemHeight = getImageSaver(RecoderClassActivity.this).dpToPx(context, 27.0F);
            }

            public int getCount() {
                // A null or empty list gives 0 rows.
                return audios != null && audios.size() > 0 ? audios.size() : 0;

            }

            public Object getItem(int position) {
                // The position must be inside the list; a null entry returns null.
                return audios != null && audios.get(position) != null ? audios.get(position) : null;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                AudioItemHolder holder = null;
                if (convertView == null) {
                    holder = new AudioItemHolder();
                    convertView = View.inflate(RecoderClassActivity.this.getApplicationContext(),
                            R.layout.item_audio, null);
                    holder.container = (RelativeLayout) convertView
                            .findViewById(R.id.rl_audio);
                    holder.playIcon = (ImageView) convertView
                            .findViewById(R.id.iv_audio);
                    holder.stopIcon = (ImageView) convertView
                            .findViewById(R.id.iv_audio_);
                    holder.durationText = (TextView) convertView
                            .findViewById(R.id.tv_audio_time);
                    convertView.setTag(holder);
                } else {
                    holder = (AudioItemHolder) convertView.getTag();
                }

                // Layout params are set on every bind, so recycled rows also get the current size.
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.container.setLayoutParams(para);

                if (audios != null && audios.get(position) != null) {
                    holder.durationText.setText(audios.get(position).audioTime + "\"");
                }
                // A selected entry starts playback as soon as it is bound, so any rebind
                // (notifyDataSetChanged included) while isSelected is true starts it again. The
                // completion handler below uses this to chain playback.
                if (audios.get(position).isSelected) {
                    // The holder is copied into a final local so the listeners below can update
                    // this row's icons.
                    final AudioItemHolder itemHolder = holder;

                    VoiceManager.getInstance(RecoderClassActivity.this.getApplicationContext()).play(RecoderClassActivity.this.getApplicationContext(), audios.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            itemHolder.playIcon.setVisibility(View.GONE);
                            itemHolder.stopIcon.setVisibility(View.VISIBLE);
                            RecoderClassActivity.stopAnim(RecoderClassActivity.this, itemHolder.stopIcon);
                        }
                    }, new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // then call OnCompletion. A failed clip therefore does not advance to
                            // the next one.
                            return true;
                        }
                    }, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                            // Every flag is cleared first so that at most one entry is selected
                            // when the list rebinds.
                            for (int i = 0; i < audios.size(); i++) {
                                audios.get(i).isSelected = false;
                            }

                            // 自动播放下一条语音
                            if (position < audios.size() - 1) {
                                audios.get(position + 1).isSelected = true;
                                // The rebind runs getView for the next entry, whose isSelected
                                // flag starts its playback.
                                notifyDataSetChanged();
                            }
                        }
                    }, new VoiceManager.StopCallback() {

                        @Override
                        public void onStop() {
                            itemHolder.playIcon.setVisibility(View.VISIBLE);
                            itemHolder.stopIcon.setVisibility(View.GONE);
                        }
                    });
                }

                // A new listener is attached on every bind because a recycled row may now show a
                // different position.
                holder.container.setOnClickListener(new ClassAudioClickListener(this, position, holder));

                return convertView;
            }

            /**
             * Row ids are positions, as in the outer adapter.
             */
            public long getItemId(int position) {
                return position;
            }

            /**
             * holder的内容
             **/
            public class AudioItemHolder {
                RelativeLayout container;
                ImageView playIcon;
                ImageView stopIcon;
                TextView durationText;
            }
        }

        /**
         * 显示图片相关记录
         **/
        public class ImageAdapter extends BaseAdapter {

            /*** 成员变量 **/
            private Context mCtx;
            private ArrayList<ImageFile> imageList;
            private int itemSize;

            public ImageAdapter(Context context,
                                ArrayList<ImageFile> imageList) {
                mCtx = context;
                this.imageList = imageList;
                // Square cells, three per row, from the width left after 46dp. For example, a
                // 1080px screen at density 3 loses 138px, giving (1080 - 138) / 3 = 314px.
                itemSize = (getWindowManager().getDefaultDisplay().getWidth()
                        - getImageSaver(RecoderClassActivity.this).dpToPx(context, 46.0F)) / 3;
            }

            public int getCount() {
                return imageList != null && imageList.size() > 0 ? imageList.size() : 0;

            }

            public Object getItem(int position) {
                // The position must be inside the list; a null entry returns null.
                return imageList != null && imageList.get(position) != null ? imageList.get(position) : null;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                ImageItemHolder holder = null;
                if (convertView == null) {
                    holder = new ImageItemHolder();
                    convertView = View.inflate(mCtx,
                            R.layout.noteimgitem, null);
                    holder.picture = (ImageView) convertView
                            .findViewById(R.id.iv_memo_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageItemHolder) convertView.getTag();
                }
                // The image is cropped to fill the square cell instead of being letterboxed.
                holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Recycled cells are resized on every bind as well.
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.picture.setLayoutParams(para);

                // A non-empty originalUrl is shown as a thumbnail. A null or empty one falls back
                // to smallUrlHttp.
                if (imageList.get(position) != null) {
                    if (imageList.get(position).originalUrl != null && !imageList.get(position).originalUrl.equals("")) {
                        getHelper(RecoderClassActivity.this).displayThumbnail(imageList.get(position).originalUrl, holder.picture, null);
                    } else {
                        getHelper(RecoderClassActivity.this).displayImage(imageList.get(position).smallUrlHttp, holder.picture);
                    }
                }

                // On ACTION_DOWN the raw screen X and Y are stored through setPageIndex and
                // setPageSize, and the click handler reads them back. Returning false lets the
                // event continue so the click listener still fires.
                holder.picture.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setPageIndex(RecoderClassActivity.this, (int) event.getRawX());
                            setPageSize(RecoderClassActivity.this, (int) event.getRawY());
                        }
                        return false;
                    }
                });
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPictures(getPageIndex(RecoderClassActivity.this), getPageSize(RecoderClassActivity.this), imageList, position);
                    }
                });

                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * holder的内容
             **/
            public class ImageItemHolder {
                ImageView picture;
            }
        }

    }

    /**
     * 图片滑动adapter
     **/
    public class ImagePagerAdapter extends PagerAdapter {

        ArrayList<ImageFile> images;

        List<FrameLayout> pages;

        public ImagePagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> pages) {
            this.images = images;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // The count comes from pages, but instantiateItem indexes images with the same
            // position, so images needs at least as many entries as pages.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, as instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Child 0 of each page must be a ZoomImageView, or this cast fails.
            getHelper(RecoderClassActivity.this).displayBigImage(images.get(position).bigUrlHttp,
                    (ZoomImageView) pages.get(position).getChildAt(0), new ClassThumbnailLoadCallback(this, position));
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page is replaced by a new empty frame at the same index. This keeps
            // pages the same size, so getCount and later positions stay valid.
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position, buildEmptyFrame(RecoderClassActivity.this,
                    getPageIndex(RecoderClassActivity.this), getPageSize(RecoderClassActivity.this)));
        }

    }

}
