/*
 * Groups the settings for playing one atlas animation in a nested Info: atlas key, frame duration,
 * start delay, looping, ping-pong, play time and whether the region clears when playback ends.
 */
package com.cyteRa.objects;

public class AnimationData {

    public static class Info {

        public String name;

        public float frameDuration;
        public float delay = 0;
        /**
         * loadAnimation counts the frames from f1 into it, leaving the last frame number found.
         */
        public int frameCount = 1;
        public boolean pingPong = false;
        public float playTime = 0;
        public boolean looping = true;
        public boolean clearOnFinish = false;

        /**
         * frameCount and pingPong keep their defaults here; pingPong is read only when the
         * animation is first built.
         */
        public Info(String atlasKey, float frameDuration, float delay, boolean isLooping, float playTime, boolean clearOnFinish) {
            this.name = atlasKey;
            this.frameDuration = frameDuration;
            this.delay = delay;
            this.playTime = playTime;
            this.looping = isLooping;
            this.clearOnFinish = clearOnFinish;
        }

    }


}
