/*
 * Gives Album rows the shared content sync and storage under the resource path "albums".
 */
package com.briterio.albums.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.albums.model.database.entity.Album

class AlbumDataProvider : ContentDataProvider<Album>(Album::class.java, "albums")
