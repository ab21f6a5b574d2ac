// Stand-in for the KS3 Android SDK: callbacks of an upload (PUT of one object).
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

public abstract class PutObjectResponseHandler extends Ks3ResponseHandler {

    public abstract void onTaskSuccess(int statusCode, Header[] headers);

    public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] headers,
                                       String responseBody, Throwable throwable);
}
