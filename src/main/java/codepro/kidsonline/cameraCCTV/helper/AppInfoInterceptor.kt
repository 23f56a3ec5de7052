package codepro.kidsonline.cameraCCTV.helper

import okhttp3.Interceptor
import okhttp3.Response

/**
 * @property headerToken ใช้เป็น header ที่ต้องการ authen ส่วน access token
 * @see Interceptor
 */
class AppInfoInterceptor(private val headerToken: String? = null) : Interceptor {

    /**
     * addHeader appends, so a header already on the request is kept alongside the one added here.
     */
    @Throws
    override fun intercept(chain: Interceptor.Chain): Response {
        chain.request().newBuilder().run {

            // json
            this.addHeader("Content-Type", "application/json")

            // access token
            if (headerToken != null) {
                this.addHeader("Authorization", "Bearer $headerToken")
            }

            // The request is rebuilt with these headers and passed on down the chain.
            return chain.proceed(this.build())
        }
    }

}
