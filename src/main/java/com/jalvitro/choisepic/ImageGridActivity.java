/*
 * Shows the device's images in a grid for the user to pick photos, then returns the chosen paths
 * to the caller. initViews builds the title bar, runs loadData to read the caller's already-used
 * count and limit, and then creates the thumbnail loader and adapter. The check listener flips
 * each ImageItem's isSelected flag and keeps selectedPaths in step with it. The finish button
 * returns the paths as the "files" string list with RESULT_OK, then clears the cache and resets
 * the flags.
 */
package com.jalvitro.choisepic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.R;
import com.jalvitro.activity.BaseActivity;
import com.jalvitro.getdata.PageLogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 照片选择页面
 * 
 */
public class ImageGridActivity extends BaseActivity {

	private int maxCount;
	private ImageGridAdapter adapter;
	private GridView gridView;
	private TextView finishText;
	private List<ImageItem> imageItems;
	private int currentSize;
	private ThumbnailLoader taskHelper;
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * The flags are reset after finish so the item objects do not keep a checked state if they are
	 * reused by a later picker.
	 */
	public void finishWithCleanup() {
		taskHelper.clearCache();
		this.finish();
		for (int i = 0; i < imageItems.size(); i++) {
			imageItems.get(i).isSelected = false;
		}
	}

	public void loadData() {
		Intent data = getIntent();
		try {
			// "size" counts photos already chosen elsewhere, and both extras default to 0. With
			// max at 0, every tap is refused, because 0 + 0 >= 0.
			currentSize = data.getIntExtra("size", 0);
			maxCount = data.getIntExtra("max", 0);
		} catch (Exception ef) {
		}
		MediaRepository repo = MediaRepository.getInstance(getApplicationContext());
		imageItems = repo.getImages();
	}

	public void returnSelectedFiles() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("files", selectedPaths);
		setResult(RESULT_OK, intent);
		finishWithCleanup();
	}

	ImageGridAdapter.OnItemCheckListener itemClickListener = new ImageGridAdapter.OnItemCheckListener() {

		@Override
		public void onItemCheck(int pos, ImageView ch) {
			String path = imageItems.get(pos).imagePath;
			if (imageItems.get(pos).isSelected) {
				imageItems.get(pos).isSelected = false;
				ch.setBackgroundResource(R.drawable.box);
				selectedPaths.remove(path);
			} else {
				// The limit includes earlier picks. For example, with currentSize 7 and maxCount
				// 9, a third new pick is refused because 2 + 7 >= 9.
				if (selectedPaths.size() + currentSize >= maxCount) {
					// Only a limit of exactly 9 shows the nine-photo message, and any other limit
					// shows the one-photo message.
					if (maxCount == 9) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_9_pic),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_1_pic),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					imageItems.get(pos).isSelected = true;
					ch.setBackgroundResource(R.drawable.checked);
					selectedPaths.add(path);
				}
			}
			// A refused pick returns early, so the counter changes only when the selection
			// changes.
			updateFinishText();
		}
	};

	@Override
	public void initViews() {
		setContentView(R.layout.activity_piclist);
		findViewById(R.id.rl_back).setVisibility(View.GONE);
		TextView titleCenterText = findViewById(R.id.tv_title_center);
		titleCenterText.setText(getString(R.string.picture_mode));
		finishText = findViewById(R.id.tv_title_right);
		finishText.setVisibility(View.VISIBLE);
		finishText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				returnSelectedFiles();
			}
		});
		// loadData must run before updateFinishText and the adapter, since both read the counts
		// and imageItems it sets.
		loadData();
		updateFinishText();
		taskHelper = new ThumbnailLoader(this);
		gridView = findViewById(R.id.gv_pics);
		adapter = new ImageGridAdapter(taskHelper, this, 0, imageItems, itemClickListener);
		gridView.setAdapter(adapter);
	}

	public void updateFinishText() {
		// With 2 picked, size 7 and max 9, this shows the finish string followed by "[9/9]".
		finishText.setText(getResources().getString(R.string.finish) + "[" + (selectedPaths.size() + currentSize) + "/"
				+ maxCount + "]");
	}

	@Override
	public void reportPageView(Context ctx) {
		PageLogApi.logPage(ctx, "Select photos");
	}
}
