/*
 * Gathers one list of paths with a single type and url; build then spreads them into the parallel
 * arrays Uploader takes.
 */
package com.luojilab.component.basiclib.network.upload.builder;

import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.network.upload.upload.Uploader;

import java.util.Arrays;
import java.util.List;

/**
 * Builds an upload of files of one kind, all to the same signature url.
 */
public class MultiUploaderBuilder {
    private List<String> filePathList;
    private FileType fileType;
    private String signatureUrl;
    private IUpload.OnUploadListener onUploadListener;

    public MultiUploaderBuilder setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
        return this;
    }

    public MultiUploaderBuilder setAllFileType(FileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public MultiUploaderBuilder setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
        return this;
    }

    public MultiUploaderBuilder setOnUploadListener(IUpload.OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
        return this;
    }

    public IUpload build() {
        // filePathList must be set before build; its size sets every array's length.
        int count = filePathList.size();
        FileType[] types = new FileType[count];
        String[] urls = new String[count];
        // Every entry gets the same value: three paths with JPG and url u give types [JPG, JPG,
        // JPG] and urls [u, u, u].
        Arrays.fill(types, fileType);
        Arrays.fill(urls, signatureUrl);
        return new Uploader(filePathList.toArray(new String[count]), types, urls, onUploadListener);
    }
}
