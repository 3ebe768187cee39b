// Stand-in for the Bmob cloud SDK (not served by any registry): "uploads" a file by copying it into the local
// store's files folder (see Bmob); its URL is then a file:// Uri of the copy.
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile {
    private final File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public void uploadblock(final UploadFileListener listener) {
        BmobException ex = null;
        try {
            File dest = new File(Bmob.files(), Bmob.newId() + "_" + file.getName());
            Bmob.copy(new FileInputStream(file), new FileOutputStream(dest));
            url = Uri.fromFile(dest).toString();
        } catch (IOException e) {
            ex = new BmobException(e.getMessage());
        }
        final BmobException e = ex;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    public String getFileUrl() {
        return url;
    }
}
