// Stand-in for the Restring library: strings put in at runtime (per locale, by resource entry name) win over the packaged ones.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Resources
import java.util.Locale

object Restring {
    private val byLocale = HashMap<Locale, MutableMap<String, CharSequence>>()
    private var prefs: SharedPreferences? = null

    /** Loads the strings kept from earlier runs; later putStrings calls are kept too. */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        val stored = context.getSharedPreferences("restring", Context.MODE_PRIVATE)
        prefs = stored
        byLocale.clear()
        stored.all.forEach { (key, value) ->
            val (tag, name) = key.split('|', limit = 2)
            byLocale.getOrPut(Locale.forLanguageTag(tag)) { HashMap() }[name] = value.toString()
        }
    }

    /** Spans are kept in memory only; the stored copy is plain text. */
    @JvmStatic
    @Synchronized
    fun putStrings(locale: Locale, strings: Map<String, CharSequence>) {
        byLocale.getOrPut(locale) { HashMap() }.putAll(strings)
        prefs?.edit()?.apply {
            strings.forEach { (name, text) -> putString("${locale.toLanguageTag()}|$name", text.toString()) }
        }?.apply()
    }

    /** A context whose getString/getText answer from the strings put in for the default locale (or its language) first. */
    @JvmStatic
    fun wrapContext(context: Context): Context = object : ContextWrapper(context) {
        private val res by lazy { RestringResources(context.resources) }

        override fun getResources(): Resources = res
    }

    @Synchronized
    internal fun find(name: String): CharSequence? {
        val locale = Locale.getDefault()
        return byLocale[locale]?.get(name) ?: byLocale[Locale.forLanguageTag(locale.language)]?.get(name)
    }

    @Suppress("DEPRECATION")
    private class RestringResources(private val base: Resources) :
        Resources(base.assets, base.displayMetrics, base.configuration) {

        /** Resources.getString(id[, args]) go through here too. */
        override fun getText(id: Int): CharSequence = find(base.getResourceEntryName(id)) ?: base.getText(id)
    }
}
