/*
 * Gives the notification detail screen's toolbar, title, body, date, image and link button as
 * fields, each found by id in the given root at bind time.
 */
package com.briterio.notificationcenter.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.briterio.notificationcenter.R;

/** Hand-written in place of the view binding the Android build generates for notificationcenter_fragment_detail. */
public final class NotificationcenterFragmentDetailBinding {
    public final Toolbar toolbarLayout;
    public final TextView txtTitle;
    public final TextView txtBody;
    public final TextView txtDate;
    public final ImageView imgNotification;
    /**
     * Typed TextView, so the view with this id must be a TextView or a subclass such as Button, or
     * the assignment fails with ClassCastException.
     */
    public final TextView btnOpenLink;

    /**
     * A field is null when no view in the tree carries its id.
     */
    private NotificationcenterFragmentDetailBinding(View rootView) {
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtBody = rootView.findViewById(R.id.txtBody);
        txtDate = rootView.findViewById(R.id.txtDate);
        imgNotification = rootView.findViewById(R.id.imgNotification);
        btnOpenLink = rootView.findViewById(R.id.btnOpenLink);
    }

    public static NotificationcenterFragmentDetailBinding bind(View rootView) {
        return new NotificationcenterFragmentDetailBinding(rootView);
    }
}
