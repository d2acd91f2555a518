package com.jalvitro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvitro.R;
import com.jalvitro.bean.Record;
import com.jalvitro.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import backend.MessagingEndpoints;
import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingNoticeTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubServer.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNoticeIsSent() throws Exception {
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "userId", "1001");
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "loginName", "13800000001");
        Record record = new Record();
        record.classId = 101;
        record.objId = 101;
        record.objType = 1;
        record.objName = "一班";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateRecoderActivity.class)
                .putExtra("what", "add").putExtra("record", record);
        CreateRecoderActivity create = Robolectric.buildActivity(CreateRecoderActivity.class, open).setup().get();
        ((EditText) create.findViewById(R.id.et_content)).setText("明天春游");
        create.findViewById(R.id.tv_create_recoder_send).performClick();
        await(create::isFinishing);
        assertEquals(1, shadowOf(create).getResultCode());
        assertEquals(1, MessagingEndpoints.notes.size());
    }
}
