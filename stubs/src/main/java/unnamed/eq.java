// Stand-in for the Firebase Realtime Database snapshot (DataSnapshot), under the shrunk name that
// the app calls: one node of the JSON document.
package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class eq {
    private final String key;
    private final Object value;
    private final String orderByChild;

    eq(String key, Object value, String orderByChild) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
        this.orderByChild = orderByChild;
    }

    /** getChildren(): in key order, or by the query's child (missing first, numbers, strings). */
    public Iterable<eq> c() {
        List<eq> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                children.add(new eq(name, object.opt(name), null));
            }
        }
        Collections.sort(children, new Comparator<eq>() {
            @Override
            public int compare(eq left, eq right) {
                int byChild = orderByChild == null ? 0
                        : compareValues(left.child(orderByChild), right.child(orderByChild));
                // Keys compare here as plain strings, so "10" sorts before "9". Firebase instead
                // puts keys that parse as 32-bit integers first, in numeric order.
                return byChild != 0 ? byChild : left.key.compareTo(right.key);
            }
        });
        return children;
    }

    /** getValue(type): a new object whose @eu fields take the children of the same name. */
    public <T> T a(Class<T> type) {
        if (value == null) return null;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                Object child = child(field.getName());
                if (!field.isAnnotationPresent(eu.class) || child == null) continue;
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (fieldType == String.class) field.set(object, String.valueOf(child));
                else if (fieldType == int.class) field.setInt(object, ((Number) child).intValue());
                else if (fieldType == long.class) field.setLong(object, ((Number) child).longValue());
                else if (fieldType == double.class) field.setDouble(object, ((Number) child).doubleValue());
                else if (fieldType == boolean.class) field.setBoolean(object, (Boolean) child);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName() + " from " + key, e);
        }
    }

    private Object child(String name) {
        Object child = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
        return child == JSONObject.NULL ? null : child;
    }

    private static int compareValues(Object left, Object right) {
        int rank = rank(left) - rank(right);
        if (rank != 0) return rank;
        if (left instanceof Number) {
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        return left == null ? 0 : String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Number) return 1;
        // Booleans fall into this last rank and compare as text with strings. Firebase orders
        // false, then true, ahead of numbers.
        return 2;
    }
}
