/*
 * Runs the intake: it gathers the IntakeStep pages of the enabled modules, sorted by order, into a
 * pager that cannot be swiped, with one dot per page and a skip action. showPage sets the dots and
 * the skip action on every page change. moveToNextPage advances a page or, on the last one,
 * finishes, and finish goes home. With no steps the activity finishes at once.
 */
package com.briterio.intake.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.briterio.BuildConfig
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.view.CoreActivity
import com.briterio.intake.IntakeStep

/**
 * The intake steps of every enabled module as pages. Pages only advance through IntakeFragment.moveToNextPage
 * or, on non-required pages, the skip action.
 */
class IntakeActivity : CoreActivity() {
    /**
     * Step i is pager position i and indicator dot i.
     */
    private lateinit var steps: List<IntakeStep>
    private lateinit var pager: IntakePager
    private lateinit var indicator: LinearLayout
    private lateinit var skip: View

    @Suppress("DEPRECATION") // BEHAVIOR_SET_USER_VISIBLE_HINT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        steps = getSteps(this)
        // With no steps nothing is laid out, so pager, indicator and skip stay unset; returning
        // here keeps them from being read.
        if (steps.isEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.intake_activity)
        pager = findViewById(R.id.intake_pager)
        indicator = findViewById(R.id.intake_indicator)
        skip = findViewById(R.id.intake_skip)

        // 8 dp in pixels: at density 2.0 the dots are 16 px with 8 px margins on each side.
        val dotSize = (8 * resources.displayMetrics.density).toInt()
        steps.forEach { _ ->
            indicator.addView(View(this).apply {
                // White oval; showPage dims the dots that are not current through alpha.
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFFFFFFFF.toInt()) }
            }, LinearLayout.LayoutParams(dotSize, dotSize).apply { setMargins(dotSize / 2, 0, dotSize / 2, 0) })
        }

        // The pages' setUserVisibleHint tells them which one is shown.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount(): Int = steps.size

            // A new fragment each time, so every IntakeFragment subclass used as a step needs a
            // no-argument constructor.
            override fun getItem(position: Int): Fragment = steps[position].fragmentClass.getDeclaredConstructor().newInstance()
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
        // Skipping goes through the same path as the pages, so skipping the last page ends the
        // intake.
        skip.setOnClickListener { moveToNextPage() }
        // The page change listener is not called for the page shown first, so its state is set
        // here.
        showPage(pager.currentItem)
    }

    private fun showPage(position: Int) {
        val step = steps[position]
        indicator.visibility = if (step.showIndicator) View.VISIBLE else View.GONE
        for (i in 0 until indicator.childCount) {
            // The current dot is opaque, the others 0.3.
            indicator.getChildAt(i).alpha = if (i == position) 1f else 0.3f
        }
        skip.visibility = if (step.required) View.GONE else View.VISIBLE
    }

    fun setIndicatorShown(shown: Boolean) {
        // Can only hide an indicator the current step shows; on a step whose showIndicator is
        // false it stays hidden.
        indicator.visibility = if (shown && steps[pager.currentItem].showIndicator) View.VISIBLE else View.GONE
    }

    /** On the last page the intake finishes and this returns false. */
    fun moveToNextPage(): Boolean {
        // With three steps position 2 is the last, so it finishes and returns false.
        if (pager.currentItem >= steps.size - 1) {
            finish()
            return false
        }
        // The smooth scroll fires onPageSelected, which runs showPage.
        pager.setCurrentItem(pager.currentItem + 1, true)
        return true
    }

    override fun finish() {
        // Goes home instead of a plain finish; does nothing once the activity is finishing.
        if (!isFinishing) goHome()
    }

    companion object {
        fun getSteps(context: Context): List<IntakeStep> {
            val app = CoreApp.from(context)
            // Modules listed at build time, minus the disabled ones, each asked for its steps; a
            // module without an IModule feature adds none. sortedBy is stable, so equal orders
            // keep module order.
            return BuildConfig.AVAILABLE_MODULES
                .filterNot { Modules.moduleIsDisabled(it) }
                .flatMap { app.getModuleFeature(it, IModule::class.java)?.getIntakeSteps(context).orEmpty() }
                .sortedBy { it.order }
        }
    }
}

/** No swiping. */
class IntakePager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Returning false from both touch methods keeps drags from moving pages; only setCurrentItem
     * does.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
