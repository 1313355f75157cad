/*
 * Handles incoming push-message broadcasts by reading the notification title, the body and a
 * "data_gift" string from the intent extras. When the body and data are long enough, it passes
 * them to GameUtil.notifyApp and aborts the broadcast so that receivers later in an ordered
 * broadcast do not get it. onReceive only delegates to parMessage, and any exception while parsing
 * is swallowed.
 */
package mygame.plugin.localpushnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mygame.plugin.util.GameUtil;

public class HandleFirMsgRcv extends BroadcastReceiver
{
    private void parMessage(Context context, Intent intent, BroadcastReceiver iBroadCast)
    {
        if (intent == null)
            return;
        try
        {
            String title = "";
            String bodyStr = "";
            String data = "";
            // Title and body stay empty if their extras are missing, so a message with no body
            // never passes the length check below.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        String strValue = (String) value;
                        if (key.equals("gcm.notification.title") || key.equals("gcm.notification.body"))
                        {
                            if (key.equals("gcm.notification.title"))
                                title = strValue;
                            else if (key.equals("gcm.notification.body"))
                                bodyStr = strValue;
                        }


                        // Reserved keys are filtered out first, so in the end only the "data_gift"
                        // key sets data.
                        if (!key.startsWith("google") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                            if (key.equals("data_gift")) {
                                data = strValue;
                            }
                        }
                    }
                }
            }
            // The body needs at least 3 characters and data at least 11, so a body of "Hi" (2
            // chars) is dropped. The title may still be empty.
            if (bodyStr != null && bodyStr.length() > 2 && data != null && data.length() > 10) {
                GameUtil.notifyApp(context, title, bodyStr, data);
                abortBroadcast();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        parMessage(context, intent, this);
    }
}
