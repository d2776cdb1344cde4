package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How the web view screen shows a page, built with newBuilder(). Style 0 fills the screen, style 1
 * is a popup of popupWidthDp x popupHeightDp. With auto close, the screen closes after it hands
 * a URL of a custom scheme on.
 */
class GamebaseWebViewConfiguration private constructor(builder: Builder) : ValueObject() {
    val style: Int = builder.style
    val popupCalcRule: Int = builder.popupCalcRule
    val popupWidthDp: Int = builder.popupWidthDp
    val popupHeightDp: Int = builder.popupHeightDp
    val isNavigationBarVisible: Boolean = builder.navigationBarVisible
    val isFixedFontSize: Boolean = builder.fixedFontSize
    val isAutoCloseByCustomScheme: Boolean = builder.autoCloseByCustomScheme

    class Builder internal constructor() {
        internal var style = 0
        internal var popupCalcRule = 0
        internal var popupWidthDp = 0
        internal var popupHeightDp = 0
        internal var navigationBarVisible = true
        internal var fixedFontSize = false
        internal var autoCloseByCustomScheme = true

        fun setStyle(style: Int) = apply { this.style = style }
        fun setPopupCalcRule(rule: Int) = apply { popupCalcRule = rule }
        fun setPopupWidthDp(widthDp: Int) = apply { popupWidthDp = widthDp }
        fun setPopupHeightDp(heightDp: Int) = apply { popupHeightDp = heightDp }
        fun setNavigationBarVisible(visible: Boolean) = apply { navigationBarVisible = visible }
        fun enableFixedFontSize(enable: Boolean) = apply { fixedFontSize = enable }
        fun enableAutoCloseByCustomScheme(enable: Boolean) = apply { autoCloseByCustomScheme = enable }
        fun build() = GamebaseWebViewConfiguration(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
