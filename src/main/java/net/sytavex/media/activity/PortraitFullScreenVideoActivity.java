package net.sytavex.media.activity;

/**
 * The video screen upright (route media/portraitfullscreenvideo): the manifest sets the orientation.
 */
public class PortraitFullScreenVideoActivity extends VideoFullScreenActivity {
}
