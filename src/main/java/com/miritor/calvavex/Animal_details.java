/*
 * Holds one animal's record as fourteen text fields, each with a plain getter and setter that
 * stores and returns the value with no checks or conversion. Every field starts as an empty string
 * rather than null, so a freshly built instance can be read and shown before any setter runs; a
 * setter, though, keeps whatever it is given, null included.
 */
package com.miritor.calvavex;

public class Animal_details {

    private String sex = "";
    /**
     * Dates are kept as plain strings, so no format is enforced here; whatever text the caller
     * sets is returned unchanged.
     */
    private String implant_date="";
    /**
     * Yes/no states such as this one and the deceased flag are free text, not booleans; the class
     * neither parses nor limits their values, so callers decide which strings mean true.
     */
    private String neutered="";
    private String animal_name="";
    /**
     * Date of birth and birth year are stored separately and nothing keeps them in agreement;
     * setting one leaves the other as it was.
     */
    private String animal_dob="";
    private String birth_year="";
    private String colour="";
    private String microchip_number="";
    private String species_name="";
    private String animal_deceased="";
    private String features="";
    private String chip_type="";
    private String breed_desc="";
    /**
     * The identifier is a string as well, so any numeric comparison or ordering has to be done by
     * the caller.
     */
    private String animal_id="";

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImplant_date() {
        return implant_date;
    }

    public void setImplant_date(String implant_date) {
        this.implant_date = implant_date;
    }

    public String getNeutered() {
        return neutered;
    }

    public void setNeutered(String neutered) {
        this.neutered = neutered;
    }

    public String getAnimal_name() {
        return animal_name;
    }

    public void setAnimal_name(String animal_name) {
        this.animal_name = animal_name;
    }

    public String getAnimal_dob() {
        return animal_dob;
    }

    public void setAnimal_dob(String animal_dob) {
        this.animal_dob = animal_dob;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getMicrochip_number() {
        return microchip_number;
    }

    public void setMicrochip_number(String microchip_number) {
        this.microchip_number = microchip_number;
    }

    public String getSpecies_name() {
        return species_name;
    }

    public void setSpecies_name(String species_name) {
        this.species_name = species_name;
    }

    public String getAnimal_deceased() {
        return animal_deceased;
    }

    public void setAnimal_deceased(String animal_deceased) {
        this.animal_deceased = animal_deceased;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getChip_type() {
        return chip_type;
    }

    public void setChip_type(String chip_type) {
        this.chip_type = chip_type;
    }

    public String getBreed_desc() {
        return breed_desc;
    }

    public void setBreed_desc(String breed_desc) {
        this.breed_desc = breed_desc;
    }

    public String getAnimal_id() {
        return animal_id;
    }

    public void setAnimal_id(String animal_id) {
        this.animal_id = animal_id;
    }
}
