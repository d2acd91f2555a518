/*
 * Gives the app's fragments a base that turns lifecycle and visible-hint events into overridable
 * hooks, runs runtime permission requests through EasyPermissions, and offers shared toast and
 * loading-popup helpers. Visibility hooks are held back until onActivityCreated; after that
 * onFirstVisible fires once on the first visible hint, and onVisibleAction or onInvisible fire on
 * each hint change. A permission request stores its expected count and label in the AppState
 * singleton, and the EasyPermissions callbacks read them back to choose between
 * onPermissionGranted and onPermissionFailed. Resume and pause also report page start and end to
 * the analytics agent.
 */
package com.jalvitro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvitro.R;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import app.state.AppState;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    public Context activity;
    /**
     * Static, so one toast is shared by every BaseFragment instance and repeated calls replace its
     * text instead of stacking.
     */
    private static Toast toast;
    private ToastPopup loadingDialog;
    public final int typeFirst = 1;
    public final int typeSecond = 2;
    /**
     * Stays true until onActivityCreated, so visibility hooks never run before that point.
     */
    private boolean firstVisible = true;
    /**
     * True until onFirstVisible has run; it is never reset, so that hook fires at most once per
     * instance.
     */
    private boolean hasLoaded = true;

    public void initData() {
    }

    public void onFirstVisible() {
    }

    public View createContentView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint now that hooks are unblocked, so a fragment that is already
        // visible gets onFirstVisible and onVisibleAction.
        if (this.firstVisible) {
            this.firstVisible = false;
            setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initData so overrides can use the host activity.
        this.activity = getActivity();
        initData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        onPauseAction();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        onPageResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Success needs the granted list to match the count stored by the latest
        // requestPermissionsNow call; a partial grant reports failure with a fixed message.
        if (perms.size() == AppState.getInstance().count) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionFailed("获取权限失败", requestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanently denied permissions open the app settings dialog titled with the stored label
        // under request code 1000, and onPermissionFailed is not called in that case.
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity()).setTitle(AppState.getInstance().label).setRationale(getResources().getString(R.string.to_allow_permission)).setRequestCode(1000).build().show();
        } else {
            onPermissionFailed("权限被拒绝", requestCode);
        }
    }

    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionFailed(String desc, int requestCode) {
    }

    public void requestPermissionsNow(String[] per, int requestCode, String label) {
        // Stored globally, not per fragment, so a later request from any fragment overwrites the
        // values the callbacks compare against.
        AppState.getInstance().count = per.length;
        AppState.getInstance().label = label;
        // If everything is already held, the success hook runs synchronously and no system dialog
        // appears.
        if (EasyPermissions.hasPermissions(getActivity(), per)) {
            onPermissionGranted(requestCode);
        } else {
            EasyPermissions.requestPermissions(getActivity(), label, requestCode, per);
        }
    }

    public void onVisibleAction() {
    }

    public void onInvisible() {
    }

    public void onPauseAction() {
    }

    public void onPageResume() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.firstVisible) {
            return;
        }
        if (isVisibleToUser && this.hasLoaded) {
            this.hasLoaded = false;
            onFirstVisible();
        }
        if (getUserVisibleHint()) {
            onVisibleAction();
        } else {
            onInvisible();
        }
    }

    public void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setGravity(17, 0, 0);
        toast.setText(content);
        toast.show();
    }

    public void showLoading(@NonNull String text, @Nullable ToastPopup.DismissCallback mDismissCallback) {
        // Created lazily once and reused; updateLoading and updateLoadingWithCount do nothing
        // before the first showLoading.
        if (this.loadingDialog == null) {
            this.loadingDialog = new ToastPopup(getActivity());
        }
        this.loadingDialog.showToast(text, mDismissCallback);
    }

    public void updateLoading(int progress, @NonNull String text) {
        ToastPopup toastPopup = this.loadingDialog;
        if (toastPopup != null) {
            toastPopup.showMessage(progress, text);
        }
    }

    public void updateLoadingWithCount(int progress, @NonNull String text, int count) {
        ToastPopup toastPopup = this.loadingDialog;
        if (toastPopup != null) {
            toastPopup.showMessageFor(progress, text, count);
        }
    }
}
