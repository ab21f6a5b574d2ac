// Stand-in for the KS3 Android SDK: an object fetched from the store, held in a local file.
package com.ksyun.ks3.model;

import java.io.File;

public class Ks3Object {

    private final File file;

    public Ks3Object(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
