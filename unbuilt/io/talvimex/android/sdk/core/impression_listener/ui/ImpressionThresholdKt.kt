package io.talvimex.android.sdk.core.impression_listener.ui
