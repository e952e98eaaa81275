// Stand-in for the video player library's BaseVideoController: the view over a VideoView, made of
// the subclass's layout, that drives the player it is given and hears its play states.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

public abstract class BaseVideoController extends FrameLayout {
    protected VideoView mMediaPlayer;

    public BaseVideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    public void setMediaPlayer(VideoView mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /** One of VideoView's STATE_ values. */
    public void setPlayState(int playState) {
    }
}
