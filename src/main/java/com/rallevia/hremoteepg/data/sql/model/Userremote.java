/*
 * Models a userremote row under dbName "userremote". icon and name start as empty strings, and
 * rid, status, sort, gid, rtype, tvid and did are integers. getUserremote returns the first stored
 * row whose rid matches, or null, and clone copies every field including _id.
 */
package com.rallevia.hremoteepg.data.sql.model;

import com.rallevia.hremoteepg.data.sql.SqlHelper;

import java.util.List;

public class Userremote extends Base {
    public String icon ="";
    public String name ="";
    public int rid;
    public int status;
    public int sort;
    public int gid;
    public int rtype;
    public int tvid;
    public int did;

    public Userremote() {
        dbName = "userremote";
    }
    
    @Override
    public Userremote clone() {
        Userremote userremote = new Userremote();
        userremote._id = this._id;
        userremote.icon = this.icon;
        userremote.name = this.name;
        userremote.rid = this.rid;
        userremote.status = this.status;
        userremote.sort = this.sort;
        userremote.gid = this.gid;
        userremote.rtype = this.rtype;
        userremote.tvid = this.tvid;
        userremote.did = this.did;

        return userremote;
    }

    public static Userremote getUserremote(int rid) {
        // rid is bound as a string argument to the "rid=?" selection; several matches yield only
        // the first.
        List<?> remoteList = SqlHelper.readFromDb(Userremote.class, "rid=?", new String[] { rid + "" }, null, null);

        return remoteList.size() > 0 ? (Userremote) remoteList.get(0) : null;
    }
    
    @Override
    public String toString() {
        return super.toString() + "[" + icon + "," + name + "," + rid + "," + sort
                + "," +status+ "," +gid+ "," 
                +rtype+ "," + tvid + ","+ did +"]";
    }
}
