package com.luojilab.component.basiclib.network.upload;

/**
 * The kind of a file to upload.
 */
public enum FileType {
    JPG, AUDIO, VIDEO, FILE
}
