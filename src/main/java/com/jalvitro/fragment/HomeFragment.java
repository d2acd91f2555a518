package com.jalvitro.fragment;

import android.view.View;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    class ShareClickListener implements View.OnClickListener {
        final int type;
        final ClassBean clazz;
        final HomeFragment fragment;
        ShareClickListener(HomeFragment fragment, int type, ClassBean clazz) {
            this.fragment = fragment;
            this.type = type;
            this.clazz = clazz;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Share type 1 is sent as 2; any other type is sent as 1.
            int getWhich = type == 1 ? 2 : 1;
            // The timestamp is in whole seconds, narrowed to int.
            new ClassInviteRequest(fragment.getActivity()).requestClassInvite(clazz.classNumber, getWhich, HomeFragment.getSystemUtil(fragment).getVersionName(fragment.getActivity()), (int) (System.currentTimeMillis() / 1000), 1, new ClassInviteRequest.Callback() {
                @Override // com.jalvitro.getdata.ClassInviteRequest.Callback
                public void onStart() {
                    ShareNotifier.getInstance().showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.sharing));
                }

                @Override // com.jalvitro.getdata.ClassInviteRequest.Callback
                public void onResponse(String response) {
                    try {
                        // A missing responseData object throws inside the try, which shows the
                        // share_failed message. A missing wechatQRHttp gives an empty string and
                        // shows the same message.
                        String url = new JSONObject(response).optJSONObject("responseData").optString("wechatQRHttp");
                        if (url == null || url.equals("")) {
                            ShareNotifier.getInstance().showShortToast(fragment.getActivity(), fragment.getResources().getString(R.string.share_failed));
                        } else {
                            // The QR image URL is shared to WEIXIN, together with the class id and
                            // the original type.
                            new SocialShareHelper(fragment.getActivity()).shareImage(url, clazz.classId, type, SHARE_MEDIA.WEIXIN,
                                    null);
                        }
                    } catch (Exception e) {
                        ShareNotifier.getInstance().showShortToast(fragment.getActivity(), fragment.getResources().getString(R.string.share_failed));
                    }
                }

                @Override // com.jalvitro.getdata.ClassInviteRequest.Callback
                public void onFinish() {
                    ShareNotifier.getInstance().showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.no_network));
                }
            });
            // The popup is dismissed 300 ms after the request starts, whether or not a response
            // has arrived.
            fragment.uiHandler.postDelayed(new ShareRefreshTask(this), 300L);
        }

        class ShareRefreshTask implements Runnable {
            final ShareClickListener l;
            ShareRefreshTask(ShareClickListener l) {
                this.l = l;
            }

            @Override // java.lang.Runnable
            public void run() {
                HomeFragment.getPopupHelper(l.fragment).dismiss();
            }
        }
    }
}
