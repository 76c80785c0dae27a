package com.briterio.base.model.provider

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import java.util.WeakHashMap

/** The data providers of one application: one instance per class, created (and onCreate'd) on first [get]. */
class DataProviders private constructor(private val context: Context) {
    private val providers = HashMap<Class<*>, DataProvider>()

    @Synchronized
    fun <T : DataProvider> get(cls: Class<T>): T {
        providers[cls]?.let { return cls.cast(it) }
        val provider = cls.getDeclaredConstructor().newInstance()
        // Kept before onCreate, so a provider that asks for another one that asks back gets this instance.
        providers[cls] = provider
        provider.onCreate(context)
        return provider
    }

    companion object {
        private val instances = WeakHashMap<Context, DataProviders>()

        @JvmStatic
        fun from(context: Context): DataProviders {
            val app = context as? Application ?: context.applicationContext
            return synchronized(instances) { instances.getOrPut(app) { DataProviders(app) } }
        }

        @JvmStatic
        fun from(fragment: Fragment): DataProviders = from(fragment.requireContext())
    }
}
