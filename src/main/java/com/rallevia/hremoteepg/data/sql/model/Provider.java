/*
 * Models a provider row under dbName "provider_operator" with provider_id and provider_name; it
 * declares its own _id, separate from Base._id, and clone copies that field.
 */
package com.rallevia.hremoteepg.data.sql.model;

public class Provider extends Base {
    public int _id;
    public int provider_id;
    public String provider_name;

    public Provider() {
        dbName = "provider_operator";
    }
    
    @Override
    public Provider clone() {
        Provider pro = new Provider();
        pro._id = this._id;
        pro.provider_id = this.provider_id;
        pro.provider_name = this.provider_name;

        return pro;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + _id + "," + provider_id + "," + provider_name + "]";
    }

}
