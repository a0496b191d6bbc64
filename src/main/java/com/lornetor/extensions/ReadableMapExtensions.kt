package com.lornetor.extensions

import com.facebook.react.bridge.ReadableMap

/** A missing key and a null value both give the default (or null). */
private fun ReadableMap.hasValue(key: String) = hasKey(key) && !isNull(key)

internal fun ReadableMap.getString(key: String, default: String) = getNullableString(key) ?: default

internal fun ReadableMap.getNullableString(key: String) = if (hasValue(key)) getString(key) else null

internal fun ReadableMap.getNullableInt(key: String) = if (hasValue(key)) getInt(key) else null

internal fun ReadableMap.getBoolean(key: String, default: Boolean) = if (hasValue(key)) getBoolean(key) else default
