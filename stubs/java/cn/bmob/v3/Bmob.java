// Stand-in for the Bmob cloud SDK (not served by any registry): Bmob.initialize and the local store behind it.
// Tables are JSON arrays of rows (Gson) in <filesDir>/bmob/<table>.json; a fresh install starts from the seed
// bmob/seed.json on the class path, whose "bmob://name" image tokens point at files copied to <filesDir>/bmob/files.
// files/copy/newId/post are public only for BmobFile (another package).
package cn.bmob.v3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bmob {
    static final Gson GSON = new Gson();
    static Context context;
    private static File dir;

    /**
     * The appKey argument is ignored and the data is read from and written to the app's files
     * folder, whereas the real SDK uses the application key to reach the app's data on the Bmob
     * cloud.
     */
    public static void initialize(Context ctx, String appKey) {
        context = ctx.getApplicationContext();
        dir = new File(context.getFilesDir(), "bmob");
        if (!dir.exists()) {
            try {
                seed();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    //首次安装：拷贝占位图片，写入初始数据表
    private static void seed() throws IOException {
        File files = files();
        String seed = read(res("seed.json"));
        Matcher m = Pattern.compile("bmob://([\\w.]+)").matcher(seed);
        while (m.find()) {
            copy(res("files/" + m.group(1)), new FileOutputStream(new File(files, m.group(1))));
        }
        seed = seed.replace("bmob://", Uri.fromFile(files) + "/");
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(seed).getAsJsonObject().entrySet()) {
            save(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    private static InputStream res(String name) {
        return Bmob.class.getClassLoader().getResourceAsStream("bmob/" + name);
    }

    public static File files() {
        File files = new File(dir, "files");
        files.mkdirs();
        return files;
    }

    static synchronized JsonArray load(String table) {
        File f = new File(dir, table + ".json");
        try {
            return f.exists() ? JsonParser.parseString(read(new FileInputStream(f))).getAsJsonArray() : new JsonArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void save(String table, JsonArray rows) {
        try {
            copy(new ByteArrayInputStream(rows.toString().getBytes("UTF-8")), new FileOutputStream(new File(dir, table + ".json")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        out.close();
    }

    static String table(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    //匿名监听器的泛型参数，即要查询的表
    static Class<?> typeOf(Object listener) {
        return (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    static JsonObject find(JsonArray rows, String objectId) {
        for (JsonElement r : rows) {
            if (eq(r.getAsJsonObject(), "objectId", objectId)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean eq(JsonObject row, String key, Object value) {
        return GSON.toJsonTree(value).equals(row.get(key));
    }

    //返回给调用者的对象不带密码
    static <T> T toObj(JsonObject row, Class<T> type) {
        JsonObject o = row.deepCopy();
        o.remove("password");
        return GSON.fromJson(o, type);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    //回调都在主线程执行
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
