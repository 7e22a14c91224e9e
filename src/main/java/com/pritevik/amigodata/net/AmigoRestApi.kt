/*
 * Holds the process-wide Retrofit client and memory cache, which init must assign before either is
 * read, because the notNull delegates throw until set. Requests go through OkHttp with 20-second
 * timeouts and a logging interceptor, then through the auth call adapter or the RxJava adapter,
 * and bodies are parsed by a lenient Jackson mapper. checkResponse and handleResult turn a
 * JsonNode whose errCode differs from the configured success code into AppException. trimMemory
 * empties the cache on demand.
 */
package com.pritevik.amigodata.net

import android.content.Context
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.error.AppException
import com.pritevik.amigodata.util.net.ApiResult
import com.pritevik.amigodata.util.net.AuthAdapterFactory
import com.pritevik.amigodata.util.net.AuthConfig
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.amigodata.net.interceptor.LoggingInterceptor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object AmigoRestApi {

    /**
     * Reading this before init throws IllegalStateException from Delegates.notNull.
     */
    var client: Retrofit by Delegates.notNull()
    var mMemoryCache: MemoryCache by Delegates.notNull()

    fun init(context: Context){
        // The auth factory is registered before the RxJava one, and Retrofit consults call adapter
        // factories in registration order, so the auth adapter is asked first for each return
        // type.
        client = Retrofit.Builder()
                .baseUrl(Constants.ApiUrls.baseUrl)
                .client(createHttpClient())
                .addCallAdapterFactory(AuthAdapterFactory.create(context, AuthConfig.getInstance(context)))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
                .build()
        mMemoryCache = MemoryCache.factory.create(context)
    }

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(LoggingInterceptor())
                .build()
    }

    /**
     * Unknown JSON properties are ignored and empty strings become null objects, so extra server
     * fields do not break parsing.
     */
    fun createObjectMapper(): ObjectMapper {
        val mapper = ObjectMapper()
                .registerModule(KotlinModule())

        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
        return mapper
    }

    fun checkResponse(response: JsonNode?): JsonNode {
        // A response is accepted only when its errCode text equals Constants.ApiUrls.instance.successCode.
        // Otherwise AppException carries that code and the msg field.
        if (response?.get("errCode")?.asText().equals(Constants.ApiUrls.instance.successCode)) {
            return response!!
        }
        // Code and message are null when the response or those fields are absent.
        throw AppException(response?.get("errCode")?.asText(),response?.get("msg")?.asText())
    }

    /** Results taken from the cache are returned without checking the error code. */
    fun handleResult(apiResult: ApiResult<JsonNode>?): JsonNode? {
        val response = apiResult?.data as JsonNode
        val errCode = response.get("errCode")?.asText()
        // Only fresh network results are checked; for example, with fromCache false, errCode "1"
        // and a success code of "0", AppException is thrown, while the same data with fromCache
        // true is returned.
        if (!apiResult?.fromCache!! && !errCode.equals(Constants.ApiUrls.instance.successCode)) {
            throw AppException(errCode, response.get("msg")?.asText())
        }
        return apiResult?.data
    }

    /** Frees what the in-memory cache holds, when the system runs low on memory. */
    fun trimMemory() {
        // Depends on init having assigned mMemoryCache.
        mMemoryCache.clear()
    }
}
