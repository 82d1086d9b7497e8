/*
 * Abstract base for types that act as a coroutine scope; it adds no members.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

public abstract class CoroutineScopeHolder : CoroutineScope
