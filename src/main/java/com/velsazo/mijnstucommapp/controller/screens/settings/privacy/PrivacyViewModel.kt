/*
 * Loads the privacy content from the content repository at construction, on reload and on refresh,
 * and exposes it as LiveData for the description, whether the description is missing, and the
 * placeholder text. Each load adds the repository's LiveData as a source of one MediatorLiveData.
 * Every non-null result updates isLoading, but only successful results replace the stored content.
 * Subclasses can override contentType to show other content through the same flow.
 */
package com.velsazo.mijnstucommapp.controller.screens.settings.privacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.repository.ContentRepository
import com.velsazo.mijnstucommapp.models.content.Content
import com.velsazo.rocwestbrabant.R
import app.livedata.LiveDataUtils
import app.resource.ErrorType
import app.resource.Resource

/**
 * Reads the privacy content via the content repository
 */
open class PrivacyViewModel : BaseViewModel() {

    private val statementRepository: ContentRepository = ContentRepository()

    private val privacyStatement = MediatorLiveData<Content>()

    private fun resolvePlaceholderTextId(loading: Boolean?, content: Content?): Int {
        return when {
            // Null and true both give the empty-state text. Only when loading is false can an
            // empty title or description switch to the no-internet text; for example,
            // loading=false with a blank title gives the no-internet string.
            loading != false -> R.string.fragment_privacy_empty_state_text
            content?.title.isNullOrEmpty() -> R.string.fragment_privacy_placeholder_no_internet
            content?.description.isNullOrEmpty() -> R.string.fragment_privacy_placeholder_no_internet
            else -> R.string.fragment_privacy_empty_state_text
        }
    }

    private fun isDescriptionMissing(content: Content?): Boolean {
        return content?.description.isNullOrEmpty()
    }

    fun getPlaceholderTextId(): LiveData<Int?> {
        return LiveDataUtils.combine(isLoading, privacyStatement) { loading: Boolean?, content: Content? ->
            resolvePlaceholderTextId(loading, content)
        }
    }

    fun getDescriptionText(): LiveData<String?> {
        return Transformations.map(privacyStatement, Content::description)
    }

    fun getDescriptionEmptyState(): LiveData<Boolean?> {
        return Transformations.map(privacyStatement) { content -> isDescriptionMissing(content) }
    }

    private fun loadStatement(refresh: Boolean) {
        val source = statementRepository.getContent(contentType(), refresh)
        // The source feeds onStatementLoaded only while privacyStatement has an active observer,
        // either directly or through the maps built from it.
        privacyStatement.addSource(source) { resource -> onStatementLoaded(resource) }
    }

    private fun onStatementLoaded(resource: Resource<Content>?) {
        if (resource == null) return

        isLoading.value = resource.status == ErrorType.LOADING
        if (resource.isSuccess) {
            privacyStatement.value = resource.data
        }
    }

    /**
     * The terra content type this screen shows.
     */
    protected open fun contentType(): Int = ContentRepository.privacyType

    override fun onReload() {
        loadStatement(false)
    }

    override fun onRefresh() {
        isRefreshing.value = true
        loadStatement(true)
    }

    init {
        loadStatement(false)
    }
}
