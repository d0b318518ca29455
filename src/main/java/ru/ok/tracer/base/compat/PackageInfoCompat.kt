/*
 * Returns a package's version code as a Long, using the long field on API 28 and later and
 * widening the int field before that.
 */
@file:JvmName("PackageInfoCompat")

package ru.ok.tracer.base.compat

import android.content.pm.PackageInfo
import android.os.Build

fun PackageInfo.getLongVersionCodeCompat(): Long {
    return if (Build.VERSION.SDK_INT >= 28) longVersionCode else versionCode.toLong()
}
