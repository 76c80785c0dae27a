/*
 * Exposes the stored Sponsor content of the "sponsors" store.
 */
package com.briterio.sponsors.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.sponsors.model.database.entity.Sponsor

class SponsorsDataProvider : ContentDataProvider<Sponsor>(Sponsor::class.java, "sponsors")
