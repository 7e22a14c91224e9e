/*
 * Maps a service-name string to an ActionBase service, creating each kind lazily and keeping at
 * most one of each per Dispatcher. The companion holds a single Dispatcher built on the
 * application context and exposes the three accepted name strings. Callers take a name from a
 * companion getter, then pass it to getService on the object returned by getInstance. Unknown
 * names yield null.
 */
package com.pritevik.amigodata.dispatcher

import android.content.Context
import com.pritevik.amigodata.repository.ActionBase
import com.pritevik.amigodata.repository.FriendRepository
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.amigodata.repository.UserService

/**
 * 服务提供者
 */
class Dispatcher(private val context: Context) {

    /**
     * Cached services, null until first requested and reused for every later request of the same
     * name.
     */
    private var userService: UserService? = null
    private var circleService: FriendRepository? = null
    private var topicsService: TopicsService? = null

    fun getService(serviceName: String): ActionBase? {
        return createService(serviceName)
    }

    /**
     * Matches by string equality against the companion constants; for example
     * "topics_action_service" returns topicsService, creating it on the first call, while any
     * other string gives null.
     */
    private fun createService(serviceName: String): ActionBase? {
        var targetService: ActionBase?

        if (serviceName == UserActionServiceName) {
            /** 用户信息相关Service */
            if (userService == null) {
                userService = UserService(context)
            }
            targetService = userService
        } else if (serviceName == CircleActionServiceName) {
            /** circle相关service */
            if (circleService == null) {
                circleService = FriendRepository(context)
            }
            targetService = circleService
        } else if (serviceName == TopicsActionServiceName) {
            /** topics相关service */
            if (topicsService == null) {
                topicsService = TopicsService(context)
            }
            targetService = topicsService
        } else {
            targetService = null
        }
        return targetService
    }

    companion object AmigoDataProviderFactory {
        private val UserActionServiceName = "user_action_service"
        private val CircleActionServiceName = "cirlce_action_service"
        private val TopicsActionServiceName = "topics_action_service"

        fun getUserActionServiceName(): String {
            return UserActionServiceName
        }

        fun getCircleActionServiceName(): String {
            return CircleActionServiceName
        }

        fun getTopicsActionServiceName(): String {
            return TopicsActionServiceName
        }

        private var instance: Dispatcher? = null

        private val currentInstance: Dispatcher? get() = this.instance

        private fun setInstance(value: Dispatcher?) { instance = value }

        /**
         * The first call stores a Dispatcher built from context.applicationContext rather than the
         * passed context, so a short-lived context is not kept; later calls ignore the argument
         * and return the stored object.
         */
        fun getInstance(context: Context): Dispatcher {
            if (currentInstance == null) {
                val applicationContext = context.applicationContext
                setInstance(Dispatcher(applicationContext))
            }
            return currentInstance as Dispatcher
        }
    }
}
