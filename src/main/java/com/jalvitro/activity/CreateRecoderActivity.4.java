package com.jalvitro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.choisepic.ImageItem;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.videoplayer.MyVideoPlayer;
import com.jalvitro.wheel.DatePicker;
import com.jalvitro.wheel.NumPicker;
import com.jalvitro.wheel.TimePicker;
import com.jalvitro.wheel.WheelItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateRecoderActivity extends BaseActivity implements View.OnClickListener {
    private final Calendar calendar = Calendar.getInstance();
    private RelativeLayout addLayout;
    private RelativeLayout timeLayout;
    private boolean isAudioPlaying;
    private int audioDuration;
    private RelativeLayout voteLayout;

    private boolean isEndTimeSet;

    private int elapsedSeconds;
    private String draftContent;
    private int repeatMode = 1;
    private int seconds;

    private RelativeLayout videoLayout;
    MyVideoPlayer videoPlayer;

    private TextView addVoteItemButton;

    private TextView voteModeText;

    long elapsedTime;

    private String objId;

    private String audioUrl;

    private String classIds;

    private String forwardSender;

    VideoFile videoFile;

    private ImageItem videoItem;
    private MyListView recordListView;
    private final List<String> audioPaths=new ArrayList<String>();


    private ScheduleAdapter voteAdapter;
    private PicPagerAdapter pagerAdapter;

    private ViewGroup rootView;
    private ImageLoaderHelper dialogHelper;

    private PopupWindowHelper audioRecordHelper;

    private String content="";
    private final ArrayList<AudioFile> audioFiles=new ArrayList<AudioFile>();
    private int year;
    private int month;
    private int day;
    boolean hasEndTime=false;
    long defaultDuration=2400000L;
    long minDuration=1800000L;
    long maxDurationMillis=10*60*1000;
    private boolean isRecording=false;
    private long recordStartTime;

    // Shows the date and time picker popup; type 2 also offers the day-count picker.
    private void rebuildWheel(final int wheelType) {
        // The helper is reset before a new popup view is built for it.
        audioRecordHelper.reset();
        // Type 1 with a remind time already set opens the wheels 10 minutes (maxDurationMillis,
        // 600000 ms) after that remind time. Every other case opens 40 minutes (2400000 ms) from
        // now.
        if (wheelType == 1&&recordStartTime>0L) {
            elapsedTime=recordStartTime+maxDurationMillis-System.currentTimeMillis();
        }else{
            elapsedTime=defaultDuration;
        }
        // The calendar is set to now plus the offset, and all initial wheel values and labels come
        // from it.
        calendar.setTimeInMillis(System.currentTimeMillis() + elapsedTime);
        final int year2 = year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        final int month2 = month = calendar.get(Calendar.MONTH) + 1;
        final int day2 = calendar.get(Calendar.DATE);
        day = day2;
        final int hour = elapsedSeconds = calendar.get(Calendar.HOUR_OF_DAY);
        // Minutes are floored to a multiple of 10, for example 47 becomes 40, to match the picker
        // steps.
        seconds = calendar.get(Calendar.MINUTE)/10*10;

        draftContent=String.format("%02d", elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d", seconds)+getResources().getString(R.string.minute);
        View inflate2 = View.inflate(getApplicationContext(), R.layout.dialog_select_time, null);

        final TextView time = (TextView) inflate2.findViewById(R.id.tv_month);
        time.setText(WheelItem.getMonthName(month)+getResources().getString(R.string.month) + day2 + getResources().getString(R.string.day)+ WheelItem.getWeekdayName(getApplicationContext(),calendar.get(Calendar.DAY_OF_WEEK)) + " ");

        final TextView tv_hours = (TextView) inflate2.findViewById(R.id.tv_hours);
        tv_hours.setText(draftContent);


        final DatePicker dp_test = (DatePicker) inflate2.findViewById(R.id.dp_test);
        dp_test.setTimeOffset(elapsedTime).init(getApplicationContext());

        final TimePicker tp_test = (TimePicker) inflate2.findViewById(R.id.tp_test);
        tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), true);
        dp_test.setOnChangeListener(new DatePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(int newYear, int newMonth, int newDay, int weekday) {
                // At this point year, month and day still hold the previous selection; they are
                // only overwritten below. Going back to the initial date rebuilds the time wheel
                // from the offset and re-reads its hour and minute.
                if (newYear <= year2 && newMonth <= month2 && newDay <= day2) {
                    tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), true);
                    elapsedSeconds = tp_test.getHourOfDay();
                    seconds = tp_test.getMinute();
                    draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                    tv_hours.setText(draftContent);
                }else if(year==year2 && month==month2 && day==day2){
                    tp_test.setTimeOffset(0L).init(getApplicationContext(), true);
                    elapsedSeconds = tp_test.getHourOfDay();
                    seconds = tp_test.getMinute();
                    draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                    tv_hours.setText(draftContent);
                }
                year = newYear;
                month = newMonth;
                day = newDay;
                time.setText(WheelItem.getMonthName(month)+getResources().getString(R.string.month) +day+getResources().getString(R.string.day)+ WheelItem.getWeekdayName(getApplicationContext(),weekday) + " ");
            }
        });
        tp_test.setOnChangeListener(new TimePicker.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(int hour1, int minute) {
                // elapsedSeconds still holds the previous hour here and is only updated after the
                // branch. On the initial day, moving off the initial hour rebuilds the wheel
                // without the offset. Moving back onto it restores the offset, and the minute is
                // re-read from the wheel.
                if(day==day2) {
                    if (hour1 > hour && elapsedSeconds == hour) {
                        tp_test.setTimeOffset(0L).init(getApplicationContext(),false);
                        seconds=tp_test.getMinute();
                    } else if (hour1 == hour && elapsedSeconds > hour) {
                        tp_test.setTimeOffset(elapsedTime).init(getApplicationContext(), false);
                        seconds=tp_test.getMinute();
                    }else{
                        seconds=minute;
                    }
                }else{
                    seconds=minute;
                }
                elapsedSeconds=hour1;
                draftContent=String.format("%02d",elapsedSeconds)+getResources().getString(R.string.hour)+String.format("%02d",seconds)+getResources().getString(R.string.minute);
                tv_hours.setText(draftContent);
            }
        });


        final CheckBox cb_check = (CheckBox) inflate2.findViewById(R.id.cb_check);
        if (wheelType == 2) {
            inflate2.findViewById(R.id.ll_np).setVisibility(View.VISIBLE);
            final NumPicker np_test = (NumPicker) inflate2.findViewById(R.id.np_test);
            np_test.init(getApplicationContext());
            np_test.setOnChangeListener(new NumPicker.OnNumChangeListener() {
                @Override
                public void onNumChanged(int cur) {
                    repeatDays=cur;
                }
            });
            // Checking the box also copies the current number, because onNumChanged only fires
            // when the wheel moves.
            inflate2.findViewById(R.id.ll_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_check.isChecked()) {
                        cb_check.setChecked(false);
                    } else {
                        cb_check.setChecked(true);
                        repeatDays= np_test.getCurrentNum();
                    }
                }
            });
        }
        inflate2.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long nowTime = System.currentTimeMillis();
                // The field order and zero padding must match the "yyyy/MM/dd/HH/mm" pattern
                // passed to parseDate.
                String dateString = year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day)+"/"+String.format("%02d",elapsedSeconds)+ "/"+String.format("%02d",seconds);
                if (wheelType == 1) {
                    endTime=dateHelper.parseDate("yyyy/MM/dd/HH/mm", dateString);
                    long chatTime = endTime - nowTime;
                    // The chosen end time must be at least 30 minutes (1800000 ms) after now.
                    // Otherwise a toast is shown and the popup stays open.
                    if (chatTime < minDuration) {
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.time_mast_30_later));
                    } else {

                        timeWarningText.setVisibility(View.GONE);
                        // The built "hour" and "minute" strings become HH:mm by replacing 时 with a
                        // colon and dropping 分. For example, 09时40分 becomes 09:40.
                        endTimeText.setText(dateHelper.formatFutureTime(endTime,"MM月dd日","MMM d")+" "+draftContent.replace("时", ":").replace("分",""));
                        audioRecordHelper.dismiss();
                    }
                } else {
                    recordStartTime=dateHelper.parseDate("yyyy/MM/dd/HH/mm", dateString);
                    long chatTime = recordStartTime - nowTime;
                    // The remind time is held to the same 30-minute minimum as the end time.
                    if(chatTime<minDuration){
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.time_mast_30_later));
                    }else {

                        addRemindText.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        if(remindCheckBox.isChecked() ) {
                            // The warning appears only while the end time checkbox is on and the
                            // end time is less than 10 minutes after the remind time.
                            if(endTime - recordStartTime < maxDurationMillis) {
                                timeWarningText.setVisibility(View.VISIBLE);
                            }else {
                                timeWarningText.setVisibility(View.GONE);
                            }
                        }else{
                            timeWarningText.setVisibility(View.GONE);
                        }
                        remindTimeText.setText(dateHelper.formatFutureTime(recordStartTime,"MM月dd日","MMM d") + " " +draftContent.replace("时", ":").replace("分",""));

                        // cb_check can only be toggled in the type 2 layout, so for type 1 it
                        // stays in its inflated state.
                        if (cb_check.isChecked()) {
                            hasDayLimit=true;

                            loadingLayout.setVisibility(View.VISIBLE);
                            repeatDaysText.setText(repeatDays + getResources().getString(R.string.days));
                        } else {
                            hasDayLimit=false;

                            loadingLayout.setVisibility(View.GONE);

                        }
                        audioRecordHelper.dismiss();
                    }

                }
            }
        });
        inflate2.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before any end time has been shown turns the end time checkbox back
                // off.
                if(endTimeText.getText().equals("")){
                    remindCheckBox.setChecked(false);
                }
                audioRecordHelper.dismiss();
            }
        });

        audioRecordHelper.showAtLocation(inflate2, rootView,new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window dim is undone on every dismissal. The empty end time check runs again
                // here, so it also covers outside touches and back presses.
                displayHelper.setWindowAlpha( CreateRecoderActivity.this,1.0f);
                if(endTimeText.getText().equals("")){
                    remindCheckBox.setChecked(false);
                }
            }
        });

    }


}
