// Stand-in for Amazon SNS push registration (its server can't be had): the endpoint id is made from the app and the token.
package com.amazonaws.sns

import android.content.Context
import java.security.MessageDigest

@Suppress("UNUSED_PARAMETER")
class AmazonSnsManager(context: Context, private val application: String, identityPoolId: String, senderId: String) {
    /** "arn:sns:endpoint/<application>/<SHA-1 hex of token>": the same token always gives the same endpoint. */
    fun register(token: String): String {
        val hash = MessageDigest.getInstance("SHA-1").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }
        return "arn:sns:endpoint/$application/$hash"
    }
}
