package codepro.kidsonline.cameraCCTV.model

import com.google.gson.annotations.SerializedName

open class BaseErrorResponse {

    /**
     * The JSON key "status" maps to the property named int; only Gson sets it, because the setter
     * is private.
     */
    @SerializedName("status")
    var int: Int? = null
        private set
}
