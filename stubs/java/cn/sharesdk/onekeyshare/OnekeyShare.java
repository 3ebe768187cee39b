// Stand-in for ShareSDK's OnekeyShare (not served by any registry): show() hands the text, link and image to
// Android's share sheet (ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String imagePath;
    private String url;

    /**
     * This does nothing here; in ShareSDK it turns off single sign-on, so that authorization goes
     * through a web page.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        url = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The comment, site and site URL are ignored here, whereas ShareSDK passes them on to the
     * target platforms.
     */
    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        //文字里没有链接时把链接接在后面
        send.putExtra(Intent.EXTRA_TEXT, url == null || text.contains(url) ? text : text + "\n" + url);
        if (TextUtils.isEmpty(imagePath)) {
            send.setType("text/plain");
        } else {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
