package com.zalletra.checkinpestana.Bd

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.Single

fun <T : Any> Query<T>.flowableOneByOne(strategy: BackpressureStrategy = BackpressureStrategy.BUFFER): Flowable<T> {
    return Flowable.create({ e -> this.createListItemEmitter(e) }, strategy)
}

/**
 * Completes after the first delivered result list and stops mid-list once the subscriber cancels.
 */
private infix fun <T : Any> Query<T>.createListItemEmitter(emitter: FlowableEmitter<T>) {
    val subscription = subscribe().observer { data ->
        for (item in data) {
            if (emitter.isCancelled) return@observer
            emitter.onNext(item)
        }
        if (!emitter.isCancelled) emitter.onComplete()
    }
    // Disposing the Flowable cancels the ObjectBox subscription so the observer stops firing.
    emitter.setCancellable { subscription.cancel() }
}

fun <T : Any> Query<T>.observableOneByOne() : Observable<T> {
    // concatMap flattens each result list in order, one list after another.
    return observable().concatMap {
        Observable.fromIterable(it)
    }
}

fun <T : Any> Query<T>.observable(): Observable<List<T>> {
    // Never completes and emits the whole list again on every change, until disposed. ObjectBox
    // hands each result over on a pool thread of its own, so the list is found again and emitted
    // under one lock: one at a time, and the last one emitted is the newest.
    return Observable.create { emitter ->
        val subscription = subscribe().observer {
            synchronized(emitter) { emitter.onNext(find()) }
        }
        emitter.setCancellable { subscription.cancel() }
    }
}

fun <T : Any> Query<T>.single(): Single<List<T>> {
    return Single.create { emitter ->
        val subscription = subscribe().single().observer {
            emitter.onSuccess(it)
        }
        emitter.setCancellable { subscription.cancel() }
    }
}

/**
 * Emits the entity class whose box changed.
 */
fun BoxStore.observable(): Observable<Class<*>> = Observable.create<Class<*>> { emitter ->
    val subscription = this.subscribe().observer { emitter.onNext(it) } // No backpressure support
    emitter.setCancellable { subscription.cancel() }
}

infix fun <T : Any> BoxStore.observable(clazz: Class<T>): Observable<Class<T>> = Observable.create<Class<T>> { emitter ->
    val subscription = this.subscribe(clazz).observer { emitter.onNext(it) } // No backpressure support
    emitter.setCancellable { subscription.cancel() }
}

fun <T : Any> Box<T>.storeObservable(): Observable<Class<T>> = this.store.observable(this.entityClass)
