package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Scope kept as a tag on the ViewModel; created on first access.
val ViewModel.viewModelScope: CoroutineScope
    get() = this.getTag("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY")
        ?: setTagIfAbsent("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY", CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))
