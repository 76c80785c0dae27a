package com.briterio.identityprovider

import android.content.Context
import com.briterio.base.CoreApp

/**
 * The app's identity providers: one instance of each class `com.briterio.identityprovider.<name>` that
 * CoreApp.getIdentityProviders() names, built with its no-argument constructor.
 */
class IdentityProviderManager private constructor(val context: Context) {

    val identityProviders: List<IdentityProvider> = CoreApp.from(context).identityProviders.map {
        Class.forName("${IdentityProvider::class.java.`package`!!.name}.$it").getDeclaredConstructor().newInstance() as IdentityProvider
    }

    /** The identity of the first signed-in provider. */
    val currentIdentity: Identity?
        get() = identityProviders.firstNotNullOfOrNull { it.identity }

    companion object {
        @JvmField
        var instance: IdentityProviderManager? = null

        fun getInstance(): IdentityProviderManager = instance!!

        /** Builds the manager for [context]'s application; the same application gets the same instance. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): IdentityProviderManager =
            instance?.takeIf { CoreApp.from(it.context) === CoreApp.from(context) }
                ?: IdentityProviderManager(context).also { instance = it }
    }
}
