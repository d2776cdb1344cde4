package com.pridalio.android.gamebase.base.purchase

/** A receipt of a purchase not consumed yet. */
typealias NotConsumedReceipt = PurchasableReceipt
