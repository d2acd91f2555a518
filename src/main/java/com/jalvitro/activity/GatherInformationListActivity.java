/*
 * Shows, for one class and node, each student's gathered information as a scrolling list, and lets
 * the user have it exported to an email address. initViews binds the layout and the export button,
 * then calls readIntentAndLoad, which reads the ids from the Intent and starts loadGatherInfo. The
 * parsed response is appended to gatherList, the one list the adapter reads from. Each row is
 * built in code by createStudentView with fixed numeric view ids, which fillStudentInfo later
 * looks up when a row is recycled. Exporting uses the stored user's email when one is present;
 * otherwise showEmailDialog asks for one, saves it, and then calls sendInformationToEmail.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.UserDao;

import com.jalvitro.R;
import com.jalvitro.bean.GatherInformation;
import com.jalvitro.bean.GatherInformationList;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.GatheringInfoLoader;
import com.jalvitro.getdata.InformationExporter;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatherInformationListActivity extends BaseActivity
{
    private ListView listView;

    /**
     * Class id from the "cId" Intent extra, 0 when absent; it is sent with both the load request
     * and the export request.
     */
    private int classId;

    private GatherInformationAdapter adapter;

    private LinearLayout loadingLayout;

    private RelativeLayout noInfoLayout;

    private RelativeLayout exportLayout;

    private TextView exportTextView;

    /**
     * Read from preferences in initViews with "" as the default; it is the key for the local user
     * lookup and for the email update.
     */
    private String userId;

    /**
     * Node id from the "nId" Intent extra, 0 when absent; it is sent alongside classId.
     */
    private int nodeId;

    /**
     * Backing data for the adapter: one entry per student, appended by loadGatherInfo and read by
     * position in getView.
     */
    private ArrayList<GatherInformationList> gatherList;

    private AndroidUtils androidUtils;

    /**
     * The list and the adapter are created here so initViews can attach the adapter to the
     * ListView before any data arrives; getCount stays 0 until the load completes.
     */
    public GatherInformationListActivity()
    {
        this.gatherList = new ArrayList<GatherInformationList>();
        this.androidUtils  = new AndroidUtils();
        this.adapter = new GatherInformationAdapter();
    }

    public class GatherInformationAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return gatherList.size();
        }

        @Override
        public Object getItem(int position) {
            return gatherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is returned as built. Only a recycled view with the same number of info
            // items needs its texts and layout refilled.
            GatherInformationList gather = gatherList.get(position);
            // A row holds the name view, then a content row and a divider for each item. So a
            // student with 3 items has 1 + 2 × 3 = 7 children. A recycled view with any other
            // count, or a student whose info array is null, gets a freshly built view instead.
            if(convertView == null || gather.studentinformationArray == null
                    || ((ViewGroup) convertView).getChildCount() != 1 + 2 * gather.studentinformationArray.size()){
                return createStudentView(GatherInformationListActivity.this, gather);
            }else {
                fillStudentInfo(convertView, gatherList.get(position));
            }

            return convertView;
        }
    }

    /**
     * Asks the server to export the class's gathered information to the given address and reports
     * the outcome through ShareNotifier. The request carries the app version and the current time
     * in whole seconds, cast to int.
     */
    private void sendInformationToEmail(final Context context, final String email){

        final InformationExporter informationExporter = new InformationExporter(context);

        String version = androidUtils.getVersionName(context);

        int timeStamp = (int)(System.currentTimeMillis() / 1000);

        informationExporter.exportInformation(classId, version, timeStamp, nodeId, email, new InformationExporter.ExportInformationCallback() {
            @Override
            public void onFinish() {
                // This callback is reported to the user as a network problem.
                ShareNotifier.getInstance().showLongToast(context, getResources().getString(R.string.no_network));
            }

            @Override
            public void onError(String response) {

                JSONObject responseObject = null;

                try {
                    // The response body is parsed here. A responseStatus of 0 counts as sent;
                    // anything else is read as an error through ResponseUtil.
                    responseObject = new JSONObject(response);

                    if(responseObject.optInt("responseStatus") == 0){

                        ShareNotifier.getInstance().setLoadingState(GatherInformationListActivity.this, 2, getResources().getString(R.string.send_success));

                    }else{
                        // 提示错误信息（1086：邮箱已存在）
                        if(ResponseUtil.getErrorCode(responseObject) == 1086){

                            // Clears the loading state with an empty message, then reopens the
                            // email dialog with the duplicate-address title so another address can
                            // be entered and sent.
                            ShareNotifier.getInstance().setLoadingState(GatherInformationListActivity.this, 2, "");

                            showEmailDialog(getResources().getString(R.string.email_exist));

                        }else {
                            ShareNotifier.getInstance().setLoadingState(GatherInformationListActivity.this, 2, ResponseUtil.getErrorMessage(responseObject));
                        }
                    }

                } catch (Exception e) {
                    // Any exception while handling the body, such as a body that is not valid
                    // JSON, falls back to the generic retry message.
                    ShareNotifier.getInstance().setLoadingState(GatherInformationListActivity.this, 2, getResources().getString(R.string.failed_try_again));
                }

            }

            @Override
            public void onSuccess() {
                // The success message is the send_to_email text, followed by the target address on
                // its own line.
                ShareNotifier.getInstance().setLoadingState(GatherInformationListActivity.this, 1, getResources().getString(R.string.send_to_email)+"\n"+email);
            }
        });
    }

    /**
     * Refills a recycled row built by createStudentView, finding its children by the ids assigned
     * there: 0 for the name, i + 1 for the item row, i + 100 for its title and i + 1000 for its
     * content. getView only calls this when the child count already matches the item count.
     */
    private void fillStudentInfo(View view, GatherInformationList gatherList){

        if(view != null){

            if(gatherList != null){

                ((TextView)view.findViewById(0)).setText(gatherList.studentName);

                for(int i=0;i<gatherList.studentinformationArray.size();i++){

                    LinearLayout llContent = (LinearLayout) view.findViewById(i+1);

                    TextView tvTitle = (TextView) view.findViewById(i + 100);
                    tvTitle.setText(gatherList.studentinformationArray.get(i).title + "：");

                    TextView tvInfoContent = (TextView) view.findViewById(i + 1000);
                    tvInfoContent.setText(gatherList.studentinformationArray.get(i).infoContent);

                    // The title is measured at its own text size to choose the row layout, using
                    // the same rule as createStudentView.
                    Paint tp = tvTitle.getPaint();
                    tp.setTextSize(tvTitle.getTextSize());

                    float titleWidth = tp.measureText((String) tvTitle.getText());

                    // Both orientations are set explicitly because a recycled row may still carry
                    // the vertical layout of an earlier student with a long title. The vertical
                    // case adds 12dp of top padding to separate the content from the title above
                    // it.
                    if (titleWidth > androidUtils.getScreenWidth(this) / 2) {

                        llContent.setOrientation(LinearLayout.VERTICAL);
                        tvInfoContent.setPadding(androidUtils.dpToPx(this, 5), androidUtils.dpToPx(this, 12), 0, 0);

                    }else{

                        llContent.setOrientation(LinearLayout.HORIZONTAL);
                        tvInfoContent.setPadding(androidUtils.dpToPx(this, 5), 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Fetches the gathered information for classId and nodeId and turns it into gatherList
     * entries. In every onResponse outcome the finally block hides the loading layout.
     */
    private void loadGatherInfo(final Context context){

        GatheringInfoLoader gatherInfoLoader = new GatheringInfoLoader(context);

        gatherInfoLoader.fetchGatheringInfo(classId, nodeId, (int) (System.currentTimeMillis() / 1000), androidUtils.getVersionName(context), new GatheringInfoLoader.GatheringCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {

                JSONObject responseObject = null;

                try {

                    // Expected shape: responseData.studentinfoArray, where each element holds
                    // studentName and a studentinformationArray of title/infoContent pairs. If the
                    // object or an array is missing, the optJSON call returns null and the next
                    // access throws; the catch below absorbs that.
                    responseObject = new JSONObject(response);

                    int responseStatus = responseObject.optInt("responseStatus");

                    if(responseStatus == 0){

                        JSONObject dataObject = responseObject.optJSONObject("responseData");

                        JSONArray ary = dataObject.optJSONArray("studentinfoArray");

                        if(ary.length() > 0) {

                            for (int i = 0; i < ary.length(); i++) { //遍历学生

                                GatherInformationList gather = new GatherInformationList();

                                gather.studentName = ary.optJSONObject(i).optString("studentName");

                                // Each student gets a non-null list here, so an empty info array
                                // still yields a row holding only the name, with 1 child.
                                gather.studentinformationArray = new ArrayList<GatherInformation>();

                                JSONArray infoAry = ary.optJSONObject(i).optJSONArray("studentinformationArray");

                                for (int j = 0; j < infoAry.length(); j++) { //遍历学生信息

                                    GatherInformation info = new GatherInformation();

                                    JSONObject obj = infoAry.optJSONObject(j);

                                    info.title = obj.optString("title");
                                    info.infoContent = obj.optString("infoContent");

                                    gather.studentinformationArray.add(info);
                                }

                                // Entries are appended without clearing gatherList, so each
                                // response adds its students after any already present.
                                gatherList.add(gather);
                            }

                            adapter.notifyDataSetChanged();

                        }else{
                            // An empty student array hides both the list and the export button and
                            // shows the empty-state layout instead.
                            exportLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noInfoLayout.setVisibility(View.VISIBLE);
                        }

                    }else{
                        ResponseUtil.getErrorMessage(responseObject);
                    }

                } catch (Exception e) {

                } finally {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // This callback is shown to the user as a network error toast.
                ShareNotifier.getInstance().showLongToast(context, getResources().getString(R.string.no_network));
            }

        });

    }

    /**
     * Builds one student's row in code: a vertical container holding the name, then, for each info
     * item, a content row followed by a divider. The ids set here are what fillStudentInfo relies
     * on to refill the row later.
     */
    private LinearLayout createStudentView(Activity activity, GatherInformationList gatherList){

        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        // AbsListView.LayoutParams are used because the container is handed straight to the
        // ListView as a row.
        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        if(activity != null) {

            if (gatherList != null) {

                if (gatherList.studentinformationArray == null) {
                    // Without an info array the row is returned empty, with zero children.
                    return item;
                }

                //	添加学生标题：姓名
                TextView tvStudentName = new TextView(activity);
                tvStudentName.setId(0);
                tvStudentName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvStudentName.setPadding(androidUtils.dpToPx(activity, 18), 0, 0, 5);
                tvStudentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvStudentName.setTextColor(Color.parseColor("#000000"));
                tvStudentName.setText(gatherList.studentName);
                Drawable rightArrow = getResources().getDrawable(R.drawable.icon_student_name_arrow);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are first set to the arrow's minimum size.
                rightArrow.setBounds(0,0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());

                tvStudentName.setCompoundDrawables(null, null, rightArrow, null);
                tvStudentName.setCompoundDrawablePadding(androidUtils.dpToPx(activity, 10));

                item.addView(tvStudentName);

                for(int i=0;i<gatherList.studentinformationArray.size();i++){

                    LinearLayout llContent = new LinearLayout(activity);
                    llContent.setId(i+1);
                    llContent.setOrientation(LinearLayout.HORIZONTAL);
                    llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    llContent.setBackgroundColor(getResources().getColor(R.color.white));
                    llContent.setPadding(androidUtils.dpToPx(activity, 15), androidUtils.dpToPx(activity, 14), androidUtils.dpToPx(activity, 15), androidUtils.dpToPx(activity, 14));

                    TextView tvTitle = new TextView(activity);
                    tvTitle.setId(i + 100);
                    tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvTitle.setTextColor(Color.parseColor("#7d7d7d"));
                    tvTitle.setText(gatherList.studentinformationArray.get(i).title + "：");

                    TextView tvInfoContent = new TextView(activity);
                    tvInfoContent.setId(i + 1000);
                    tvInfoContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tvInfoContent.setPadding(androidUtils.dpToPx(activity, 5), 0, 0, 0);
                    tvInfoContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tvInfoContent.setTextColor(Color.parseColor("#4c4c4c"));
                    tvInfoContent.setText(gatherList.studentinformationArray.get(i).infoContent);

                    // The divider is a view 1px high, inset 15dp from the left edge.
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lineParams.setMargins(androidUtils.dpToPx(activity, 15), 0, 0, 0);
                    TextView tvBottomLine = new TextView(activity);
                    tvBottomLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    tvBottomLine.setLayoutParams(lineParams);

                    // 标题过宽时改为上下排列
                    Paint tp = tvTitle.getPaint();
                    tp.setTextSize(tvTitle.getTextSize());

                    float titleWidth = tp.measureText((String) tvTitle.getText());

                    // Example: on a screen 1080 px wide the limit is 540 px. A title measuring 600
                    // px stacks its content below it with 12dp of top padding, while a 300 px
                    // title keeps the default horizontal row.
                    if (titleWidth > androidUtils.getScreenWidth(activity) / 2) {

                        llContent.setOrientation(LinearLayout.VERTICAL);
                        tvInfoContent.setPadding(androidUtils.dpToPx(activity, 5), androidUtils.dpToPx(activity, 12), 0, 0);
                    }

                    llContent.addView(tvTitle);
                    llContent.addView(tvInfoContent);

                    // Each item adds exactly two children, which is what getView's 1 + 2n
                    // child-count check counts on.
                    item.addView(llContent);
                    item.addView(tvBottomLine);
                }
            }
        }

        return item;
    }

    // 读取Intent上添加的班级Id
    private void readIntentAndLoad() {

        // Missing extras leave both ids at 0. Any exception from reading the Intent is ignored,
        // and the load still runs with whatever ids were set.
        try {
            Intent activityIntent = getIntent();

            if (activityIntent != null) {
                classId = activityIntent.getIntExtra("cId", 0);

                nodeId = activityIntent.getIntExtra("nId", 0);
            }
        } catch (Exception e) {

        }

        loadGatherInfo(getApplicationContext());
    }

    /**
     * Prompts for an email address under the given title. OK checks the format, saves the address
     * on the stored user and starts the export to it. An invalid address keeps the dialog open and
     * shows a format-error toast; cancel only dismisses.
     */
    private void showEmailDialog(String title){

        final AlertDialog dlg = new AlertDialog.Builder(this).create();

        View view = View.inflate(this, R.layout.dialog_edit_email1, null);

        TextView tvDialogTitle = ((TextView) view.findViewById(R.id.tv_edit_email_title));
        tvDialogTitle.setText(title);

        final EditText etEmail = (EditText) view.findViewById(R.id.et_edit_email);

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg != null) dlg.dismiss();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = etEmail.getText().toString();

                if (PhoneFormatter.isValidEmail(email)) {

                    if (dlg != null) dlg.dismiss();

                    ContentValues value = new ContentValues();
                    value.put("email", email);

                    UserDao dao = new UserDao(getApplicationContext());
                    // The address is stored locally first, so the next export tap finds it on the
                    // user and skips this dialog.
                    dao.updateUser(userId, value);

                    sendInformationToEmail(getApplication(), email);

                } else {
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.email_format_error));
                }

            }
        });

        dlg.setCanceledOnTouchOutside(false);
        // The placeholder EditText lets the dialog window accept soft-keyboard input. After show()
        // the window's content is replaced with the inflated layout, so the placeholder itself is
        // never displayed.
        dlg.setView(new EditText(this));
        dlg.show();
        dlg.getWindow().setContentView(view);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        // Paired with the onPageEnd call in onPauseHook, which uses the same page name.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void checkUserClasses() {
    }

    @Override
    public void initViews() {
        super.initViews();

        // The content view must be set before the findViewById calls below. The adapter, created
        // in the constructor, is attached while still empty.
        setContentView(R.layout.activity_gather_information_list);

        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getResources().getString(R.string.information_list));

        listView = (ListView) findViewById(R.id.lv_gather_information_list);

        listView.setAdapter(adapter);

        noInfoLayout = (RelativeLayout) findViewById(R.id.rl_gather_information_no_info);

        exportLayout = (RelativeLayout) findViewById(R.id.rl_gather_information_list_export_exl);

        exportTextView = (TextView) findViewById(R.id.tv_gather_information_list_export_exl);

        exportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserDao userDao = new UserDao(getApplicationContext());

                User user = userDao.queryUser(userId);

                if (user != null) {
                    // A stored, non-empty email exports directly. A missing user, or a null or
                    // empty email, opens the entry dialog instead.
                    if (user.email != null && !user.email.equals("")) {

                        sendInformationToEmail(getApplication(), user.email);

                    } else {
                        showEmailDialog(getResources().getString(R.string.enter_email1));
                    }
                }else{
                    showEmailDialog(getResources().getString(R.string.enter_email1));
                }
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.ll_gather_information_list_loading);

        // Runs last, after loadingLayout, listView and the other views are bound, because the load
        // callback touches them.
        readIntentAndLoad();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Logs this screen under a fixed page name through PageLogApi.
        PageLogApi.logPage(context, "Collect Information Details Page");
    }

}
