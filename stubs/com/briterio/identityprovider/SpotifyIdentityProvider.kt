// Stand-in for the Spotify sign-in service (its app and servers can't be had): always signed out.
package com.briterio.identityprovider

import android.content.Context
import android.net.Uri
import android.os.Bundle

class SpotifyIdentityProvider : IdentityProvider {
    override val identity: Identity? = null

    override fun onAppEnterForeground() {}

    override fun onAppLeaveForeground() {}

    override fun canHandleDeepLink(context: Context, uri: Uri, extras: Bundle?): Boolean = false
}
