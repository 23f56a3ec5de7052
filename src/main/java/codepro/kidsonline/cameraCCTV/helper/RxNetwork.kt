/*
 * Wraps the connectivity check in a Single that succeeds with Unit or fails with
 * NoNetworkException. The check runs on the io scheduler each time the Single is subscribed.
 */
package codepro.kidsonline.cameraCCTV.helper

import android.content.Context

import codepro.kidsonline.cameraCCTV.exception.NoNetworkException

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * ตัวช่วย เช็คว่า internet มีไหม
 */
object RxNetwork {

    /**
     * เช็ค internet มีรึเปล่าถ้า throw exception หา internet ไม่ได้
     */
    fun checkInternetNetwork(context: Context): Single<Unit> =
            Single.create<Unit> { emitter ->
                if (context.isNetworkConnected()) {
                    emitter.onSuccess(Unit)
                } else {
                    // A default NoNetworkException carries an empty message and an empty-message
                    // cause.
                    emitter.onError(NoNetworkException())
                }
            }.subscribeOn(Schedulers.io())

}
