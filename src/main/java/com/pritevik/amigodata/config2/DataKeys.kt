package com.pritevik.amigodata.config2

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.File
import java.net.URI
import java.util.UUID

/**
 * Image upload to the OSS bucket of OssConfig, mixed into the classes that upload or show images,
 * and the bus keys that tell that images or topics changed. Call init before uploadFile.
 */
interface DataKeys {

    var ossClient: OSS?

    fun init(context: Context) {
        if (ossClient == null) {
            // An endpoint given by address (such as a store on this machine) is sent its own
            // host name, which the client otherwise leaves out for addresses
            val configuration = ClientConfiguration()
            configuration.ipWithHeader = URI(OssConfig.endpoint).authority
            ossClient = OSSClient(context.applicationContext, OssConfig.endpoint,
                    OSSPlainTextAKSKCredentialProvider(OssConfig.accessKeyId, OssConfig.accessKeySecret), configuration)
        }
    }

    /** The object name under which a local file is uploaded, for example images/<random>.jpg; none for no file. */
    fun resolveName(localPath: String): String {
        if (localPath.isEmpty()) return ""
        val extension = File(localPath).extension.let { if (it.isEmpty()) "jpg" else it }
        return "images/" + UUID.randomUUID().toString().replace("-", "") + "." + extension
    }

    /** The address at which an uploaded object is shown; a thumb is the small version of an image. */
    fun resolveUrl(name: String, thumb: Boolean): String {
        if (name.startsWith("http://") || name.startsWith("https://")) return name
        val endpoint = URI(OssConfig.endpoint)
        // As the OSS client addresses objects: on an OSS host the bucket is part of the host name,
        // any other host (a domain bound to the bucket) serves the objects itself
        val base = if (OSSUtils.isOssOriginHost(endpoint.host))
            endpoint.scheme + "://" + OssConfig.bucket + "." + endpoint.authority
        else
            OssConfig.endpoint.trimEnd('/')
        return base + "/" + name + if (thumb) "?x-oss-process=image/resize,w_200" else ""
    }

    /** Uploads the local file as the named object; the callbacks run on the upload thread. */
    fun uploadFile(localPath: String, name: String, onSuccess: (PutObjectResult, String) -> Unit, onFailure: () -> Unit) {
        val client = ossClient
        if (client == null) {
            onFailure()
            return
        }
        client.asyncPutObject(PutObjectRequest(OssConfig.bucket, name, localPath),
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        onSuccess(result, localPath)
                    }

                    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                        onFailure()
                    }
                })
    }

    companion object {
        const val imageUploadedKey = "com.pritevik.data.image_uploaded"
        const val REFRESH_AVATAR = "com.pritevik.data.refresh_avatar"
        const val dataChanged = "com.pritevik.data.data_changed"
    }

    interface Event {
        companion object {
            const val TOPIC_CHANGED = "com.pritevik.data.topic_changed"
        }
    }
}
