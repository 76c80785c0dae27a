package com.briterio.base.model.database

import android.content.Context
import co.novemberfive.android.orm.base.BaseDatabaseManager
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.edition.model.database.entity.Edition
import com.briterio.performers.model.database.entity.SocialLinks
import java.util.WeakHashMap

/** The app's SQLite databases: one per edition and locale for content, plus named ones (e.g. "global"). */
object DatabaseStorage {
    /** Route identifier and locale of the content database, null until [select]. */
    @Volatile
    private var selected: Pair<String, String>? = null
    private val managers = WeakHashMap<CoreApp, HashMap<String, BaseDatabaseManager>>()

    @JvmStatic
    fun select(edition: Edition, locale: String) {
        selected = (edition.route_identifier ?: "default") to locale
    }

    @JvmStatic
    fun clearSelection() {
        selected = null
    }

    /** The database file `<name>_<locale>.db`, or `<name>.db` without locale; one manager per file and application. */
    @JvmStatic
    fun getDatabase(context: Context, name: String, locale: String?): BaseDatabaseManager {
        val app = CoreApp.from(context)
        val file = if (locale == null) "$name.db" else "${name}_$locale.db"
        return synchronized(managers) {
            managers.getOrPut(app) { HashMap() }.getOrPut(file) {
                BaseDatabaseManager(app, file).apply { addFieldType(SocialLinks.Serializer()) }
            }
        }
    }

    /** Before any [select]: the setting editionRouteIdentifier's, in the app's locale. */
    @JvmStatic
    fun content(context: Context): BaseDatabaseManager {
        val (edition, locale) = selected
            ?: (context.getString(R.string.editionRouteIdentifier) to CoreApp.from(context).currentLocale)
        return getDatabase(context, edition, locale)
    }
}
