/*
 * Turns JSON lookup responses into PetlogLoginModel objects, checks a microchip number against a
 * saved list of responses, loads a photo upright from its EXIF orientation, and reports whether
 * runtime permissions can still show a rationale. getLoginResponse parses one response string.
 * getSwapResponse and validateDuplicateResponse read their input through an ArrayHelper built on
 * the given Context: the first uses its list of strings, the second its saved JSON array and
 * stored index. Each parser copies animal-detail and top-level keys one by one, only when present,
 * and keeps only records whose status is FOUND. Instance methods hold no state between calls, so
 * any instance behaves the same, and the bitmap helper is static.
 */
package com.miritor.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.miritor.calvavex.Animal_details;
import com.miritor.calvavex.Contact;
import com.miritor.calvavex.Contacts;
import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.petlog.ArrayHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is handling all common methods
 */
public class CommonMethods {

    /**
     * Instance returned by defaultHandler. It stays null until the first call creates it, and
     * every later call returns this same object.
     */
    public static CommonMethods commonMethodsHandler = null;

    public static ArrayList<String> permissionList = null;

    /**
     * @return handle common method class instance
     */
    public static CommonMethods defaultHandler() {
        if (commonMethodsHandler == null)
            commonMethodsHandler = new CommonMethods();
        return commonMethodsHandler;
    }

    /***
     * This method handle common login response
     *
     * @param response JSON response
     * @return common petlog login response model object
     */
    public PetlogLoginModel getLoginResponse(String response) {

        // Created before parsing so that a model is returned in every case. When the status is not
        // FOUND, or the JSON cannot be read, the caller gets it back with nothing copied into it.
        PetlogLoginModel model = new PetlogLoginModel();

        // Any JSONException ends parsing at once and is caught below. Causes include a malformed
        // string, a missing status key, and a missing animal_details, contacts or contact object.
        try {

            // Convert string JSON to jsonObject
            JSONObject jsonObject = new JSONObject(response);

            Log.e("Common Login Response", jsonObject.toString());

            // Parsing status JSON object
            if (jsonObject.getString("status").equals("FOUND")) {

                // Parsing animal details JSON object
                JSONObject animalDetailsJsonObject = jsonObject.getJSONObject("animal_details");

                // Parsing contact details JSON object
                JSONObject contactJsonObject = jsonObject.getJSONObject("contacts").getJSONObject("contact");

                // Three holders are filled separately: Animal_details from animal_details, Contact
                // from contacts.contact, and Contacts only as the wrapper that carries that
                // Contact into the model.
                Animal_details animalDetailsModelObject = new Animal_details();

                Contacts contactModelObject = new Contacts();

                Contact contactDetailsModelObject = new Contact();

                // Each key is copied only when present, so an absent key leaves the matching field
                // at the model class's starting value. getString turns numbers and booleans into
                // text, so an animal_id of 12345 arrives as "12345".
                if (animalDetailsJsonObject.has("animal_name"))
                    animalDetailsModelObject.setAnimal_name(animalDetailsJsonObject.getString("animal_name"));

                if (animalDetailsJsonObject.has("species_name"))
                    animalDetailsModelObject.setSpecies_name(animalDetailsJsonObject.getString("species_name"));

                if (animalDetailsJsonObject.has("breed_desc"))
                    animalDetailsModelObject.setBreed_desc(animalDetailsJsonObject.getString("breed_desc"));

                if (animalDetailsJsonObject.has("sex"))
                    animalDetailsModelObject.setSex(animalDetailsJsonObject.getString("sex"));

                if (animalDetailsJsonObject.has("features"))
                    animalDetailsModelObject.setFeatures(animalDetailsJsonObject.getString("features"));

                if (animalDetailsJsonObject.has("colour"))
                    animalDetailsModelObject.setColour(animalDetailsJsonObject.getString("colour"));

                if (animalDetailsJsonObject.has("chip_type"))
                    animalDetailsModelObject.setChip_type(animalDetailsJsonObject.getString("chip_type"));

                if (animalDetailsJsonObject.has("microchip_number"))
                    animalDetailsModelObject.setMicrochip_number(animalDetailsJsonObject.getString("microchip_number"));

                if (animalDetailsJsonObject.has("implant_date"))
                    animalDetailsModelObject.setImplant_date(animalDetailsJsonObject.getString("implant_date"));

                if (animalDetailsJsonObject.has("birth_year"))
                    animalDetailsModelObject.setBirth_year(animalDetailsJsonObject.getString("birth_year"));

                if (animalDetailsJsonObject.has("animal_dob"))
                    animalDetailsModelObject.setAnimal_dob(animalDetailsJsonObject.getString("animal_dob"));

                if (animalDetailsJsonObject.has("neutered"))
                    animalDetailsModelObject.setNeutered(animalDetailsJsonObject.getString("neutered"));

                if (animalDetailsJsonObject.has("animal_id"))
                    animalDetailsModelObject.setAnimal_id(animalDetailsJsonObject.getString("animal_id"));

                if (animalDetailsJsonObject.has("animal_deceased"))
                    animalDetailsModelObject.setAnimal_deceased(animalDetailsJsonObject.getString("animal_deceased"));


                // Contact keys come from the object nested two levels down, contacts then contact,
                // not from the top level of the response.
                if (contactJsonObject.has("type"))
                    contactDetailsModelObject.setType(contactJsonObject.getString("type"));

                if (contactJsonObject.has("addr_source"))
                    contactDetailsModelObject.setAddr_source(contactJsonObject.getString("addr_source"));

                if (contactJsonObject.has("title_id"))
                    contactDetailsModelObject.setTitle_id(contactJsonObject.getString("title_id"));

                if (contactJsonObject.has("gender"))
                    contactDetailsModelObject.setGender(contactJsonObject.getString("gender"));

                if (contactJsonObject.has("initials"))
                    contactDetailsModelObject.setInitials(contactJsonObject.getString("initials"));

                if (contactJsonObject.has("forename"))
                    contactDetailsModelObject.setForename(contactJsonObject.getString("forename"));

                if (contactJsonObject.has("surname"))
                    contactDetailsModelObject.setSurname(contactJsonObject.getString("surname"));

                if (contactJsonObject.has("addr1"))
                    contactDetailsModelObject.setAddr1(contactJsonObject.getString("addr1"));

                if (contactJsonObject.has("addr2"))
                    contactDetailsModelObject.setAddr2(contactJsonObject.getString("addr2"));

                if (contactJsonObject.has("addr3"))
                    contactDetailsModelObject.setAddr3(contactJsonObject.getString("addr3"));

                if (contactJsonObject.has("addr4"))
                    contactDetailsModelObject.setAddr4(contactJsonObject.getString("addr4"));

                if (contactJsonObject.has("county"))
                    contactDetailsModelObject.setCounty(contactJsonObject.getString("county"));

                if (contactJsonObject.has("post_code"))
                    contactDetailsModelObject.setPost_code(contactJsonObject.getString("post_code"));

                if (contactJsonObject.has("country"))
                    contactDetailsModelObject.setCountry(contactJsonObject.getString("country"));

                if (contactJsonObject.has("tel_day"))
                    contactDetailsModelObject.setTel_day(contactJsonObject.getString("tel_day"));

                if (contactJsonObject.has("tel_evening"))
                    contactDetailsModelObject.setTel_evening(contactJsonObject.getString("tel_evening"));

                if (contactJsonObject.has("tel_emergency"))
                    contactDetailsModelObject.setTel_emergency(contactJsonObject.getString("tel_emergency"));

                if (contactJsonObject.has("tel_mobile"))
                    contactDetailsModelObject.setTel_mobile(contactJsonObject.getString("tel_mobile"));

                if (contactJsonObject.has("tel_fax"))
                    contactDetailsModelObject.setTel_fax(contactJsonObject.getString("tel_fax"));

                if (contactJsonObject.has("email_address"))
                    contactDetailsModelObject.setEmail_address(contactJsonObject.getString("email_address"));

                if (contactJsonObject.has("temp_tel_no"))
                    contactDetailsModelObject.setTemp_tel_no(contactJsonObject.getString("temp_tel_no"));

                // Contacts wraps this single Contact; no list of contacts is built.
                contactModelObject.setContact(contactDetailsModelObject);

                // Status is always FOUND at this point, because any other value skips this whole
                // branch. The remaining top-level keys follow the same copy-when-present rule.
                if (jsonObject.has("status"))
                    model.setStatus(jsonObject.getString("status"));

                if (jsonObject.has("additional_status"))
                    model.setAdditional_status(jsonObject.getString("additional_status"));

                if (jsonObject.has("premium"))
                    model.setPremium(jsonObject.getString("premium"));

                // temp_tel_no is read at two levels. This top-level value goes on the model, while
                // the one inside contact went on the Contact, and the two are kept apart.
                if (jsonObject.has("temp_tel_no"))
                    model.setTemp_tel_no(jsonObject.getString("temp_tel_no"));

                if (jsonObject.has("tag_notes_present"))
                    model.setTag_notes_present(jsonObject.getString("tag_notes_present"));

                if (jsonObject.has("product"))
                    model.setProduct(jsonObject.getString("product"));

                if (jsonObject.has("ok_deceased"))
                    model.setOk_deceased(jsonObject.getString("ok_deceased"));

                // Set animal details model object
                model.setAnimal_details(animalDetailsModelObject);

                // Set contacts model object
                model.setContacts(contactModelObject);

                if (jsonObject.has("text"))
                    model.setText(jsonObject.getString("text"));

            }

        } catch (JSONException e) {
            // The error is only printed and nothing is rethrown. The caller can tell a failed
            // parse from a non-FOUND status only by the empty model it gets back.
            e.printStackTrace();
        }

        return model;
    }

    /***
     * This method handling swap response
     *
     * @param activity calling activity
     * @return common models object
     */
    public ArrayList<PetlogLoginModel> getSwapResponse(Context activity) {

        // The helper built on this Context supplies the stored response strings read below.
        ArrayHelper helperObject = new ArrayHelper(activity);

        ArrayList<String> responses = new ArrayList<>();
        responses = helperObject.getArray();

        // The Plus_Icon marker is appended only when at least one response is stored, so an empty
        // store gives an empty result. For example, two stored responses give three entries, the
        // last being the marker.
        if (responses != null && responses.size() > 0)
            responses.add("Plus_Icon");

        ArrayList<PetlogLoginModel> petlogLoginModels = new ArrayList<>();

        // Iterating swap response
        for (int i = 0; i < responses.size(); i++) {

            // Entries of nine characters or fewer become plus-icon models. "Plus_Icon" is exactly
            // nine characters long, so the marker lands here, as would any other stored string
            // that short.
            if (responses.get(i).length() <= 9) {

                PetlogLoginModel petlogLoginModel = new PetlogLoginModel();

                // A plus-icon model carries only this flag; none of the record fields are set on
                // it.
                petlogLoginModel.setPlusIcon(true);

                petlogLoginModels.add(petlogLoginModel);

            } else {

                try {
                    // Longer entries are parsed as JSON. A parse failure, or a missing status,
                    // animal_details, contacts or contact, jumps to the catch below and drops that
                    // entry, so the result can hold fewer records than were stored.
                    JSONObject jsonObject = new JSONObject(responses.get(i));

                    Log.e("Swap Response", jsonObject.toString());

                    // Records whose status is not FOUND are skipped without a placeholder.
                    // Positions in the result therefore need not match positions in the stored
                    // list.
                    if (jsonObject.getString("status").equals("FOUND")) {

                        JSONObject animalDetailsJsonObject = jsonObject.getJSONObject("animal_details");
                        JSONObject contactJsonObject = jsonObject.getJSONObject("contacts").getJSONObject("contact");

                        PetlogLoginModel petlogLoginModel = new PetlogLoginModel();

                        Animal_details animalDetailsModelObject = new Animal_details();

                        Contacts contactModelObject = new Contacts();

                        Contact contactDetailsModelObject = new Contact();

                        if (animalDetailsJsonObject.has("animal_name"))
                            animalDetailsModelObject.setAnimal_name(animalDetailsJsonObject.getString("animal_name"));

                        if (animalDetailsJsonObject.has("species_name"))
                            animalDetailsModelObject.setSpecies_name(animalDetailsJsonObject.getString("species_name"));

                        if (animalDetailsJsonObject.has("breed_desc"))
                            animalDetailsModelObject.setBreed_desc(animalDetailsJsonObject.getString("breed_desc"));

                        if (animalDetailsJsonObject.has("sex"))
                            animalDetailsModelObject.setSex(animalDetailsJsonObject.getString("sex"));

                        if (animalDetailsJsonObject.has("features"))
                            animalDetailsModelObject.setFeatures(animalDetailsJsonObject.getString("features"));

                        if (animalDetailsJsonObject.has("colour"))
                            animalDetailsModelObject.setColour(animalDetailsJsonObject.getString("colour"));

                        if (animalDetailsJsonObject.has("chip_type"))
                            animalDetailsModelObject.setChip_type(animalDetailsJsonObject.getString("chip_type"));

                        if (animalDetailsJsonObject.has("microchip_number"))
                            animalDetailsModelObject.setMicrochip_number(animalDetailsJsonObject.getString("microchip_number"));

                        if (animalDetailsJsonObject.has("implant_date"))
                            animalDetailsModelObject.setImplant_date(animalDetailsJsonObject.getString("implant_date"));

                        if (animalDetailsJsonObject.has("birth_year"))
                            animalDetailsModelObject.setBirth_year(animalDetailsJsonObject.getString("birth_year"));

                        if (animalDetailsJsonObject.has("animal_dob"))
                            animalDetailsModelObject.setAnimal_dob(animalDetailsJsonObject.getString("animal_dob"));

                        if (animalDetailsJsonObject.has("neutered"))
                            animalDetailsModelObject.setNeutered(animalDetailsJsonObject.getString("neutered"));

                        if (animalDetailsJsonObject.has("animal_id"))
                            animalDetailsModelObject.setAnimal_id(animalDetailsJsonObject.getString("animal_id"));

                        if (animalDetailsJsonObject.has("animal_deceased"))
                            animalDetailsModelObject.setAnimal_deceased(animalDetailsJsonObject.getString("animal_deceased"));


                        contactModelObject.setContact(contactDetailsModelObject);

                        if (jsonObject.has("status"))
                            petlogLoginModel.setStatus(jsonObject.getString("status"));

                        if (jsonObject.has("additional_status"))
                            petlogLoginModel.setAdditional_status(jsonObject.getString("additional_status"));

                        if (jsonObject.has("premium"))
                            petlogLoginModel.setPremium(jsonObject.getString("premium"));

                        if (jsonObject.has("temp_tel_no"))
                            petlogLoginModel.setTemp_tel_no(jsonObject.getString("temp_tel_no"));

                        if (jsonObject.has("tag_notes_present"))
                            petlogLoginModel.setTag_notes_present(jsonObject.getString("tag_notes_present"));

                        if (jsonObject.has("product"))
                            petlogLoginModel.setProduct(jsonObject.getString("product"));

                        if (jsonObject.has("ok_deceased"))
                            petlogLoginModel.setOk_deceased(jsonObject.getString("ok_deceased"));

                        // Set animal details model object
                        petlogLoginModel.setAnimal_details(animalDetailsModelObject);

                        // Set contacts model object
                        petlogLoginModel.setContacts(contactModelObject);

                        if (jsonObject.has("text"))
                            petlogLoginModel.setText(jsonObject.getString("text"));

                        // Real records are marked false, the opposite of the marker entries built
                        // in the branch above.
                        petlogLoginModel.setPlusIcon(false);

                        // Records keep their stored order, and the marker, appended last, stays at
                        // the end of the list.
                        petlogLoginModels.add(petlogLoginModel);

                    }
                } catch (JSONException e) {

                    // A failed entry is only printed and dropped; the loop goes on with the next
                    // stored string.
                    e.printStackTrace();
                }

            }
        }

        return petlogLoginModels;
    }

    /***
     * This method handling duplicate microchip case
     *
     * @param activity       calling activity
     * @param microChipField microchip edit text field value
     * @return index position matching data and response code to identify the status
     */
    public int[] validateDuplicateResponse(Context activity, String microChipField) {

        // The helper built on this Context supplies both the stored index and the saved JSON array
        // read below.
        ArrayHelper helperObject = new ArrayHelper(activity);

        // Slot 0 holds a position and slot 1 a status code: 200 when a saved record carries the
        // same microchip number, 404 otherwise.
        int index[] = {-1, 404};

        Log.e("Microchip Field Value", microChipField);

        // Starts from the helper's stored index, which is returned unchanged when no record
        // matches. For example, a stored index of 2 and no match give {2, 404}.
        index[0] = helperObject.getIndexPosition();

        // Expected to be JSON array text. If it cannot be parsed, the outer catch runs and the
        // result keeps the stored index and 404.
        String savedResponse = helperObject.getResponseString();
        try {
            JSONArray jsonArray = new JSONArray(savedResponse);
            ArrayList<PetlogLoginModel> petlogLoginModels = new ArrayList<>();
            Log.e("SavedResponse", " " + jsonArray.length());
            // Iterating swap response
            for (int i = 0; i < jsonArray.length(); i++) {

                // A broken entry is logged and skipped
                try {
                    // Each element is fetched as text and parsed again, which works whether the
                    // array holds JSON objects or strings that contain JSON.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    Log.e("Swap Response", jsonObject.toString());

                    // Entries whose status is not FOUND are passed over, but the loop counter
                    // still advances. A match therefore reports its position in the saved array
                    // with skipped entries counted.
                    if (jsonObject.getString("status").equals("FOUND")) {

                        JSONObject animalDetailsJsonObject = jsonObject.getJSONObject("animal_details");
                        JSONObject contactJsonObject = jsonObject.getJSONObject("contacts").getJSONObject("contact");


                        // Only a present, non-empty microchip number is compared, and the
                        // comparison is exact. Case, spaces and leading zeros all count, so "0123"
                        // does not match "123".
                        if (animalDetailsJsonObject.has("microchip_number") && animalDetailsJsonObject.getString("microchip_number") != null && !TextUtils.isEmpty(animalDetailsJsonObject.getString("microchip_number"))) {
                            if (animalDetailsJsonObject.getString("microchip_number").equals(microChipField)) {
                                // The first matching record wins. The method returns here with
                                // that record's array position and 200, without looking at later
                                // entries.
                                index[0] = i;
                                index[1] = 200;
                                Log.e("Microchip Equal", "true " + index[0]);
                                return index;
                            } else {
                                // A mismatch leaves index[0] at the stored index and keeps the
                                // code at 404, so a later match can still overwrite both slots.
                                index[1] = 404;
                                Log.e("Microchip Equal", "false " + index[0]);
                            }
                        }


                        // Reached when the record has no usable microchip number or a different
                        // one. The record is then converted with the same key-by-key copying as
                        // getLoginResponse, contact fields included.
                        PetlogLoginModel petlogLoginModel = new PetlogLoginModel();

                        Animal_details animalDetailsModelObject = new Animal_details();

                        Contacts contactModelObject = new Contacts();

                        Contact contactDetailsModelObject = new Contact();

                        if (animalDetailsJsonObject.has("animal_name"))
                            animalDetailsModelObject.setAnimal_name(animalDetailsJsonObject.getString("animal_name"));

                        if (animalDetailsJsonObject.has("species_name"))
                            animalDetailsModelObject.setSpecies_name(animalDetailsJsonObject.getString("species_name"));

                        if (animalDetailsJsonObject.has("breed_desc"))
                            animalDetailsModelObject.setBreed_desc(animalDetailsJsonObject.getString("breed_desc"));

                        if (animalDetailsJsonObject.has("sex"))
                            animalDetailsModelObject.setSex(animalDetailsJsonObject.getString("sex"));

                        if (animalDetailsJsonObject.has("features"))
                            animalDetailsModelObject.setFeatures(animalDetailsJsonObject.getString("features"));

                        if (animalDetailsJsonObject.has("colour"))
                            animalDetailsModelObject.setColour(animalDetailsJsonObject.getString("colour"));

                        if (animalDetailsJsonObject.has("chip_type"))
                            animalDetailsModelObject.setChip_type(animalDetailsJsonObject.getString("chip_type"));

                        if (animalDetailsJsonObject.has("microchip_number"))
                            animalDetailsModelObject.setMicrochip_number(animalDetailsJsonObject.getString("microchip_number"));

                        if (animalDetailsJsonObject.has("implant_date"))
                            animalDetailsModelObject.setImplant_date(animalDetailsJsonObject.getString("implant_date"));

                        if (animalDetailsJsonObject.has("birth_year"))
                            animalDetailsModelObject.setBirth_year(animalDetailsJsonObject.getString("birth_year"));

                        if (animalDetailsJsonObject.has("animal_dob"))
                            animalDetailsModelObject.setAnimal_dob(animalDetailsJsonObject.getString("animal_dob"));

                        if (animalDetailsJsonObject.has("neutered"))
                            animalDetailsModelObject.setNeutered(animalDetailsJsonObject.getString("neutered"));

                        if (animalDetailsJsonObject.has("animal_id"))
                            animalDetailsModelObject.setAnimal_id(animalDetailsJsonObject.getString("animal_id"));

                        if (animalDetailsJsonObject.has("animal_deceased"))
                            animalDetailsModelObject.setAnimal_deceased(animalDetailsJsonObject.getString("animal_deceased"));


                        if (contactJsonObject.has("type"))
                            contactDetailsModelObject.setType(contactJsonObject.getString("type"));

                        if (contactJsonObject.has("addr_source"))
                            contactDetailsModelObject.setAddr_source(contactJsonObject.getString("addr_source"));

                        if (contactJsonObject.has("title_id"))
                            contactDetailsModelObject.setTitle_id(contactJsonObject.getString("title_id"));

                        if (contactJsonObject.has("gender"))
                            contactDetailsModelObject.setGender(contactJsonObject.getString("gender"));

                        if (contactJsonObject.has("initials"))
                            contactDetailsModelObject.setInitials(contactJsonObject.getString("initials"));

                        if (contactJsonObject.has("forename"))
                            contactDetailsModelObject.setForename(contactJsonObject.getString("forename"));

                        if (contactJsonObject.has("surname"))
                            contactDetailsModelObject.setSurname(contactJsonObject.getString("surname"));

                        if (contactJsonObject.has("addr1"))
                            contactDetailsModelObject.setAddr1(contactJsonObject.getString("addr1"));

                        if (contactJsonObject.has("addr2"))
                            contactDetailsModelObject.setAddr2(contactJsonObject.getString("addr2"));

                        if (contactJsonObject.has("addr3"))
                            contactDetailsModelObject.setAddr3(contactJsonObject.getString("addr3"));

                        if (contactJsonObject.has("addr4"))
                            contactDetailsModelObject.setAddr4(contactJsonObject.getString("addr4"));

                        if (contactJsonObject.has("county"))
                            contactDetailsModelObject.setCounty(contactJsonObject.getString("county"));

                        if (contactJsonObject.has("post_code"))
                            contactDetailsModelObject.setPost_code(contactJsonObject.getString("post_code"));

                        if (contactJsonObject.has("country"))
                            contactDetailsModelObject.setCountry(contactJsonObject.getString("country"));

                        if (contactJsonObject.has("tel_day"))
                            contactDetailsModelObject.setTel_day(contactJsonObject.getString("tel_day"));

                        if (contactJsonObject.has("tel_evening"))
                            contactDetailsModelObject.setTel_evening(contactJsonObject.getString("tel_evening"));

                        if (contactJsonObject.has("tel_emergency"))
                            contactDetailsModelObject.setTel_emergency(contactJsonObject.getString("tel_emergency"));

                        if (contactJsonObject.has("tel_mobile"))
                            contactDetailsModelObject.setTel_mobile(contactJsonObject.getString("tel_mobile"));

                        if (contactJsonObject.has("tel_fax"))
                            contactDetailsModelObject.setTel_fax(contactJsonObject.getString("tel_fax"));

                        if (contactJsonObject.has("email_address"))
                            contactDetailsModelObject.setEmail_address(contactJsonObject.getString("email_address"));

                        if (contactJsonObject.has("temp_tel_no"))
                            contactDetailsModelObject.setTemp_tel_no(contactJsonObject.getString("temp_tel_no"));

                        contactModelObject.setContact(contactDetailsModelObject);

                        if (jsonObject.has("status"))
                            petlogLoginModel.setStatus(jsonObject.getString("status"));

                        if (jsonObject.has("additional_status"))
                            petlogLoginModel.setAdditional_status(jsonObject.getString("additional_status"));

                        if (jsonObject.has("premium"))
                            petlogLoginModel.setPremium(jsonObject.getString("premium"));

                        if (jsonObject.has("temp_tel_no"))
                            petlogLoginModel.setTemp_tel_no(jsonObject.getString("temp_tel_no"));

                        if (jsonObject.has("tag_notes_present"))
                            petlogLoginModel.setTag_notes_present(jsonObject.getString("tag_notes_present"));

                        if (jsonObject.has("product"))
                            petlogLoginModel.setProduct(jsonObject.getString("product"));

                        if (jsonObject.has("ok_deceased"))
                            petlogLoginModel.setOk_deceased(jsonObject.getString("ok_deceased"));

                        // Set animal details model object
                        petlogLoginModel.setAnimal_details(animalDetailsModelObject);

                        // Set contacts model object
                        petlogLoginModel.setContacts(contactModelObject);

                        if (jsonObject.has("text"))
                            petlogLoginModel.setText(jsonObject.getString("text"));

                        // Marked as a real record, matching the flag getSwapResponse sets on its
                        // parsed entries.
                        petlogLoginModel.setPlusIcon(false);

                        petlogLoginModels.add(petlogLoginModel);

                    }
                } catch (JSONException e) {
                    // The loop carries on with the next element, and index keeps whatever values
                    // it held before this entry.
                    e.printStackTrace();
                }
            }


        } catch (JSONException e2) {
            // Raised when the saved text is not a JSON array at all. The stored index and 404 are
            // kept in the result.
            e2.printStackTrace();
        }

        // Reached only when nothing matched. index[1] is 404 on every path that gets here, and
        // index[0] is the helper's stored index.
        return index;
    }


    /**
     * @param path source image path
     * @return bitmap image with respect to exif orientation value
     */
    public static Bitmap decodeSampledBitmapFromFile(String path) {
        // Any exception, such as an unreadable file or unreadable EXIF data, ends in null. A file
        // BitmapFactory cannot decode also ends in null, either returned directly or through the
        // failed rotation of a null bitmap.
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel with no alpha channel, half the size of ARGB_8888.
            // A 4000 x 3000 photo takes about 24,000,000 bytes instead of 48,000,000.
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            // No inSampleSize is set, so the image is decoded at full resolution rather than
            // sampled down.
            bmOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
            // The EXIF orientation is read from the same file path, separately from the pixel
            // decode above.
            ExifInterface exif = new ExifInterface(
                    path);
            // A file with no orientation tag counts as ORIENTATION_NORMAL and is returned just as
            // decoded.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Mirrored orientations fall through unchanged.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                // createBitmap with the matrix returns a new, filtered bitmap. For 90 and 270
                // degrees the width and height swap, so a 4000 x 3000 source becomes 3000 x 4000.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            // Normal, undefined and any other remaining orientation values return the decoded
            // bitmap untouched.
            return bitmap;
        } catch (Exception e) {
            return null;

        }
    }


    /**
     * Runtime permission prompts exist from API 23 (M). Below that this returns false, so
     * isPermissionBlocked makes no check.
     */
    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true as soon as any permission has shouldShowRequestPermissionRationale false. That
     * happens when the permission was never asked, was denied with "don't ask again", or is
     * already granted. For example, rationale results of true then false give true. A null
     * activity, a null or empty array, or a device below API 23 gives false.
     */
    public boolean isPermissionBlocked(Activity activity, String[] permissions) {
        if (isMarshmallow() && (activity != null && permissions != null)) {
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

}
