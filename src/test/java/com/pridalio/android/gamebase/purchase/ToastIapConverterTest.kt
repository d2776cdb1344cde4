/*
 * Tests the converter extension functions that turn IAP library purchases and results into
 * Gamebase types: the product id is read from the gamebaseProductId field of the gamebase payload,
 * item sequences that are not numeric map to -1, and library result codes map to Gamebase error
 * codes while the library's own code is kept in the cause.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.converter.extractGamebaseProductId
import com.pridalio.android.gamebase.purchase.toastiap.converter.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.converter.toItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToastIapConverterTest {
    @Test
    fun receiptTakesProductIdFromGamebasePayloadAndNonNumericSeqAsMinusOne() {
        // The purchase carries two JSON payloads; the receipt takes "gems" from the third
        // argument, not "other". The first argument "12x" is not numeric, so itemSeq is -1.
        val purchase = ToastGbIapPurchase(
            "12x", "gem_pack", """{"gamebaseProductId":"gems"}""", 1.99f, "USD", "7", "token", "CONSUMABLE",
            "p", "p", """{"gamebaseProductId":"other"}""", 1, 0, "user", "PURCHASE"
        )
        val receipt = purchase.toPurchasableReceipt()
        assertEquals("gems", receipt.gamebaseProductId)
        assertEquals(-1L, receipt.itemSeq)
        assertEquals(42L, "42".toItemSeq())
        // A number beyond the Long range also gives -1 instead of throwing.
        assertEquals(-1L, "99999999999999999999".toItemSeq())
    }

    @Test
    fun productIdIsNullWhenPayloadLacksIt() {
        // A null string, text that is not JSON, and JSON without the key all give null.
        assertNull(null.extractGamebaseProductId())
        assertNull("not json".extractGamebaseProductId())
        assertNull("""{"other":"x"}""".extractGamebaseProductId())
    }

    @Test
    fun resultCodesMapToGamebaseCodes() {
        // Each pair is a library code and its Gamebase code, for example 106 maps to 4007; the
        // cause must still carry 106.
        for ((code, expected) in listOf(1 to 4002, 106 to 4007, 3 to 4201)) {
            val e = ToastGbIapResult(code, "m$code", null).toGamebaseException("domain")
            assertEquals(expected, e.code)
            assertEquals(code, (e.cause as GamebaseException).code)
        }
    }
}
