/*
 * Gives typed access to a Parse object stored under the server class name "Photo". Each getter and
 * setter reads or writes one field through the key constants below, using ParseObject's generic
 * get and put calls. The key strings must therefore match the column names on the server. A setter
 * changes only the local object until it is saved.
 */
package com.calvavex.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Photo")
public class Photo extends ParseObject {

    /**
     * Key strings are public and static. OPEN_GRAPH_ID_KEY and OBJECT_ID have no accessors here
     * but can be passed to get and put directly.
     */
    public static String PICTURE_KEY = "image";
    public static String THUMBNAIL_KEY = "thumbnail";
    public static String USER_KEY = "user";
    public static String DOGNAME_KEY = "dogname";
    public static String TYPE_KEY = "type";
    public static String TEXT_KEY = "text";
    public static String PRIVACY_KEY = "privacy";
    public static String N_ACTIVITY_KEY = "n_activity";
    public static String LOCATION_KEY = "location";
    public static String LANGUAGE_KEY = "language";
    public static String OPEN_GRAPH_ID_KEY = "fbOpenGraphID";
    public static String OBJECT_ID = "objectId";


    public ParseFile getImage() {
        return getParseFile(PICTURE_KEY);
    }

    public void setImage(ParseFile parseFile) {
        put(PICTURE_KEY, parseFile);
    }

    public ParseFile getThumbnail() {
        return getParseFile(THUMBNAIL_KEY);
    }

    public void setThumbnail(ParseFile file) {
        put(THUMBNAIL_KEY, file);
    }

    public ParseUser getUser() {
        return getParseUser(USER_KEY);
    }

    public void setUser(ParseUser parseUser) {
        put(USER_KEY, parseUser);
    }

    public void setDogname(String dogName) {
        put(DOGNAME_KEY, dogName);
    }

    public String getDogname() {
        return getString(DOGNAME_KEY);
    }

    public void setType(int type) {
        put(TYPE_KEY, type);
    }

    /**
     * getInt returns 0 when the field is missing, so an unset type reads as 0.
     */
    public int getType() {
        return getInt(TYPE_KEY);
    }

    public void setText(String text) {
        put(TEXT_KEY, text);
    }

    public String getText() {
        return getString(TEXT_KEY);
    }

    public void setPrivacy(Boolean privacy){
        put(PRIVACY_KEY, privacy);
    }

    /**
     * getBoolean returns false for a missing field, so the boxed result is never null.
     */
    public Boolean getPrivacy(){
        return getBoolean(PRIVACY_KEY);
    }

    public void  setN_Activity(String n_activity){
        put(N_ACTIVITY_KEY, n_activity);
    }

    public String getN_Activity(){
        return getString(N_ACTIVITY_KEY);
    }

    public void setLocation(String location){
        put(LOCATION_KEY, location);
    }

    public String getLocation(){
        return getString(LOCATION_KEY);
    }

    public void setLanguage(String language){
        put(LANGUAGE_KEY, language);
    }

    public String getLanguage(){
        return getString(LANGUAGE_KEY);
    }

}
