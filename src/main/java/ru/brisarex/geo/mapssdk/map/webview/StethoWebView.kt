/*
 * An abstract WebView exposing only the context-and-attributes constructor for subclasses.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

abstract class StethoWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs)
