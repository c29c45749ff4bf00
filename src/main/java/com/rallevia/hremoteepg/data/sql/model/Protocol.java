/*
 * Models a protocol row with pid, name and path under dbName "protocol". getProtocol returns the
 * first stored row whose pid matches, or null. jsonToObject turns each entry of a JSON reply's
 * "results" array into a Protocol from protocol_id, protocol_name and protocol_path, and throws
 * JSONException when a key is missing.
 */
package com.rallevia.hremoteepg.data.sql.model;

import com.rallevia.hremoteepg.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol extends Base {
    public int pid;
    public String name;
    public String path;

    public Protocol() {
        dbName = "protocol";
    }

    /**
     * The copy gets pid, name and path; its _id is left at the constructor default of -1.
     */
    public Protocol clone() {
        Protocol protocol = new Protocol();
        protocol.pid = this.pid;
        protocol.name = this.name;
        protocol.path = this.path;

        return protocol;
    }

    public static Protocol getProtocol(int pid) {
        List<?> proList = SqlHelper.readFromDb(Protocol.class, "pid=?", new String[] { pid + "" }, null, null);

        return proList.size() > 0 ? (Protocol) proList.get(0) : null;
    }

    public static List<Protocol> jsonToObject(String responseData) throws JSONException {
        List<Protocol> proList = new ArrayList<Protocol>();

        JSONTokener jsonParser = new JSONTokener(responseData);
        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
        JSONArray proJArray = jsonObj.getJSONArray("results");

        for (int i = 0; i < proJArray.length(); i++) {
            JSONObject proObj = proJArray.getJSONObject(i);
            Protocol pro = new Protocol();
            pro.pid = proObj.getInt("protocol_id");
            pro.name = proObj.getString("protocol_name");
            pro.path = proObj.getString("protocol_path");

            proList.add(pro);
        }
        return proList;
    }

    /**
     * Unlike the other models, this does not call super.toString(), so only dbName and the three
     * fields appear.
     */
    public String toString() {
        return "[" + dbName + "][" + pid + "," + name + "," + this.path + "]";
    }

}
