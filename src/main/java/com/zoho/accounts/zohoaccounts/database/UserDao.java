package com.zoho.accounts.zohoaccounts.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zoho.accounts.zohoaccounts.UserTable;

import java.util.List;

@Dao
public interface UserDao {

    @Query
    UserTable find(String ZUID);

    @Query
    List<UserTable> getAll();

    @Insert
    void insert(UserTable user);

    @Update
    void update(UserTable user);

    /**
     * Deletes by ZUID value rather than by passing an entity.
     */
    @Query
    void delete(String ZUID);

    @Query
    UserTable getSignedInUser(String ZUID);

    @Query
    void updateProfileUpdatedTine(String ZUID, String profile_updated_time);

    @Query
    List<UserTable> getSsoUsersExceptInAccountManager(List<String> USERNAME);

    @Query
    List<UserTable> forceGetAllSSOUser();

}
