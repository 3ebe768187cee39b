// Stand-in for the Bmob cloud SDK (not served by any registry): a row of a table in the local store (see Bmob).
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    String objectId;

    public String getObjectId() {
        return objectId;
    }

    //把本对象的非空字段写入该行（密码不会被修改）
    public void update(String objectId, final UpdateListener listener) {
        // The row is looked up and the table file rewritten on the calling thread before the
        // listener is posted, whereas the real SDK sends the update to the Bmob cloud.
        BmobException ex = null;
        String table = Bmob.table(getClass());
        JsonArray rows = Bmob.load(table);
        JsonObject row = objectId == null ? null : Bmob.find(rows, objectId);
        if (row == null) {
            ex = new BmobException("对象不存在：" + objectId);
        } else {
            for (Map.Entry<String, JsonElement> e : Bmob.GSON.toJsonTree(this).getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("password") && !e.getKey().equals("objectId")) {
                    row.add(e.getKey(), e.getValue());
                }
            }
            Bmob.save(table, rows);
        }
        final BmobException e = ex;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
