/*
 * Bridges a Single into a ResourceData, which becomes Loading when subscribed and then holds the
 * wrapped success or error on the main thread, optionally tagged with a page.
 */
@file:JvmName("ResourceDataKt")

package codepro.kidsonline.cameraCCTV.livedata

import codepro.kidsonline.cameraCCTV.helper.Resource
import codepro.kidsonline.cameraCCTV.helper.loading
import codepro.kidsonline.cameraCCTV.helper.subscribeByResource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

fun <T> ResourceData<T>.loading(page: Int = 0) {
    value = Resource.Loading().page(page)
}

fun <E : Any> Single<E>.subscribeToResource(resource: ResourceData<E>): Disposable {
    // This calls the ResourceData.loading extension from this file, so the page defaults to 0.
    return loading { resource.loading() }
        .subscribeByResource { resource.value = it }
}

fun <E : Any> Single<E>.subscribeToResource(resource: ResourceData<E>, page: Int):
        Disposable {
    return loading { resource.loading(page) }
        .subscribeByResource { resource.value = it.page(page) }
}
