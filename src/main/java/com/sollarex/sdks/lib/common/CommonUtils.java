/*
 * Utility singleton for three jobs: random UUID keys, checking that a bundled asset can be read,
 * and filling #{key} placeholders in a template from a JSON object.
 */
package com.sollarex.sdks.lib.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    private static CommonUtils instance;
    /**
     * Lazily creates the shared instance on first call; there is no locking.
     */
    public static CommonUtils getInstance() {
        if (null == CommonUtils.instance) {
            CommonUtils.instance = new CommonUtils();
        }
        return CommonUtils.instance;
    }

    public String getUUIDKey(){
        return UUID.randomUUID().toString();
    }

    /**
     * Returns true only if the asset opens and reads without throwing; any exception, including a
     * missing asset, gives false.
     */
    public boolean check(Context context) {
        try {
            InputStream is = context.getAssets().open("mz.txt");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Each JSON key k replaces every "#{k}" with its string value, e.g. "Hi #{name}" with
     * {"name":"Ann"} becomes "Hi Ann"; if the JSON fails to parse, the template is returned
     * unchanged.
     */
    public String replaceTemplate(String template,String data){
        String result = template;
        String k = "";
        String v = "";
        try {
            JSONObject temp = new JSONObject(data);
            Iterator iterator = (Iterator) temp.keys();
            while(((Iterator)iterator).hasNext()){
                k = (String)((Iterator)iterator).next();
                v = temp.getString(k);
                result = result.replace( "#{"+k+"}" , v );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
