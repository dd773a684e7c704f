/*
 * Holds one account's identity and profile fields, passes them between Android components as a
 * Parcelable, and refreshes the profile and profile photo from the server. A photo request first
 * gets an access token, on a background task when called on the main thread. It then fetches the
 * profile and compares the returned photo and profile update times with those stored in the local
 * database. When the photo changed, image caches are cleared before the photo is loaded through
 * the image library. Changed profile fields are copied into this object and the database only when
 * this object is the SDK's signed-in current user. UserFetchTask drives the listener-based variant
 * of the profile update.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;

import com.zoho.accounts.zohoaccounts.constants.PhotoSize;
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse;
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil;
import com.zoho.accounts.zohoutil.ImageUtilConfig;
import com.zoho.accounts.zohoutil.coillib.ImageData;
import com.zoho.accounts.zohoutil.coillib.ImageErrorCodes;
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> The information of the IAM user.</p>
 *
 */
public class UserData implements Parcelable {

    /**
     * Account id; the only field equals and hashCode use, and part of both the account manager
     * name and the photo cache key.
     */
    private String ZUID;
    private String email;
    private String displayName;
    private String currScopes;
    /**
     * Not written to the parcel, so an instance read back from a parcel always has false here.
     */
    private boolean isSignedIn;
    //IAM base url
    private String accountsBaseURL;
    private boolean isSSOAccount;
    private String location;
    private String lastName = "";
    private String firstName = "";
    private String locale = "";
    private String gender = "";
    private String appLockStatus = "0";
    /**
     * Raw JSON array text; getLocationMeta parses it on first use and keeps the result in
     * locationMetaJson.
     */
    private String locationMeta = "";
    /**
     * Stays null until a non-empty locationMeta parses successfully.
     */
    private JSONArray locationMetaJson = null;
    private boolean mfaWithBioMetricConfigured = false;
    private boolean mfaSetupCompleted = false;

    protected String timeZone = "";
    /**
     * Set only by the long constructor and not parcelled.
     */
    protected String profilePicUpdatedTime = "";
    /**
     * Last profile updated_time applied to this object, set by the long constructor and by the
     * two-argument checkAndUpdateUserData.
     */
    protected String profileDataUpdatedTime = "";

    /**
     * Android rebuilds instances from a parcel through this creator, which delegates to the Parcel
     * constructor.
     */
    public final static Creator<UserData> CREATOR = new Creator<UserData>() {
        @NonNull
        @Override
        public UserData createFromParcel(Parcel parcel) {
            return new UserData(parcel);
        }

        @NonNull
        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Only carried through the parcel; no method in this class sets or reads it otherwise.
     */
    private byte[] photoData;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field. isSignedIn, the MFA flags, locationMeta and the profile update times are
     * not parcelled, so they keep their field defaults of false or empty.
     */
    protected UserData(Parcel parcel) {
        email = parcel.readString();
        location = parcel.readString();
        ZUID = parcel.readString();
        displayName = parcel.readString();
        currScopes = parcel.readString();
        accountsBaseURL = parcel.readString();
        photoData = parcel.createByteArray();
        isSSOAccount = parcel.readByte() != 0;
        locale = parcel.readString();
        gender = parcel.readString();
        firstName = parcel.readString();
        timeZone = parcel.readString();
        lastName = parcel.readString();
        appLockStatus = parcel.readString();
    }

    /**
     * Leaves locale, gender, timeZone, locationMeta and both profile update times at their
     * empty-string defaults.
     */
    public UserData(String userId, String userName, String displayName, boolean isSSOUser, String userLocation, String scopes, String accountsBaseUrl,
                    boolean isSignedIn, String appLockStatus, boolean mfaWithBioMetricConfigured, boolean mfaSetupCompleted, String fName, String lName) {
        this.ZUID = userId;
        this.email = userName;
        this.displayName = displayName;
        this.isSSOAccount = isSSOUser;
        this.location = userLocation;
        this.currScopes = scopes;
        this.accountsBaseURL = accountsBaseUrl;
        this.isSignedIn = isSignedIn;
        this.appLockStatus = appLockStatus;
        this.mfaWithBioMetricConfigured = mfaWithBioMetricConfigured;
        this.mfaSetupCompleted = mfaSetupCompleted;
        this.firstName = fName;
        this.lastName = lName;

    }

    /**
     * Constructor for creating UserData
     */
    public UserData(String zuid, String emailId, String displayName, boolean isSSOAccount,
                    String location, String currentScopes, String accountsBaseUrl, boolean signedIn,
                    String locale, String gender, String firstName, String lastName,
                    String timeZone, String profilePicUpdatedTime, String profileUpdatedTime,
                    String appLockStatus, boolean mfaWithBioMetricConfigured, boolean mfaSetupCompleted, String locationMeta) {
        this.ZUID = zuid;
        this.email = emailId;
        this.displayName = displayName;
        this.isSSOAccount = isSSOAccount;
        this.location = location;
        this.currScopes = currentScopes;
        this.accountsBaseURL = accountsBaseUrl;
        this.isSignedIn = signedIn;
        this.gender = gender;
        this.locale = locale;
        this.timeZone = timeZone;
        this.firstName = firstName;
        this.lastName = lastName;
        // The only constructor that fills both profile update times and locationMeta.
        this.profilePicUpdatedTime = profilePicUpdatedTime;
        this.profileDataUpdatedTime = profileUpdatedTime;
        this.appLockStatus = appLockStatus;
        this.mfaWithBioMetricConfigured = mfaWithBioMetricConfigured;
        this.mfaSetupCompleted = mfaSetupCompleted;
        this.locationMeta = locationMeta;
    }

    /**
     * Returns the email of the user.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the account key of the IAM user.
     */
    public String getAccountManagerAccName() {
        // Concatenates location and ZUID with no separator, so location "us" and ZUID "123" give
        // "us123"; UserTable builds the same name.
        return location + ZUID;
    }

    /**
     * Returns whether the user is SSO user or not.
     */
    public boolean isSSOAccount() {
        return isSSOAccount;
    }

    /**
     * Returns the zoho unique id(ZUID) of the user.
     */
    public String getZuid() {
        return ZUID;
    }

    public String getAccountsBaseURL() {
        return accountsBaseURL;
    }

    /**
     * Returns whether the user is signed in or not.
     */
    public boolean isSignedIn() {
        return isSignedIn;
    }

    /**
     * Returns the name of the user.
     */
    public String getDisplayName() {
        return displayName;
    }

    public DCLData getDCLData() {
        try {
            // Any exception from parsing the metadata or from the lookup yields null instead of
            // propagating.
            return DCLData.getTargetDCLData(getLocationMeta(), location);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The data centre location of the user.
     */
    public String getLocation() {
        return location;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLocale() {
        return locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getAppLockStatus() {
        return appLockStatus;
    }

    public JSONArray getLocationMeta() {
        // Parses lazily and caches the result. A null or empty string returns null. A parse
        // failure is logged and leaves the cache null, so the next call tries again.
        if ((locationMetaJson == null) && (locationMeta != null) && (!locationMeta.isEmpty())) {
            try {
                locationMetaJson = new JSONArray(locationMeta);
            } catch (JSONException e) {
                LogUtil.sendLogs(e);
            }
        }

        return locationMetaJson;
    }

    public String getLocationMetaString() {
        return locationMeta;
    }

    protected void setLocationMeta(String locationMeta) {
        this.locationMeta = locationMeta;
    }

    public boolean isMfaWithBioMetricConfigured() {
        return mfaWithBioMetricConfigured;
    }

    public boolean isMfaSetupCompleted() {
        return mfaSetupCompleted;
    }

    /**
     * Returns the scopes for which the current access token and refresh token is valid.
     */
    public String getCurrScopes() {
        return currScopes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Two instances are equal when their ZUIDs match, whatever their other fields; hashCode
        // uses only ZUID as well, so the two agree.
        UserData otherUser = other instanceof UserData ? (UserData) other : null;
        if (otherUser != null) {
            return (this.ZUID.equals(otherUser.ZUID));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ZUID == null ? 0 : ZUID.hashCode();
    }

    @Override
    public String toString() {
        return "email='" + email + '\'' +
                "\n, location='" + location + '\'' +
                "\n, zuid='" + ZUID + '\'' +
                "\n, displayName='" + displayName + '\'' +
                "\n, currScopes='" + currScopes + '\'' +
                "\n, accountsBaseURL='" + accountsBaseURL + '\'' +
                "\n, isSSOAccount='" + isSSOAccount + '\'' +
                "\n, locale='" + locale + '\'' +
                "\n, gender='" + gender + '\'' +
                "\n, firstName='" + firstName + '\'' +
                "\n, timeZone='" + timeZone + '\'' +
                "\n, lastName='" + lastName + '\'' +
                ", appLockStatus='" + appLockStatus + '\'';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor; photoData is written as a possibly null byte
     * array and isSSOAccount as a single byte, 1 for true.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(email);
        parcel.writeString(location);
        parcel.writeString(ZUID);
        parcel.writeString(displayName);
        parcel.writeString(currScopes);
        parcel.writeString(accountsBaseURL);
        parcel.writeByteArray(photoData);
        parcel.writeByte((byte) (isSSOAccount ? 1 : 0));
        parcel.writeString(locale);
        parcel.writeString(gender);
        parcel.writeString(firstName);
        parcel.writeString(timeZone);
        parcel.writeString(lastName);
        parcel.writeString(appLockStatus);
    }


    /**
     * Holds the null or invalid token from the last failed account-chooser photo attempt; only
     * handleToken sets it.
     */
    protected IAMToken errorToken = null;

    /**
     * Call url to fetch Information
     */
    final IAMNetworkResponse callToFetchProfileInfo(Context context, IAMToken accessToken) {
        // Runs the GET for this user's profile URL with the token's headers and returns the
        // response directly, so callers on the main thread wrap it in a background task.
        HashMap<String, String> headerToken = accessToken.getRequiredHeaderTokens();
        NetworkingUtil networkingUtil = NetworkingUtil.getInstance(context);

        return networkingUtil.get(URLUtils.getProfileUrl(context, this), headerToken);
    }

    /**
     * Check for the profile pic update and calls for profilePhoto and update db with the changes
     */
    private void checkAndCallProfilePhoto(Context context, IAMToken accessToken, IAMNetworkResponse response,
                                          @Nullable Boolean shouldClip, @Nullable PhotoSize photoSize, ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback) {
        // Order matters: the photo time check runs first so that a changed photo clears caches and
        // is reloaded with isUpdated true, then the profile fields are refreshed from the same
        // response.
        Boolean isPhotoUpdated = setUserInfoFetched(context, response);
        getProfilePhoto(context, accessToken, shouldClip, photoSize, photoFetchCallback, isPhotoUpdated);
        checkAndUpdateUserData(context, response);
    }

    /**
     * Get Profile response and update db
     */
    void getProfileInfo(Context context, IAMToken accessToken, @Nullable Boolean shouldClip,
                        @Nullable PhotoSize photoSize, @Nullable ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback) {
        // On the main thread the network call moves to a background task and the follow-up runs in
        // onPostExecute back on the main thread; on any other thread both run inline.
        if (Util.isMainThread()) {
            new AsyncTask<Void, Void, IAMNetworkResponse>() {
                @Override
                protected IAMNetworkResponse doInBackground(Void... voids) {
                    return callToFetchProfileInfo(context, accessToken);
                }

                @Override
                protected void onPostExecute(IAMNetworkResponse response) {
                    super.onPostExecute(response);
                    checkAndCallProfilePhoto(context, accessToken, response, shouldClip, photoSize, photoFetchCallback);
                }
            }.execute();
        } else {
            IAMNetworkResponse networkResponse = callToFetchProfileInfo(context, accessToken);
            checkAndCallProfilePhoto(context, accessToken, networkResponse, shouldClip, photoSize, photoFetchCallback);
        }
    }

    private void handleInvalidToken(Context context, final IAMToken accessToken, final ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback) {
        IAMErrorCodes errorCode = accessToken.getStatus();
        final ImageErrorCodes photoFetchFailed = ImageErrorCodes.PHOTO_FETCH_FAILED;
        // The failure code carries the token's status name as its trace.
        photoFetchFailed.setTrace(new Exception(errorCode.getName()));
        IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(context);
        // Hands the invalid token to the SDK; the callback is told of failure right away below
        // and, if that token fetch also fails, a second time.
        iamOAuth2SDK.handleInvalidToken(UserData.this, accessToken, new IAMTokenCallback() {
            @Override
            protected void onTokenFetchInitiated() {
            }

            @Override
            protected void onTokenFetchComplete(IAMToken newAccessToken) {
            }

            @Override
            protected void onTokenFetchFailed(IAMErrorCodes errorCode) {
                if (photoFetchCallback != null) {
                    photoFetchCallback.photoFetchFailed(photoFetchFailed);
                }
            }
        });
        if (photoFetchCallback != null) {
            photoFetchCallback.photoFetchFailed(photoFetchFailed);
        }
    }

    /**
     * <p>
     * Fetches an accesstoken and returns profile photo in the callback method {@link ImageLoadingLibrary.PhotoFetchCallback#photoFetchComplete(Bitmap, boolean)}.
     * If failed {@link ImageLoadingLibrary.PhotoFetchCallback#photoFetchFailed(ImageErrorCodes)} will be called.
     * </p>
     */
    protected void getPhotoForAccountChooser(final Context context, @Nullable final ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback, final Boolean shouldClip) {
        // Passes no photo size and sets the account-chooser flag, so an invalid token is stored in
        // errorToken and reported, not passed to invalid-token handling.
        fetchTokenAndExecute(context, shouldClip, null, photoFetchCallback, true);
    }

    /**
     * <p>
     * Loads the profile photo with the given access token; the callback method {@link ImageLoadingLibrary.PhotoFetchCallback#photoFetchComplete(Bitmap, boolean)}
     * will be called with photo as soon as image is fetched.
     * </p>
     */
    void getProfilePhoto(final Context context, final IAMToken accessToken, @Nullable Boolean shouldClip,
                         @Nullable final PhotoSize photoSize, @Nullable ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback,
                         boolean isUpdated) {

        String photoUrl = URLUtils.getPhotoUrl(context, photoSize, this);
        ImageLoadingLibrary imageLoadingLibrary = new ImageLoadingLibrary();
        // Cache key joins the URL and ZUID, so URL "u" and ZUID "7" give "u-7"; when isUpdated,
        // the entry under that key is dropped first so the changed photo is reloaded.
        String key = photoUrl + "-" + ZUID;
        if (isUpdated) {
            imageLoadingLibrary.clearCache(context, key);
        }

        ImageData imageData = new ImageData(photoUrl, ZUID, ContextCompat.getDrawable(context, R.drawable.profile_avatar), ContextCompat.getDrawable(context, R.drawable.com));
        HashMap<String, String> headerToken = accessToken.getRequiredHeaderTokens();

        // Only an explicit false skips cropping; null or true loads a circle-cropped image. With a
        // null callback no image is requested at all.
        if (Boolean.FALSE.equals(shouldClip)) {
            if (photoFetchCallback != null) {
                imageLoadingLibrary.getImage(context, imageData, headerToken, photoFetchCallback, key, isUpdated);
            }
        } else {
            ImageUtilConfig imageUtilConfig = ImageUtilConfig.Companion.getInstance();
            CircleCropTransformation circularImage = imageUtilConfig.getCircularImage();
            if (photoFetchCallback != null) {
                imageLoadingLibrary.getImage(context, imageData, headerToken, circularImage, photoFetchCallback, key, isUpdated);
            }
        }
    }

    private void fetchTokenAndExecute(Context context, final Boolean shouldClip, @Nullable final PhotoSize photoSize,
                                      @Nullable final ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback, final boolean isComeFromAccountChooser) {
        // Getting the token returns it directly, so on the main thread it runs in a background
        // task and handleToken runs on completion.
        if (Util.isMainThread()) {
            AsyncTask<Void, Void, IAMToken> task = new AsyncTask<Void, Void, IAMToken>() {
                @Override
                protected IAMToken doInBackground(Void... voids) {
                    return IAMOAuth2SDKImpl.Companion.getInstance(context).getToken(UserData.this);
                }

                @Override
                protected void onPostExecute(IAMToken accessToken) {
                    super.onPostExecute(accessToken);
                    handleToken(context, accessToken, shouldClip, photoSize, photoFetchCallback, isComeFromAccountChooser);
                }
            };
            task.execute();
        } else {
            IAMToken accessToken = IAMOAuth2SDKImpl.Companion.getInstance(context).getToken(UserData.this);
            handleToken(context, accessToken, shouldClip, photoSize, photoFetchCallback, isComeFromAccountChooser);
        }

    }

    private void handleToken(Context context, IAMToken accessToken, Boolean shouldClip, @Nullable PhotoSize photoSize,
                             @Nullable ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback, boolean isComeFromAccountChooser) {
        // A valid token moves on to the profile fetch, which then loads the photo.
        if (accessToken != null && IAMOAuth2SDK.getInstance(context).isValidToken(accessToken)) {
            getProfileInfo(context, accessToken, shouldClip, photoSize, photoFetchCallback);
        } else {
            // Account-chooser path: record the token and report failure without invalid-token
            // handling.
            if (isComeFromAccountChooser) {
                // keep the failed token so the account chooser can handle it later
                this.errorToken = accessToken;
                if (photoFetchCallback != null) {
                    photoFetchCallback.photoFetchFailed(ImageErrorCodes.PHOTO_FETCH_FAILED);
                }
            } else {
                // A null token, or one whose status is inactive_refreshtoken, gets no handling
                // here and the callback is not called.
                if (accessToken != null && accessToken.getStatus() != IAMErrorCodes.inactive_refreshtoken) {
                    handleInvalidToken(context, accessToken, photoFetchCallback);
                }
            }

        }
    }

    private Boolean setUserInfoFetched(Context context, IAMNetworkResponse response) {
        // Returns whether the photo changed; a non-success response or a parse error yields false,
        // so the photo then loads without clearing its cache entry.
        if (response.isSuccess()) {
            JSONObject res = response.getResponse();
            try {
                JSONObject profileObj = res.getJSONObject("profile");
                // optString gives an empty string when the key is absent, which still counts as a
                // change when the stored time differs.
                String pic_updated_time = profileObj.optString("photo_updated_time");
                return checkForProfilePicUpdate(context, pic_updated_time);
            } catch (Exception e) {
                LogUtil.sendLogs(e);
                Util.getErrorCode(e);
                return false;
            }
        } else {
            IAMErrorCodes errorCodes = response.getIamErrorCodes();
            // Attaches the response's exception to its error code as the trace.
            errorCodes.setTrace(response.getException());
            return false;
        }
    }

    void checkAndUpdateUserData(Context context, IAMNetworkResponse response) {
        IAMOAuth2SDK iamoAuth2SDK = IAMOAuth2SDK.getInstance(context);
        UserData activeLoginUser = iamoAuth2SDK.getCurrentUser();
        // Refreshes only when this object is signed in and shares its ZUID with the SDK's current
        // user; otherwise the response is ignored.
        if (isSignedIn && activeLoginUser != null && activeLoginUser.ZUID.equals(ZUID)) {
            if (response.isSuccess()) {
                JSONObject res = response.getResponse();
                try {
                    JSONObject profileObj = res.getJSONObject("profile");
                    String updatedTime = profileObj.optString("updated_time");
                    // When this returns true, the new time is already stored in the database,
                    // before the fields below are copied.
                    boolean isUserProfileUpdated = hasUserProfileDataChanged(context, updatedTime);
                    if (isUserProfileUpdated) {
                        gender = profileObj.optString("gender");
                        locale = profileObj.optString("locale");
                        firstName = profileObj.optString("first_name");
                        lastName = profileObj.optString("last_name");
                        timeZone = profileObj.optString("time_zone");
                        profileDataUpdatedTime = updatedTime;
                        // Replaces the SDK's current user with this object, then saves it to the
                        // database.
                        iamoAuth2SDK.setCurrentUser(this);
                        DBHelper.getInstance(context).updateOrAddUser(this);
                    }
                } catch (Exception e) {
                    LogUtil.sendLogs(e);
                    Util.getErrorCode(e);
                }
            } else {
                IAMErrorCodes errorCodes = response.getIamErrorCodes();
                errorCodes.setTrace(response.getException());
            }
        }
    }

    /**
     * Writes the in-memory timeZone for this ZUID to the database; no other field is written.
     */
    public void updateTimeZone(Context context) {
        DBHelper.getInstance(context).updateTimeZone(ZUID, timeZone);
    }

    /**
     * Same refresh as the two-argument form but reports to the listener: onSuccess whether or not
     * data changed, onFailed on error. This form does not update profileDataUpdatedTime, and when
     * this user is not the signed-in current user the listener is never called.
     */
    void checkAndUpdateUserData(Context context, IAMNetworkResponse response, UserFetchListener userFetchCallback) {
        IAMOAuth2SDK iamoAuth2SDK = IAMOAuth2SDK.getInstance(context);
        UserData activeLoginUser = iamoAuth2SDK.getCurrentUser();
        if (isSignedIn && activeLoginUser != null && activeLoginUser.ZUID.equals(ZUID)) {
            if (response.isSuccess()) {
                JSONObject res = response.getResponse();
                try {
                    JSONObject profileObj = res.getJSONObject("profile");
                    String updatedTime = profileObj.optString("updated_time");
                    boolean userProfileUpdated = hasUserProfileDataChanged(context, updatedTime);
                    if (userProfileUpdated) {
                        gender = profileObj.optString("gender");
                        locale = profileObj.optString("locale");
                        firstName = profileObj.optString("first_name");
                        lastName = profileObj.optString("last_name");
                        timeZone = profileObj.optString("time_zone");
                        iamoAuth2SDK.setCurrentUser(this);
                        DBHelper.getInstance(context).updateOrAddUser(this);
                        userFetchCallback.onSuccess(this);
                    } else {
                        userFetchCallback.onSuccess(this);
                    }
                } catch (Exception e) {
                    LogUtil.sendLogs(e);
                    // Maps the exception to an error code for the listener.
                    IAMErrorCodes iamErrorCodes = Util.getErrorCode(e);
                    userFetchCallback.onFailed(iamErrorCodes);
                }
            } else {
                IAMErrorCodes errorCodes = response.getIamErrorCodes();
                errorCodes.setTrace(response.getException());
                userFetchCallback.onFailed(errorCodes);
            }
        }
    }

    /**
     * A missing stored time or any difference from the server time stores the new time, clears the
     * whole image cache and returns true. Stored "100" and received "200" give true; "100" and
     * "100" give false.
     */
    boolean checkForProfilePicUpdate(Context context, String pic_updated_time) {
        String profilePicUpdatedTime = DBHelper.getInstance(context).getProfilePicUpdatedTime(ZUID);
        if (profilePicUpdatedTime == null || !profilePicUpdatedTime.equals(pic_updated_time)) {
            DBHelper.getInstance(context).updateProfilePicUpdateTime(ZUID, pic_updated_time);
            ImageLoadingLibrary imageLoadingLibrary = new ImageLoadingLibrary();
            imageLoadingLibrary.clearCache(context);
            return true;
        }
        return false;
    }

    boolean hasUserProfileDataChanged(Context context, String updatedTime) {
        // Equal times mean no change; otherwise the new time is stored before returning true, so a
        // second call with the same time returns false.
        String dbUpdatedTime = DBHelper.getInstance(context).getProfileUpdateTime(ZUID);
        if (dbUpdatedTime.equals(updatedTime)) {
            return false;
        } else {
            DBHelper.getInstance(context).updateProfileDataTime(ZUID, updatedTime);
            return true;
        }
    }

    public void fetchPhotoForLoginScreen(final ImageView imageView, final Boolean shouldClip) {
        final Context context = imageView.getContext();

        if (isSSOAccount()) {
            ImageLoader loader = new ImageLoader.Builder(context).build();
            Uri uri = Uri.parse("content://" + IAMConfig.getInstance().getSsoPackageName(false) + ".profilepictureprovider" + "/profile/" + getZuid());
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(context)
                    .data(uri)
                    .target(imageView)
                    .fallback(ContextCompat.getDrawable(context, R.drawable.profile_avatar))
                    .error(ContextCompat.getDrawable(context, R.drawable.profile_avatar));

            // True adds a circle crop to the request.
            if (shouldClip) {
                requestBuilder.transformations(new CircleCropTransformation());
            }

            loader.enqueue(requestBuilder.build());
        } else {
            // Other accounts go through the token and profile path, with a callback that shows the
            // bitmap, or the avatar on failure.
            ImageLoadingLibrary.PhotoFetchCallback photoFetchCallback = new ImageLoadingLibrary.PhotoFetchCallback() {
                @Override
                public void photoFetchComplete(@Nullable Bitmap bitmap, boolean isCached) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void photoFetchFailed(@NonNull ImageErrorCodes errorCode) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_avatar));
                }
            };
            getPhotoForAccountChooser(context, photoFetchCallback, shouldClip);
        }
    }

    /**
     * Result of a listener-based profile refresh, used by the three-argument
     * checkAndUpdateUserData and by UserFetchTask.
     */
    public interface UserFetchListener {
        void onSuccess(UserData userData);
        void onFailed(IAMErrorCodes iamErrorCodes);
    }

}
