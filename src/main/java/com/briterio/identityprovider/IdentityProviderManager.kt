/*
 * Builds the app's identity providers by reflection and gives the first signed-in identity,
 * through a shared instance that initialize creates or replaces.
 */
package com.briterio.identityprovider

import android.content.Context
import com.briterio.base.CoreApp

/** One instance of each class `com.briterio.identityprovider.<name>` that CoreApp.getIdentityProviders() names. */
class IdentityProviderManager private constructor(val context: Context) {

    /**
     * Built once, at construction: each listed name is loaded from this package and created with
     * its no-argument constructor, so an unknown name or a class that is not an IdentityProvider
     * throws and construction fails.
     */
    val identityProviders: List<IdentityProvider> = CoreApp.from(context).identityProviders.map {
        Class.forName("com.briterio.identityprovider.$it").getDeclaredConstructor().newInstance() as IdentityProvider
    }

    /** Of the first signed-in provider. */
    val currentIdentity: Identity?
        get() = identityProviders.firstNotNullOfOrNull { it.identity }

    companion object {
        /**
         * Seen from Java as a plain static field.
         */
        @JvmField
        var instance: IdentityProviderManager? = null

        /**
         * Throws NullPointerException until initialize has run.
         */
        fun getInstance(): IdentityProviderManager = instance!!

        /** One per application. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): IdentityProviderManager =
            instance?.takeIf { CoreApp.from(it.context) === CoreApp.from(context) }
                ?: IdentityProviderManager(context).also { instance = it }
    }
}
