/*
 * Adapts ObjectBox query and store subscriptions to RxJava 2 streams. Each builder opens a
 * DataSubscription when the stream is subscribed and registers its cancel() as the emitter's
 * cancellable, so disposing the Rx stream ends the ObjectBox observer. Query streams emit result
 * lists or single entities; store streams emit the entity classes whose data changed.
 */
package io.objectbox.rx

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.reactive.DataObserver
import io.objectbox.reactive.DataSubscription
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.Single

fun <T> Query<T>.flowableOneByOne(strategy: BackpressureStrategy = BackpressureStrategy.BUFFER): Flowable<T> {
    return Flowable.create({ emitter ->
        createListItemEmitter(this, emitter)
    }, strategy)
}

private fun <T> createListItemEmitter(query: Query<T>, emitter: FlowableEmitter<T>) {
    val subscription = query.subscribe().observer { items ->
        items.forEach {
            // Stops mid-list once downstream cancels, skipping onComplete too.
            if (emitter.isCancelled) return@observer
            emitter.onNext(it)
        }
        if (!emitter.isCancelled) emitter.onComplete()
    }
    emitter.setCancellable { subscription.cancel() }
}

fun <T> Query<T>.observableOneByOne(): Observable<T> {
    // concatMap flattens each published list in order; like observable(), it never completes on
    // its own.
    return observable().concatMap { Observable.fromIterable(it) }
}

fun <T> Query<T>.observable(): Observable<List<T>> {
    return Observable.create { emitter ->
        val subscription: DataSubscription = subscribe().observer(DataObserver<List<T>> {
            emitter.onNext(it)
        })
        emitter.setCancellable { subscription.cancel() }
    }
}

fun <T> Query<T>.single(): Single<List<T>> {
    return Single.create { emitter ->
        val subscription: DataSubscription = subscribe().single().observer(DataObserver<List<T>> {
            emitter.onSuccess(it)
        })
        emitter.setCancellable { subscription.cancel() }
    }
}

fun BoxStore.observable(): Observable<Class<*>> {
    return Observable.create<Class<*>> { emitter ->
        val subscription = subscribe().observer { emitter.onNext(it) }
        emitter.setCancellable { subscription.cancel() }
    }
}

fun <T> BoxStore.observable(clazz: Class<T>): Observable<Class<T>> {
    return Observable.create<Class<T>> { emitter ->
        val subscription = subscribe(clazz).observer { emitter.onNext(it) }
        emitter.setCancellable { subscription.cancel() }
    }
}

fun <T> Box<T>.storeObservable(): Observable<Class<T>> {
    val store = this.store
    val entityClass = this.entityClass  // fetch entity Class<T> from Box
    // Emits the box's entity class each time the store reports a change to that type.
    return store.observable(entityClass)
}
