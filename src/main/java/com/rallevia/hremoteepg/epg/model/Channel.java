/*
 * Holds one channel record (id, name, type, image and description) on top of Base, and sets dbName
 * to "channel" in its constructor. getChannel looks a record up by id through EPGSqlHelper on
 * epg.db, clone copies the declared fields into a new instance, and toString appends them to
 * Base's text.
 */
package com.rallevia.hremoteepg.epg.model;

import com.rallevia.hremoteepg.data.sql.model.Base;

import java.util.List;

public class Channel extends Base
{
	public int _id;
	public String channel_name = "";
	public String channel_type = "";
	public String channel_img = "";
	public String description = "";

	public Channel()
	{
		dbName = "channel";
	}

	/**
	 * Builds the copy through the constructor, so dbName is set again to "channel"; the five
	 * declared fields are assigned one by one.
	 */
	public Channel clone()
	{
		Channel channel = new Channel();
		channel._id = _id;
		channel.channel_name = channel_name;
		channel.channel_type = channel_type;
		channel.channel_img = channel_img;
		channel.description = description;
		return channel;
	}

	/**
	 * Reads rows whose _id matches the given id, passed as a string argument, and returns the
	 * first one, or null when the list is empty.
	 */
	public static Channel getChannel(int channel_id)
	{
		Channel channel;
		EPGSqlHelper dbhelper = new EPGSqlHelper("epg.db");
		List list = dbhelper.readFromDb(Channel.class, "_id=?", new String[] { channel_id+"" }, null, null);
		if(list.size() > 0) 
		{
			channel = (Channel)list.get(0);
		}
		else
			channel = null;
		return channel;
	}
	
	/**
	 * For example, id 5 named News gives Base's text followed by [5,News,type,img,description].
	 */
	public String toString()
	{
		String str = super.toString();
		str += "[";
		str += _id + "," + channel_name + "," + channel_type + "," + channel_img + "," + description;
		str += "]";
		return str;
	}
}
