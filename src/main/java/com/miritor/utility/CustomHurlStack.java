/*
 * Volley HurlStack that, before each request runs, sets a User-agent header made of the app name,
 * a fixed version segment and the device part of the system http.agent string. If building that
 * string fails, the request still goes out with the caller's headers as given.
 */
package com.miritor.utility;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.HttpResponse;

public class CustomHurlStack extends HurlStack {

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        try {
            String sysAgent = System.getProperty("http.agent");

            // Keep only the device part, starting at the first parenthesis
            int start = sysAgent.indexOf("(");
            // With no "(" present, start is -1, substring throws, and the catch leaves the headers
            // unchanged.
            String deviceName = sysAgent.substring(start);
            String userAgent = global.APP_NAME+"/1.5.7.3 "+deviceName;

            Log.d("Version",userAgent);
            // This writes into a copy of the caller's header map.
            additionalHeaders = new HashMap<>(additionalHeaders);
            additionalHeaders.put("User-agent", userAgent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return super.executeRequest(request, additionalHeaders);
    }

}
