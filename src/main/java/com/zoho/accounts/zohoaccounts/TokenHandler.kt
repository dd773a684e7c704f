/*
 * Hands out one shared instance, built on the application context, that reads a user's token of a
 * given type through DBHelper once and serves repeats from a map until invalidated.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

/** Reads a user's stored tokens by type ("AT", "RT"), keeping those read in memory until invalidated. */
class TokenHandler private constructor(private val context: Context) {
    private val cache = HashMap<String, IAMToken>()

    fun getIamTokenFromUserWithToken(user: ZohoUser, type: String): IAMToken = synchronized(cache) {
        cache.getOrPut(user.user.ZUID + ":" + type) { IAMToken(DBHelper.getInstance(context).getToken(user.user.ZUID, type)) }
    }

    fun invalidateCacheForUser(zuid: String) = synchronized(cache) {
        // Matching on "zuid:" clears "12:AT" for zuid 12 but leaves "123:AT" alone.
        cache.keys.removeAll { it.startsWith("$zuid:") }
    }

    companion object {
        @Volatile
        private var instance: TokenHandler? = null

        fun getInstance(context: Context): TokenHandler =
            instance ?: synchronized(this) { instance ?: TokenHandler(context.applicationContext).also { instance = it } }
    }
}
