/*
 * Room entity holding the last token refresh time for each pair of zuid and reason, which together
 * form the composite primary key.
 */
package com.zoho.accounts.zohoaccounts

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["zuid", "tokenRefreshReason"])
data class TokenRefreshInfo(
        @ColumnInfo val zuid: String,
        @ColumnInfo val tokenRefreshReason: String,
        @ColumnInfo val lastTokenRefreshTime: Long
)
