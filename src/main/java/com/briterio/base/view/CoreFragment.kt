package com.briterio.base.view

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** Base of the app's screens; [layout] (if not 0) is inflated as the fragment's view. */
open class CoreFragment(@LayoutRes layout: Int = 0) : Fragment(layout)
