package com.briterio.base.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.briterio.base.CoreApp

/**
 * What the push host broadcasts to the app: [ACTION_REGISTRATION] with the device's push token (extra
 * "token"), and [ACTION_MESSAGE] for each push (extras "id", "type", "tags" as a JSON array string, and
 * "silent", a boolean).
 */
class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = CoreApp.from(context)
        when (intent.action) {
            ACTION_REGISTRATION -> intent.getStringExtra("token")?.let { app.onPushTokenReceived(it) }
            ACTION_MESSAGE -> app.onPushMessageReceived(
                intent.getStringExtra("id"),
                intent.getStringExtra("type"),
                intent.getStringExtra("tags"),
                intent.getBooleanExtra("silent", false),
            )
        }
    }

    companion object {
        const val ACTION_REGISTRATION = "com.briterio.push.REGISTRATION"
        const val ACTION_MESSAGE = "com.briterio.push.MESSAGE"
    }
}
