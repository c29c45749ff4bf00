/*
 * Base for the database models, carrying dbName and an _id defaulting to -1.
 */
package com.rallevia.hremoteepg.data.sql.model;

/**
 * 数据库数据结构基类
 */
public class Base {
    public int _id = -1;
    public String dbName;

    @Override
    public String toString() {
        return super.toString() + "[" + dbName + "," + _id + "]";
    }
}
