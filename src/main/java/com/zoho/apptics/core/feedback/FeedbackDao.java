/*
 * Declares an empty Room DAO interface with no query methods.
 */
package com.zoho.apptics.core.feedback;

import androidx.room.Dao;

@Dao
public interface FeedbackDao {
}
