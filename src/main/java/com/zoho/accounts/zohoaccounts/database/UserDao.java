/*
 * Declares Room queries on the APPUSER table, keyed by ZUID: look up one user, all users,
 * signed-in users and users with ONEAUTHLOGGEDIN set, plus insert, update, delete and a
 * profile-time update.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zoho.accounts.zohoaccounts.UserTable;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM APPUSER WHERE ZUID = :ZUID")
    UserTable find(String ZUID);

    @Query("SELECT * FROM APPUSER")
    List<UserTable> getAll();

    @Insert
    void insert(UserTable user);

    @Update
    void update(UserTable user);

    @Query("DELETE FROM APPUSER WHERE ZUID = :ZUID")
    void delete(String ZUID);

    @Query("SELECT * FROM APPUSER WHERE ZUID = :ZUID AND SIGNED_IN = 1")
    UserTable getSignedInUser(String ZUID);

    @Query("UPDATE APPUSER SET PROFILE_UPDATED_TIME = :profile_updated_time WHERE ZUID = :ZUID")
    void updateProfileUpdatedTine(String ZUID, String profile_updated_time);

    /**
     * Room expands the list into one placeholder per element and returns flagged users whose EMAIL
     * is not among them.
     */
    @Query("SELECT * FROM APPUSER WHERE ONEAUTHLOGGEDIN = 1 AND EMAIL NOT IN (:USERNAME)")
    List<UserTable> getSsoUsersExceptInAccountManager(List<String> USERNAME);

    @Query("SELECT * FROM APPUSER WHERE ONEAUTHLOGGEDIN = 1")
    List<UserTable> forceGetAllSSOUser();

}
