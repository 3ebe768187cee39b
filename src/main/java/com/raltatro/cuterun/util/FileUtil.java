/*
 * Helpers for files on external storage. They build and create folders under the app root, copy
 * bundled assets out to it, write a bitmap as JPEG and reserve an image entry in the media store.
 * Paths start at the external storage directory plus SAVE_PATH. getSaveFile and creatFile delete
 * any existing file, so callers write to a fresh one.
 */
package com.raltatro.cuterun.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.raltatro.cuterun.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 判断SDcard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     *
     * @return
     */

    public static boolean sdcardExist() {
        String sdcardState = Environment.getExternalStorageState();

        // True only in the fully mounted read-write state; a read-only mount counts as absent.
        return sdcardState.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static File getSaveFile(String path, String name) {
        String RootPath = Environment.getExternalStorageDirectory()
                + Const.SAVE_PATH;
        // For example, path "image/" and name "a.jpg" give <external root>/cuterun/image/a.jpg.
        RootPath += path;
        File localFile = new File(RootPath);
        // mkdirs also creates the /cuterun/ parent, which nothing else makes.
        if (!(localFile.exists()))
            localFile.mkdirs();
        File savePath = new File(localFile, name);
        if (savePath.exists()) {
            // The returned File is not created here; it exists only once the caller writes to it.
            savePath.delete();
        }
        return savePath;
    }

    public static File creatFilePath(String filePath) {
        File savePath = new File(filePath);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        return savePath;
    }

    public static File creatFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }

        return file;
    }


    /**
     * 复制分离文件到SD卡
     */
    public static void copy() {
        // 调用AssetManager对象
        AssetManager as = MyApplication.getInstance().getAssets();
        InputStream is = null;
        OutputStream os = null;
        String RootPath = Environment.getExternalStorageDirectory()
                + Const.SAVE_PATH;
        creatFilePath(RootPath);
        try {

            // Lists the entry names directly under the assets folder scene; each is copied to the
            // same relative path under the root.
            String[] datas = as.list("scene");

            creatFilePath(RootPath + "scene");

            for (int i = 0; i < datas.length; i++) {
                String path = "scene" + "/" + datas[i];
                is = as.open(("scene" + "/" + datas[i]));
                os = new FileOutputStream(creatFile(RootPath
                        + path));
                byte[] buffer = new byte[2048];
                int len = 0;
                // read returns -1 at end of stream, and only len bytes are written because the
                // last chunk is usually partial.
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, len);
                }
                // Closing per file stops earlier streams from staying open across iterations;
                // finally covers the streams still open when an exception breaks the loop.
                closeQuietly(is);
                closeQuietly(os);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

    }

    /**
     * 关闭流
     *
     * @param is
     */
    private static void closeQuietly(Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Uri getPhotoUri() {
        ContentValues contentValues = new ContentValues();
        ContentResolver resolver = MyApplication.applicationContext.getContentResolver();
        // Inserting empty values creates a new row in the external images table; the returned
        // content Uri points to it and is null if the insert fails.
        Uri photoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        return photoUri;
    }


    public static void saveBitmapToFile(File fileName, Bitmap mBitmap) {
        File filePic;
        try {
            filePic = fileName;
            filePic.createNewFile();
            // createNewFile returns false for an existing file, but opening the stream truncates
            // that file, so the bitmap overwrites it.
            FileOutputStream fos = new FileOutputStream(filePic);
            // JPEG at quality 80 on the 0 to 100 scale.
            mBitmap.compress(Bitmap.CompressFormat.JPEG,80,fos);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.i("ScreenShotUtil", "保存失败");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }
}
