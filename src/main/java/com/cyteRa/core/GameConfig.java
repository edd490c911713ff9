/*
 * Static settings shared across the game; SoundManager.playMusic checks musicMuted before it
 * starts any track.
 */
package com.cyteRa.core;

public class GameConfig {
	//global game configuration
	public static boolean musicMuted = false;
	public static String basePath = "/PixelForge";
}
