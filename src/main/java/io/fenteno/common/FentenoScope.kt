package io.fenteno.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// The SDK's own scope: a failing job doesn't cancel the others.
internal val fentenoScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
