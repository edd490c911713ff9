/*
 * Opens data/music/<name>.mp3 as a libGDX Music at full volume and looping, so it repeats until
 * stopped; SoundManager caches one per name.
 */
package com.cyteRa.core;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicTrack {
	private final String name;

	private final Music music;
	
	public MusicTrack(String name) {
		this.name = name;
		music = Gdx.audio.newMusic(Gdx.files.getFileHandle("data/music/" + name + ".mp3", Files.FileType.Internal));
		music.setVolume(1.0f);
		music.setLooping(true);
	}

	public Music getMusic() {
		return music;
	} 
}
