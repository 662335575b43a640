/*
 * Two helpers for TV mode: one checks for either platform feature that marks a television device,
 * the other hit-tests a root-space point against a laid-out element.
 */
package com.elritra.app.ui.tv

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

fun isAndroidTv(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
           context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
}

fun containsPoint(coords: LayoutCoordinates, point: Offset): Boolean {
    val layoutPos = coords.positionInRoot()
    // Edges are inclusive: an element 100 wide at root x=50 accepts x from 50 to 150.
    return point.x >= layoutPos.x &&
           point.x <= layoutPos.x + coords.size.width &&
           point.y >= layoutPos.y &&
           point.y <= layoutPos.y + coords.size.height
}
