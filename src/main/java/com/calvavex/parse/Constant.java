/*
 * Holds string keys for photo attributes (likes, likers, commenters, comment count,
 * liked-by-current-user) and user attributes (photo count, followed-by-current-user).
 */
package com.calvavex.parse;

public class Constant {
    // KEYS
    public static String kPAPPhotoAttributesLikeCountKey = "likeCount";
    public static String kPAPPhotoAttributesLikersKey = "likers";
    public static String kPAPPhotoAttributesCommentersKey = "commenters";
    public static String kPAPPhotoAttributesCommentCountKey = "commentCount";
    public static String kPAPPhotoAttributesIsLikedByCurrentUserKey = "isLikedByCurrentUser";
    public static String kPAPUserAttributesPhotoCountKey = "photoCount";
    public static String kPAPUserAttributesIsFollowedByCurrentUserKey = "isFollowedByCurrentUser";
}
