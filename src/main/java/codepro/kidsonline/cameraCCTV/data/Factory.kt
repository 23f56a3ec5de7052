/*
 * Builds a new AppService on each call. It makes an OkHttp client with the app interceptor
 * attached and wraps it in Retrofit, which uses the Gson instance from JsonHelper and synchronous
 * RxJava 3 call adapters.
 */
package codepro.kidsonline.cameraCCTV.data

import codepro.kidsonline.cameraCCTV.helper.JsonHelper
import codepro.kidsonline.cameraCCTV.helper.attachAppInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Factory{

    fun getInstance(baseUrl: String, accessToken: String? = null): AppService{
        return OkHttpClient.Builder().run {
            // A null token becomes an empty string, so the Authorization header is still added.
            attachAppInterceptor(accessToken ?: "")
            return@run build()
        }.run {
            return@run Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                    .addConverterFactory(GsonConverterFactory.create(JsonHelper.gson))
                    .client(this)
                    .build()
                    .create(AppService::class.java)
        }
    }

}
