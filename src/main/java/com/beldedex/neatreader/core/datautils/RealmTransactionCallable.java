package com.beldedex.neatreader.core.datautils;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;

/** A transaction round whose work is given by {@link #call(Realm)}. */
public abstract class RealmTransactionCallable extends RealmTransactionObservable {

    public abstract Object call(Realm realm) throws InterruptedException, ExecutionException;

    @Override
    public Object executeTransaction(Realm realm) throws InterruptedException, ExecutionException {
        return call(realm);
    }
}
