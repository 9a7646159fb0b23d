/*
 * Turns a Realm query function into an RxJava Observable whose value is detached from Realm.
 * fromQuery runs the function with the Realm passed to its callback, then copies any managed
 * object, list or result set into plain objects that subscribers can use off the Realm.
 */
package com.beldedex.neatreader.core.datautils;

import io.reactivex.Observable;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.concurrent.ExecutionException;

import query.RealmQueryFunction;

public abstract class RealmRxHelper {

    /**
     * 在Realm中执行queryFunction, 查询到的Realm对象或集合复制出Realm后返回
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> fromQuery(RealmQueryFunction<T> queryFunction) {
        // The unchecked cast is needed because the callback returns Object.
        return (Observable<T>) Observable.create(new RealmTransactionCallable() {

            @Override
            public Object call(Realm realm) throws InterruptedException, ExecutionException {
                // Each managed Realm type goes to its own copyFromRealm overload. Any other value,
                // such as a number or a string, is returned untouched, and a null result is
                // returned as null.
                Object result = queryFunction.apply(realm);
                if (result != null) {
                    if (result instanceof RealmObject) {
                        return realm.copyFromRealm((RealmObject) result);
                    } else if (result instanceof RealmList) {
                        return realm.copyFromRealm((RealmList)result);
                    } else if (result instanceof RealmResults) {
                        return realm.copyFromRealm((RealmResults)result);
                    } else {
                        return result;
                    }
                } else {
                    return null;
                }
            }
        });
    }
}
