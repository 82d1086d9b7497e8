/*
 * Checks that viewModelScope is created once per view model and cancelled when the view model is
 * cleared.
 */
package androidx.lifecycle

import kotlinx.coroutines.isActive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelScopeTest {
    @Test
    fun theScopeIsKeptUntilTheViewModelIsCleared() {
        val viewModel = object : ViewModel() {}
        val scope = viewModel.viewModelScope
        assertSame(scope, viewModel.viewModelScope)
        assertTrue(scope.isActive)
        // clear() is not public, and this test reaches it by sharing the androidx.lifecycle
        // package.
        viewModel.clear()
        assertFalse(scope.isActive)
    }
}
