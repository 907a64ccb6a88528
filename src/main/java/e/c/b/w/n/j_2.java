package e.c.b.w.n;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Makes Gson adapters for the app's Kotlin data classes, whose String properties are mostly
 * non-null while the server may send null for them or leave them out (e.g. "mobile", which
 * callers compare with ""). Gson alone leaves such fields null.
 */
public class j_2 {
    /**
     * This is false until g(true) is called.
     */
    private boolean emptyStrings;

    /**
     * With true, every String field still null after reading, in the object and in the objects of
     * the same package inside it (also in arrays and lists), is set to "".
     */
    public j_2 g(boolean emptyStrings) {
        this.emptyStrings = emptyStrings;
        return this;
    }

    /**
     * An adapter for type that reads and writes with gson's own adapter, then fills the Strings.
     */
    public <T> TypeAdapter<T> a(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getAdapter(type);
        // Only classes in the same package as the top type are walked. A String field in a class
        // from another package stays null.
        final String dataPackage = packageOf(type.getRawType());
        // The flag is captured when the adapter is made, so a later call to g does not change it.
        final boolean fill = emptyStrings;
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is unchanged, so null Strings are written as gson writes them.
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // A JSON null reads as null here, and fillStrings returns on null.
                T value = delegate.read(in);
                if (fill) {
                    fillStrings(value, dataPackage);
                }
                return value;
            }
        };
    }

    private static String packageOf(Class<?> c) {
        String name = c.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    private static void fillStrings(Object value, String dataPackage) {
        // Arrays and Iterables are walked before the package check, since their own classes lie
        // elsewhere; each item is still checked. Primitive arrays and Maps are not walked.
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                fillStrings(item, dataPackage);
            }
            return;
        }
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                fillStrings(item, dataPackage);
            }
            return;
        }
        if (value == null || !packageOf(value.getClass()).equals(dataPackage)) {
            return;
        }
        try {
            // Only fields the class declares itself are filled; fields of its superclass are not.
            for (Field field : value.getClass().getDeclaredFields()) {
                // Static fields are left alone, and primitive fields can never be null.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                // setAccessible is needed to reach private backing fields.
                field.setAccessible(true);
                Object fieldValue = field.get(value);
                if (field.getType() == String.class) {
                    if (fieldValue == null) {
                        field.set(value, "");
                    }
                } else {
                    fillStrings(fieldValue, dataPackage);
                }
            }
        } catch (IllegalAccessException e) {
            // The checked exception is wrapped as an unchecked JsonParseException, which read may
            // throw.
            throw new JsonParseException(e);
        }
    }
}
