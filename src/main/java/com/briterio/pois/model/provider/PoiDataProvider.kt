/*
 * Exposes the stored points of interest of the "pois" store.
 */
package com.briterio.pois.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.pois.model.database.entity.Poi

class PoiDataProvider : ContentDataProvider<Poi>(Poi::class.java, "pois")
