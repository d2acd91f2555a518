/*
 * Builds a list of MessageStat records tagged with the app's package name, passes it to b_2.c and
 * returns that call's boolean. A single report holds one record, the data variant copies fields
 * from a DataMessage when one is given, and the batch variant holds one record per task id.
 */
package messaging;

import android.content.Context;

import com.heytap.mcssdk.utils.b_2;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import java.util.ArrayList;
import java.util.List;

public class MessageStatReporter {
    /**
     * 消息统计上报【单条】
     * @param context
     * @param taskId
     */
    public static boolean reportSingle(Context context,String taskId){
        List<MessageStat> messageStatList = new ArrayList<>();
        String packageName = context.getPackageName();
        messageStatList.add(new MessageStat(packageName,taskId));
        return b_2.c(context, messageStatList);
    }
    /**
     * 消息统计上报【单条】
     * @param context
     * @param taskId
     * @param dataMessage 返回的消息
     */
    public static boolean reportWithData(Context context, String taskId,DataMessage dataMessage){
        List<MessageStat> messageStatList = new ArrayList<>();
        String packageName = context.getPackageName();
        // With a DataMessage, its type, global id, task id and both extras are copied alongside
        // the given taskId, with null in the sixth argument.
        messageStatList.add(dataMessage==null?new MessageStat(packageName,taskId):
                new MessageStat(dataMessage.getMessageType(),packageName,dataMessage.getGlobalId(),dataMessage.getTaskID(),taskId,
                        null,dataMessage.getStatisticsExtra(),dataMessage.getDataExtra()));
        return b_2.c(context, messageStatList);
    }

    /**
     * 消息统计上报【批量】
     * @param context
     * @param taskIds
     */
    public static boolean reportBatch(Context context, List<String> taskIds){
        List<MessageStat> messageStatList = new ArrayList<>();
        String packageName = context.getPackageName();
        // A null or empty taskIds list still sends an empty list to b_2.c instead of returning
        // early.
        if (taskIds!=null&&taskIds.size()!=0){
            for (String taskId:taskIds) {
                        messageStatList.add(new MessageStat(packageName,taskId));
            }
        }
        return b_2.c(context, messageStatList);
    }
}
