/*
 * Maps a Pagination model with four string fields, guid, bookGuid, param and paginationDetail,
 * onto rows of a Realm table named Pagination. buildSchemaInfo declares the table, and the nested
 * a_2 turns a schema into the column indices every other method uses. insert and insertList write
 * plain objects by finding the row whose guid matches, or creating one, and then overwriting the
 * other three columns. createDetachedCopy goes the other way, copying a stored object into a new
 * plain Pagination. The getters and setters work on the bound row through proxyState and
 * columnInfo, and both fields stay null until a() fills them.
 */
package io.realm;

import com.beldedex.neatreader.r2.database.Pagination;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.Iterator;
import java.util.Map;

public class b0_2 extends Pagination
    implements RealmObjectProxy {

    private static final String NO_ALIAS = "";
    private static final OsObjectSchemaInfo schemaInfo = buildSchemaInfo();

    /**
     * Column indices for the Pagination table, set by a(); every getter and setter reads its
     * column index from here.
     */
    private a_2 columnInfo;
    /**
     * Row state for this proxy; it stays null until a() runs, and a() uses that null to tell
     * whether it has already been set up.
     */
    private ProxyState<Pagination> proxyState;

    b0_2() {
        proxyState.n();
    }

    /**
     * Builds a fresh a_2, resolving all four column indices from the given schema.
     */
    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo) {
        return new a_2(schemaInfo);
    }

    /**
     * Returns a plain Pagination holding the four field values, or null when realmObject is null
     * or currentDepth exceeds maxDepth. cache maps each source to its copy and the depth the copy
     * was made at, so a source seen again is not copied twice.
     */
    public static  Pagination createDetachedCopy(Pagination realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Pagination unmanagedObject;

        if (currentDepth <= maxDepth && realmObject != null) {
            RealmObjectProxy.CacheData<RealmModel> cachedObjectData = cache.get(realmObject);
            if (cachedObjectData == null) {
                unmanagedObject = new Pagination();
                cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
            } else {
                // Already copied at this depth or shallower: reuse that copy
                if (currentDepth >= cachedObjectData.a) {
                    return (Pagination) cachedObjectData.b;
                }

                // A copy cached at a deeper level is refilled and re-tagged with the smaller
                // depth: if it was cached at depth 3 and the call is now at depth 1, the test 1 >=
                // 3 fails, so the same object is reused and its depth becomes 1.
                unmanagedObject = (Pagination) cachedObjectData.b;
                cachedObjectData.a = currentDepth;
            }
        } else {
            return null;
        }

        // All four fields are strings, so no nested call with currentDepth + 1 is needed.
        unmanagedObject.realmSet$guid(realmObject.realmGet$guid());
        unmanagedObject.realmSet$bookGuid(realmObject.realmGet$bookGuid());
        unmanagedObject.realmSet$param(realmObject.realmGet$param());
        unmanagedObject.realmSet$paginationDetail(realmObject.realmGet$paginationDetail());
        return unmanagedObject;
    }

    /**
     * Declares four string properties in the same order in which a_2 resolves them; guid alone
     * passes true as the first flag, matching its role as the key that insert looks rows up by.
     */
    private static OsObjectSchemaInfo buildSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Pagination", false, 4, 0);
        builder.a("", "guid", RealmFieldType.STRING, true, false, false);
        builder.a("", "bookGuid", RealmFieldType.STRING, false, false, false);
        builder.a("", "param", RealmFieldType.STRING, false, false, false);
        builder.a("", "paginationDetail", RealmFieldType.STRING, false, false, false);
        return builder.b();
    }

    /**
     * Returns the schema that was built once, when the class loaded.
     */
    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Writes object into realm and returns its row key. An unfrozen proxy whose b().d() has the
     * same path as realm is already stored there, so its current key is returned and nothing is
     * written.
     */
    public static long insert(Realm realm, Pagination object, Map<RealmModel, Long> cache) {
        if(object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).b().d() != null && ((RealmObjectProxy) object).b().d().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).b().e().getObjectKey();
        } else {
            // The Pagination table and its column indices are looked up on each call; insertList
            // fetches them once for the whole batch instead.
            Table table = realm.H0(Pagination.class);
            long tableNativePtr = table.getNativePtr();
            a_2 columnInfo = (a_2) realm.D().c(Pagination.class);
            long guidIndex = columnInfo.guidIndex;
            String primaryKeyValue = object.realmGet$guid();
            // The row is found by guid, and a null guid searches for a null key. A result of -1
            // means no match, so the next line creates a row with that key; inserting the same
            // guid twice therefore updates one row instead of adding a second.
            long existingRow = primaryKeyValue == null ? Table.nativeFindFirstNull(tableNativePtr, guidIndex): Table.nativeFindFirstString(tableNativePtr, guidIndex, primaryKeyValue);
            long rowIndex = existingRow == -1L ? OsObject.createRowWithPrimaryKey(table, guidIndex, primaryKeyValue):existingRow;
            // The key is cached before the fields are written; insertList checks this map to skip
            // objects it has already handled.
            cache.put(object, rowIndex);
            // Each remaining column is set either to the string or explicitly to null, so a row
            // matched by guid has all three columns overwritten, and old values are cleared when
            // the new ones are null.
            String realmGet$bookGuid = object.realmGet$bookGuid();
            if(realmGet$bookGuid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.bookGuidIndex, rowIndex, realmGet$bookGuid, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.bookGuidIndex, rowIndex, false);
            }

            String realmGet$param = object.realmGet$param();
            if(realmGet$param != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.paramIndex, rowIndex, realmGet$param, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.paramIndex, rowIndex, false);
            }

            String realmGet$paginationDetail = object.realmGet$paginationDetail();
            if(realmGet$paginationDetail != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.paginationDetailIndex, rowIndex, realmGet$paginationDetail, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.paginationDetailIndex, rowIndex, false);
            }

            return rowIndex;
        }
    }

    /**
     * Applies the same per-object logic as insert to each element, with the table, its pointer and
     * the column indices looked up once for the whole batch. Every element must be a Pagination,
     * or the cast fails.
     */
    public static void insertList(Realm realm, Iterator<? extends RealmModel> iterator, Map<RealmModel, Long> cache) {
        Table table = realm.H0(Pagination.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.D().c(Pagination.class);
        long guidIndex = columnInfo.guidIndex;

        while(true) {
            while(iterator.hasNext()) {
                Pagination object = (Pagination) iterator.next();
                // Objects already in cache, for example ones repeated in the iterator, are written
                // only once.
                if(!cache.containsKey(object)) {
                    if(object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).b().d() != null && ((RealmObjectProxy) object).b().d().getPath().equals(realm.getPath())) {
                        // A proxy already stored in this realm is recorded with its existing key
                        // and is not rewritten.
                        cache.put(object, ((RealmObjectProxy) object).b().e().getObjectKey());
                    } else {
                        // The key is looked up or created as in insert, and the matched or new row
                        // is then fully overwritten.
                        String primaryKeyValue = object.realmGet$guid();
                        long existingRow = primaryKeyValue == null ? Table.nativeFindFirstNull(tableNativePtr, guidIndex): Table.nativeFindFirstString(tableNativePtr, guidIndex, primaryKeyValue);
                        long rowIndex = existingRow == -1L ? OsObject.createRowWithPrimaryKey(table, guidIndex, primaryKeyValue):existingRow;
                        cache.put(object, rowIndex);
                        String realmGet$bookGuid = object.realmGet$bookGuid();
                        if(realmGet$bookGuid != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.bookGuidIndex, rowIndex, realmGet$bookGuid, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.bookGuidIndex, rowIndex, false);
                        }

                        String realmGet$param = object.realmGet$param();
                        if(realmGet$param != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.paramIndex, rowIndex, realmGet$param, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.paramIndex, rowIndex, false);
                        }

                        String realmGet$paginationDetail = object.realmGet$paginationDetail();
                        if(realmGet$paginationDetail != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.paginationDetailIndex, rowIndex, realmGet$paginationDetail, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.paginationDetailIndex, rowIndex, false);
                        }
                    }
                }
            }

            // Returns once the iterator is exhausted, so the outer loop runs only once.
            return;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void a() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext contextInfo = BaseRealm.q.get();
        this.columnInfo = (a_2) contextInfo.c();
        this.proxyState = new ProxyState<>(this);
        proxyState.p(contextInfo.e());
        proxyState.q(contextInfo.f());
        proxyState.m(contextInfo.b());
        proxyState.o(contextInfo.d());
    }

    @Override
    @SuppressWarnings("cast")
    public ProxyState<?> b() {
        return (ProxyState<?>)this.proxyState;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            b0_2 aPagination = (b0_2)o;
            String path = this.proxyState.d().getPath();
            String otherPath = aPagination.proxyState.d().getPath();
            // Null-safe path comparison: two null paths match, while one null path against a
            // non-null one does not.
            if(path != null ? !path.equals(otherPath) : otherPath != null) {
                return false;
            } else if(this.proxyState.d().Z() != aPagination.proxyState.d().Z()) {
                return false;
            } else if(!this.proxyState.d().k.getVersionID().equals(aPagination.proxyState.d().k.getVersionID())) {
                return false;
            } else {
                String tableName = this.proxyState.e().getTable().l();
                String otherTableName = aPagination.proxyState.e().getTable().l();
                // The same null-safe rule applies to the tables' l() values.
                if(tableName != null) {
                    if(!tableName.equals(otherTableName)) {
                        return false;
                    }
                } else if(otherTableName != null) {
                    return false;
                }

                return this.proxyState.e().getObjectKey() == aPagination.proxyState.e().getObjectKey();
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.d().getPath();
        String tableName = this.proxyState.e().getTable().l();
        long objKey = this.proxyState.e().getObjectKey();
        int result = 17;
        result = 31 * result + (realmName != null?realmName.hashCode():0);
        result = 31 * result + (tableName != null?tableName.hashCode():0);
        result = 31 * result + (int)(objKey ^ objKey >>> 32);
        return result;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$bookGuid(){
        // d() on the state runs before every read. The value comes from the bound row at the index
        // resolved in a_2, and it is null when the column was set to null.
        this.proxyState.d().d();
        return this.proxyState.e().getString(this.columnInfo.bookGuidIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$guid(){
        // guid is read like the other columns, even though it cannot be set afterwards.
        this.proxyState.d().d();
        return this.proxyState.e().getString(this.columnInfo.guidIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$paginationDetail(){
        this.proxyState.d().d();
        return this.proxyState.e().getString(this.columnInfo.paginationDetailIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$param(){
        this.proxyState.d().d();
        return this.proxyState.e().getString(this.columnInfo.paramIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$bookGuid(String value){
        if(this.proxyState.g()) {
            if(!this.proxyState.c()) {
                return;
            }

            Row row = this.proxyState.e();
            if(value == null) {
                row.getTable().u(this.columnInfo.bookGuidIndex, row.getObjectKey(), true);
            } else {
                row.getTable().v(this.columnInfo.bookGuidIndex, row.getObjectKey(), value, true);
            }

        } else {
            this.proxyState.d().d();
            if(value == null) {
                this.proxyState.e().setNull(this.columnInfo.bookGuidIndex);
            } else {
                this.proxyState.e().setString(this.columnInfo.bookGuidIndex, value);
            }

        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$guid(String value){
        if(!this.proxyState.g()) {
            this.proxyState.d().d();
            throw new RealmException("Primary key field 'guid' cannot be changed after object was created.");
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$paginationDetail(String value){
        if(this.proxyState.g()) {
            if(!this.proxyState.c()) {
                return;
            }

            Row row = this.proxyState.e();
            if(value == null) {
                row.getTable().u(this.columnInfo.paginationDetailIndex, row.getObjectKey(), true);
            } else {
                row.getTable().v(this.columnInfo.paginationDetailIndex, row.getObjectKey(), value, true);
            }

        } else {
            this.proxyState.d().d();
            if(value == null) {
                this.proxyState.e().setNull(this.columnInfo.paginationDetailIndex);
            } else {
                this.proxyState.e().setString(this.columnInfo.paginationDetailIndex, value);
            }

        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$param(String value){
        if(this.proxyState.g()) {
            if(!this.proxyState.c()) {
                return;
            }

            Row row = this.proxyState.e();
            if(value == null) {
                row.getTable().u(this.columnInfo.paramIndex, row.getObjectKey(), true);
            } else {
                row.getTable().v(this.columnInfo.paramIndex, row.getObjectKey(), value, true);
            }

        } else {
            this.proxyState.d().d();
            if(value == null) {
                this.proxyState.e().setNull(this.columnInfo.paramIndex);
            } else {
                this.proxyState.e().setString(this.columnInfo.paramIndex, value);
            }

        }
    }

    @Override
    @SuppressWarnings("cast")
    public String toString() {
        if(!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        return "Pagination = proxy[" +
                "{guid:" +
                (this.realmGet$guid() != null ? this.realmGet$guid() : "null") +
                "}" +
                "," +
                "{bookGuid:" +
                (this.realmGet$bookGuid() != null ? this.realmGet$bookGuid() : "null") +
                "}" +
                "," +
                "{param:" +
                (this.realmGet$param() != null ? this.realmGet$param() : "null") +
                "}" +
                "," +
                "{paginationDetail:" +
                (this.realmGet$paginationDetail() != null ? this.realmGet$paginationDetail() : "null") +
                "}" +
                "]";
    }

    /**
     * Column indices for the four Pagination properties; the constructor passes 4 to ColumnInfo,
     * one for each index field below.
     */
    static final class a_2 extends ColumnInfo {
        long guidIndex;
        long bookGuidIndex;
        long paramIndex;
        long paginationDetailIndex;

        /**
         * Takes the Pagination entry from schemaInfo through b("Pagination") and resolves each
         * index by field name with a(...), in the same order in which buildSchemaInfo declares the
         * properties.
         */
        a_2(OsSchemaInfo schemaInfo) {
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("Pagination");
            this.guidIndex = this.a("guid", "guid", objectSchemaInfo);
            this.bookGuidIndex = this.a("bookGuid", "bookGuid", objectSchemaInfo);
            this.paramIndex = this.a("param", "param", objectSchemaInfo);
            this.paginationDetailIndex = this.a("paginationDetail", "paginationDetail", objectSchemaInfo);
        }

        @Override
        @SuppressWarnings("cast")
        protected final void b(ColumnInfo src, ColumnInfo dst) {
            a_2 srcInfo = (a_2)src;
            a_2 dstInfo = (a_2)dst;
            dstInfo.guidIndex = srcInfo.guidIndex;
            dstInfo.bookGuidIndex = srcInfo.bookGuidIndex;
            dstInfo.paramIndex = srcInfo.paramIndex;
            dstInfo.paginationDetailIndex = srcInfo.paginationDetailIndex;
        }
    }
}
