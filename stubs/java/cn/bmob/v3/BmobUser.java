// Stand-in for the Bmob cloud SDK (not served by any registry): users in the "_User" table and the signed-in user,
// whose objectId is kept in the app's SharedPreferences.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private static SharedPreferences sp() {
        return Bmob.context.getSharedPreferences("bmob", Context.MODE_PRIVATE);
    }

    //当前登录用户（最后一次保存的数据），未登录返回null
    public static <T> T getCurrentUser(Class<T> type) {
        String id = sp().getString("currentUser", null);
        JsonObject row = id == null ? null : Bmob.find(Bmob.load("_User"), id);
        return row == null ? null : Bmob.toObj(row, type);
    }

    public <T> void login(SaveListener<T> listener) {
        JsonObject user = null;
        // Credentials are checked against the plain password field stored in the local _User
        // table, whereas the real SDK checks a login on the Bmob cloud.
        for (JsonElement r : Bmob.load("_User")) {
            JsonObject row = r.getAsJsonObject();
            if (Bmob.eq(row, "username", username) && Bmob.eq(row, "password", password)) {
                user = row;
            }
        }
        done(listener, user, "用户名或密码不正确");
    }

    public <T> void signUp(SaveListener<T> listener) {
        JsonArray rows = Bmob.load("_User");
        for (JsonElement r : rows) {
            if (Bmob.eq(r.getAsJsonObject(), "username", username)) {
                done(listener, null, "用户名已存在");
                return;
            }
        }
        objectId = Bmob.newId();
        JsonObject user = Bmob.GSON.toJsonTree(this).getAsJsonObject();
        rows.add(user);
        Bmob.save("_User", rows);
        done(listener, user, null);
    }

    //登录成功则记住该用户，并在主线程回调
    @SuppressWarnings("unchecked")
    private <T> void done(final SaveListener<T> listener, JsonObject user, String error) {
        final T result = user == null ? null : (T) Bmob.toObj(user, getClass());
        final BmobException e = user == null ? new BmobException(error) : null;
        if (user != null) {
            sp().edit().putString("currentUser", user.get("objectId").getAsString()).apply();
        }
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }
}
