/*
 * Holds one dog's profile: twelve text fields and ten URL lists, which pair full-size and
 * thumbnail lists for the gallery and for each of the four document groups. Every string starts as
 * "" and every list as an empty ArrayList. Each setter turns null into those same defaults, so no
 * getter returns null. The list getters return the live lists, and the list setters keep the
 * caller's list itself, so a change made through either is seen by everyone holding it. Adds and
 * deletes work on one list at a time, so keeping a full list and its thumbnail list in step is up
 * to the caller.
 */
package com.miritor.calvavex;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's dog as the profile screens show it: details, gallery and the four document
 * groups (registration, medical, passport, insurance), each as full-size and thumbnail URLs kept
 * in parallel lists.
 */
public class BWprofileDog {

    /**
     * "" is the empty value for these text fields, and each setter below keeps it that way by
     * storing "" when given null.
     */
    private String dogid = "";
    private String name = "";
    private String breed = "";
    private String gender = "";
    private String city = "";
    private String species = "";
    private String speciesId = "";
    private String birthday = "";
    private String personality = "";
    private String mainPhoto = "";
    private String lost_id = "";
    private String notes = "";
    /**
     * Under the class comment's parallel-list rule, index i of a Full list and of its Thumb list
     * describe the same image. No method here ties the two together: adding to or deleting from
     * one leaves the other as it was, so callers must change both at the same position.
     */
    private List<String> galleryFull = new ArrayList<>();
    private List<String> galleryThumb = new ArrayList<>();
    private List<String> docRegFull = new ArrayList<>();
    private List<String> docRegThumb = new ArrayList<>();
    private List<String> docMedFull = new ArrayList<>();
    private List<String> docMedThumb = new ArrayList<>();
    private List<String> docPasFull = new ArrayList<>();
    private List<String> docPasThumb = new ArrayList<>();
    private List<String> docInsFull = new ArrayList<>();
    private List<String> docInsThumb = new ArrayList<>();

    public String getDogid() {
        return dogid;
    }

    public void setDogid(String dogid) {
        this.dogid = dogid == null ? "" : dogid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed == null ? "" : breed;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender == null ? "" : gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species == null ? "" : species;
    }

    public String getSpeciesId() {
        return speciesId;
    }

    public void setSpeciesId(String speciesId) {
        this.speciesId = speciesId == null ? "" : speciesId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday == null ? "" : birthday;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality == null ? "" : personality;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto == null ? "" : mainPhoto;
    }

    public String getLost_id() {
        return lost_id;
    }

    public void setLost_id(String lost_id) {
        this.lost_id = lost_id == null ? "" : lost_id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's add, remove or clear changes this
     * profile directly.
     */
    public List<String> getGalleryFull() {
        return galleryFull;
    }

    /**
     * Keeps the given list object, so later changes the caller makes to it also show up here; null
     * becomes a fresh empty list that is not shared with anyone.
     */
    public void setGalleryFull(List<String> galleryFull) {
        this.galleryFull = galleryFull == null ? new ArrayList<>() : galleryFull;
    }

    /**
     * Appends at the end with no check, so a null or duplicate URL is stored as given.
     */
    public void addToGalleryFull(String url) {
        galleryFull.add(url);
    }

    /**
     * Out-of-range positions are ignored instead of throwing. On a list of 3 entries, positions 0
     * to 2 remove an entry and shift the later ones down by one, while -1 or 3 do nothing. The int
     * argument selects remove(int), so this removes by index, not by value.
     */
    public void delFromGalleryFull(int position) {
        if (position >= 0 && position < galleryFull.size()) galleryFull.remove(position);
    }

    public List<String> getGalleryThumb() {
        return galleryThumb;
    }

    public void setGalleryThumb(List<String> galleryThumb) {
        this.galleryThumb = galleryThumb == null ? new ArrayList<>() : galleryThumb;
    }

    public void addToGalleryThumb(String url) {
        galleryThumb.add(url);
    }

    /**
     * This uses the same silent range check as the full-size delete. Calling both with one
     * position keeps the pair aligned only if both lists had the same length before: with 3 full
     * and 2 thumbnail entries, position 2 removes from the full list only.
     */
    public void delFromGalleryThumb(int position) {
        if (position >= 0 && position < galleryThumb.size()) galleryThumb.remove(position);
    }

    public List<String> getDocRegFull() {
        return docRegFull;
    }

    /**
     * The four document groups follow the gallery pattern exactly, each with its own full-size and
     * thumbnail pair and the same null-to-empty setter.
     */
    public void setDocRegFull(List<String> docRegFull) {
        this.docRegFull = docRegFull == null ? new ArrayList<>() : docRegFull;
    }

    public void addToDocRegFull(String url) {
        docRegFull.add(url);
    }

    public void delFromDocRegFull(int position) {
        if (position >= 0 && position < docRegFull.size()) docRegFull.remove(position);
    }

    public List<String> getDocRegThumb() {
        return docRegThumb;
    }

    public void setDocRegThumb(List<String> docRegThumb) {
        this.docRegThumb = docRegThumb == null ? new ArrayList<>() : docRegThumb;
    }

    public void addToDocRegThumb(String url) {
        docRegThumb.add(url);
    }

    public void delFromDocRegThumb(int position) {
        if (position >= 0 && position < docRegThumb.size()) docRegThumb.remove(position);
    }

    public List<String> getDocMedFull() {
        return docMedFull;
    }

    public void setDocMedFull(List<String> docMedFull) {
        this.docMedFull = docMedFull == null ? new ArrayList<>() : docMedFull;
    }

    public void addToDocMedFull(String url) {
        docMedFull.add(url);
    }

    public void delFromDocMedFull(int position) {
        if (position >= 0 && position < docMedFull.size()) docMedFull.remove(position);
    }

    public List<String> getDocMedThumb() {
        return docMedThumb;
    }

    public void setDocMedThumb(List<String> docMedThumb) {
        this.docMedThumb = docMedThumb == null ? new ArrayList<>() : docMedThumb;
    }

    public void addToDocMedThumb(String url) {
        docMedThumb.add(url);
    }

    public void delFromDocMedThumb(int position) {
        if (position >= 0 && position < docMedThumb.size()) docMedThumb.remove(position);
    }

    public List<String> getDocPasFull() {
        return docPasFull;
    }

    public void setDocPasFull(List<String> docPasFull) {
        this.docPasFull = docPasFull == null ? new ArrayList<>() : docPasFull;
    }

    public void addToDocPasFull(String url) {
        docPasFull.add(url);
    }

    public void delFromDocPasFull(int position) {
        if (position >= 0 && position < docPasFull.size()) docPasFull.remove(position);
    }

    public List<String> getDocPasThumb() {
        return docPasThumb;
    }

    public void setDocPasThumb(List<String> docPasThumb) {
        this.docPasThumb = docPasThumb == null ? new ArrayList<>() : docPasThumb;
    }

    public void addToDocPasThumb(String url) {
        docPasThumb.add(url);
    }

    public void delFromDocPasThumb(int position) {
        if (position >= 0 && position < docPasThumb.size()) docPasThumb.remove(position);
    }

    public List<String> getDocInsFull() {
        return docInsFull;
    }

    public void setDocInsFull(List<String> docInsFull) {
        this.docInsFull = docInsFull == null ? new ArrayList<>() : docInsFull;
    }

    public void addToDocInsFull(String url) {
        docInsFull.add(url);
    }

    public void delFromDocInsFull(int position) {
        if (position >= 0 && position < docInsFull.size()) docInsFull.remove(position);
    }

    public List<String> getDocInsThumb() {
        return docInsThumb;
    }

    public void setDocInsThumb(List<String> docInsThumb) {
        this.docInsThumb = docInsThumb == null ? new ArrayList<>() : docInsThumb;
    }

    public void addToDocInsThumb(String url) {
        docInsThumb.add(url);
    }

    /**
     * As with every delete here, a position at or past the list size, such as 0 on an empty list,
     * leaves the list unchanged and tells the caller nothing.
     */
    public void delFromDocInsThumb(int position) {
        if (position >= 0 && position < docInsThumb.size()) docInsThumb.remove(position);
    }
}
