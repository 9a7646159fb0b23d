// Stand-in for io.realm.RealmQuery (Realm Java): conditions on the fields of one model class,
// matched against the stored objects by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = typedField(fieldName, String.class);
        conditions.add(o -> Objects.equals(Store.read(field, o), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = typedField(fieldName, Boolean.class);
        conditions.add(o -> Objects.equals(Store.read(field, o), value));
        return this;
    }

    /**
     * Matches objects whose field holds one of the values; an empty array matches nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        Field field = typedField(fieldName, String.class);
        Set<String> accepted = values == null ? new HashSet<>() : new HashSet<>(Arrays.asList(values));
        conditions.add(o -> accepted.contains((String) Store.read(field, o)));
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        // Gives a snapshot in this stub, unlike Realm's live RealmResults, which follow later
        // commits on looper threads.
        return new RealmResults<>(realm, clazz, realm.store.select(clazz, this::matches));
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> found = realm.store.select(clazz, this::matches);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(Object object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    private Field typedField(String fieldName, Class<?> type) {
        Field field = Store.field(clazz, fieldName);
        if (Store.boxed(field.getType()) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was "
                    + type.getSimpleName() + ", expected " + field.getType().getSimpleName() + ".");
        }
        return field;
    }
}
