/*
 * Lets the user compose a message from text, emoji tags and a grid of at most nine picture cells,
 * then sends it through SystemCommentApi2. When the screen is started with the autoSubmit extra,
 * it instead submits a report built from intent extras. Pictures go into selectedImages from the
 * album picker or the camera, which both open from a popup that asks for permissions first. The
 * grid adapter draws that list plus an add tile, and tapping a picture opens a zoomable
 * full-screen pager that grows out of the tapped point. The emoji panel and the soft keyboard
 * replace each other through the expressionHidden flag, and SendCallback reads the package-visible
 * views to report send results.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.SystemCommentApi2;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ExpressionPagerAdapter;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateSysMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views have package access because ExpressionCallback and SendCallback read and change
     * them directly.
     */
    MyEditText contentEdit;
    TextView warningText;
    RelativeLayout warningLayout;
    TextView sendButton;
    /**
     * Overlay shown while a send is in progress. Its empty click listener, set in initViews,
     * absorbs taps so the controls underneath cannot be used.
     */
    private RelativeLayout layerLayout;
    private RelativeLayout expressionLayout;
    private MyGridView picGrid;
    
    private final AndroidUtils uiHelper = new AndroidUtils();
    final TextTipHelper warningBar = new TextTipHelper();
    
    /**
     * True while the emoji panel is closed. onClick and the edit field's focus listener always
     * change it together with the panel's visibility and the toggle button's icon.
     */
    private boolean expressionHidden = true;
    private ImageButton keyboardButton;
    private ViewPager expressionPager;
    RadioGroup expressionIndicator;
    private ImageLoaderHelper imageLoader;
    private PopupWindowHelper popupHelper;
    private ViewGroup rootView;
    
    /**
     * The pictures chosen for the message, in display order. The grid adapter, the full-screen
     * viewer and the send request all use this one list, so any change must be followed by
     * picAdapter.notifyDataSetChanged().
     */
    private final ArrayList<ImageFile> selectedImages = new ArrayList<>();
    private PicGridAdapter picAdapter;
    
    /**
     * Set when the viewer opens and cleared as soon as its closing animation starts, so a second
     * back press or tap during the animation does not start another close.
     */
    private boolean bigPicShowing = false;
    private ViewPager bigPicPager;
    /**
     * Position of the last tapped thumbnail relative to its parent. It is the pivot for the open
     * and close scale animations and is also used by pages that destroyItem recreates.
     */
    private int originX;
    private int originY;
    private RadioGroup bigPicIndicator;
    private BigPicPagerAdapter bigPicAdapter;
    private View bigPicView;
    
    /**
     * Each path in the returned files extra becomes a new local ImageFile. A cancelled pick, a
     * missing extra or an empty list leaves selectedImages unchanged.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                            ArrayList<String> fileNames = result.getData().getStringArrayListExtra("files");
                            if (fileNames != null && !fileNames.isEmpty()) {
                                for (String fileName : fileNames) {
                                    ImageFile img = new ImageFile();
                                    img.isNew = true;
                                    img.originalUrl = fileName;
                                    selectedImages.add(img);
                                }
                                picAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );

    private final ActivityResultLauncher<Intent> captureLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The output path is rebuilt from the name that launchCamera stored in
                        // TempFileHolder, so launchCamera must run before this callback. A picture
                        // is added only if that file exists.
                        if (result.getResultCode() == RESULT_OK && !constants.TempFileHolder.fileName.isEmpty()) {
                            File captured = new File(constants.StorageUtil.getDirectory(this, "temporary") + constants.TempFileHolder.fileName);
                            if (captured.exists()) {
                                ImageFile img = new ImageFile();
                                img.isNew = true;
                                img.originalUrl = captured.getAbsolutePath();
                                selectedImages.add(img);
                                picAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
    /**
     * Offers only the camera and album rows, because the file and video rows are hidden. Each
     * choice requests permissions with a code that onPermissionGranted maps back: 3 opens the
     * camera and 2 opens the album picker. The dismiss callback restores full window alpha.
     */
    private void showPicPopup() {
        View layout = View.inflate(getApplicationContext(), R.layout.item_popupwindows, null);
        popupHelper.reset();

        layout.findViewById(R.id.item_popupwindows_file).setVisibility(View.GONE);
        layout.findViewById(R.id.item_popupwindows_video).setVisibility(View.GONE);
        layout.findViewById(R.id.item_popupwindows_camera).setOnClickListener(v -> {
            requestPermissions(new String[]{constants.PermissionConstants.CAMERA}, 3, getResources().getString(R.string.permission_camera));
            popupHelper.dismiss();
        });
        layout.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(v -> {
            // From API 33 the album needs READ_MEDIA_IMAGES. Older versions request read and write
            // external storage instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{constants.PermissionConstants.READ_MEDIA_IMAGES}, 2, getResources().getString(R.string.permission_album));
            } else {
                requestPermissions(new String[]{constants.PermissionConstants.READ_EXTERNAL_STORAGE, constants.PermissionConstants.WRITE_EXTERNAL_STORAGE}, 2, getResources().getString(R.string.permission_album));
            }
            popupHelper.dismiss();
        });
        layout.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(v -> popupHelper.dismiss());
        
        popupHelper.showAtLocation(layout, rootView, () -> uiHelper.setWindowAlpha(this, 1.0f));
    }

    /**
     * Builds one viewer page. Child 0 is a ZoomImageView tagged loading whose tap callback closes
     * the viewer toward (startX, startY), and child 1 is a progress bar. Other code finds both by
     * these child indices, so the order of the addView calls must not change.
     */
    private FrameLayout createLoadingPage(int startX, int startY) {
        FrameLayout.LayoutParams params_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_1.gravity = Gravity.CENTER;

        FrameLayout frame = new FrameLayout(getApplicationContext());
        frame.setLayoutParams(params_1);

        ZoomImageView imageView = new ZoomImageView(this, () -> {
            if (bigPicShowing) {
                closeBigPic(startX, startY);
            }
        });
        imageView.setTag("loading");
        frame.addView(imageView);

        ProgressBar progress = new ProgressBar(this);
        // The spinner starts hidden; showBigPic and the page listener decide when it is shown.
        progress.setVisibility(View.GONE);
        progress.setLayoutParams(params_1);
        frame.addView(progress);
        return frame;
    }

    private RadioButton createIndicatorDot() {
        // The size is 10 by 10 raw pixels with a 10-pixel left margin, unlike the small variant
        // below, which converts 6 and 10 dp and so scales with screen density.
        RadioGroup.MarginLayoutParams params_1 = new RadioGroup.LayoutParams(10, 10);
        params_1.setMargins(10, 0, 0, 0);
        RadioButton button = new RadioButton(getApplicationContext());
        button.setLayoutParams(params_1);
        button.setBackgroundResource(R.drawable.bg_radiobutton);
        button.setButtonDrawable(null);
        return button;
    }

    private RadioButton createSmallIndicatorDot() {
        RadioGroup.MarginLayoutParams params_1 = new RadioGroup.LayoutParams(uiHelper.dpToPx(this, 6.0f), uiHelper.dpToPx(this, 6.0f));
        params_1.setMargins(uiHelper.dpToPx(this, 10.0f), 0, 0, 0);
        RadioButton button = new RadioButton(getApplicationContext());
        button.setLayoutParams(params_1);
        button.setBackgroundResource(R.drawable.bg_radiobutton1);
        button.setButtonDrawable(null);
        return button;
    }

    private void closeBigPic(int startX, int startY) {
        bigPicShowing = false;
        // Shrinks the viewer from full size to zero over 500 ms. Pivot type 0 is
        // Animation.ABSOLUTE, so the pivot is the pixel point (startX, startY).
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0, startX, 0, startY);
        animation.setDuration(500L);
        bigPicView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The viewer is hidden and its dots removed only once the animation ends. Removing the
            // dots matters because every showBigPic call adds a fresh dot for each image.
            public void onAnimationEnd(Animation animation) {
                bigPicView.setVisibility(View.GONE);
                bigPicIndicator.removeAllViews();
            }
        });
    }

    private void launchImagePicker() {
        Intent intent = new Intent();
        intent.setClass(this, ImageGridActivity2.class);
        // The picker receives the number already chosen as size and 9 as max. Its result comes
        // back through pickImageLauncher.
        intent.putExtra("size", selectedImages.size());
        intent.putExtra("max", 9);
        pickImageLauncher.launch(intent);
    }

    private void initPicGrid() {
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener((parent, view, position, id) -> {
            uiHelper.hideKeyboard(this);
            // The cell at index selectedImages.size() is the add tile. With 3 pictures, positions
            // 0 to 2 open the viewer and position 3 opens the popup; with 9 pictures only
            // positions 0 to 8 exist, so there is no add tile.
            if (position == selectedImages.size()) {
                showPicPopup();
            } else {
                showBigPic(originX, originY, selectedImages, position);
            }
        });
    }

    private void launchCamera() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        // The file name is a millisecond timestamp. It is kept in the shared TempFileHolder so
        // that captureLauncher can find the file afterwards.
        constants.TempFileHolder.fileName = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("output", FileProvider.getUriForFile(this, "com.jalvitro.fileprovider", new File(constants.StorageUtil.getDirectory(this, "temporary"), constants.TempFileHolder.fileName)));
        } else {
            intent.putExtra("output", Uri.fromFile(new File(constants.StorageUtil.getDirectory(this, "temporary"), constants.TempFileHolder.fileName)));
        }
        captureLauncher.launch(intent);
    }

    /**
     * Draws selectedImages as square thumbnails, each with a delete badge, followed by an add tile
     * while fewer than nine pictures are chosen.
     */
    private class PicGridAdapter extends BaseAdapter {


        /**
         * Three columns share the screen width minus 40 dp. For example, a 1080-pixel screen at
         * density 3 gives (1080 - 120) / 3 = 320 pixels per cell.
         */
        private final int itemSize = (getWindowManager().getDefaultDisplay().getWidth() - uiHelper.dpToPx(CreateSysMessageActivity.this, 40.0f)) / 3;

                @Override
                public int getCount() {
            // One more cell than there are pictures, for the add tile, but never more than 9. So 4
            // pictures give 5 cells, and 9 pictures give 9 cells with no add tile.
            return selectedImages.size() >= 9 ? 9 : selectedImages.size() + 1;
                }

                @Override
                public Object getItem(int position) {
                    // The add tile has no backing ImageFile, so it returns null.
                    if (position < selectedImages.size()) {
                        return selectedImages.get(position);
                    }
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    View rowView;
                    // A recycled row already carries its ViewHolder as a tag, so the view lookups
                    // run only when a row is first inflated.
                    if (convertView == null) {
                        holder = new ViewHolder();
                rowView = View.inflate(getApplicationContext(), R.layout.item_edit_recoder, null);
                holder.imageView = rowView.findViewById(R.id.iv_image);
                holder.deleteView = rowView.findViewById(R.id.iv_delete_recoder);
                        rowView.setTag(holder);
                    } else {
                rowView = convertView;
                        holder = (ViewHolder) convertView.getTag();
                    }

            // Every cell image is forced to the square itemSize, whatever its source.
            RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(itemSize, itemSize);
            holder.imageView.setLayoutParams(params_1);
                    if (parent.getChildCount() == position) {
                // Cells before the add tile show the delete badge and a thumbnail. A non-empty
                // originalUrl means a local file; otherwise the server's small image URL is
                // loaded.
                if (!selectedImages.isEmpty() && position != selectedImages.size()) {
                            holder.deleteView.setVisibility(View.VISIBLE);
                            if (selectedImages.get(position) != null) {
                        if (selectedImages.get(position).originalUrl != null && !selectedImages.get(position).originalUrl.isEmpty()) {
                            imageLoader.displayThumbnail(selectedImages.get(position).originalUrl, holder.imageView, null);
                                } else {
                                    imageLoader.displayImage(selectedImages.get(position).smallUrlHttp, holder.imageView);
                                }
                        // The tapped view's coordinates are stored as the pivot for the viewer's
                        // open animation and for its later close.
                        holder.imageView.setOnClickListener(v -> {
                                    originX = (int) v.getX();
                                    originY = (int) v.getY();
                                    uiHelper.hideKeyboard(CreateSysMessageActivity.this);
                                    showBigPic(originX, originY, selectedImages, position);
                                });
                            }
                        } else {
                            // The add tile shows the add-picture drawable and no delete badge.
                            holder.deleteView.setVisibility(View.GONE);
                            holder.imageView.setImageResource(R.drawable.vote_addpic);
                            if (position == 9) {
                                holder.imageView.setVisibility(View.GONE);
                            }
                        }
                    }

            // The bounds check stops a tap at the add tile's position from removing anything.
            // Removing shifts later pictures down by one index, and notifyDataSetChanged redraws
            // the grid.
            holder.deleteView.setOnClickListener(v -> {
                        if (position < selectedImages.size()) {
                            selectedImages.remove(position);
                            picAdapter.notifyDataSetChanged();
                        }
                    });

            return rowView;
                }

        class ViewHolder {
                    ImageView imageView;
                    ImageView deleteView;
                }
            }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    public void onBackPressed() {
        // Back first closes an open viewer, shrinking it toward the last thumbnail. The screen is
        // left only when no viewer is showing.
        if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && bigPicShowing) {
            closeBigPic(originX, originY);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_create_sys_message_send) {
            submitMessage();
        } else if (id == R.id.ib_keyboardOrExpression) {
            // Opening the panel clears focus and hides the keyboard first. After 200 ms the panel
            // is shown, and its pager, indicator dots and page listener are built again.
            if (expressionHidden) {
                expressionHidden = false;
                contentEdit.clearFocus();
                uiHelper.hideKeyboard(this);
                uiHandler.postDelayed(() -> {
                    keyboardButton.setImageResource(R.drawable.icon_keyboard);
                    expressionLayout.setVisibility(View.VISIBLE);
                    expressionPager.setAdapter(new ExpressionPagerAdapter(this, new ExpressionCallback(this)));
                    EmojiList emojis = new EmojiList();
                    int expressionCount = emojis.emojis.length;
                    // 20 expressions per page
                    int mod = expressionCount % 20;
                    // Pages hold 20 emojis and the count is rounded up. For example, 45 emojis
                    // give 45 / 20 = 2 full pages plus a remainder of 5, so 3 pages.
                    int pageCount = expressionCount / 20;
                    if (mod > 0) {
                        pageCount++;
                    }
                    expressionIndicator.removeAllViews();
                    for (int page = 0; page < pageCount; page++) {
                        expressionIndicator.addView(createSmallIndicatorDot());
                    }
                    expressionPager.addOnPageChangeListener(new ExpressionPageListener(this));
                    // The first dot is checked so the indicator matches page 0 when the panel
                    // first appears.
                    if (expressionIndicator != null && expressionIndicator.getChildAt(0) != null) {
                        ((RadioButton) expressionIndicator.getChildAt(0)).setChecked(true);
                    }
                }, 200L);
            } else {
                // Closing the panel gives focus back to the edit field and shows the keyboard
                // again.
                expressionHidden = true;
                expressionLayout.setVisibility(View.GONE);
                keyboardButton.setImageResource(R.drawable.icon_expression);
                contentEdit.requestFocus();
                uiHelper.showKeyboard(this);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The inflated root is kept in rootView because the picture popup is shown against it.
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_create_sys_message, null);
        setContentView(rootView);
        
        Intent intent = getIntent();
        // With autoSubmit, the report is sent right away using chatId and reportReason from the
        // intent and the stored userId. If any of them is missing, an error toast is shown, the
        // screen finishes, and the return skips the rest of the view setup.
        if (intent != null && intent.getBooleanExtra("autoSubmit", false)) {
            String userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
            String chatId = intent.getStringExtra("chatId");
            String reason = intent.getStringExtra("reportReason");
            if (userId == null || userId.isEmpty() || chatId == null || reason == null) {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), "举报参数错误");
                finish();
                return;
            }
            submitReport(userId, chatId, reason);
        }
        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.sys_manager));
        warningLayout = findViewById(R.id.rl_warning);
        warningText = findViewById(R.id.tv_warning);
        contentEdit = findViewById(R.id.et_content);
        picGrid = findViewById(R.id.picGrid);
        sendButton = findViewById(R.id.tv_create_sys_message_send);
        sendButton.setOnClickListener(this);
        keyboardButton = findViewById(R.id.ib_keyboardOrExpression);
        keyboardButton.setOnClickListener(this);
        expressionLayout = findViewById(R.id.rl_expression);
        expressionPager = findViewById(R.id.vp_expression);
        expressionIndicator = (RadioGroup) findViewById(R.id.rg_expression);
        layerLayout = findViewById(R.id.rl_layer);
        // This listener does nothing on purpose: it absorbs clicks on the overlay while a send is
        // in progress.
        layerLayout.setOnClickListener(v -> { });
        // The loader must be initialized before initPicGrid runs, because the grid adapter uses it
        // to draw thumbnails.
        imageLoader = new ImageLoaderHelper(getApplicationContext());
        imageLoader.init();
        popupHelper = new PopupWindowHelper(this);
        
        // When the edit field gains focus while the emoji panel is open, the panel closes and the
        // toggle icon changes back.
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!expressionHidden) {
                    expressionHidden = true;
                    expressionLayout.setVisibility(View.GONE);
                    keyboardButton.setImageResource(R.drawable.icon_expression);
                }
            }
        });
        // Returns false so the edit field still handles the touch itself, for cursor placement and
        // the keyboard.
        contentEdit.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                contentEdit.requestFocus();
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
            }
            return false;
        });
        // The delete key removes a whole trailing emoji tag. For example, "hi[smile]" becomes "hi"
        // when isEmojiTag accepts "[smile]". The check looks only at the end of the text, not at
        // the cursor.
        contentEdit.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                String text = contentEdit.getText().toString();
                if (text.endsWith("]")) {
                    int startIndex = text.lastIndexOf("[");
                    if (startIndex >= 0 && PhoneFormatter.isEmojiTag(text.substring(startIndex))) {
                        text = text.substring(0, startIndex);
                        contentEdit.setText(text);
                        contentEdit.setSelection(text.length());
                        // Returning true consumes the key, so the normal one-character delete does
                        // not also run.
                        return true;
                    }
                }
            }
            return false;
        });
        initPicGrid();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    void showSendState(int loading_state, String msg) {
        // State 1 shows the blocking overlay and any other value hides it. In this code, 1 marks a
        // send in progress and 2 marks it finished.
        if (loading_state == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, loading_state, msg);
    }

    private void submitMessage() {
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed before the check, so whitespace-only text counts as empty. A message
        // needs either text or at least one picture.
        if (content.isEmpty() && (selectedImages == null || selectedImages.isEmpty())) {
            ShareNotifier.getInstance().showShortToast(getApplicationContext(),getResources().getString(R.string.please_edit));
            return;
        }
        String userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        String loginName = PreferenceHelper.getString(getApplicationContext(), "loginName", "");
        // The request carries the stored userId and loginName, the app version name and
        // selectedImages. SendCallback receives the trimmed text and the userId so it can store
        // the sent message locally.
        new SystemCommentApi2(getApplicationContext()).publishSystemComment(userId, loginName, content, uiHelper.getVersionName(this), selectedImages ,new SendCallback(this ,content ,userId));
    }

    private void submitReport(String userId, String chatId, String reason) {
        try {

            if (reason == null || reason.trim().isEmpty()) {
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), "举报内容不能为空");

                return;
            }
            
            // The report goes through the same publish call as a message, with chatId in the
            // second argument and an empty picture list.
            new SystemCommentApi2(getApplicationContext()).publishSystemComment(userId, chatId, reason, uiHelper.getVersionName(this), new ArrayList<>(), 
                new SystemCommentApi2.SystemCommentCallback() {
                        @Override
                        public void onStart() {
                                showSendState(1, "正在提交举报...");
                            }

                        // Any response is treated as success here: the loading state ends, a
                        // thank-you toast is shown and the screen finishes.
                        @Override
                        public void onResponse(String response) {
                            showSendState(2, "举报已提交");
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(), "举报已成功提交，感谢您的反馈");
                                finish();
                            }

                            // This callback always shows a network error toast.
                            @Override
                            public void onFinish() {
                                ShareNotifier.getInstance().showShortToast(getApplicationContext(), "网络错误，请稍后重试");
                            }
                        });
            
        } catch (Exception e) {
            // Exceptions thrown while starting the request are shown in a toast together with
            // their message.
            ShareNotifier.getInstance().showShortToast(getApplicationContext(),"举报提交异常：" + e.getMessage());
        }
    }

    /**
     * Opens the viewer with a 500 ms grow animation from (startX, startY). It creates one loading
     * page and one indicator dot for each image, then selects position. The pages list is shared
     * with the adapter, so the page listener sees any page that destroyItem replaces.
     */
    public void showBigPic(int startX, int startY, ArrayList<ImageFile> images, int position) {
        originX = startX;
        originY = startY;
        bigPicShowing = true;
        bigPicView = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = findViewById(R.id.viewPager);
        bigPicIndicator = findViewById(R.id.radioGroup);
        List<FrameLayout> pages = new ArrayList<>();
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0, startX, 0, startY);
        animation.setDuration(500L);
        bigPicView.startAnimation(animation);
        bigPicView.setVisibility(View.VISIBLE);

        for (int i = 0; i < images.size(); i++) {
            bigPicIndicator.addView(createIndicatorDot());
            pages.add(createLoadingPage(startX, startY));
        }

        bigPicAdapter = new BigPicPagerAdapter(images, pages);
        bigPicPager.setAdapter(bigPicAdapter);
        // Clearing first stops listeners from earlier openings, which hold older page lists, from
        // firing on this adapter.
        bigPicPager.clearOnPageChangeListeners();
        bigPicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                ((RadioButton) bigPicIndicator.getChildAt(index)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) pages.get(index)).getChildAt(0)).updateMatrix();
                // The spinner is hidden only when the image view's tag equals show. Pages start
                // tagged loading.
                if (((FrameLayout) pages.get(index)).getChildAt(0).getTag().equals("show")) {
                    ((FrameLayout) pages.get(index)).getChildAt(1).setVisibility(View.GONE);
                } else {
                    ((FrameLayout) pages.get(index)).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }

            public void onPageScrolled(int index, float offset, int offsetPx) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        bigPicPager.setCurrentItem(position);
        // The dot and spinner updates are repeated here because setCurrentItem does not report
        // onPageSelected when position is already the current item, such as 0 right after
        // setAdapter.
        if (bigPicIndicator != null && bigPicIndicator.getChildAt(position) != null) {
            ((RadioButton) bigPicIndicator.getChildAt(position)).setChecked(true);
        }

        ((ZoomImageView) ((FrameLayout) pages.get(position)).getChildAt(0)).updateMatrix();
        if (((FrameLayout) pages.get(position)).getChildAt(0).getTag().equals("show")) {
            ((FrameLayout) pages.get(position)).getChildAt(1).setVisibility(View.GONE);
        } else {
            ((FrameLayout) pages.get(position)).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Serves pages that showBigPic built in advance, one for each image, so getCount equals the
     * number of pictures.
     */
    public class BigPicPagerAdapter extends PagerAdapter {

        private final List<FrameLayout> pageViews;

        ArrayList<ImageFile> pics;

        public BigPicPagerAdapter(ArrayList<ImageFile> pics, List<FrameLayout> pageViews) {
            this.pics = pics;
            this.pageViews = pageViews;
        }

        /**
         * The removed page is replaced by a fresh loading page at the same index. If the user
         * pages back, instantiateItem gets a view with no parent and loads the image into it
         * again.
         */
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
            pageViews.add(position, createLoadingPage(originX, originY));
        }

        public int getCount() {
            return pageViews.size();
        }

        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A non-empty originalUrl is loaded as a local file; otherwise the server's big image
            // URL is used. In both cases the load callback hides that page's spinner.
            if (pics.get(position).originalUrl != null && !pics.get(position).originalUrl.isEmpty()) {
                imageLoader.displayThumbnail(pics.get(position).originalUrl, (ZoomImageView) pageViews.get(position).getChildAt(0), bitmap -> BigPicPagerAdapter.this.pageViews.get(position).getChildAt(1).setVisibility(View.GONE));
            } else {
                imageLoader.displayOriginalImage(pics.get(position).bigUrlHttp, (ZoomImageView) pageViews.get(position).getChildAt(0), bitmap -> BigPicPagerAdapter.this.pageViews.get(position).getChildAt(1).setVisibility(View.GONE));
            }
            container.addView(pageViews.get(position), 0);
            // The page view itself serves as the key, which isViewFromObject compares by identity.
            return pageViews.get(position);
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // The request codes match those passed in showPicPopup: 3 for the camera and 2 for the
        // album.
        if (requestCode == 3) {
            launchCamera();
        } else if (requestCode == 2) {
            launchImagePicker();
        }
    }

    @Override
    public void reportPageView(Context ctx) {
        PageLogApi.logPage(ctx, "Teachers say the team sends messages");
    }

}
