// Stand-in for io.realm.RealmResults (Realm Java): the objects a query matched. It is a snapshot
// taken when the query ran, so objects can be deleted while iterating over it.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * False once the Realm that ran the query was closed.
     */
    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * Returns a new, sorted snapshot; null values come first in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        Field field = Store.field(clazz, fieldName);
        if (!Comparable.class.isAssignableFrom(Store.boxed(field.getType()))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' cannot be sorted");
        }
        Comparator<E> byValue = Comparator.comparing(e -> (Comparable) Store.read(field, e),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? byValue.reversed() : byValue);
        return new RealmResults<>(realm, clazz, sorted);
    }

    /**
     * Deletes every object of these results that is still stored; needs the write transaction.
     * Returns whether anything was deleted. The results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkWriting();
        boolean deleted = false;
        for (E row : rows) {
            if (row.isValid()) {
                realm.store.delete(row);
                deleted = true;
            }
        }
        rows.clear();
        return deleted;
    }
}
