/*
 * State checks and accessors for ResourceProgress. progress(), baseProgress(), data() and
 * exception() each cast first, so calling one on a non-matching state throws ClassCastException.
 */
@file:JvmName("ResourceProgressKt")

package codepro.kidsonline.cameraCCTV.helper

fun <T> ResourceProgress<T>.isInitialize() = this is ResourceProgress.Initialize

fun <T> ResourceProgress<T>.isProgress() = this is ResourceProgress.Progress

fun <T> ResourceProgress<T>.isSuccess() = this is ResourceProgress.Success

fun <T> ResourceProgress<T>.isError() = this is ResourceProgress.Error

/**
 * Takes any element type, since Progress carries no data.
 */
fun ResourceProgress<*>.progress() = (this as ResourceProgress.Progress).progress

fun ResourceProgress<*>.baseProgress() = (this as ResourceProgress.Progress).baseProgress

fun <T> ResourceProgress<T>.data() = (this as ResourceProgress.Success<T>).data

fun <T> ResourceProgress<T>.exception() = (this as ResourceProgress.Error).exception
