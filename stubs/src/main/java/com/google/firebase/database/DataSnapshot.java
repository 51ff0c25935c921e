// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable copy of the data at a location (or the matching children of a query) at the moment
 * it was made. The maps it holds are never changed after creation; getValue() hands out copies.
 */
public class DataSnapshot {
    /** Marks a value that cannot be converted to the requested type. */
    private static final Object NO_VALUE = new Object();

    private final DatabaseReference ref;
    /** null (missing), a leaf value, or a Map of child key to node in listened order. */
    final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String segment : InMemoryTree.segments(InMemoryTree.normalize(path))) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                children.add(new DataSnapshot(ref.child(key), entry.getValue()));
            }
        }
        return Collections.unmodifiableList(children);
    }

    /** Leaf: the stored value; inner node: a fresh Map of its children; missing: null. */
    public Object getValue() {
        return copyOut(value);
    }

    /** Converts this node to the given type; a Map node fills a new bean via setters or fields. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Object converted = convert(value, valueType);
        if (converted == NO_VALUE) {
            throw new DatabaseException("Can't convert the value at '" + ref.path + "' to "
                    + valueType.getName());
        }
        return (T) converted;
    }

    private static Object copyOut(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copyOut(entry.getValue()));
        }
        return copy;
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return type.isPrimitive() ? NO_VALUE : null;
        }
        Class<?> boxed = box(type);
        if (node instanceof Map) {
            if (boxed.isAssignableFrom(LinkedHashMap.class)) {
                return copyOut(node);
            }
            if (type.isInterface() || type.isPrimitive() || type.isArray()
                    || Modifier.isAbstract(type.getModifiers()) || type == String.class
                    || Number.class.isAssignableFrom(boxed) || boxed == Boolean.class) {
                return NO_VALUE;
            }
            return toBean((Map<?, ?>) node, type);
        }
        if (boxed.isInstance(node)) {
            return node;
        }
        if (boxed == String.class) {
            // Any non-string leaf becomes its text, so 42L read as String gives "42"; Firebase's
            // mapper throws DatabaseException for a non-string value instead.
            return String.valueOf(node);
        }
        if (node instanceof Number) {
            Number n = (Number) node;
            if (boxed == Double.class) {
                return n.doubleValue();
            } else if (boxed == Long.class) {
                // Narrowing has no range check, so 3000000000L read as int wraps to -1294967296;
                // Firebase's mapper throws DatabaseException for a long outside the 32-bit range.
                return n.longValue();
            } else if (boxed == Integer.class) {
                return n.intValue();
            } else if (boxed == Float.class) {
                return n.floatValue();
            } else if (boxed == Short.class) {
                return n.shortValue();
            } else if (boxed == Byte.class) {
                return n.byteValue();
            }
        }
        return NO_VALUE;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == double.class) {
            return Double.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    private static Object toBean(Map<?, ?> node, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + type.getName()
                    + " has no usable no-argument constructor");
        }
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            String key = (String) entry.getKey();
            if (!setBySetter(bean, key, entry.getValue())) {
                setByField(bean, key, entry.getValue());
            }
        }
        return bean;
    }

    private static boolean setBySetter(Object bean, String key, Object node) {
        // The key is appended unchanged, so key "name" looks for setname and a usual setName is
        // never found, leaving the field path below; Firebase's mapper matches setName to "name".
        String name = "set" + key;
        for (Method method : bean.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object argument = convert(node, method.getParameterTypes()[0]);
            if (argument == NO_VALUE) {
                continue;
            }
            try {
                method.invoke(bean, argument);
                return true;
            } catch (Exception e) {
                // try another overload, then a field
            }
        }
        return false;
    }

    private static void setByField(Object bean, String key, Object node) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers())) {
                return;
            }
            Object converted = convert(node, field.getType());
            if (converted == NO_VALUE) {
                return;
            }
            try {
                // Non-public fields are set too; Firebase's mapper only fills public fields or
                // properties that have setters.
                field.setAccessible(true);
                field.set(bean, converted);
            } catch (Exception e) {
                // the class cannot take this key; skip it
            }
            return;
        }
    }
}
