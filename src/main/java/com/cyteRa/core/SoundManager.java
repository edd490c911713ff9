/*
 * Plays sounds and music by name, creating a SoundPlayer or MusicTrack the first time a name is
 * used and caching it in static maps for later calls. init must run first: until it does, the play
 * methods do nothing because the null-map exception is caught, while stop throws.
 */
package com.cyteRa.core;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
	private static HashMap<String, SoundPlayer> sounds; 
	private static HashMap<String, MusicTrack> musics; 
	private static boolean enabled = true;

	public static void init() {
		sounds = new HashMap<>();
		musics = new HashMap<>();
	}
	
	public static void play(String soundName, float volume, boolean music) {
		if (!enabled) {
			return;
		}
		
		try {
			// If the SoundPlayer constructor throws, nothing is cached and the next call tries
			// again; if only the playback fails, the player stays cached.
			if (sounds.containsKey(soundName)) {
				sounds.get(soundName).playLooped(volume, music);
			} else {
				sounds.put(soundName, new SoundPlayer(soundName));
				sounds.get(soundName).playLooped(volume, music);
			}
		} catch (Exception ex) {
			//skip sound not loaded
		} 
	}
	
	public static void play(String soundName, float volume) {
		if (!enabled) {
			return;
		}
		
		try {
			if (sounds.containsKey(soundName)) {
				sounds.get(soundName).playWithVolume(volume);
			} else {
				sounds.put(soundName, new SoundPlayer(soundName));
				sounds.get(soundName).playWithVolume(volume);
			}
		} catch (Exception ex) {
			//skip sound not loaded
		} 
	}
	
	public static void play(String soundName) {
		if (!enabled) {
			return;
		}
		
		try {
			if (sounds.containsKey(soundName)) {
				sounds.get(soundName).play();
			} else {
				sounds.put(soundName, new SoundPlayer(soundName));
				sounds.get(soundName).play();
			}
		} catch (Exception ex) {
			//skip sound not loaded
		} 
	}	
	
	public static void stop(String soundName) {
		if (sounds.containsKey(soundName)) {
			sounds.get(soundName).getSound().stop();
		}
	}
	
	public static void playMusic(String musicName, float volume) {
		// Muting is checked only when a track starts, so this method never stops a track that is
		// already playing.
		if (GameConfig.musicMuted || !enabled) {
			return;
		}
		
		try {
			// Every cached track is stopped first, so starting one track stops the others held in
			// musics.
			stopAllMusic();
			
			// When the name is cached and isPlaying() is true, neither branch runs and nothing is started.
			if (musics.containsKey(musicName) && !musics.get(musicName).getMusic().isPlaying()) {
				musics.get(musicName).getMusic().setVolume(volume);
				musics.get(musicName).getMusic().play();
			} else if(!musics.containsKey(musicName)) {
				musics.put(musicName, new MusicTrack(musicName));
				musics.get(musicName).getMusic().setVolume(volume);
				musics.get(musicName).getMusic().play();
			}
		} catch (Exception ex) {
			//skip music not loaded
		} 
	}   
	
	public static void stopAllMusic() {
		for (Map.Entry<String, MusicTrack> entry : musics.entrySet()) {
			entry.getValue().getMusic().stop();
		}
	}
}
