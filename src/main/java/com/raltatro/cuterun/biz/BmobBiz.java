/*
 * Uploads a local file to Bmob storage and hands the file's URL to a listener.
 */
package com.raltatro.cuterun.biz;

import android.net.Uri;

import java.io.File;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * Bmob文件相关的业务
 */
public class BmobBiz {

    /**
     * 上传本地文件(file://的uri)，成功后返回文件的网络地址
     */
    public static void saveFile(String filePath, final OnBmobFileLoadListener listener) {
        final BmobFile bmobFile = new BmobFile(new File(Uri.parse(filePath).getPath()));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // The listener is called only on success; a failed upload reports nothing.
                if (e == null) {
                    listener.onFileLoadEnd(bmobFile.getFileUrl());
                }
            }
        });
    }

    public interface OnBmobFileLoadListener {
        void onFileLoadEnd(String bmobFilePath);
    }
}
