/*
 * Keeps one static AssetManager and animation map for the whole game, and turns atlas names into
 * pack-file paths under data/atlas. init must run before any other method, because every one of
 * them goes through manager; dispose drops both references, so init is needed again after it. Load
 * calls only queue files, which arrive as update is called each frame, and update also refreshes
 * loaded.
 */
package com.cyteRa.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

public class Assets {
    public static AssetManager manager;
    public static ObjectMap<String, Animation<TextureRegion>> animations;

    /**
     * True only after the latest update call found the manager's whole queue finished;
     * ScreenTransitioner also sets it false whenever it queues an atlas.
     */
    public static boolean loaded = false;

    public static void dispose() {
        manager = null;
        animations = null;
    }

    public static void init() {
        manager = new AssetManager();
        manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(new InternalFileHandleResolver()));
        manager.setLoader(Sound.class, new SoundLoader(new InternalFileHandleResolver()));
        animations = new ObjectMap<>();
    }

    public static void update() {
        loaded = manager.update();
    }

    public static AssetManager getManager() {
        return manager;
    }

    /**
     * For "menu" this queues data/atlas/menu/menu.pack; ScreenTransitioner builds the same path by
     * hand, so both must change together.
     */
    public static void loadAtlas(String atlasName) {
        manager.load("data/atlas/" + atlasName + "/" + atlasName + ".pack", TextureAtlas.class);
    }

    /**
     * For atlas "menu" and folder "shop" the path is data/atlas/menu/shop/shop.pack.
     */
    public static void loadAtlas(String atlasName, String folder) {
        manager.load("data/atlas/" + atlasName + "/" + folder + "/" + folder + ".pack", TextureAtlas.class);
    }

    public static Sound loadSound(String path){
        Sound s = null;
        try {
            s = manager.get("data/sounds/" + path + ".mp3", Sound.class);
        }catch (Exception ex){
            try {
                s = Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + path + ".mp3"));
            }catch (Exception ex2){}
        }
        return s;
    }

    public static void loadAsset(String path, Class<?> clazz) {
        manager.load(path, clazz);
    }

    public static void unloadAtlas(String atlasName, String folder) {
        String filePath = "data/atlas/" + atlasName + "/" + folder + "/" + folder + ".pack";
        // The isLoaded guard means a path that was never loaded is skipped rather than handed to
        // unload.
        if(manager.isLoaded(filePath)) {
            manager.unload(filePath);
        }
    }

    public static void unloadAtlas(String atlasName) {
        String filePath = "data/atlas/" + atlasName + "/" + atlasName + ".pack";
        if(manager.isLoaded(filePath)){
            manager.unload(filePath);
        }
    }
}
