/*
 * Base app error whose message and cause default to empty values.
 */
package codepro.kidsonline.cameraCCTV.exception

open class AppException(
        override val message: String = "",
        override val cause: Throwable = Throwable(""),
) : Throwable(message, cause)
