// Stand-in for the VK push SDK's analytics parameter helpers in com.vk.push.core.analytics (bundled in the
// RuStore push SDK; not served by any registry): only the functions the code calls. Parameter maps
// are filled with the keys the callers name; the SDK's own keys for the other helpers are not
// rebuilt, so those helpers add nothing.
@file:Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")

package com.vk.push.core.analytics

fun MutableMap<String, *>.set(key: String, value: Any?) {
    (this as MutableMap<String, Any?>)[key] = value
}

fun MutableMap<String, *>.setPushId(pushId: String) {
}

fun MutableMap<String, *>.setPushToken(pushToken: String?) {
}

fun MutableMap<String, *>.setPushIds(pushToken: String?, pushIds: List<String>) {
}

fun MutableMap<String, *>.setIntervalMs(intervalMs: Long) {
}

fun <T> MutableMap<String, *>.setResult(
    result: Result<T>,
    onSuccess: (MutableMap<String, Any>, T) -> Unit,
    onFailure: MutableMap<String, Any>.() -> Unit = {},
) {
    val map = this as MutableMap<String, Any>
    result.fold({ onSuccess(map, it) }, { map.onFailure() })
}
