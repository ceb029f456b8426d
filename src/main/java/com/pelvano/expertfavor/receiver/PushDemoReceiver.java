/*
 * Handles broadcasts from the Getui push SDK and branches on the integer "action" extra. A payload
 * message is acknowledged to the SDK, appended to a shared static log and parsed as JSON. It is
 * then shown as a notification whose tap target depends on open_type and custom_content. A
 * client-id message stores the id in preferences under channelId. Each notification takes the next
 * value of the static counter nId as its id, so later notifications don't replace earlier ones
 * while the process lives.
 */
package com.pelvano.expertfavor.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.utils.NotifivationIntentUtils;
import com.pelvano.utils.PreferenceUtil;

import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * Collects every received payload, each followed by a newline, for the life of the process;
     * being static, it is shared by all receiver instances.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Incremented once per payload that parses as JSON, before its notification is built, so the
     * first notification gets id 1; it starts again at 0 when the process restarts.
     */
    public static int nId=0;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Action 10001 carries pass-through payload data and 10002 carries the client id; any
        // other action is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback call above runs before the payload null check, so a message is
                // acknowledged even when it has no payload.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // new String(payload) decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    payloadData.append(data);
                    payloadData.append("\n");
                    NotificationManager  manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // If the payload is not a JSON object, the constructor throws before nId is
                    // incremented; the catch below prints the error and no notification is posted.
                    try {
                        JSONObject object=new JSONObject(data);
                        JSONObject content=object.optJSONObject("custom_content");
                        // optInt returns 0 when open_type is missing, so such payloads take the
                        // non-URL branch.
                        int openType=object.optInt("open_type");
                        nId++;
                        String des=object.optString("description");
                        String title=object.optString("title");
                        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context);
                        mBuilder.setContentTitle(title)
                                .setContentText(des)
                                .setTicker("您有未读消息")
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setSmallIcon(R.mipmap.ic_launcher);

                        // open_type 1 opens the payload's "url" field with ACTION_VIEW; an absent
                        // url gives an empty string to Uri.parse.
                        if (openType==1) {//url
                            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("url")));
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(pendingIntent);
                            manager.notify(nId, mBuilder.build());
                        }else{
                            // Without custom_content, a tap launches MainActivity the way the
                            // launcher does, and RESET_TASK_IF_NEEDED brings an existing task
                            // forward instead of stacking a new one.
                            if(content==null){
                                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                notificationIntent.setClass(context,MainActivity.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        context, 0, notificationIntent, 0);
                                mBuilder.setContentIntent(pendingIntent);
                                manager.notify(nId, mBuilder.build());
                            }else{
                                // optLong yields 0 when userId is absent, and optJSONObject yields
                                // null for a missing "Activity" object, which is passed on as is.
                                long userId=object.optJSONObject("custom_content").optLong("userId");
                                JSONObject noticeInfo=object.optJSONObject("custom_content").optJSONObject("Activity");
                                // A notification is posted only when the payload's userId equals
                                // the one stored in preferences; for any other user, nothing is
                                // shown, though nId has already been incremented.
                                if (userId==PreferenceUtil.readLongValue(context,"userId")){
                                    Intent [] intents = new Intent[2];
                                    // getActivities puts the last intent on top, so the target
                                    // screen opens over a freshly restarted MainActivity, and
                                    // pressing back from it returns there.
                                    intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
                                    intents[1] = NotifivationIntentUtils.getIntent(context,noticeInfo);
                                    // Using nId as the request code gives each such notification
                                    // its own PendingIntent, so FLAG_UPDATE_CURRENT doesn't
                                    // overwrite the extras of earlier ones.
                                    PendingIntent pendingIntent =PendingIntent.getActivities(context,nId,intents
                                            ,PendingIntent.FLAG_UPDATE_CURRENT );//开启多个activity
                                    mBuilder.setContentIntent(pendingIntent);
                                    manager.notify(nId, mBuilder.build());
                                }
                            }


                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.d("GetuiSdkDemo","clientid="+cid);
                // The client id is stored under the key channelId, which is where other code would
                // read it back.
                PreferenceUtil.saveStringValue(context, "channelId",cid);
                break;

            default:
                break;
        }
    }
}
