/*
 * Exposes the stored PracticalItem content of the "practical" store through the shared base.
 */
package com.briterio.practical.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.practical.model.database.entity.PracticalItem

class PracticalDataProvider : ContentDataProvider<PracticalItem>(PracticalItem::class.java, "practical")
