package com.briterio.base.tabs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.intake.view.IntakeActivity

/** The home activity: shows the screens deep links open; its intents' links go through CoreApp.open. */
class MainActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_main_activity)
        if (savedInstanceState != null) return

        if (IntakeActivity.getSteps(this).isNotEmpty()) {
            startActivity(Intent(this, IntakeActivity::class.java))
        }
        intent.data?.let { CoreApp.from(this).open(this, it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.data?.let { CoreApp.from(this).open(this, it) }
    }

    /** Shows [fragment] in the container; the screen it replaces stays on the back stack. */
    fun open(fragment: CoreFragment, uri: Uri?) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (supportFragmentManager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(uri?.toString())
        }
        transaction.commit()
    }
}
