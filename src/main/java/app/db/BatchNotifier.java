/*
 * Writes one label record through LabelDao for each given id, all with the stored userId
 * preference and one shared timestamp in whole seconds.
 */
package app.db;

import android.content.Context;

import com.jalvitro.utils.PreferenceHelper;

/**
 * 按 id 批量插入标签记录
 */
public class BatchNotifier {

    // 为每个 id 插入一条记录，时间为当前秒数
    public static void sendToUsers(Context context, String[] uids) {
        // Taken once before the loop, so every record in the batch carries the same time.
        int time = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < uids.length; i++) {
            new LabelDao(context).insertLabel(PreferenceHelper.getString(context, "userId", ""),
                    0,
                    uids[i],
                    time,
                    "no");
        }
    }
}
