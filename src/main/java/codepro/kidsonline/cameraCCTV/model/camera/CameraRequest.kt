/*
 * Gson request body carrying school, student and class ids under same-named JSON keys.
 */
package codepro.kidsonline.cameraCCTV.model.camera

import com.google.gson.annotations.SerializedName

data class CameraRequest(
    @SerializedName("schoolId")
    val schoolId: Int,

    @SerializedName("studentId")
    val studentId: Int,

    @SerializedName("classId")
    val classId: Int
)
