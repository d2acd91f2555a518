/*
 * Finds schools near the device, lets the user pick one from a list or type a name in a dialog,
 * and uploads the choice. A one-shot location fix from startLocating or LocationReceiver goes to
 * searchNearbySchools, whose POI results replace schoolList. The joined result names go to
 * fetchSchoolInfo, which fills teacherNumMap and then either refreshes the open dialog or queues a
 * LOCATION_SHOW message. showSchoolDialog builds the dialog once and only refreshes it while it is
 * showing. Its select button calls submitSchool, whose SchoolUpdateCallback reaches back through
 * the package-private getters near the end of the class.
 */
package com.jalvitro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jalvitro.R;
import com.jalvitro.getdata.SchoolInfoRequest;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.xwidget.PositionedToastPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolLocator {
    private final Context context;

    private final Activity activity;

    /**
     * Popup that SchoolUpdateCallback reaches through getLoadingDialog to show upload progress and
     * results over dialogView.
     */
    private final PositionedToastPopup loadingDialog;

    /**
     * Set by showSchoolDialog and null before its first call; while it is showing, later calls
     * only refresh the views below instead of building a new dialog.
     */
    private AlertDialog dialog;

    /**
     * Holds the inflated dialog layout; SchoolUpdateCallback anchors its popup to it, so it is
     * null until the dialog has been built.
     */
    private View dialogView;

    private TextView noSchoolTip;

    private ListView schoolListView;

    private LinearLayout tipLayout;

    private EditText schoolNameInput;

    public SchoolLocator(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        loadingDialog = new PositionedToastPopup(activity);
        // Initializes the map SDK in the constructor, so it is set up before searchNearbySchools
        // creates a PoiSearch.
        SDKInitializer.initialize(context);
    }

    /**
     * Latitude and longitude hold the last fix written by either location listener and stay 0
     * until one arrives, which the listeners treat as no fix.
     */
    private double latitude;

    private double longitude;

    /**
     * Shared by every PoiSearch that searchNearbySchools creates.
     */
    private final OnGetPoiSearchResultListener poiSearchListener = new  OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {

            try {
                LogUtils.logInfo(getClass(), "POI检索结果:"+result.getTotalPoiNum()+", "+result.getTotalPageNum()+", "+result.getCurrentPageNum());
                // Result names are joined with "_@@@_" and no trailing separator, e.g. names A, B,
                // C give "A_@@@_B_@@@_C", the string passed to fetchSchoolInfo.
                StringBuilder sb = new StringBuilder();
                // Each search replaces the list, and a selection made in the old list is dropped.
                schoolList.clear();
                selectedIndex = -1;
                List<PoiInfo> poiInfoList = result.getAllPoi();
                if (null != poiInfoList && !poiInfoList.isEmpty()) {
                    for (int index = 0; index < poiInfoList.size(); index++) {
                        LogUtils.logInfo(getClass(), "POI检索结果第" + (index + 1) + "条: " + poiInfoList.get(index).name);
                        sb.append(poiInfoList.get(index).name);
                        if(index<poiInfoList.size()-1)
                            sb.append("_@@@_");
                    }
                    schoolList.addAll(poiInfoList);
                }
                // When there are names, the dialog refresh is left to fetchSchoolInfo's response,
                // so teacher counts are stored before the list is drawn; the return keeps the
                // refresh below from running a second time.
                if(!sb.toString().isEmpty()){
                    fetchSchoolInfo(sb.toString());
                    return;
                }
                // With no results, schoolList is empty, so an open dialog switches to the
                // no-school tip at once; otherwise a LOCATION_SHOW message is queued.
                if (dialog != null && dialog.isShowing()) {
                    showSchoolDialog(activity);
                } else {
                    MessageQueue.getInstance().enqueue(MessageQueue.MessageType.LOCATION_SHOW, "");
                }
            }catch (Exception e){
                // Any exception above, such as one from a null result, only logs; the dialog is
                // then neither refreshed nor queued.
                LogUtils.logInfo(SchoolLocator.class, "检索失败......");
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };

    /**
     * Current POI results, cleared and refilled by each search; after setItems the adapter holds
     * this same list object, so both see the same contents.
     */
    private final List<PoiInfo> schoolList = new ArrayList<>();

    private final SchoolAdapter schoolAdapter = new SchoolAdapter();

    /**
     * Position in schoolList picked in the dialog, or -1 for none; it is reset by each new search,
     * by typing a non-blank name, or by tapping the picked row again.
     */
    private int selectedIndex = -1;

    /**
     * Uploads the chosen school; the same timestamp and stored userId go to SchoolUpdateCallback,
     * so the local user row is written with the values that were sent. A typed name is sent with
     * empty address, province, city and area.
     */
    private void submitSchool(final String schoolName, String address, String province, String city, String area) {
        // Falls back to an empty id when no userId has been stored.
        String myUserId = PreferenceHelper.getString(context, "userId", "");

        // 提交信息
        int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);
        // The timestamp above is whole seconds cast to int, e.g. 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        TeacherInfoUploadApi uploadApi = new TeacherInfoUploadApi(context);
        uploadApi.uploadTeacherInfo("", currentTimeStamp, "", "", schoolName, address, province, city, area, new SchoolUpdateCallback(this, schoolName, currentTimeStamp, myUserId));

    }

    /**
     * Maps school name to teacher count text; entries are only added or overwritten, so names from
     * earlier searches stay and are looked up by POI name in SchoolAdapter.getView.
     */
    private final Map<String, String> teacherNumMap = new HashMap<>();

    /**
     * Sends the joined names with the app version name and a seconds timestamp; onResponse parses
     * the reply into teacherNumMap and then shows the list.
     */
    public void fetchSchoolInfo(String schoolNames) {

        SchoolInfoRequest schoolInfoRequest = new SchoolInfoRequest(context);
        AndroidUtils androidUtils = new AndroidUtils();
        String versionName = androidUtils.getVersionName(context);
        final int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);
        schoolInfoRequest.requestSchoolInfo(schoolNames, versionName, currentTimeStamp, new SchoolInfoRequest.ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    // optInt gives 0 when the key is missing, so a reply without responseStatus is
                    // parsed like a success.
                    int requestStatus = jsonResponse.optInt("responseStatus");
                    if (requestStatus == 0) {
                        // 解析响应数据
                        JSONObject responseDataObj = jsonResponse.optJSONObject("responseData");
                        if (responseDataObj != null) {
                            JSONArray array = responseDataObj.optJSONArray("schoolInfos");
                            if(array!=null && array.length()>0){
                                for(int a = 0; a<array.length(); a++){
                                    JSONObject obj = array.optJSONObject(a);
                                    if(obj!=null){
                                        // optString gives "" for a missing key, so an entry
                                        // without schoolName is stored under an empty name, which
                                        // no POI row shows.
                                        teacherNumMap.put(obj.optString("schoolName"), obj.optString("teacherNum"));
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    String es = e.getMessage();
                    LogUtils.logInfo(SchoolLocator.class, "获取学校信息解析异常："+es);
                }finally{
                    // Runs after success, a non-zero status or a parse error alike, so each reply
                    // that reaches onResponse ends with the list shown or LOCATION_SHOW queued.
                    if (dialog != null && dialog.isShowing()) {
                        showSchoolDialog(activity);
                    } else {
                        MessageQueue.getInstance().enqueue(MessageQueue.MessageType.LOCATION_SHOW, "");
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks for a single location fix; the listener stores it and, when both coordinates are
     * positive, runs searchNearbySchools on a new thread. Each call creates and starts its own
     * LocationClient.
     */
    public void startLocating() {
        LocationClient mLocClient = new LocationClient(context);
        mLocClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null location leaves the fields as they were, so a search can still run on
                // coordinates from an earlier fix.
                if (bdLocation != null) {
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                }
                // Before any fix both fields are still 0, so no search starts and only a failure
                // line is logged.
                if (latitude > 0 && longitude > 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            searchNearbySchools(latitude, longitude);
                        }
                    }.start();
                } else {
                    LogUtils.logInfo(SchoolLocator.class, "定位失败......");
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates are what the LatLng in searchNearbySchools is built from.
        option.setCoorType("bd09ll");
        //设置为0，只定位一次
        option.setScanSpan(0);
        //使用gps
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(true);
        option.setEnableSimulateGps(false);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    void showLocationStatus(boolean isOpen) {
        if (isOpen) {
            ShareNotifier.getInstance().showShortToast(context, "已开启位置服务...");
        } else {
            ShareNotifier.getInstance().showShortToast(context, "未开启位置服务...");
        }
    }

    /**
     * True when either the GPS or the network provider is on; the parameter hides the field of the
     * same name, so the passed context is the one used.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * Searches for the keyword "学校" within 800 metres of the point; results arrive in
     * poiSearchListener. A new PoiSearch is made on each call.
     */
    public void searchNearbySchools(double lat, double lon) {
        // 创建POI检索对象
        PoiSearch mSearch = PoiSearch.newInstance();

// 设置检索监听器
        mSearch.setOnGetPoiSearchResultListener(poiSearchListener);

// 构造检索参数
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption()
                .keyword("学校")
                .location(new LatLng(lat, lon)) // 设置检索位置
                .radius(800); // 检索半径，单位是米

// 发起检索请求
        mSearch.searchNearby(nearbySearchOption);
    }

    /**
     * The first call, or one made after the dialog has closed, builds and shows a new dialog;
     * while one is showing, only the empty tip, list and tip layout are toggled and the adapter is
     * refreshed.
     */
    @SuppressLint("ResourceType")
    public void showSchoolDialog(Activity activity) {
        try {
            if (dialog != null && dialog.isShowing()) {
                if(schoolList==null || schoolList.isEmpty()){
                    noSchoolTip.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.GONE);
                }else {
                    noSchoolTip.setVisibility(View.GONE);
                    schoolListView.setVisibility(View.VISIBLE);
                    tipLayout.setVisibility(View.VISIBLE);
                    schoolAdapter.setItems(schoolList);
                    schoolAdapter.notifyDataSetChanged();
                }
                return;
            }
            dialog = new AlertDialog.Builder(activity).create();
            // Closing by any path, including a tap outside or the delayed dismiss after a
            // successful upload, notifies MessageQueue and stores has_show_school_location.
            dialog.setOnDismissListener(dialog -> {

                MessageQueue.getInstance().onAuditDismissed();

                // 将标志设置为已显示
                PreferenceHelper.putBoolean(activity, "has_show_school_location", true);

            });

            dialogView = View.inflate(activity, R.layout.dialog_school_location, null);
            noSchoolTip = dialogView.findViewById(R.id.tv_no_school);
            schoolListView = dialogView.findViewById(R.id.lv_school);
            tipLayout = dialogView.findViewById(R.id.ll_tip);
            // An empty list shows only the no-school tip; otherwise the list and its tip layout
            // are shown.
            if(schoolList==null || schoolList.isEmpty()){
                noSchoolTip.setVisibility(View.VISIBLE);
                schoolListView.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
            }else {
                noSchoolTip.setVisibility(View.GONE);
                schoolListView.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
                schoolAdapter.setItems(schoolList);
            }
            schoolListView.setAdapter(schoolAdapter);

            schoolNameInput = dialogView.findViewById(R.id.et_school_name);
            // Typing a non-blank name clears any list pick, so a typed name and a pick are not
            // both active; clearing the text does not bring the pick back.
            schoolNameInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {

                @Override
                public void onBeforeChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {
                    // 输入学校名称时取消列表中的选择
                    if (!s.toString().trim().isEmpty()) {
                        if (selectedIndex > -1) {
                            selectedIndex = -1;
                            schoolAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onAfterChanged(Editable s) {

                }
            }));
            // A non-blank typed name takes priority over the list pick; with neither, a toast asks
            // for a name or a pick.
            dialogView.findViewById(R.id.tv_select).setOnClickListener(v -> {
                if (!schoolNameInput.getText().toString().trim().isEmpty()) {
                    submitSchool(schoolNameInput.getText().toString().trim(), "", "", "", "");
                } else {
                    if (selectedIndex > -1) {
                        // 提交学校信息
                        submitSchool(schoolList.get(selectedIndex).name, schoolList.get(selectedIndex).address, schoolList.get(selectedIndex).province, schoolList.get(selectedIndex).city, schoolList.get(selectedIndex).area);
                    }else{
                        ShareNotifier.getInstance().showLongToast(context, context.getResources().getString(R.string.input_or_select_school_name));
                    }
                }
            });


            dialog.setCanceledOnTouchOutside(true);
            dialog.setView(new EditText(activity));
            dialog.show();
            // The layout goes onto the window after show(), replacing the EditText view set above.
            dialog.getWindow().setContentView(dialogView);
            // Tells MessageQueue a dialog is up; onAuditDismissed in the dismiss listener is its
            // counterpart.
            MessageQueue.getInstance().markDialogShowing();
        } catch (Exception e) {
            // 捕获 View 创建和设置过程中出现的异常
            LogUtils.logInfo(SchoolLocator.class, "弹框失败......");
        }
    }

    /**
     * Handles a fix the same way as the listener in startLocating, as a named class that can be
     * registered with a LocationClient.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
            }
            if (latitude > 0 && longitude > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        searchNearbySchools(latitude, longitude);
                    }
                }.start();
            } else {
                LogUtils.logInfo(SchoolLocator.class, "定位失败......");
            }
        }
    }

    /**
     * Package-private getters through which SchoolUpdateCallback reaches the popup, context,
     * activity, dialog view and dialog.
     */
    PositionedToastPopup getLoadingDialog() {
        return loadingDialog;
    }

    Context getContext() {
        return context;
    }

    Activity getActivity() {
        return activity;
    }

    View getDialogView() {
        return dialogView;
    }

    AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Draws each PoiInfo with its teacher count and a check icon that reflects selectedIndex;
     * recycled rows reuse their views through the ViewHolder tag.
     */
    public class SchoolAdapter extends BaseAdapter {

        public class ViewHolder {
            TextView nameView;
            TextView tipView;
            ImageView checkView;
        }

        /**
         * After setItems this is the same object as schoolList, so a new search changes it too;
         * notifyDataSetChanged then redraws.
         */
        List<PoiInfo> items;

        public void setItems(List<PoiInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position at or past the end instead of throwing.
            if (items != null && items.size() > position) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                // getContext here is SchoolLocator's getter, as BaseAdapter has none.
                itemView = View.inflate(getContext(), R.layout.item_school_location, null);
                holder.nameView = itemView.findViewById(R.id.tv_school_name);
                holder.tipView = itemView.findViewById(R.id.tv_tip);
                holder.checkView = itemView.findViewById(R.id.iv_check);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            if (items.get(position) != null) {
                holder.nameView.setText(items.get(position).name);
                // A name missing from teacherNumMap gets an empty tip, so a recycled row does not
                // keep another school's count.
                if(teacherNumMap.containsKey(items.get(position).name)){
                    holder.tipView.setText(teacherNumMap.get(items.get(position).name));
                }else{
                    holder.tipView.setText("");
                }
                if (selectedIndex == position) {
                    holder.checkView.setBackgroundResource(R.drawable.icon_school_selected);
                } else {
                    holder.checkView.setBackgroundResource(R.drawable.icon_school_unselect);
                }
                itemView.setOnClickListener(v -> {
                    // Tapping another row picks it and clears the typed name; tapping the picked
                    // row unpicks it. The setText("") fires the watcher with empty text, which
                    // leaves the new pick alone.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        schoolNameInput.setText("");
                    } else {
                        selectedIndex = -1;
                    }
                    // Redraws every row so only the picked row shows the selected icon.
                    schoolAdapter.notifyDataSetChanged();
                });
            }
            return itemView;
        }

    }
}
