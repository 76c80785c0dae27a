/*
 * Gives one notification row's title, body, date, image and unread marker as fields, looked up by
 * id once per row view.
 */
package com.briterio.notificationcenter.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.briterio.notificationcenter.R;

/** Hand-written in place of the view binding the Android build generates for notificationcenter_li_notification. */
public final class NotificationcenterLiNotificationBinding {
    public final TextView txtTitle;
    public final TextView txtBody;
    public final TextView txtDate;
    public final ImageView imgNotification;
    /**
     * Kept separately so the row can show or hide the unread marker without touching the other
     * views.
     */
    public final ImageView imgUnreadIndicator;

    /**
     * Missing ids leave their fields null.
     */
    private NotificationcenterLiNotificationBinding(View rootView) {
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtBody = rootView.findViewById(R.id.txtBody);
        txtDate = rootView.findViewById(R.id.txtDate);
        imgNotification = rootView.findViewById(R.id.imgNotification);
        imgUnreadIndicator = rootView.findViewById(R.id.imgUnreadIndicator);
    }

    public static NotificationcenterLiNotificationBinding bind(View rootView) {
        return new NotificationcenterLiNotificationBinding(rootView);
    }
}
