/*
 * Sealed load state: success with data, error with a throwable, initial, or loading. Every state
 * also has a mutable page that defaults to NO_PAGE.
 */
package codepro.kidsonline.cameraCCTV.helper

/**
 * object สำหรับบอกสถานะของการโหลดข้อมูล
 */
sealed class Resource<out T> {

    data class Success<out T>(val data: T): Resource<T>()

    data class Error(val exception: Throwable): Resource<Nothing>()

    object Initialize: Resource<Nothing>()

    class Loading: Resource<Nothing>()

    // เพิ่ม page ในการโหลดได้
    var page: Int = NO_PAGE

    /**
     * Sets page and returns this same instance, so calls can be chained.
     */
    fun page(page: Int) = this.also { it.page = page }

    companion object {
        const val NO_PAGE = 0
    }
}
