/*
 * App error for no usable internet; RxNetwork emits it.
 */
package codepro.kidsonline.cameraCCTV.exception

class NoNetworkException(
        message: String = "",
        cause: Throwable = Throwable(""),
) : AppException(message, cause)
