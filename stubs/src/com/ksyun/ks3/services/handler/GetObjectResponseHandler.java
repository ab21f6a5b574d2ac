// Stand-in for the KS3 Android SDK: callbacks of a download (GET of one object into a local file).
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;

import org.apache.http.Header;

import java.io.File;

public abstract class GetObjectResponseHandler extends Ks3ResponseHandler {

    private final File file;

    public GetObjectResponseHandler(File file, String bucket, String key) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public abstract void onTaskSuccess(int statusCode, Header[] headers, GetObjectResult result);

    public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] headers,
                                       Throwable throwable, File response);
}
