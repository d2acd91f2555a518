/*
 * Shows the device's images, and optionally its videos, in a grid for picking, then returns the
 * chosen image paths or one chosen video as the activity result. initViews wires the controls and
 * calls readIntentExtras for the caller's limits and media list. It then builds the grid adapter
 * with itemListener, which keeps selectedPaths, videoSelected and selectedVideo in step with each
 * tap. The preview button opens either a full-screen pager of the selected images or a video
 * player, each fading in and out over 500 ms. The back key closes whichever preview is open before
 * leaving. confirmSelection packs the result, and closePicker clears the thumbnail cache before
 * finishing.
 */
package com.jalvitro.choisepic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.media.FrameListener;

import com.jalvitro.R;
import com.jalvitro.activity.BaseActivity;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ZoomImageView;
import com.jalvitro.videoplayer.ImageCache;
import com.jalvitro.videoplayer.VideoPlayerManager;
import com.jalvitro.videoplayer.MyVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择activity页面
 */
public class ImageGridActivity2 extends BaseActivity {

    /**
     * 控制面板上的按钮
     */
    private TextView finishButton;//确定图片
    private RelativeLayout originalLayout;//原图按钮
    /**
     * Holds one dot per previewed image; it is emptied when the preview fades out, so each new
     * preview starts with no dots.
     */
    private RadioGroup indicatorGroup;//查看大图时滑动的点

    /**
     * The same list is passed to the grid adapter, and itemListener reads it by the adapter's
     * position, so positions in both must refer to the same items.
     */
    private List<ImageItem> imageList;
    private ImageGridAdapter gridAdapter;//图片选择adaper
    private ThumbnailLoader picker;//缩略图加载工具类
    /**
     * Defaults to 0 when the caller sends no "max" extra; then the limit check in onItemCheck
     * always trips and nothing can be selected.
     */
    private int maxCount;//需要选择的最大图片数量
    /**
     * Count the caller already holds; it is added to selectedPaths.size() in every limit check,
     * mode switch and button label.
     */
    private int selectedCount;//已选择的图片数量
    private boolean isChat;//是否在聊天界面调用图片选择器
    private boolean showVideos;//是否显示视频


    /**
     * Returned to the caller as the "files" extra and also used directly as the image preview's
     * page list.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<String>();//存放所有被选择的图片文件路径集合

    /**
     * Follows the state of the last video tapped; taps on images leave it unchanged.
     */
    private boolean videoSelected = false;//标识是否选择的是视频
    private ImageItem selectedVideo;//如果是视频,选择的视频对象
    private boolean originalChecked =false;//标识是否选取了原图

    private View bigPicView;//查看大图布局

    /**
     * 回调接口
     *
     */
    ImageGridAdapter.OnItemCheckListener itemListener = new ImageGridAdapter.OnItemCheckListener()
    {
        // Toggles the tapped item, updates its check box and selectedPaths, and then derives the
        // video flag, the adapter mode and the original-button visibility from the new total.
        @Override
        public void onItemCheck(int position, ImageView view) {
            // 更新选择列表的图片
            String imagePath = imageList.get(position).imagePath;
            // An item that is already selected is always deselected, with no limit check.
            if (imageList.get(position).isSelected) {
                imageList.get(position).isSelected = false;
                view.setBackgroundResource(R.drawable.box);
                selectedPaths.remove(imagePath);

            }else if(imageList.get(position).isVideo &&selectedPaths.size()+selectedCount>=1){// 如果是视频，只能选择一个视频
                // An unselected video is refused whenever anything is already chosen here or by
                // the caller, so a video can only be the sole selection.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_1_video), Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                // The total includes the caller's items: with maxCount 9, selectedCount 2 and 7
                // paths, 2+7 >= 9, so the tap is refused.
                if ((selectedPaths.size()+ selectedCount) >= maxCount) {
                    // 弹出提示窗，超出指定数
                    if(maxCount==9){
                        // Only a limit of exactly 9 gets this message; any other limit shows the
                        // one-picture text.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_9_pic), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_1_pic), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                view.setBackgroundResource(R.drawable.checked);
                imageList.get(position).isSelected = true;
                selectedPaths.add(imagePath);
            }

            // 更新是否是视频的标识变量
            if(imageList.get(position).isVideo){
                // Deselecting a video sets this back to false, which lets images be chosen again.
                videoSelected = imageList.get(position).isSelected;
            }
            // 根据已选数量更新适配器的选择模式和原图按钮
            if (selectedPaths.size()+ selectedCount == 0) {
                // Back to mode 0 once nothing is chosen; the original button returns because no
                // video is selected.
                gridAdapter.setMode(0);
                originalLayout.setVisibility(View.VISIBLE);
            }else if(selectedPaths.size()+ selectedCount == 1) {
                // At exactly one item, the video flag picks the mode: a lone video gives mode 1
                // and hides the original button, and a lone image gives mode 2. Totals above one
                // leave the mode unchanged.
                if(videoSelected){
                    selectedVideo = imageList.get(position);
                    gridAdapter.setMode(1);
                    originalLayout.setVisibility(View.GONE);
                }else{
                    selectedVideo = null;
                    gridAdapter.setMode(2);
                    originalLayout.setVisibility(View.VISIBLE);
                }
            }
           // Refreshes the count shown on the button after every accepted tap.
           updateFinishButton();
        }
    };


    /**
     * Loads the full pictures for the preview pager; it is created at the end of initViews.
     */
    private ImageLoaderHelper thumbnailLoader;


    /**
     * Set while the video preview is visible, so the back key closes the preview before leaving
     * the screen.
     */
    boolean videoShowing =false;

    /**
     * Guards hideBigPicView so that taps and the back key only close a preview that is open.
     */
    private boolean browsing=false;//标识是否正在浏览大图


    MyVideoPlayer videoPlayer;//视频播放器

    /**
     * 生成查看大图页面的page
     * @return page
     */
    private FrameLayout createPageFrame(){
        // Child 0 of each page is the zoom view and child 1 is the spinner; onPageSelected,
        // showImagePreview and ImagePagerAdapter find them by these indexes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        FrameLayout frameLayout = new FrameLayout(this.getApplicationContext());
        frameLayout.setLayoutParams(params);
        View view = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {
            @Override
            public void onClick() {
                // Once browsing is cleared, a second tap during the fade-out does nothing.
                if(browsing){
                    hideBigPicView();
                }
            }
        });
        // onPageSelected shows the spinner unless this tag equals "show"; a new page starts as
        // "loading".
        view.setTag("loading");
        frameLayout.addView(view);
        View loadingView =  new ProgressBar(this);
        // Hidden at first; page selection decides whether the spinner shows.
        loadingView.setVisibility(View.GONE);
        loadingView.setLayoutParams(params);
        frameLayout.addView(loadingView);
        return frameLayout;
    }

    /**
     * 生成滑动时的点
     * @return radioButton
     */
    private RadioButton createIndicatorButton(){
        // A 10 by 10 pixel dot with a 10 pixel left gap from its neighbour.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10,10);
        params.setMargins(10,0,0,0);//各边的大小
        RadioButton radioButton = new RadioButton(this.getApplicationContext());
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
        // Removing the button drawable leaves only the background, which draws the dot.
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    /**
     * 隐藏大图
     */
    private void hideBigPicView(){
        // Cleared before the fade starts, so input during the 500 ms fade cannot start a second
        // hide.
        browsing=false;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        alphaAnimation.setDuration(500);
        bigPicView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dots are removed only after the fade, because showImagePreview adds a fresh set
                // each time it opens.
                bigPicView.setVisibility(View.GONE);
                indicatorGroup.removeAllViews();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 暂停视频播放
     */
    @Override
    public void onStopHook(){
        super.onStopHook();
        // Pauses the shared player when the screen stops, so a preview does not keep playing in
        // the background.
        VideoPlayerManager.getInstance().pause();
    }

    /**
     * 隐藏视频预览
     */
    public void hideVideoPlayer(){
        // Cleared at once, so the back key stops targeting the player during its fade.
        videoShowing=false;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        alphaAnimation.setDuration(500);
        videoPlayer.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoPlayer.setVisibility(View.GONE);
                // Reset after the fade, so the next preview prepares the player from scratch.
                videoPlayer.reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void closePicker() {
        // Clears the grid thumbnail cache before the activity ends.
        picker.clearCache();
        finish();
    }


    public void readIntentExtras() {

        Intent options = getIntent();
        // If any read here throws, the later fields keep their defaults; the media list below
        // still loads.
        try {
            selectedCount = options.getIntExtra("size", 0);
            maxCount= options.getIntExtra("max",0);
            isChat = options.getBooleanExtra("isChat", false);
            showVideos=options.getBooleanExtra("showVideos",false);
            boolean isOriginal=options.getBooleanExtra("showOriginalButton",false);
            if(isOriginal ){
                // originalLayout must already be found, which is why initViews looks it up before
                // calling this method.
                originalLayout.setVisibility(View.VISIBLE);
            }else{
                originalLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
        // 判断是否需要视频
        if(showVideos){
            // With videos on, the list holds images and videos mixed and sorted by date; otherwise
            // it holds only images.
            imageList = MediaRepository.getInstance(getApplicationContext()).getAllMedia();
        }else{
            imageList = MediaRepository.getInstance(getApplicationContext()).getImages();
        }
    }

    /**
     * 确定选择时处理
     */
    public void confirmSelection()
    {
        Intent data = new Intent();
        // The video form is used only when the lone selection is a video; otherwise the image
        // paths and the original flag are returned.
        if (videoSelected&&selectedVideo!=null)
        {
            data.putExtra("isVideo",true);
            // Works because ImageItem is Serializable.
            data.putExtra("video",selectedVideo);
        }
       else{
            data.putExtra("original",originalChecked);
            data.putStringArrayListExtra("files",selectedPaths);
        }
        setResult(RESULT_OK, data);
        closePicker();
    }


    /**
     * 视频预览
     * @param videoItem
     */
    public void showVideoPreview(ImageItem videoItem){
        // A null item, or an item with a null or empty path, opens nothing.
        if(videoItem==null||videoItem.imagePath==null||videoItem.imagePath.equals("")){
            return;
        }
        videoShowing=true;
        videoPlayer = findViewById(R.id.videoplayer);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation.setDuration(500);
        videoPlayer.startAnimation(alphaAnimation);
        videoPlayer.setVisibility(View.VISIBLE);
        // A cached frame is used only when the duration is also known; with a duration of 0 the
        // player takes the thumbnail path even if a frame is cached.
        Bitmap bitmap = ImageCache.getInstance().getBitmap(videoItem.imagePath);
        if(bitmap!=null&&videoItem.videoDuration!=0){
            LogUtils.logInfo(getClass(), "图片已经缓存........");
            videoPlayer.prepareWithBitmap(this, videoItem.imagePath,bitmap,videoItem.videoDuration,false,0);
        }else{
            // 缩略图
            videoPlayer.prepareWithThumbnail(this, videoItem.imagePath,new FrameListener() {
                // Frames delivered while preparing are cached under the video path for the next
                // preview of the same video.
                @Override
                public void onFrame(Bitmap bitmap, int timeMills, int frameCounter) {
                    // 把取到的视频帧存入缓存
                    ImageCache.getInstance().putBitmap(videoItem.imagePath,bitmap);
                }
            },false,0);
            LogUtils.logInfo(getClass(), "图片还未缓存........");
        }
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the player closes the preview.
                hideVideoPlayer();
            }
        });
    }


    /**
     * 预览已选的图片
     * @param picPathList
     */
    public void showImagePreview( ArrayList<String>  picPathList) {
        // Set first, so taps on the pages and the back key can close this preview.
        browsing=true;
        bigPicView= findViewById(R.id.rl_browse_bigpic);
        ViewPager viewPager = findViewById(R.id.viewPager);
        indicatorGroup= findViewById(R.id.radioGroup);
        List<FrameLayout> frames = new ArrayList<>();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation.setDuration(500);
        bigPicView.startAnimation(alphaAnimation);
        bigPicView.setVisibility(View.VISIBLE);
        // One dot and one page per path: three selected images give three dots and three frames.
        // The preview button only calls this with at least one path, so frames.get(0) below
        // exists.
        for (int i=0;i<picPathList.size();i++){
            indicatorGroup.addView(createIndicatorButton());
            frames.add(createPageFrame());
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(picPathList,frames);
        // Removes the listener from a previous preview, whose frames list is no longer shown.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the dot, the zoom matrix and the spinner matched to the newly shown page.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton)indicatorGroup.getChildAt(position)).setChecked(true);
                ((ZoomImageView)frames.get(position).getChildAt(0)).updateMatrix();

                //当图片显示完毕，隐藏loading动画
                if(frames.get(position).getChildAt(0).getTag().equals("show")){
                    // The spinner hides only once the zoom view's tag reads "show".
                    frames.get(position).getChildAt(1).setVisibility(View.GONE);
                }else{
                    frames.get(position).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Setting item 0 does not call onPageSelected here, so the dot, matrix and spinner for the
        // first page are set by hand below.
        viewPager.setCurrentItem(0);
        if(  indicatorGroup !=null&& indicatorGroup.getChildAt(0)!=null){
        ((RadioButton)indicatorGroup.getChildAt(0)).setChecked(true);
        }
        //初始化的时候第一张图片不走事件，手动走一下
        ((ZoomImageView)frames.get(0).getChildAt(0)).updateMatrix();
        if(frames.get(0).getChildAt(0).getTag().equals("show")){
            frames.get(0).getChildAt(1).setVisibility(View.GONE);
        }else{
            frames.get(0).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新完成按钮的文字
     */
    public void updateFinishButton() {
        // Example: selectedCount 2 and three selected paths show the send or finish text followed
        // by "(5)".
        if(isChat){
            finishButton.setText(getResources().getString(R.string.send) + "(" + (selectedPaths.size()+selectedCount) + ")");
        }else {
            finishButton.setText(getResources().getString(R.string.finish) + "(" + (selectedPaths.size()+selectedCount) + ")");
        }
    }

    /**
     * 返回键先关闭大图或视频预览
     */
    @Override
    public void onBackPressed() {
        // The image preview closes first, then the video preview, and only with neither open does
        // the screen go back.
        if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && browsing) {
            hideBigPicView();
            return;
        }
        if (videoShowing) {
            hideVideoPlayer();
            return;
        }
        super.onBackPressed();
    }


    /**
     * 滑动图片集合适配器
     */
    public class ImagePagerAdapter extends PagerAdapter {
        ArrayList<String>paths;
        /**
         * This is the same list showImagePreview builds, so frames swapped in here are also what
         * onPageSelected sees.
         */
        private final List<FrameLayout> pages;
        public ImagePagerAdapter(ArrayList<String>paths,List<FrameLayout> pages){
            this.paths=paths;
            this.pages=pages;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // The removed frame is replaced by a fresh one at the same index, so the list keeps
            // its size and a page that comes back loads into a clean frame.
            container.removeView(pages.get(position));
            pages.remove(position);
            pages.add(position,createPageFrame());
        }

        @Override
        public int getCount() {
            // Equal to the number of paths, since showImagePreview makes one frame per path.
            return pages.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Null or empty paths get no image, only the frame and its spinner.
            if(paths.get(position)!=null&&!paths.get(position).equals("")){
                // Loads into the page's zoom view and hides its spinner when the bitmap arrives.
                thumbnailLoader.displayThumbnail(paths.get(position),(ZoomImageView)pages.get(position).getChildAt(0),new ImageLoaderHelper.BitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bm) {
                        //当大图显示完毕，隐藏loading动画
                        pages.get(position).getChildAt(1).setVisibility(View.GONE);
                    }
                });
            }
            container.addView(pages.get(position),0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // instantiateItem returns the frame itself, so identity matches a view to its page.
            return arg0==arg1;
        }
    }

    @Override
    public void initViews(){
        // Builds the screen. originalLayout and finishButton are looked up before readIntentExtras
        // and updateFinishButton use them.
        setContentView(R.layout.activity_piclist2);


        //返回按钮
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.picture_mode));

        //预览按钮
        findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected video opens the player; otherwise images are previewed only if at
                // least one was chosen here.
                if(videoSelected){
                    showVideoPreview(selectedVideo);
                }else{
                    if(selectedPaths.size()>0){
                        showImagePreview(selectedPaths);
                    }
                }
            }
        });

        //原图按钮
        originalLayout= findViewById(R.id.rl_original);
        final ImageView originalIcon= findViewById(R.id.iv_original);
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the flag and icon; the flag is sent with image results and ignored
                // for a video.
                originalChecked=!originalChecked;
                if(originalChecked){
                    originalIcon.setImageResource(R.drawable.icon_file_selected);
                }else{
                    originalIcon.setImageResource(R.drawable.icon_file_unselect);
                }
            }
        });

        //完成按钮
        finishButton=findViewById(R.id.tv_select_ok);
        finishButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                confirmSelection();
            }
        });


        //解析传递过来的意图
        readIntentExtras();

        //更新完成按钮的文本内容
        updateFinishButton();

        // Thumbnail loader passed to the grid adapter and cleared by closePicker.
        picker = new ThumbnailLoader(this);

        //设置gridview的适配器
        GridView gridView = findViewById(R.id.gv_pics);

        // The start mode follows the same rule as itemListener: mode 0 when the caller holds
        // nothing, otherwise mode 2.
        int selectedMode = 2;
        if (selectedCount == 0) {
            selectedMode = 0;
        }
        gridView.setAdapter(gridAdapter = new ImageGridAdapter(picker, this,
                selectedMode, imageList, itemListener));

        // Created after the grid is set up; it is first needed when the image preview opens.
        thumbnailLoader = new ImageLoaderHelper(getApplicationContext());
        thumbnailLoader.init();
    }


    @Override
    public void releaseResources(){
        super.releaseResources();
    }

    @Override
    public void reportPageView(Context context) {
        // Reports this screen under the name "Select photos".
        PageLogApi.logPage(context, "Select photos");

    }


}
