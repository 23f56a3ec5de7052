/*
 * Gson response model with a nullable camera list plus the inherited status field.
 */
package codepro.kidsonline.cameraCCTV.model.camera

import codepro.kidsonline.cameraCCTV.model.BaseErrorResponse
import com.google.gson.annotations.SerializedName

data class CameraDataResponse(
    @SerializedName("cameras")
    val cameras: List<CameraResponse>?
) : BaseErrorResponse()
