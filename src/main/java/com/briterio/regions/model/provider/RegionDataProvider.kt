/*
 * Exposes the stored Region content of the "regions" store.
 */
package com.briterio.regions.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.regions.model.database.entity.Region

class RegionDataProvider : ContentDataProvider<Region>(Region::class.java, "regions")
