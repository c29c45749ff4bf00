/*
 * Parses a JSON object into a Version holding new_version, url, flag and update_log.
 */
package com.rallevia.hremoteepg.data.sql.model;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Version {
    public int flag;
    public String version;
    public String url;
    public String update_log;
    public int os;

    public static Version jsonToObject(String string) {
        Version version;

        // Any parse failure, missing key or non-object input is caught, so the method returns null
        // instead of throwing.
        try {
            JSONTokener jsonParser = new JSONTokener(string);
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

            // os is not read from the JSON and stays 0.
            version = new Version();
            version.version = jsonObj.getString("new_version");
            version.url = jsonObj.getString("url");
            version.flag = jsonObj.getInt("flag");
            version.update_log= jsonObj.getString("update_log");

        } catch (Exception e) {
            version = null;
        }

        return version;
    }

}
