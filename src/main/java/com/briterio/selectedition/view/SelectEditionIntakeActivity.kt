/*
 * Standalone screen that shows the edition picker by placing a SelectEditionIntakeFragment into
 * the container of its layout.
 */
package com.briterio.selectedition.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.selectedition.R

class SelectEditionIntakeActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.selectedition_intake_activity)

        // Add and show the select-edition fragment
        val fragment = SelectEditionIntakeFragment()
        fragment.userVisibleHint = true
        // savedInstanceState is not checked, so every create, including recreation, replaces the
        // container with a fresh fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
