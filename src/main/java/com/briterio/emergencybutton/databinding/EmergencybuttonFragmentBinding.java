/*
 * Looks up the emergency fragment's five views once, by id, in the root view it is given, and
 * holds them in final fields; callers get an instance only through bind.
 */
package com.briterio.emergencybutton.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import com.briterio.emergencybutton.R;

/** Hand-written in place of the view binding the Android build generates for emergencybutton_fragment. */
public final class EmergencybuttonFragmentBinding {
    public final Toolbar toolbarLayout;
    public final TextView btnEmergency;
    public final TextView textSubtitle;
    public final TextView textCode;
    public final Group loaderGroup;

    /**
     * findViewById returns null for an id that rootView does not contain, so a field can be null;
     * nothing here checks it.
     */
    private EmergencybuttonFragmentBinding(View rootView) {
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
        btnEmergency = rootView.findViewById(R.id.btnEmergency);
        textSubtitle = rootView.findViewById(R.id.textSubtitle);
        textCode = rootView.findViewById(R.id.textCode);
        loaderGroup = rootView.findViewById(R.id.loaderGroup);
    }

    public static EmergencybuttonFragmentBinding bind(View rootView) {
        return new EmergencybuttonFragmentBinding(rootView);
    }
}
