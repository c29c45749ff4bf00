/*
 * Holds no state or behaviour; its constructor does nothing.
 */
package com.rallevia.hremoteepg.epg.control;

public class ChannelDetailControl {

	public ChannelDetailControl(){
		
	}
}
