// Hand-written in place of the Kotlin Android Extensions accessors generated for the layout
// selectfavorites_intake_fragment: one Fragment property per view with an id that the fragment uses.
package kotlinx.android.synthetic.main.selectfavorites_intake_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.briterio.selectfavorites.R
import com.briterio.selectfavorites.view.FlowLayout
import com.briterio.selectfavorites.view.GalaxyLayout

val Fragment.galaxyLayout get() = SyntheticViews.find<GalaxyLayout>(this, R.id.galaxyLayout)
val Fragment.favoritesContainer get() = SyntheticViews.find<LinearLayout>(this, R.id.favoritesContainer)
val Fragment.flowlayout get() = SyntheticViews.find<FlowLayout>(this, R.id.flowlayout)
val Fragment.btnMore get() = SyntheticViews.find<TextView>(this, R.id.btnMore)
val Fragment.btnDone get() = SyntheticViews.find<TextView>(this, R.id.btnDone)
