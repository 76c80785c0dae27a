/*
 * Exposes the stored Stage content of the "stages" store.
 */
package com.briterio.performers.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.performers.model.database.entity.Stage

class StageDataProvider : ContentDataProvider<Stage>(Stage::class.java, "stages")
