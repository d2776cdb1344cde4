/*
 * Tests the FCM PushAdapter on Robolectric, along with helpers around it: PushFcm checks the
 * string resources named in manifest meta-data, tokens are registered, queried and unregistered,
 * notification options are stored, library push messages are converted, and a PushConfiguration is
 * built from a terms result. The helpers read callback results right after each call, so they
 * depend on the adapter calling back before it returns. initialize must come before register or
 * any query; otherwise these fail with a "configuration is null" message.
 */
package com.pridalio.android.gamebase.push

import android.app.Activity
import android.os.Bundle
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.push.fcm.PushFcm
import com.pridalio.android.gamebase.push.toastpush.PushAdapter
import com.pridalio.android.push.message.ToastPushMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private val adapter = PushAdapter("FCM")

    @Before
    fun setUp() {
        // Preferences are initialised before every test, because stored notification options are
        // read back through PreferencesUtil.
        PreferencesUtil.initialize(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Replaces the whole meta-data Bundle of the package info with one key holding a
     * comma-separated list of resource names; any other meta-data is dropped.
     */
    private fun setValidateMetaData(names: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.gamebase.sdk.push.firebase.resources_validate", names) }
    }

    private fun initialize() =
        adapter.initialize(activity, GamebaseToastPushInitSettings("push-app-key", "alpha", "FCM"))

    /**
     * result starts as a sentinel exception with code -1, so a callback that never fires cannot
     * pass for a success, which reports null.
     */
    private fun register(configuration: PushConfiguration, options: GamebaseNotificationOptions? = null): GamebaseException? {
        var result: GamebaseException? = GamebaseException("test", -1)
        adapter.registerToken(activity, configuration, options) { result = it }
        return result
    }

    /**
     * The !! fails the test if the callback has not run by the time queryTokenInfo returns.
     */
    private fun queryTokenInfo(): Pair<GamebasePushTokenInfo?, GamebaseException?> {
        var result: Pair<GamebasePushTokenInfo?, GamebaseException?>? = null
        adapter.queryTokenInfo(activity) { info, e -> result = info to e }
        return result!!
    }

    @Test
    fun initializeFindsPushFcmByNameAndValidatesIt() {
        // A missing FCM resource is only reported: initialization still succeeds.
        setValidateMetaData("push_test_missing")
        // With a resource missing, initialize still returns null and registration goes on to
        // succeed.
        assertNull(initialize())
        assertNull(register(PushConfiguration(true, false, false, "ko")))
    }

    @Test
    fun pushFcmChecksEveryNamedStringResource() {
        // Without any meta-data, validation fails with 5999.
        assertEquals(5999, PushFcm.validate(app)!!.code) // no meta-data at all
        setValidateMetaData("push_test_sender_id,push_test_app_id")
        assertNull(PushFcm.validate(app))
        // One missing name among valid ones is enough to fail, and the message quotes that name.
        setValidateMetaData("push_test_sender_id,push_test_missing,push_test_app_id")
        val e = PushFcm.validate(app)!!
        assertEquals(5999, e.code)
        assertTrue(e.message!!.contains("'push_test_missing'"))
    }

    @Test
    fun registerThenQueryPushGivesAgreementAndLanguage() {
        initialize()
        assertNull(register(PushConfiguration(true, true, false, "ko")))
        var configuration: PushConfiguration? = null
        adapter.queryPush(activity) { c, e -> assertNull(e); configuration = c }
        configuration!!.run {
            assertEquals(listOf(true, true, false, "ko"), listOf(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode))
        }
    }

    @Test
    fun queryTokenInfoThenUnregisterToken() {
        initialize()
        // No language given: the display language is registered.
        register(PushConfiguration(false, false, false))
        val info = queryTokenInfo().first!!
        assertEquals(listOf("FCM", "en", false), listOf(info.pushType, info.languageCode, info.agreement!!.pushEnabled))

        var token: String? = null
        adapter.unregisterToken(activity) { t, e -> assertNull(e); token = t }
        assertEquals(info.token, token)
        // Once the token is unregistered, the query fails with PUSH_EXTERNAL_LIBRARY_ERROR, and
        // its cause keeps library code 105 with a message starting with TOKEN_NOT_REGISTERED(105).
        val e = queryTokenInfo().second!!
        assertEquals(GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, e.code)
        assertEquals(105, (e.cause as GamebaseException).code)
        assertTrue(e.cause!!.message!!.startsWith("TOKEN_NOT_REGISTERED(105)"))
    }

    @Test
    fun callsBeforeInitializeFailWithoutConfiguration() {
        // No initialize is called in this test, so there is no configuration.
        val e = register(PushConfiguration(true, true, true))!!
        assertEquals(5999, e.code)
        assertTrue(e.message!!.contains("configuration is null"))
        assertTrue(queryTokenInfo().second!!.message!!.contains("configuration is null"))
    }

    @Test
    fun notificationOptionsRoundTripThroughResourceNames() {
        initialize()
        val options = GamebaseNotificationOptions.newBuilder().enableForeground(true).enableBadge(false).setPriority(1)
            .setSmallIconName("push_test_icon").setSoundFileName("push_test_sound").build()
        assertNull(register(PushConfiguration(true, false, false), options))

        // The options are compared by toString both as the adapter returns them and as stored
        // encrypted under gamebase.push.notification.options, so icon and sound names must survive
        // the round trip.
        assertEquals(options.toString(), adapter.getNotificationOptions(app).toString())
        assertEquals(options.toString(), PreferencesUtil.getEncryptedString("gamebase.push.notification.options", null))
    }

    @Test
    fun pushMessageWithExtrasConvertsToPushMessage() {
        // The extras of the message and the added map are merged, and the added map wins: "b"
        // changes from "2" to "x".
        val message = toPushMessage(ToastPushMessage("m1", "title", null, mapOf("a" to "1", "b" to "2")), mapOf("b" to "x"))!!
        assertEquals(listOf("m1", "title", null), listOf(message.id, message.title, message.body))
        assertEquals("{\"a\":\"1\",\"b\":\"x\"}", message.extras)
        assertEquals("m1", JSONObject(message.toString()).getString("id"))
    }

    @Test
    fun pushConfigurationFromTermsResult() {
        // agreePush holds three comma-separated flags in the order pushEnabled, adAgreement,
        // adAgreementNight. No configuration is built when the terms UI was not opened or when
        // agreePush is absent.
        val agreed = PushConfiguration.from(GamebaseDataContainer("""{"isTermsUIOpened":true,"agreePush":"true,false,true"}"""))!!
        assertEquals(listOf(true, false, true), listOf(agreed.pushEnabled, agreed.adAgreement, agreed.adAgreementNight))
        assertNull(PushConfiguration.from(GamebaseDataContainer("""{"isTermsUIOpened":false,"agreePush":"true"}""")))
        assertNull(PushConfiguration.from(GamebaseDataContainer("""{"isTermsUIOpened":true}""")))
    }
}
