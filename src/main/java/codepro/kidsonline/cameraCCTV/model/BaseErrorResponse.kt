package codepro.kidsonline.cameraCCTV.model

import com.google.gson.annotations.SerializedName

open class BaseErrorResponse {

    /**
     * Only Gson sets it from the JSON key "status", because the setter is private.
     */
    @SerializedName("status")
    var status: Int? = null
        private set
}
