// Stand-in for the video player library's global config: the player factory to play with.
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    public final PlayerFactory mPlayerFactory;

    private VideoViewConfig(Builder builder) {
        mPlayerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PlayerFactory playerFactory;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
