/*
 * Declares the Retrofit endpoint that loads guardian camera data as a Single, with school, student
 * and class ids sent as query parameters.
 */
package codepro.kidsonline.cameraCCTV.data

import codepro.kidsonline.cameraCCTV.model.camera.CameraDataResponse

import io.reactivex.rxjava3.core.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface AppService {

    @GET("/api/v5/guardian/camera/load")
    fun getCamera(
            @Query("schoolId") schoolId: Int,
            @Query("studentId") studentId: Int,
            @Query("classId") classId: Int
    ): Single<CameraDataResponse>

}
