/*
 * Models an operator row with province, city, operators text and bid under dbName "operator";
 * clone copies each field including _id, and toString appends them after the base text.
 */
package com.rallevia.hremoteepg.data.sql.model;

public class Operator extends Base {
    public String province;
    public String city;
    public String operators;
    public int bid;

    public Operator() {
        dbName = "operator";
    }
    
    public Operator clone() {
        Operator device = new Operator();
        device._id = this._id;
        device.province = this.province;
        device.city = this.city;
        device.operators = this.operators;
        device.bid = this.bid;

        return device;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + _id + "," + province + "," + city + "," + operators + "," + bid + "]";
    }
}
