package com.briterio.base

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import com.briterio.base.view.CoreFragment
import com.briterio.intake.IntakeStep

/** A feature module, found by CoreApp.getModuleFeature as the class `<module id>.Module`. */
interface IModule {
    /** At app start, for every available module. */
    fun onCreate(context: Context) {}

    /** When the app's first activity is created, for every enabled module. */
    fun onCreateWithUi(context: Context) {}

    /** The screen for a deep link this module handles, else null. */
    fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? = null

    fun getIntakeSteps(context: Context): List<IntakeStep> = emptyList()

    /** Named after the module's package (e.g. "com.briterio.emergencybutton"). */
    fun getModuleSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(javaClass.name.substringBeforeLast('.'), Context.MODE_PRIVATE)

    /** Data another module hands over under [key]. */
    fun handleData(context: Context, key: String, data: Any?) {}
}
