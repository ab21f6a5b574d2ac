// Stand-in for the KS3 Android SDK: callbacks of a download (GET of one object into a local file).
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;

import org.apache.http.Header;

import java.io.File;

public abstract class GetObjectResponseHandler extends Ks3ResponseHandler {

    private final File file;
    private final String bucket;
    private final String key;

    public GetObjectResponseHandler(File file, String bucket, String key) {
        this.file = file;
        this.bucket = bucket;
        this.key = key;
    }

    public File getFile() {
        return file;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public abstract void onTaskSuccess(int statusCode, Header[] headers, GetObjectResult result);

    public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] headers,
                                       Throwable throwable, File response);
}
