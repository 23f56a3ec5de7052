/*
 * Gson model for one camera: address, port and credentials, plus integer codes for type and status
 * and a countdown value.
 */
package codepro.kidsonline.cameraCCTV.model.camera

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable and has a default; isSelected alone lacks SerializedName and starts
 * false.
 */
data class CameraResponse(
    @SerializedName("address")
    var address: String? = null,

    @SerializedName("port")
    var port: Int? = null,

    @SerializedName("username")
    var username: String? = null,

    @SerializedName("password")
    var password: String? = null,

    /**
     * 0	NoCamera
     * 1	CIP_Camera
     * 2	POE_Camera
     * 3	Tablet
     */
    @SerializedName("cameraType")
    var cameraType: Int = 0,

    /**
     * 0 Active
     * 1 InActive
     * 2 Suspended
     *
     */
    @SerializedName("cameraStatus")
    var cameraStatus: Int = 0,

    @SerializedName("countDown")
    var countDown: Int = 0,

    var isSelected: Boolean = false,
)
