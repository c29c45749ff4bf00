/*
 * Declares an empty model class with no fields or methods.
 */
package com.rallevia.hremoteepg.epg.model;

public class ChannelDetailModel {
}
