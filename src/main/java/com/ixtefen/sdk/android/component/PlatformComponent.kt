package com.ixtefen.sdk.android.component

import com.ixtefen.sdk.android.PlatformMatcher

/**
 * A platform feature (login, share...) started by androidx.startup; [match] tells whether it
 * serves a platform type.
 */
interface PlatformComponent : PlatformMatcher
