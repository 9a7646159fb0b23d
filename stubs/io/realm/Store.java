// Stand-in for the storage core under Realm Java (io.realm): the objects of one Realm file, shared
// by every open Realm instance of that file, written to the file as JSON on each commit and read
// back when the file is opened again.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class Store {
    private static final Map<String, Store> OPEN = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<Class<?>, Optional<Field>> KEYS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final File file;
    private int references;
    private volatile boolean open = true;
    /** One write transaction at a time; other writers wait, as in Realm. */
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    /** Model class -> primary key value -> stored object, in insertion order. */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    /** State at the start of the running transaction, for cancelTransaction. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private IdentityHashMap<RealmObject, RealmObject> savedValues;

    private Store(File file) {
        this.file = file;
    }

    /** Opens the store of a file, reading the file when no Realm of it is open yet. */
    static Store acquire(File file) {
        synchronized (OPEN) {
            Store store = OPEN.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file);
                store.load();
                OPEN.put(file.getAbsolutePath(), store);
            }
            store.references++;
            return store;
        }
    }

    /** Called by each closing Realm; the last one closes the store and its objects turn invalid. */
    void release() {
        synchronized (OPEN) {
            if (--references == 0) {
                OPEN.remove(file.getAbsolutePath());
                open = false;
            }
        }
    }

    boolean isOpen() {
        return open;
    }

    void begin() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
        synchronized (this) {
            writer = Thread.currentThread();
            savedTables = copyTables();
            savedValues = new IdentityHashMap<>();
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject object : table.values()) {
                    savedValues.put(object, detach(object));
                }
            }
        }
    }

    void commit() {
        try {
            synchronized (this) {
                save();
            }
        } catch (IOException e) {
            cancel();
            throw new RealmException("Could not write " + file, e);
        }
        end();
    }

    /** Puts back every object, value and deletion as they were when the transaction began. */
    void cancel() {
        synchronized (this) {
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject object : table.values()) {
                    if (!savedValues.containsKey(object)) {
                        object.removed = true;
                    }
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, RealmObject> saved : savedValues.entrySet()) {
                copyFields(saved.getValue(), saved.getKey());
                saved.getKey().removed = false;
            }
        }
        end();
    }

    private void end() {
        savedTables = null;
        savedValues = null;
        writer = null;
        writeLock.unlock();
    }

    /**
     * Nothing in this stub guards a field write on a managed object, so a change made outside a
     * transaction stays in the stored instance and is written at the next commit; Realm throws
     * IllegalStateException on such a write.
     */
    void checkWriting() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> select(Class<E> clazz, Predicate<Object> condition) {
        List<E> found = new ArrayList<>();
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject object : table.values()) {
                if (condition.test(object)) {
                    found.add((E) object);
                }
            }
        }
        return found;
    }

    /** Stores a copy of the object, or copies its values into the stored object with its key. */
    synchronized void upsert(RealmObject object) {
        Optional<Field> key = primaryKey(object.getClass());
        LinkedHashMap<Object, RealmObject> table = tables.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>());
        Object id = key.isPresent() ? read(key.get(), object) : new Object();
        RealmObject stored = table.get(id);
        if (stored == null) {
            RealmObject copy = detach(object);
            copy.store = this;
            table.put(id, copy);
        } else if (stored != object) {
            copyFields(object, stored);
        }
    }

    synchronized void delete(RealmObject object) {
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.values().removeIf(stored -> stored == object);
        }
        object.removed = true;
    }

    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> copyTables() {
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
        }
        return copy;
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                Class<?> clazz = Class.forName(table.getKey(), true, Store.class.getClassLoader());
                Optional<Field> key = primaryKey(clazz);
                LinkedHashMap<Object, RealmObject> rows = new LinkedHashMap<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    // Gson fills the model here, ignoring JSON keys with no matching field and
                    // leaving fields without a key at their constructor value; Realm instead
                    // throws RealmMigrationNeededException when the model changed without a
                    // migration.
                    RealmObject object = (RealmObject) GSON.fromJson(row, clazz);
                    object.store = this;
                    rows.put(key.isPresent() ? read(key.get(), object) : new Object(), object);
                }
                tables.put(clazz, rows);
            }
        } catch (IOException | RuntimeException | ClassNotFoundException e) {
            throw new RealmException("Could not read " + file, e);
        }
    }

    private void save() throws IOException {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject object : table.getValue().values()) {
                rows.add(GSON.toJsonTree(object));
            }
            root.add(table.getKey().getName(), rows);
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        File temp = new File(file.getPath() + ".tmp");
        Files.write(temp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** An unmanaged copy holding the same field values. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E detach(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(source, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not copy " + source.getClass().getName(), e);
        }
    }

    /**
     * Copies field references one level deep, so a detached copy shares any object a field points
     * to; Realm's copyFromRealm also copies linked objects.
     */
    static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not copy " + from.getClass().getName(), e);
        }
    }

    /** The persisted fields of a model: all but static and transient ones, up to RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Optional<Field> primaryKey(Class<?> clazz) {
        return KEYS.computeIfAbsent(clazz, c -> fields(c).stream()
                .filter(f -> f.isAnnotationPresent(PrimaryKey.class)).findFirst());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not read " + field, e);
        }
    }

    static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
