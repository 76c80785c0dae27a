package com.briterio.identityprovider

import android.content.Context
import android.net.Uri
import android.os.Bundle

/** Who is signed in, and through which provider (e.g. "roskilde_volunteer"). */
class Identity(val identityProvider: String)

/** A sign-in service; built by [IdentityProviderManager] from the names CoreApp.getIdentityProviders() lists. */
interface IdentityProvider {
    val identity: Identity?

    fun onAppEnterForeground()

    fun onAppLeaveForeground()

    fun canHandleDeepLink(context: Context, uri: Uri, extras: Bundle?): Boolean
}
