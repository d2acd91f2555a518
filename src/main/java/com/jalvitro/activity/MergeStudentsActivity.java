/*
 * Shows the groups of possibly duplicate students in one class and lets the user tick groups and
 * open the merge screen for them. initViews builds the views, attaches the adapter and reads the
 * class id from the intent. Each onResumeHook then reloads the groups through ClassTeacherChecker,
 * whose callbacks fill repeatStudents and switch between the progress, empty image and merge
 * button. RepeatStudentAdapter draws each group as stacked student rows with a checkbox image, and
 * onClick passes the checked groups on with request code 25, which onActivityResult also uses to
 * close this screen.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.MergeRepeatStudent;
import com.jalvitro.bean.ParentRelationship;
import com.jalvitro.getdata.ClassTeacherChecker;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.StorageUtil;

public class MergeStudentsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView emptyImage;
    private ListView repeatListView;
    private TextView mergeButton;
    private LinearLayout progressLayout;
    /**
     * Stays 0 until read from the "cId" extra; onResumeHook loads data only when it is above 0.
     */
    private int classId;

    private RepeatStudentAdapter adapter;
    private AndroidUtils utilHelper = new AndroidUtils();

    /**
     * Shared by the network callback, the adapter and the merge click; each entry is one group,
     * holding its student list in stu and its selection in checked.
     */
    private ArrayList<MergeRepeatStudent> repeatStudents = new ArrayList<MergeRepeatStudent>();

    /**
     * Builds a full-width strip one pixel high, placed between the rows of one group.
     */
    private TextView createDivider(Context context) {
        TextView divider = new TextView(context);
        divider.setBackgroundColor(Color.parseColor("#ebebeb"));

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(lineParams);
        return divider;
    }

    @SuppressLint("RtlHardcoded")
    private RelativeLayout createStudentRow(Context context, ParentRelationship relationship) {
        RelativeLayout item = new RelativeLayout(context);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                utilHelper.dpToPx(context, 85.0F));
        item.setLayoutParams(itemParams);
        item.setPadding(0, utilHelper.dpToPx(context, 16.0F), utilHelper.dpToPx(context, 17.0F),
                utilHelper.dpToPx(context, 16.0F));
        item.setGravity(Gravity.CENTER_VERTICAL);

        ImageView avatar = new ImageView(context);
        int size = utilHelper.dpToPx(context, 52.0F);
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(size, size);
        avatar.setLayoutParams(headParams);
        // A picture is used only when studentImg is not blank and a file exists at the image
        // directory path with studentImg appended directly; every other case shows the default
        // icon.
        if (relationship.studentImg != null && !relationship.studentImg.trim().equals("")) {
            File headImage = new File(StorageUtil.getDirectory(this, "image") + relationship.studentImg);
            if (headImage.exists()) {
                Bitmap headBitmap = BitmapFactory.decodeFile(
                        StorageUtil.getDirectory(this, "image") + relationship.studentImg);
                // The decoded bitmap is scaled to the 52dp avatar square, then rounded with a 5dp
                // corner radius.
                headBitmap = new ImageCompressor().scaleBitmap(headBitmap, size, size);
                headBitmap = utilHelper.toRoundBitmap(headBitmap, utilHelper.dpToPx(context, 5.0F));
                avatar.setImageBitmap(headBitmap);
            } else {
                avatar.setImageResource(R.drawable.icon_student_header_default);
            }
        } else {
            avatar.setImageResource(R.drawable.icon_student_header_default);
        }
        item.addView(avatar);

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // phoneParams fills the whole row and is shared by the phone and role views, so both
        // overlap; their bottom and bottom-right gravity keeps the texts apart.
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        TextView name = new TextView(context);
        nameParams.setMargins(utilHelper.dpToPx(context, 67.0F), 0, 0, 0);
        name.setLayoutParams(nameParams);
        name.setText(relationship.studentName);
        name.setTextColor(getResources().getColor(R.color.black));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        item.addView(name);

        TextView phone = new TextView(context);
        phoneParams.setMargins(utilHelper.dpToPx(context, 67.0F), 0, 0, 0);
        phone.setLayoutParams(phoneParams);
        phone.setText(PhoneFormatter.formatPhoneDisplay(context, relationship.parentNumber, false));
        phone.setTextColor(getResources().getColor(R.color.color_b5b5b5));
        phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phone.setGravity(Gravity.BOTTOM);
        item.addView(phone);

        TextView role = new TextView(context);
        // Reusing phoneParams also gives the role text the 67dp left margin set for the phone.
        role.setLayoutParams(phoneParams);
        role.setText(relationship.guardianStatu);
        role.setTextColor(getResources().getColor(R.color.color_b5b5b5));
        role.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        role.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        item.addView(role);

        return item;
    }

    /**
     * Asks ClassTeacherChecker about class cId, sending the app version name and the current time
     * in whole seconds, cast to int.
     */
    private void loadRepeatStudents(int cId) {
        new ClassTeacherChecker(getApplicationContext())
                .checkIsNameInClassTeacher(cId, utilHelper.getVersionName(getApplicationContext()),
                        (int) (System.currentTimeMillis() / 1000L),
                        new ClassTeacherChecker.ClassTeacherCallback() {
                            @Override
                            public void onSuccess() {
                                // The list is emptied and the adapter told at once, so no stale
                                // groups show while the progress view is up and the button is
                                // hidden.
                                repeatStudents.clear();
                                adapter.notifyDataSetChanged();
                                progressLayout.setVisibility(View.VISIBLE);
                                mergeButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(String response) {
                                try {
                                    // The response string is parsed here, and only a
                                    // responseStatus of 0 is read. Each element of responseData is
                                    // itself an array of ParentRelationship objects forming one
                                    // group. For example, [[a,b],[c,d,e]] adds two groups, of 2
                                    // and 3 rows.
                                    JSONObject res = new JSONObject(response);
                                    if (res.optInt("responseStatus") == 0) {
                                        JSONArray data = res.optJSONArray("responseData");
                                        Gson gson = new Gson();
                                        for (int i = 0; i < data.length(); i++) {
                                            MergeRepeatStudent repeatStudent = new MergeRepeatStudent();
                                            repeatStudent.stu = gson.fromJson(data.optJSONArray(i).toString(),
                                                    new TypeToken<ArrayList<ParentRelationship>>() {
                                                    }.getType());
                                            repeatStudents.add(repeatStudent);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    // Any exception in parsing is dropped, and this block still
                                    // runs, so visibility always follows whatever the list holds
                                    // at this point.
                                    progressLayout.setVisibility(View.GONE);
                                    if (repeatStudents != null && repeatStudents.size() > 0) {
                                        mergeButton.setVisibility(View.VISIBLE);
                                        // The label counts the groups loaded, not the checked
                                        // ones. For example, 3 groups give the manual_merge text
                                        // followed by " (3)".
                                        mergeButton.setText(getResources().getString(R.string.manual_merge)
                                                + " (" + repeatStudents.size() + ")");
                                        emptyImage.setVisibility(View.GONE);
                                    } else {
                                        mergeButton.setVisibility(View.GONE);
                                        emptyImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Shows the no_network toast and leaves the empty image showing in
                                // place of the list and button.
                                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                                        getResources().getString(R.string.no_network));
                                progressLayout.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                                mergeButton.setVisibility(View.GONE);
                            }
                        });
    }

    private void readClassIdFromIntent() {
        try {
            // A missing "cId" extra yields 0, which onResumeHook treats as no class.
            Intent intent = getIntent();
            if (intent != null) {
                classId = intent.getIntExtra("cId", 0);
            } else {
                // Relies on progressLayout and emptyImage already being found, which is why
                // initViews calls this method last.
                progressLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Paired with onPageEnd in onPauseHook under the same page name.
        MobclickAgent.onPageStart("SplashScreen");
        // Runs on every resume, so returning from the merge screen without closing reloads the
        // groups.
        if (classId > 0) {
            loadRepeatStudents(classId);
        } else {
            progressLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 25 matches the request code in onClick. The merge screen returning result code 25 closes
        // this screen too; any other result keeps it open.
        if (requestCode == 25 && resultCode == 25) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_merge_students_tv_merge:
                Intent intent = new Intent(this, SelectStudentNameActivity.class);
                // Only the checked groups are handed to the merge screen
                ArrayList<MergeRepeatStudent> selected = new ArrayList<MergeRepeatStudent>();
                for (int i = 0; i < repeatStudents.size(); i++) {
                    if (repeatStudents.get(i).checked) {
                        selected.add(repeatStudents.get(i));
                    }
                }
                intent.putExtra("cId", classId);
                intent.putExtra("list", selected);
                startActivityForResult(intent, 25);
                break;

            case R.id.rl_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_merge_students);
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getResources().getString(R.string.merge_student));
        emptyImage = (ImageView) findViewById(R.id.activity_merge_students_iv_no_repeat);

        repeatListView = (ListView) findViewById(R.id.activity_merge_students_lv_repeat_students);
        mergeButton = (TextView) findViewById(R.id.activity_merge_students_tv_merge);
        mergeButton.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.activity_merge_students_progress);
        adapter = new RepeatStudentAdapter();
        repeatListView.setAdapter(adapter);
        readClassIdFromIntent();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Logs this screen under a fixed label.
        PageLogApi.logPage(context, "Combined repeat students");
    }

    /**
     * Reads the outer repeatStudents directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class RepeatStudentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (repeatStudents != null)
                return repeatStudents.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Throws for a position outside the list; the null branch covers only a missing list.
            if (repeatStudents != null)
                return repeatStudents.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder b;

            // A new item view is inflated only when none is recycled; its two child views are
            // cached in a ViewHolder kept as the tag.
            if (convertView == null) {
                b = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_repeat_student, null);
                b.checkBox = (ImageView) view.findViewById(R.id.item_repeat_student_cb);
                b.container = (LinearLayout) view.findViewById(R.id.item_repeat_student_container);
                view.setTag(b);
            } else {
                view = convertView;
                b = (ViewHolder) convertView.getTag();
            }

            // Set on every bind because a recycled view still shows the previous group's checkbox
            // image.
            if (repeatStudents.get(position).checked) {
                b.checkBox.setImageResource(R.drawable.icon_select_student);
            } else {
                b.checkBox.setImageResource(R.drawable.icon_unselect_student);
            }

            // A new listener is attached on each bind, capturing this position and holder. It
            // flips the group's flag and image, then recounts the checked groups over the whole
            // list. For example, 2 of 5 checked shows " (2)" on the button, and 0 hides it.
            b.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (repeatStudents.get(position).checked) {
                        repeatStudents.get(position).checked = false;
                        b.checkBox.setImageResource(R.drawable.icon_unselect_student);
                    } else {
                        repeatStudents.get(position).checked = true;
                        b.checkBox.setImageResource(R.drawable.icon_select_student);
                    }

                    int selectCount = 0;
                    for (int i = 0; i < repeatStudents.size(); i++) {
                        if (repeatStudents.get(i).checked) {
                            selectCount++;
                        }
                    }
                    if (selectCount > 0) {
                        mergeButton.setText(getResources().getString(R.string.manual_merge) + " (" + selectCount + ")");
                        mergeButton.setVisibility(View.VISIBLE);
                    } else {
                        mergeButton.setVisibility(View.GONE);
                    }
                }
            });

            // A recycled container still holds the previous group's rows, so it is emptied first;
            // after that the next check always passes.
            if (b.container.getChildCount() > 0) {
                b.container.removeAllViews();
            }
            if (b.container.getChildCount() == 0) {
                List<ParentRelationship> students = repeatStudents.get(position).stu;
                if (students != null && students.size() > 0) {
                    for (int i = 0; i < students.size(); i++) {
                        ParentRelationship relationship = students.get(i);
                        b.container.addView(createStudentRow(getApplicationContext(), relationship));
                        // Dividers go only between rows, so a group of n students gets n-1
                        // dividers.
                        if (i < students.size() - 1)
                            b.container.addView(createDivider(getApplicationContext()));
                    }
                }
            }
            return view;
        }

        /**
         * Holds the two views of one item that getView updates on every bind.
         */
        class ViewHolder {
            ImageView checkBox;
            LinearLayout container;
        }
    }

}
