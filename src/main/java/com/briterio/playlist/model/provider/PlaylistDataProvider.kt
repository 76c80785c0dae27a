/*
 * Exposes the stored PlaylistTrack content of the "playlist" store.
 */
package com.briterio.playlist.model.provider

import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.playlist.model.database.entity.PlaylistTrack

class PlaylistDataProvider : ContentDataProvider<PlaylistTrack>(PlaylistTrack::class.java, "playlist")
