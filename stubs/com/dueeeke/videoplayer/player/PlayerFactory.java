// Stand-in for the video player library (dueeeke): what creates the player a VideoView plays with.
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory {
}
