/*
 * Serves MapOption entities through ContentDataProvider, constructed with the name "map_options".
 */
package com.briterio.fullmap.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.fullmap.model.database.entity.MapOption

class MapOptionsProvider : ContentDataProvider<MapOption>(MapOption::class.java, "map_options")
