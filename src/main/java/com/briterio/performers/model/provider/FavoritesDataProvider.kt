/*
 * Keeps three sets of ids (artists, POIs, performances) both in memory and in the "favorites"
 * preferences. Reads load them lazily, and mark updates both copies. The getters join the ids with
 * content from the artist, POI and stage providers. The in-memory map is always replaced, never
 * mutated, under this object's lock.
 */
package com.briterio.performers.model.provider

import android.content.Context
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.provider.PoiDataProvider
import java.lang.ref.WeakReference

/**
 * The user's favorite artists and bookmarked POIs and performances, by id, kept in preferences
 * across editions (the API's ids are unique). The stored content supplies their names.
 */
class FavoritesDataProvider : DataProvider() {

    private companion object {
        const val ARTISTS = "artists"
        const val POIS = "pois"
        const val PERFORMANCES = "performances"
    }

    private val prefs get() = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    private var favorites: Map<String, Set<String>>? = null

    /** The artists of the last listed performances, which refer to them weakly. */
    private var artists: Map<String, Artist> = emptyMap()

    @Synchronized
    fun loadFavorites() {
        // A missing key gives an empty set; toSet copies each stored set, so later changes never
        // touch the instance the preferences returned.
        favorites = listOf(ARTISTS, POIS, PERFORMANCES).associateWith { prefs.getStringSet(it, null).orEmpty().toSet() }
    }

    @Synchronized
    private fun ids(kind: String): Set<String> {
        // Lazy load on first use. Because both methods lock this, no other thread sees favorites
        // half set.
        if (favorites == null) loadFavorites()
        // getValue cannot miss, because loadFavorites fills all three keys and mark only replaces
        // one.
        return favorites!!.getValue(kind)
    }

    @Synchronized
    private fun mark(kind: String, id: String, on: Boolean) {
        // Set plus and minus build a new set. Adding an id already present, or removing one that
        // is absent, leaves the content unchanged but still writes it.
        val ids = if (on) ids(kind) + id else ids(kind) - id
        favorites = favorites!! + (kind to ids)
        // The in-memory map changes first, so reads see the change at once while apply saves in
        // the background.
        prefs.edit().putStringSet(kind, ids).apply()
    }

    fun isFavoritedArtist(id: String): Boolean = id in ids(ARTISTS)

    fun setFavoritedArtist(id: String, favorite: Boolean) = mark(ARTISTS, id, favorite)

    fun setBookmarkedPoi(id: String, bookmarked: Boolean) = mark(POIS, id, bookmarked)

    fun setBookmarkedPerformance(id: String, bookmarked: Boolean) = mark(PERFORMANCES, id, bookmarked)

    fun getFavoriteArtistIds(): Set<String> = ids(ARTISTS)

    /**
     * ids(ARTISTS) is looked up per artist; favorite ids with no stored artist are simply left
     * out.
     */
    fun getFavoriteArtists(): List<Artist> = providers.get(ArtistDataProvider::class.java).all.filter { it.id in ids(ARTISTS) }

    fun getBookmarkedPois(): List<Poi> = providers.get(PoiDataProvider::class.java).all.filter { it.id in ids(POIS) }

    /** The bookmarked performances of the stored stages, each with its artist. */
    fun getBookmarkedPerformances(): List<Performance> {
        // Indexed by id, so each performance finds its artist with one map lookup.
        val artists = providers.get(ArtistDataProvider::class.java).all.associateBy { it.id }
        // Replacing the field releases the previous call's artists, whose weak references may then
        // clear.
        this.artists = artists
        // A performance whose artist_id matches no stored artist gets a null reference.
        return providers.get(StageDataProvider::class.java).all
            .flatMap { it.performances.orEmpty() }
            .filter { it.id in ids(PERFORMANCES) }
            .onEach { performance -> performance.artist = artists[performance.artist_id]?.let { WeakReference(it) } }
    }

    /**
     * Looked up from the current context on each access.
     */
    private val providers get() = DataProviders.from(context)
}
