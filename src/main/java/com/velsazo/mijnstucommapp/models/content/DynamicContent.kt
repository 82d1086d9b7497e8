package com.velsazo.mijnstucommapp.models.content

/**
 * A dynamic content page from GET content/dynamic; callers read none of its fields yet.
 */
class DynamicContent
