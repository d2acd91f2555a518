/*
 * Hosts the main screen: four tab fragments in a ViewPager, a row of bottom tab views kept in step
 * with the page, and start-up work done once in initViews. The fragments array is shared by the
 * pager adapter, which replaces its entries with the instances the FragmentManager actually shows,
 * and by the permission callbacks, which forward results to every tab. Page swipes and tab clicks
 * both end in selectTab, which marks exactly one tab view selected.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.fragment.BaseFragment;
import com.jalvitro.fragment.ClassesFragment;
import com.jalvitro.fragment.DataFragment;
import com.jalvitro.fragment.MailListFragment;
import com.jalvitro.fragment.MineFragment;
import com.jalvitro.getdata.VersionChecker;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.push.PushIdHelper;
import com.jalvitro.utils.PreferenceHelper;

/**
 * 主页: the four tabs (classes, contacts, files, me) in a ViewPager with a bottom bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index order must match tabIds, so position 2 is both DataFragment and tv_tab_file.
     */
    private final Fragment[] fragments = {new ClassesFragment(), new MailListFragment(), new DataFragment(), new MineFragment()};
    private final int[] tabIds = {R.id.tv_tab_classes, R.id.tv_tab_contact, R.id.tv_tab_file, R.id.tv_tab_mine};
    private ViewPager viewPager;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.vp_content);
        // BaseFragment's lazy loading relies on user-visible hints, and all four tabs stay alive.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // After the activity is recreated, the FragmentManager restores existing fragments
                // instead of calling getItem, so storing the returned instance keeps the array
                // pointing at the fragments on screen; the permission forwarding below depends on
                // this.
                fragments[position] = fragment;
                return fragment;
            }
        });
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Marks the first tab directly, because onPageSelected is not called for the initial page.
        selectTab(0);
        // The silent update check at start, with the me tab's share counts: what the server asks for goes through
        // the message queue.
        int[] shares = MineFragment.shareCounts(this, PreferenceHelper.getString(this, "userId", ""));
        new VersionChecker().checkVersion(this, PushIdHelper.getPushType(), PushIdHelper.getPushId(this),
                PushIdHelper.getRegId(this), PushIdHelper.getPushChannelCode(), shares[0], shares[1], false);
        // The school prompt, until it has been shown once (SchoolLocator sets the flag as it closes).
        if (!PreferenceHelper.getBoolean(this, "has_show_school_location", false)) {
            MessageQueue.getInstance().enqueue(MessageQueue.MessageType.LOCATION_SEARCH, "");
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabIds.length; i++) {
            // Exactly one tab view ends up selected; a position outside 0 to 3 clears them all.
            findViewById(tabIds[i]).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                // Passing false switches pages without the slide animation; a view id that is not
                // a tab changes nothing.
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    /**
     * The tabs ask for permissions through this activity (BaseFragment.requestPermissionsNow), so
     * their results are handed on to them.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Every tab receives every result, so each BaseFragment must ignore request codes it did
        // not issue, and the cast requires every tab to extend BaseFragment.
        for (Fragment fragment : fragments) {
            ((BaseFragment) fragment).onPermissionGranted(requestCode);
        }
    }

    @Override
    public void onPermissionError(String msg, int requestCode) {
        super.onPermissionError(msg, requestCode);
        // Failures are forwarded to all tabs the same way, through onPermissionFailed.
        for (Fragment fragment : fragments) {
            ((BaseFragment) fragment).onPermissionFailed(msg, requestCode);
        }
    }

    /**
     * The empty body means this activity reports no page view of its own.
     */
    @Override
    public void reportPageView(Context context) {
    }
}
