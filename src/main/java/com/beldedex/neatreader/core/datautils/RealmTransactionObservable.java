/*
 * Runs a subclass's executeTransaction inside a transaction on the default Realm and reports the
 * outcome to every emitter registered for that run. The first subscriber runs the transaction on
 * the subscribing thread, and subscribers that arrive while it runs are only registered and get
 * the same result. Disposing the last registered emitter sets the disposed flag, which makes a
 * running transaction cancel instead of commit and suppresses the result. The emitter list is
 * guarded by lock, and the flag is cleared at the end of each run so a later subscription starts a
 * new one.
 */
package com.beldedex.neatreader.core.datautils;

import com.beldedex.neatreader.utils.LogUtils;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract  class RealmTransactionObservable implements ObservableOnSubscribe {
    /**
     * Emitters waiting for the current run; read and changed only under lock.
     */
    private final List observers = new ArrayList();
    /**
     * Set when the last emitter disposes; checked before beginning, before commit and before
     * onNext.
     */
    private final AtomicBoolean disposed = new AtomicBoolean();
    private final Object lock = new Object();

    /**
     * Runs when the emitter is disposed: removes it and, if none remain, marks the run disposed.
     */
    private Disposable createDisposable(final ObservableEmitter emitter){
        return Disposables.fromAction(new Action() {
            @Override
            public void run() {
                synchronized(lock){
                    observers.remove(emitter);
                    if(observers.isEmpty()){
                        disposed.set(true);
                    }
                }
            }
        });
    }

    private void notifyComplete(){
        List snapshot;
        // Copying under the lock lets the callbacks run outside it, so a callback that disposes
        // its emitter can change observers without disturbing the loop.
        synchronized(lock){ snapshot = new ArrayList(observers); }
        for(int i = 0; i < snapshot.size(); i++)
            ((ObservableEmitter)snapshot.get(i)).onComplete();

    }

    private void notifyError(Throwable error){
        List snapshot;
        synchronized(lock){ snapshot = new ArrayList(observers); }
        for(int i = 0; i < snapshot.size(); i++)
            ((ObservableEmitter)snapshot.get(i)).onError(error);

    }

    private void notifyNext(Object result){
        List snapshot;
        synchronized(lock){ snapshot = new ArrayList(observers); }
        for(int i = 0; i < snapshot.size(); i++) {
            Emitter observer = (ObservableEmitter) snapshot.get(i);
            if(result == null){
                // RxJava 2 does not accept null items, so a null transaction result is sent as a
                // plain Object.
                observer.onNext(new Object());
            }else{
                observer.onNext(result);
            }
        }
    }

    /**
     * Called with the transaction already begun; the caller commits or cancels it, so
     * implementations must do neither.
     */
    public abstract Object executeTransaction(Realm realm) throws InterruptedException, ExecutionException;

    @Override
    public void subscribe(ObservableEmitter emitter) throws InterruptedException, ExecutionException {
        synchronized(lock){
            boolean alreadyRunning = disposed.get();
            // With the flag set, the emitter is neither registered nor signalled and the method
            // returns. With no emitters yet, this one is registered and this call runs the
            // transaction.
            if(alreadyRunning|| observers.isEmpty()){
                if(alreadyRunning){
                    return;
                }
                emitter.setDisposable(createDisposable(emitter));
                observers.add(emitter);
            } else {
                // 事务已在进行中, 只登记订阅者
                emitter.setDisposable(createDisposable(emitter));
                observers.add(emitter);
                return;
            }
        }

        boolean txnError = false;
        Realm realm = Realm.getDefaultInstance();
        Object result = null;
        try{
            if(!disposed.get()) {
                realm.beginTransaction();
                result = executeTransaction(realm);
                // A disposal during executeTransaction cancels the changes instead of committing
                // them.
                if(!disposed.get()){
                    realm.commitTransaction();
                }else{
                    realm.cancelTransaction();
                }
            }
        }catch(RuntimeException e){
            // Runtime exceptions are wrapped in RealmException, while Errors and the checked
            // exceptions are passed on unchanged. In every case the transaction is cancelled and
            // no onNext or onComplete follows.
            txnError = true;
            realm.cancelTransaction();
            LogUtils.INSTANCE.log("Realm封装测试","subscribe: "+e.getMessage());
            notifyError(
                    new RealmException("Error during transaction.", e)
            );
        }catch(Error e){
            txnError = true;
            realm.cancelTransaction();
            notifyError(e);
        }catch(InterruptedException | ExecutionException e){
            txnError = true;
            realm.cancelTransaction();
            notifyError(e);
        }

        if(!disposed.get()&& !txnError) {
            notifyNext(result);
        }
        boolean closeError = false;
        try{
            // The Realm is closed after success or failure; a failure to close is sent as an error
            // and skips onComplete.
            realm.close();
        }catch (RealmException e){
            closeError = true;
            notifyError(e);
        }
        if(!txnError && !closeError){
            notifyComplete();
        }
        // Clears the flag so the next subscriber starts a new run even if all emitters disposed
        // during this one.
        disposed.set(false);
    }
}
