/*
 * Checks that TicketAuthInterceptor on an OkHttp client stamps an outgoing request with the
 * OneSignal user id and the config's customer id. A local mock server records the request so the
 * test can read its headers.
 */
package cz.jalmevel.cityguide.preparator

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketAuthInterceptorTest {
    @Test
    fun requestCarriesDeviceIdAndCustomerId() {
        // The interceptor is expected to read the customer id from the global config, so it is set
        // before the call.
        c.customerId = "4711"
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            val client = OkHttpClient.Builder().addInterceptor(TicketAuthInterceptor()).build()
            // The preset DeviceId "old" must be replaced, not sent alongside: the assert expects
            // exactly one value.
            val request = Request.Builder().url(server.url("/tickets")).header("DeviceId", "old").build()
            client.newCall(request).execute().close()

            val recorded = server.takeRequest()
            assertEquals(listOf(OneSignal.getDeviceState()!!.userId), recorded.headers.values("DeviceId"))
            assertEquals(listOf("4711"), recorded.headers.values("CustomerId"))
        }
    }
}
