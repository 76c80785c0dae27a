/*
 * Gives the notification list screen's toolbar, list and empty-state group as fields, each looked
 * up once by id in an already inflated root view.
 */
package com.briterio.notificationcenter.databinding;

import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import com.briterio.notificationcenter.R;

/** Hand-written in place of the view binding the Android build generates for notificationcenter_fragment. */
public final class NotificationcenterFragmentBinding {
    public final Toolbar toolbarLayout;
    public final RecyclerView recyclerview;
    public final Group emptyGroup;

    /**
     * Each field is null when the root's tree has no view with that id; nothing here checks for
     * that.
     */
    private NotificationcenterFragmentBinding(View rootView) {
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        emptyGroup = rootView.findViewById(R.id.emptyGroup);
    }

    /**
     * Only binds: the caller must inflate the layout and pass its root.
     */
    public static NotificationcenterFragmentBinding bind(View rootView) {
        return new NotificationcenterFragmentBinding(rootView);
    }
}
