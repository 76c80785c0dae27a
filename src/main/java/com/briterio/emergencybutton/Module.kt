/*
 * Opens the emergency button screen for a URI whose host is "panicbutton"; any other URI falls
 * back to the default open behaviour of IModule.
 */
package com.briterio.emergencybutton

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.emergencybutton.view.EmergencyButtonFragment

internal class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if (uri.host == "panicbutton") {
            return EmergencyButtonFragment()
        }
        return super.open(context, uri, options)
    }
}
