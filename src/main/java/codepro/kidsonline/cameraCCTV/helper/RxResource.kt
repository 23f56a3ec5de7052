/*
 * Helpers run a network check before a request, fire a loading callback when subscribed, and
 * deliver the outcome on the main thread as a Resource.
 */
@file:JvmName("RxResourceKt")

package codepro.kidsonline.cameraCCTV.helper

import android.content.Context
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

fun <E : Any> Context.rxWithNetworkCheck(action: () -> Single<E>): Single<E> {
    return RxNetwork.checkInternetNetwork(this)
        .flatMap {
            // The request runs only after the check emits; if the check fails, the request is
            // skipped and the error goes straight to the error path.
            action()
        }
        .subscribeOn(Schedulers.io())
}

fun <E> Single<E>.loading(onLoading: () -> Unit): Single<E> {
    return doOnSubscribe { onLoading() }
}

fun <E : Any> Single<E>.subscribeByResource(result: (resource: Resource<E>) -> Unit): Disposable {
    // Both callbacks run on the Android main thread, so result can update UI directly.
    return observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { result(Resource.Success(it)) },
            { result(Resource.Error(it)) }
        )
}
