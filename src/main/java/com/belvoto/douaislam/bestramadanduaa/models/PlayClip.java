package com.belvoto.douaislam.bestramadanduaa.models;

/* Play state of one clip slot: true while its clip is the one playing. */
public class PlayClip {
	public boolean playing;
}
