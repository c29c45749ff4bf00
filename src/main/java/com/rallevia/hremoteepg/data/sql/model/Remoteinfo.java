/*
 * Models a remote entry under dbName "remoteinfo" that ties a model id (rid) to device, brand,
 * code, panel and protocol ids, plus display text and ordering values. getRemoteinfo fetches the
 * first stored row for an rid, or null. clone copies every field including _id. jsonToObject
 * builds one Remoteinfo per item of a JSON reply's "results" array.
 */
package com.rallevia.hremoteepg.data.sql.model;

import com.rallevia.hremoteepg.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Remoteinfo extends Base {
    public int rid;
    public int did;
    public int bid;
    public int cid;
    public int pid;
    public String icon;
    public String type;
    public String description;
    public int cgid;
    public int protocol_id;
    public int cposition;
    public int cinterval;
    public int tv_order;
    public int ac_order;

    public Remoteinfo() {
        dbName = "remoteinfo";
    }

    @Override
    public Remoteinfo clone() {
        Remoteinfo remoteinfo = new Remoteinfo();
        remoteinfo._id = this._id;
        remoteinfo.rid = this.rid;
        remoteinfo.did = this.did;
        remoteinfo.bid = this.bid;
        remoteinfo.cid = this.cid;
        remoteinfo.pid = this.pid;
        remoteinfo.protocol_id = this.protocol_id;
        remoteinfo.icon = this.icon;
        remoteinfo.type = this.type;
        remoteinfo.description = this.description;
        remoteinfo.cgid = this.cgid;
        remoteinfo.cposition = this.cposition;
        remoteinfo.cinterval = this.cinterval;
        remoteinfo.tv_order = this.tv_order;
        remoteinfo.ac_order = this.ac_order;

        return remoteinfo;
    }

    public static Remoteinfo getRemoteinfo(int rid) {
        // rid is bound as a string argument; when several rows match, only the first is returned.
        List<?> remoteinfo = SqlHelper.readFromDb(Remoteinfo.class, "rid=? ",
                new String[] { rid + "" }, null, null);

        return remoteinfo.size() > 0 ? (Remoteinfo) remoteinfo.get(0) : null;
    }

    public static List<Remoteinfo> jsonToObject(String responseData) throws JSONException {
        List<Remoteinfo> remoteList = new ArrayList<Remoteinfo>();
        JSONTokener jsonParser = new JSONTokener(responseData);
        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
        JSONArray remoteJArray = jsonObj.getJSONArray("results");

        for (int i = 0; i < remoteJArray.length(); i++) {
            JSONObject remoteObj = remoteJArray.getJSONObject(i);
            Remoteinfo remote = new Remoteinfo();
            // Nine keys are read per item, and a missing one throws JSONException for the whole
            // reply. model_id fills rid and model_name fills type. icon, cposition, cinterval,
            // tv_order and ac_order are not in the reply, so they keep their Java defaults (null
            // or 0).
            remote.bid = remoteObj.getInt("brand_id");
            remote.cid = remoteObj.getInt("code_id");
            remote.did = remoteObj.getInt("device_id");
            remote.pid = remoteObj.getInt("panel_id");
            remote.protocol_id = remoteObj.getInt("protocol_id");
            remote.description = remoteObj.getString("model_description");
            remote.rid = remoteObj.getInt("model_id");
            remote.type = remoteObj.getString("model_name");
            remote.cgid = remoteObj.getInt("model_cgid");     
            remoteList.add(remote);
        }
        return remoteList;
    }

    @Override
    public String toString() {
        // Prints rid, did, bid, cid and pid, then icon through ac_order; protocol_id is not
        // included.
        return super.toString() + "[" + rid + "," + did + "," + bid + "," + cid + "," + pid + ","
                + icon + "," + type + "," + description + "," + cgid + "," + cposition + "," + cinterval + "," + tv_order + "," + ac_order
                + "]";
    }
}
