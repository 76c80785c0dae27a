package com.briterio.base

import com.briterio.app.AppExtensions
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider

object Modules {
    /** True when the selected edition lists [moduleId] in its `disabled_modules`. */
    @JvmStatic
    fun moduleIsDisabled(moduleId: String): Boolean =
        DataProviders.from(AppExtensions.app).get(EditionDataProvider::class.java).edition
            ?.disabled_modules?.contains(moduleId) == true
}
