package com.elritra.app.ui.tv

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

fun Context.isAndroidTv(): Boolean {
    // Either feature is enough, so a device declaring only one still counts as TV.
    return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
           packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
}

fun LayoutCoordinates.containsPoint(point: Offset): Boolean {
    val layoutPos = positionInRoot()
    // Edges are inclusive, and point must be in root coordinates to match positionInRoot.
    return point.x >= layoutPos.x &&
           point.x <= layoutPos.x + size.width &&
           point.y >= layoutPos.y &&
           point.y <= layoutPos.y + size.height
}
