/*
 * Describes a button as an image, a label code and an action that receives a Context; the
 * secondary constructors wrap a drawable resource as an Image or turn an AppRoute into such an
 * action through AppRouteResolver.
 */
package com.zalletra

import android.content.Context
import androidx.annotation.DrawableRes
import com.renleren.common.utils.Image
import com.zalletra.app.AppRoute
import com.zalletra.app.AppRouteResolver

data class UIButton(val image: Image, val labelCode: String, val action: (c: Context) -> Unit) {
    constructor(@DrawableRes iconRes: Int, labelCode: String, action: ((c: Context) -> Unit)) : this(Image.res(iconRes), labelCode, action)
    constructor(@DrawableRes iconRes: Int, labelCode: String, route: AppRoute) : this(Image.res(iconRes), labelCode, AppRouteResolver.asPendingContextRunnable(route))
    constructor(image: Image, labelCode: String, route: AppRoute) : this(image, labelCode, AppRouteResolver.asPendingContextRunnable(route))
}
