/*
 * Exposes the stored Artist content of the "artists" store through the shared content provider
 * base.
 */
package com.briterio.performers.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.performers.model.database.entity.Artist

class ArtistDataProvider : ContentDataProvider<Artist>(Artist::class.java, "artists")
