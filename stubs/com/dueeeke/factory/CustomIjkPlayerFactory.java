// Stand-in for the video player library's ijkplayer factory.
package com.dueeeke.factory;

import android.content.Context;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class CustomIjkPlayerFactory extends PlayerFactory {
    public static CustomIjkPlayerFactory create(Context context) {
        return new CustomIjkPlayerFactory();
    }
}
