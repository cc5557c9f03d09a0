// Stand-in for the Bmob Android SDK's query (cn.bmob.v3.BmobQuery), which is not available here:
// GET <API_HOST><SimpleClassName>?order=<order> from the Bmob REST host (routed to the stub server
// by the JVM proxy settings), rows {"results":[...]} mapped to T with Gson.
package cn.bmob.v3;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * 查询一张表（表名即行类的简单类名）；order 如 "-version_code" 表示降序。
 */
public class BmobQuery<T> {
    private String mOrder;

    public BmobQuery<T> order(String order) {
        mOrder = order;
        return this;
    }

    /**
     * Works without any Bmob.initialize call or application ID, whereas the real SDK needs them
     * before a query can run.
     */
    public void findObjects(final FindListener<T> listener) {
        final Class<?> rowClass = rowClass(listener.getClass());
        BmobStub.EXECUTOR.execute(() -> {
            try {
                String url = BmobStub.API_HOST + rowClass.getSimpleName()
                        + (mOrder == null ? "" : "?order=" + URLEncoder.encode(mOrder, "UTF-8"));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = BmobStub.open(url).getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                Gson gson = new Gson();
                final List<T> rows = new ArrayList<>();
                for (JsonElement row : JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject()
                        .getAsJsonArray("results")) {
                    @SuppressWarnings("unchecked") T t = (T) gson.fromJson(row, rowClass);
                    rows.add(t);
                }
                BmobStub.post(() -> listener.done(rows, null));
            } catch (Exception e) {
                BmobStub.post(() -> listener.done(null, new BmobException(e)));
            }
        });
    }

    /** 从监听器子类的泛型参数读出行类型。 */
    private static Class<?> rowClass(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == FindListener.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        throw new IllegalArgumentException("FindListener needs a concrete row type: " + type);
    }
}
