// Stand-in for the Bmob cloud SDK (not served by any registry): queries over a table of the local store (see Bmob);
// the table is taken from the listener's type argument.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;
    private int limit = Integer.MAX_VALUE;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    //"-字段"为降序，"字段"为升序
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        // The whole table file is read and filtered on the calling thread and only the callback is
        // posted, whereas the real SDK runs the query against the Bmob cloud in the background.
        Class<T> type = (Class<T>) Bmob.typeOf(listener);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement r : Bmob.load(Bmob.table(type))) {
            JsonObject row = r.getAsJsonObject();
            boolean match = true;
            for (Map.Entry<String, Object> w : where.entrySet()) {
                match &= Bmob.eq(row, w.getKey(), w.getValue());
            }
            if (match) {
                rows.add(row);
            }
        }
        if (order != null) {
            final boolean desc = order.startsWith("-");
            final String key = desc ? order.substring(1) : order;
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int c = compareValue(a.get(key), b.get(key));
                    return desc ? -c : c;
                }
            });
        }
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            list.add(Bmob.toObj(rows.get(i), type));
        }
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, null);
            }
        });
    }

    //缺少的字段排在最小
    private static int compareValue(JsonElement a, JsonElement b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    @SuppressWarnings("unchecked")
    public void getObject(String objectId, final QueryListener<T> listener) {
        JsonObject row = Bmob.find(Bmob.load(Bmob.table(Bmob.typeOf(listener))), objectId);
        final T result = row == null ? null : (T) Bmob.toObj(row, Bmob.typeOf(listener));
        final BmobException e = row == null ? new BmobException("对象不存在：" + objectId) : null;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }
}
