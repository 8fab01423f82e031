/*
 * Holds one clip: its id (also its array position), its name, audio and image resource ids, and
 * its mutable play flag.
 */
package com.belvoto.douaislam.bestramadanduaa.models;

public class Clip {
	public final int id;
	public final int name;
	public final int raw;
	public final int image;
	public final PlayClip playClip;

	public Clip(int id, int name, int raw, int image, PlayClip playClip) {
		this.id = id;
		this.name = name;
		this.raw = raw;
		this.image = image;
		this.playClip = playClip;
	}
}
