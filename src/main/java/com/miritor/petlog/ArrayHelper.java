/*
 * Saves a list of strings as JSON array text in the private preferences file "Petlog_Response",
 * together with an integer index, and reads both back. The constructor opens the file once and
 * keeps a single editor that clear and saveArray reuse, each ending with a synchronous commit.
 * getArray parses the stored text back into a list and gives an empty list when nothing was saved.
 * getIndexPosition gives -1 in that case.
 */
package com.miritor.petlog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayHelper {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Constructor - initialize context and shared pref
     */
    public ArrayHelper(Context context){
        this.context = context;
        this.prefs = context.getSharedPreferences("Petlog_Response", context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }
    /**
     * Clear shared pref
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }
    /**
     * Save array list to shared pref
     */
    public void saveArray(ArrayList<String> list,int localIndexPosition){

        // Each element becomes a JSON string, so ["a","b"] is stored as the text ["a","b"].
        JSONArray jsonarr = new JSONArray(list);
        editor.remove("LoginResponse");
        editor.remove("IndexPosition");
        editor.putString("LoginResponse",jsonarr.toString());
        editor.putInt("IndexPosition",localIndexPosition);
        // commit writes synchronously, so a getArray call right after this sees the new list.
        editor.commit();
    }
    /**
     * Get saved index position
     */
    public int getIndexPosition(){
        // Returns -1 when no position has been saved.
        return  prefs.getInt("IndexPosition",-1);
    }
    public String getResponseString(){
        try {
            // Gives the sentinel "NOPREFSAVED" when nothing is saved, and "" if reading fails, for
            // example when the key holds a non-string value.
            return  prefs.getString("LoginResponse","NOPREFSAVED");
        }catch (Exception e){
            return "";
        }

    }
    /**
     * Get saved array
     */
    public ArrayList<String> getArray(){
        ArrayList<String> array = new ArrayList<String>();
        try {
            String loginResp = prefs.getString("LoginResponse","NOPREFSAVED");

            // With no saved list this returns an empty list instead of trying to parse the
            // sentinel.
            if(loginResp.matches("NOPREFSAVED")){
                return array;
            }else {

                try {
                    JSONArray jarray = new JSONArray(loginResp);
                    // Reads the elements back in order, so saveArray(["a","b"], 1) followed by
                    // getArray gives ["a","b"].
                    for(int i=0;i<jarray.length();i++){
                        array.add(jarray.getString(i));
                    }
                } catch (JSONException e) {
                    // Malformed JSON: keep whatever was read so far
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return array;
    }
}
