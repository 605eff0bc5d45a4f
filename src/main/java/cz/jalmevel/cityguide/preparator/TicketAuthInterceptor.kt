/*
 * Adds two headers to every outgoing OkHttp request before passing it on: DeviceId from the
 * OneSignal device state's user id, and CustomerId from c.customerId.
 */
package cz.jalmevel.cityguide.preparator

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TicketAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val request = original.newBuilder()
            .header("DeviceId", OneSignal.getDeviceState()?.userId.toString())
            .header("CustomerId", c.customerId.toString())
            .build()
        return chain.proceed(request)
    }
}
