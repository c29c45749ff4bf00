/*
 * Plain holder that Http reads. A null url ends in onNetError, and a null listener means no result
 * is reported.
 */
package com.rallevia.hremoteepg.util.net;

import java.util.Map;

/**
 * One request: what tells the listener which call answered, param1 is the POST body and param2
 * the GET query.
 */
public class HttpParameter {
	public int what;
	public String url;
	public String param1;
	public Map<String, String> param2;
	public Http.NetActionListener listener;
}
