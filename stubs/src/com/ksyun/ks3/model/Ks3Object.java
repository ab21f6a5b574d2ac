// Stand-in for the KS3 Android SDK: an object fetched from the store, held in a local file.
package com.ksyun.ks3.model;

import java.io.File;

public class Ks3Object {

    private final String bucketName;
    private final String key;
    private final File file;

    public Ks3Object(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
