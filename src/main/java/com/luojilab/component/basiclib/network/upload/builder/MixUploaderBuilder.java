/*
 * Collects the three arrays and the listener through chained setters and passes them unchanged to
 * Uploader in build.
 */
package com.luojilab.component.basiclib.network.upload.builder;

import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.network.upload.upload.Uploader;

/**
 * Builds an upload of files of mixed kinds: three parallel arrays, entry i of each for file i.
 */
public class MixUploaderBuilder {
    private String[] filePathArr;
    private FileType[] fileTypeArr;
    private String[] signatureUrlArr;
    private IUpload.OnUploadListener onUploadListener;

    public MixUploaderBuilder setFilePathArr(String[] filePathArr) {
        this.filePathArr = filePathArr;
        return this;
    }

    public MixUploaderBuilder setFileTypeArr(FileType[] fileTypeArr) {
        this.fileTypeArr = fileTypeArr;
        return this;
    }

    public MixUploaderBuilder setSignatureUrlArr(String[] signatureUrlArr) {
        this.signatureUrlArr = signatureUrlArr;
        return this;
    }

    public MixUploaderBuilder setOnUploadListener(IUpload.OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
        return this;
    }

    /**
     * Nothing is checked here. Uploader walks filePathArr, so fileTypeArr and signatureUrlArr need
     * at least as many entries: two paths with one type would reach fileTypeArr[1]. A setter never
     * called leaves null.
     */
    public IUpload build() {
        return new Uploader(filePathArr, fileTypeArr, signatureUrlArr, onUploadListener);
    }
}
