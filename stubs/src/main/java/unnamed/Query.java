// Stand-in for the Firebase Realtime Database query (DatabaseReference / Query): walks the JSON
// document that ev reads and hands the node to the listener on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Query {
    private final String path;
    private final String orderByChild;

    Query(String path, String orderByChild) {
        this.path = path;
        this.orderByChild = orderByChild;
    }

    /** orderByChild(child): children sorted ascending by that child's value. */
    public Query b(String child) {
        return new Query(path, child);
    }

    /** addListenerForSingleValueEvent(listener). */
    public void a(final fd listener) {
        Runnable delivery;
        try {
            final eq snapshot = new eq(path, walk(readDocument()), orderByChild);
            delivery = new Runnable() {
                @Override
                public void run() {
                    listener.a(snapshot);
                }
            };
        } catch (IOException | JSONException | RuntimeException e) {
            final er error = new er(String.valueOf(e.getMessage()));
            delivery = new Runnable() {
                @Override
                public void run() {
                    listener.a(error);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    /**
     * Each a call reads the document anew from the file named by the ev.DOCUMENT_PROPERTY system
     * property, where Firebase reads from its server; a missing setting or file becomes an
     * IOException that a hands to the listener.
     */
    private static Object readDocument() throws IOException, JSONException {
        String file = System.getProperty(ev.DOCUMENT_PROPERTY);
        if (file == null || file.isEmpty()) throw new IOException("no database document set in " + ev.DOCUMENT_PROPERTY);
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new JSONTokener(text).nextValue();
    }

    private Object walk(Object node) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }
}
