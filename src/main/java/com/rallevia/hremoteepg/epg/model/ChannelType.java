/*
 * Holds one channel-type record with an id and two names on top of Base, and sets dbName to
 * "channel_type" in its constructor. getChannelType looks a record up by id through EPGSqlHelper
 * on epg.db, clone copies the three declared fields into a fresh instance, and toString appends
 * them to Base's text.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class ChannelType extends Base
{
	public int _id;
	public String channel_type_name = "";
	public String channel_type_name_en = "";

	public ChannelType()
	{
		dbName = "channel_type";
	}

	/**
	 * The constructor sets dbName again; only _id and the two name fields are copied.
	 */
	public ChannelType clone()
	{
		ChannelType channelType = new ChannelType();
		channelType._id = _id;
		channelType.channel_type_name = channel_type_name;
		channelType.channel_type_name_en = channel_type_name_en;
		return channelType;
	}

	/**
	 * Passes the id as a string argument for "_id=?" and returns the first row read, or null when
	 * none comes back.
	 */
	public static ChannelType getChannelType(int _id)
	{
		ChannelType channelType;
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");
		List list = dbhelper.readFromDb(ChannelType.class, "_id=?", new String[] { _id+"" }, null, null);
		if(list.size() > 0)
		{
			channelType = (ChannelType)list.get(0);
		}
		else
			channelType = null;
		return channelType;
	}
	
	/**
	 * For example, id 2 gives Base's text followed by [2,name,name_en].
	 */
	public String toString()
	{
		String str = super.toString();
		str += "[";
		str += _id + "," + channel_type_name + "," + channel_type_name_en;
		str += "]";
		return str;
	}
}
