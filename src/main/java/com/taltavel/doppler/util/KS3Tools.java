/*
 * Uploads and downloads objects in one bucket named by a public static field. Each call uses a KS3
 * client built afresh against HTTP_PYTHON_BASE + "/ks3", so a change to that base or to the bucket
 * name applies to the next call. Results reach the caller only through the handler passed in.
 */
package com.taltavel.doppler.util;

import com.brarivik.paxz.web.WebHttpRequest;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import java.io.File;
import java.util.Map;

/**
 * 金山云 KS3 存储的上传与下载（心电数据文件）。存储服务与后台同一地址：HTTP_PYTHON_BASE + "/ks3"。
 */
public class KS3Tools {

    public static String mBucketname = "ecgdiag001";

    private static Ks3Client client() {
        return new Ks3Client(WebHttpRequest.HTTP_PYTHON_BASE + "/ks3");
    }

    /**
     * 上传本地文件，远端名为 fileName，params 作为对象的自定义元数据
     */
    public static void uploadFileToKS(String localPath, String fileName, PutObjectResponseHandler handler,
                                      Map<String, String> params) {
        client().putObject(mBucketname, fileName, new File(localPath), params, handler);
    }

    /**
     * 下载对象 key 到 handler 指定的文件
     */
    public static void downloadFile(String key, GetObjectResponseHandler handler) {
        client().getObject(mBucketname, key, handler);
    }
}
