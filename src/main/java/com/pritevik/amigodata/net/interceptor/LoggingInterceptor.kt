/*
 * Times each call that passes through the OkHttp chain. Only while the debug flag in Constants is
 * set, it logs the outgoing request and then the response with its elapsed time and full body.
 * With the flag off, the response is returned untouched.
 */
package com.pritevik.amigodata.net.interceptor

import android.util.Log
import com.pritevik.amigodata.config.Constants
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.Util

class LoggingInterceptor : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain?): Response? {
    val request = chain?.request()

    if (Constants.DefaultValues.debugEnabled) {
      Log.d("AmigoRestApi", String.format("Sending request %s on %s%n%d", request?.url(),
          chain?.connection(), request?.body()?.contentLength()))
    }

    val t1 = System.nanoTime()
    val response = chain?.proceed(request)
    val t2 = System.nanoTime()

    if (!Constants.DefaultValues.debugEnabled) {
      return response
    }

    // The body can only be read once, so the response is rebuilt with the logged content
    val responseBodyString = response?.body()?.string()
    val newResponse = response?.newBuilder()
        ?.body(ResponseBody.create(response.body()?.contentType(),
            responseBodyString?.toByteArray(Util.UTF_8)))
        ?.build()

    // The nanosecond difference divided by 1e6 gives milliseconds with one decimal, so 12,345,678
    // ns is logged as 12.3ms.
    Log.d("AmigoRestApi", String.format("Received response for %s in %.1fms%n%s%n%s",
        response?.request()?.url(), (t2 - t1) / 1e6f, response?.message(), responseBodyString))

    return newResponse
  }
}
