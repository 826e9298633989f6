/*
 * Groups the objects linked to one Daily Bark item: a photo, a dog, its likes, its comments, the
 * post and the mentioned dogs. Each sits in its own field with a getter and a setter.
 */
package com.miritor.calvavex.DailyBarkModels;

public class Relationships {
    /**
     * Any relationship that is never set stays null, so callers check a getter's result before
     * following it.
     */
    private Photo photo;
    private Dog dog;
    private DailyBarkLikes daily_bark_likes;
    private DailyBarkComments daily_bark_comments;
    private DailyBarkPost daily_bark_post;
    private MentionedDogs mentioned_dogs;

    public Photo getPhoto() {
        return photo;
    }

    public Dog getDog() {
        return dog;
    }

    public void setDog(Dog dog) {
        this.dog = dog;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    /**
     * The accessor is camelCase, but the field it reads keeps its snake_case name
     * daily_bark_comments.
     */
    public DailyBarkComments getDailyBarkComments() {
        return daily_bark_comments;
    }

    public void setDailyBarkComments(DailyBarkComments daily_bark_comments) {
        this.daily_bark_comments = daily_bark_comments;
    }

    public DailyBarkLikes getDailyBarkLikes() {
        return daily_bark_likes;
    }

    public void setDailyBarkLikes(DailyBarkLikes likes) {
        this.daily_bark_likes = likes;
    }

    public DailyBarkPost getDailyBarkPost() {
        return daily_bark_post;
    }

    public void setDailyBarkPost(DailyBarkPost daily_bark_post) {
        this.daily_bark_post = daily_bark_post;
    }

    public MentionedDogs getMentioned_dogs() {
        return mentioned_dogs;
    }

    public void setMentioned_dogs(MentionedDogs mentioned_dogs) {
        this.mentioned_dogs = mentioned_dogs;
    }
}
