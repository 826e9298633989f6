/*
 * Maps the Parse user class "_User" to typed getters and setters, each reading or writing one
 * field by the key constants below. getEmail and setEmail are overridden to use a plain "email"
 * field through getString and put. A separate emailServer field holds a second address. The
 * channel field uses a literal key rather than a constant.
 */
package com.calvavex.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.List;

@ParseClassName("_User")
public class User extends ParseUser {

    /**
     * OBJECT_ID_KEY is also used by the adapters as the intent extra name and as the query field
     * for a user's id.
     */
    public static String OBJECT_ID_KEY = "objectId";
    public static String DISPLAY_NAME_KEY = "displayName";
    public static String EMAIL_KEY = "email";
    public static String EMAIL_SERVER_KEY = "emailServer";
    public static String FACEBOOKID_KEY = "facebookId";
    public static String FRIENDS_KEY = "friends";
    public static String AUTOFOLLOW_KEY = "autoFollow";
    public static String PROFILE_PIC_SMALL_KEY = "profilePictureSmall";
    public static String PROFILE_PIC_MEDIUM_KEY = "profilePictureMedium";
    public static String PHOTO_ID_KEY = "photoId";
    public static String ALREADYAUTOFOLLOWEDFACEBOOK_KEY = "userAlreadyAutoFollowedFacebookFriends";
    public static String FACEBOOK_FRIENDS_KEY = "facebookFriends";

    public String getDisplayName() {
        return getString(DISPLAY_NAME_KEY);
    }

    @Override
    public String getEmail() {
        return getString(EMAIL_KEY);
    }

    public String getServerEmail() {
        return getString(EMAIL_SERVER_KEY);
    }

    public String getFacebookId() {
        return getString(FACEBOOKID_KEY);
    }

    public String getChannel(){
        return getString ("channel");
    }

    /**
     * getList returns null when the field is not set, so callers must handle a missing friends
     * list.
     */
    public List<String> getFacebookFriends() {
        return getList(FACEBOOK_FRIENDS_KEY);
    }

    public ParseFile getProfilePictureSmall() {
        return getParseFile(PROFILE_PIC_SMALL_KEY);
    }

    public ParseFile getProfilePictureMedium() {
        return getParseFile(PROFILE_PIC_MEDIUM_KEY);
    }

    public void setDisplayName(String displayName) {
        put(DISPLAY_NAME_KEY, displayName);
    }

    @Override
    public void setEmail(String email) {
        put(EMAIL_KEY, email);
    }

    public void setServerEmail(String email) {
        put(EMAIL_SERVER_KEY, email);
    }

    public void setFacebookId(String facebookId) {
        put(FACEBOOKID_KEY, facebookId);
    }

    /**
     * Uses the literal key "channel", shared with getChannel, so both must change together.
     */
    public void setChannel(String channelID){
        put("channel", channelID);
    }

    public void setFacebookFriends(List<String> list) {
        put(FACEBOOK_FRIENDS_KEY, list);
    }

    public void setProfilePictureSmall(ParseFile picture) {
        put(PROFILE_PIC_SMALL_KEY, picture);
    }

    public void setProfilePictureMedium(ParseFile picture) {
        put(PROFILE_PIC_MEDIUM_KEY, picture);
    }

}
