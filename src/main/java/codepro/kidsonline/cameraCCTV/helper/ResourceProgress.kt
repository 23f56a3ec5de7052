/*
 * Sealed load state like Resource, but with a Progress state holding progress and baseProgress in
 * place of Loading.
 */
package codepro.kidsonline.cameraCCTV.helper

/**
 * object สำหรับบอกสถานะของการโหลดข้อมูลพร้อม progress
 */
sealed class ResourceProgress<out T> {
	
	data class Success<out T>(val data: T): ResourceProgress<T>()
	
	data class Error(val exception: Throwable): ResourceProgress<Nothing>()
	
	data class Progress(val progress: Int, val baseProgress: Int): ResourceProgress<Nothing>()
	
	object Initialize: ResourceProgress<Nothing>()
}
