/*
 * Extension that adds an AppInfoInterceptor with the given token to an OkHttp builder.
 */
package codepro.kidsonline.cameraCCTV.helper

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.attachAppInterceptor(accessToken: String) =
        this.addInterceptor(AppInfoInterceptor(accessToken))
