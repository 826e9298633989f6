/*
 * Holds the attribute block of one Daily Bark JSON item as Gson fills it. Gson matches each JSON
 * key to the field with the same snake_case name, except activity_id and dog_type, which
 * @SerializedName routes into activityId and dogType. Every method but getDogType only reads or
 * writes one field. getDogType alone interprets data, turning the raw dog_type string into the
 * nested DogType enum. Wrapper-typed fields stay null when their key is absent, while the
 * primitive ones fall back to false or 0.
 */
package com.miritor.calvavex.DailyBarkModels;

import com.google.gson.annotations.SerializedName;

public class Attributes {
    private String thumbnail;
    private String name, dog_name_prefix;
    @SerializedName("activity_id")
    private String activityId;
    private String post_thumbnail;
    private Long dog_id, reply_to_id, parent_id;
    @SerializedName("dog_type")
    private String dogType;

    /**
     * Closed set of kinds that getDogType can report; any dog_type value other than the two
     * matched spellings ends up as UNKNOWN.
     */
    public enum DogType {
        UNKNOWN("unknown"),
        DOG("Dog"),
        ACTIVITY("Activity");

        private final String type;

        DogType(String type) {
            this.type = type;
        }

        /**
         * Package-private, so only classes in this package can read the label; getDogType compares
         * against its own literals rather than calling this.
         */
        String getDogTypeName() {
            return this.type;
        }
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public void setReply_to_id(Long reply_to_id) {
        this.reply_to_id = reply_to_id;
    }

    public Long getParent_id() {
        return parent_id;
    }

    public Long getReply_to_id() {
        return reply_to_id;
    }

    /**
     * getDog_name/setDog_name and getdog_name/setdog_name below share the single dog_name field,
     * so a write through either pair is seen by both.
     */
    public String getDog_name() {
        return dog_name;
    }

    public void setDog_name(String dog_name) {
        this.dog_name = dog_name;
    }

    private String dog_name;

    /**
     * read, original_x and original_y are primitives, so a missing JSON key leaves them false or
     * 0, never null.
     */
    private boolean read;
    /**
     * These counters are Integer, not int, so an absent key gives null, and unboxing one into an
     * int throws NullPointerException.
     */
    private Integer daily_bark_post_id, daily_bark_likes_count, daily_bark_comments_count, daily_bark_posts_count;
    /**
     * friend and liked are Boolean, so each has three states: true, false, or null when the key is
     * missing.
     */
    private Boolean friend;
    private Boolean liked;
    private String notification_type, city;
    private int original_x, original_y;


    private String original, watermark, background, share, created_at, text, post_type, dog_thumbnail;

    /**
     * Matching is exact and case-sensitive: "Dog" gives DOG and "Activity" gives ACTIVITY, while
     * "dog", "unknown" or any other text gives UNKNOWN. A switch on a String throws
     * NullPointerException when dogType is null, so the item must carry dog_type before this is
     * called.
     */
    public DogType getDogType() {

        switch(this.dogType) {
            case "Activity":
                return DogType.ACTIVITY;
            case "Dog":
                    return DogType.DOG;
            default:
                return DogType.UNKNOWN;
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public String getDog_name_prefix() {

        return dog_name_prefix;
    }

    public void setDog_name_prefix(String dog_name_prefix) {
        this.dog_name_prefix = dog_name_prefix;
    }

    public int getOriginal_x() {
        return original_x;
    }

    public void setOriginal_x(int original_x) {
        this.original_x = original_x;
    }

    public int getOriginal_y() {
        return original_y;
    }

    public void setOriginal_y(int original_y) {
        this.original_y = original_y;
    }


    /**
     * Same field as getDog_name above; neither spelling transforms the value.
     */
    public String getdog_name() {
        return dog_name;
    }

    public void setdog_name(String dog_name) {
        this.dog_name = dog_name;
    }


    public String getdog_thumbnail() {
        return dog_thumbnail;
    }

    public void setdog_thumbnail(String dog_thumbnail) {
        this.dog_thumbnail = dog_thumbnail;
    }

    public Long getdog_id() {
        return dog_id;
    }

    public void setdog_id(Long dog_id) {
        this.dog_id = dog_id;
    }


    public String getpost_type() {
        return post_type;
    }

    public void setpost_type(String type) {
        this.post_type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getcreated_at() {
        return created_at;
    }

    public void setcreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Integer getdaily_bark_likes_count() {
        return daily_bark_likes_count;
    }

    public void setdaily_bark_likes_count(Integer daily_bark_likes_count) {
        this.daily_bark_likes_count = daily_bark_likes_count;
    }

    public Integer getdaily_bark_comments_count() {
        return daily_bark_comments_count;
    }

    public void setdaily_bark_comments_count(Integer daily_bark_comments_count) {
        this.daily_bark_comments_count = daily_bark_comments_count;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public Integer getDaily_bark_post_id() {
        return daily_bark_post_id;
    }

    public void setDaily_bark_post_id(Integer daily_bark_post_id) {
        this.daily_bark_post_id = daily_bark_post_id;
    }

    public Boolean getFriend() {
        return friend;
    }

    public void setFriend(Boolean friend) {
        this.friend = friend;
    }

    public Integer getDaily_bark_posts_count() {
        return daily_bark_posts_count;
    }

    public void setDaily_bark_posts_count(Integer daily_bark_posts_count) {
        this.daily_bark_posts_count = daily_bark_posts_count;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getPost_thumbnail() {
        return post_thumbnail;
    }

    public void setPost_thumbnail(String post_thumbnail) {
        this.post_thumbnail = post_thumbnail;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
