/*
 * Splits EmojiList's tags into pages and builds each page lazily as a GridView with its own small
 * adapter. The pager calls instantiateItem when it needs a page and destroyItem when it drops one.
 * A cell maps back to its tag by the page offset plus its position. The same index drives both the
 * drawing and the click callback.
 */
package com.jalvitro.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalvitro.R;
import com.jalvitro.utils.AndroidUtils;

import java.util.Map;

/**
 * The expression panel under a message box: pages of 20 expressions, each page ending with a
 * delete key. Tapping an expression hands its tag to the listener.
 */
public class ExpressionPagerAdapter extends PagerAdapter {
    /**
     * Tags per page, not counting the delete key, so a full page has 21 cells.
     */
    static final int PAGE_SIZE = 20;
    private final Activity activity;
    private final ExpressionListener listener;
    private final String[] tags;
    private final Map<String, Integer> images;

    public ExpressionPagerAdapter(Activity activity, ExpressionListener listener) {
        this.activity = activity;
        this.listener = listener;
        EmojiList emojiList = new EmojiList();
        this.tags = emojiList.emojis;
        this.images = emojiList.getEmojiMap();
    }

    @Override
    public int getCount() {
        // Ceiling division: 24 tags give (24 + 19) / 20 = 2 pages.
        return (tags.length + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        final int first = page * PAGE_SIZE;
        // Only the last page can be short. With 24 tags, page 1 has first 20 and count 4.
        final int count = Math.min(PAGE_SIZE, tags.length - first);
        GridView grid = new GridView(activity);
        // Seven columns fit the 21 cells of a full page into three complete rows.
        grid.setNumColumns(7);
        grid.setVerticalSpacing(AndroidUtils.dpToPx(activity, 8));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell for the delete key, which always comes last on every page.
                return count + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < count ? tags[first + position] : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when one is offered. The size is set every time,
                // because a new view has no grid layout params.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                int size = AndroidUtils.dpToPx(activity, 30);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                if (position < count) {
                    image.setImageResource(images.get(tags[first + position]));
                } else {
                    image.setImageResource(R.drawable.icon_delete_expression);
                }
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below count are expressions. The single cell at count is the delete
                // key.
                if (position < count) {
                    listener.onExpressionSelected(tags[first + position]);
                } else {
                    listener.onDeleteClicked();
                }
            }
        });
        container.addView(grid);
        // The grid itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface ExpressionListener {
        void onExpressionSelected(String expression);

        void onDeleteClicked();
    }
}
