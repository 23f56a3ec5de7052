/*
 * Type checks and accessors for Resource states. data() and exception() cast first, so each throws
 * ClassCastException on the wrong state.
 */
@file:JvmName("ResourceKt")

package codepro.kidsonline.cameraCCTV.helper

fun <T> Resource<T>.isInitialize() = this is Resource.Initialize

fun <T> Resource<T>.isLoading() = this is Resource.Loading

fun <T> Resource<T>.isSuccess() = this is Resource.Success

fun <T> Resource<T>.isError() = this is Resource.Error

fun <T> Resource<T>.data() = (this as Resource.Success<T>).data

fun <T> Resource<T>.exception() = (this as Resource.Error).exception
