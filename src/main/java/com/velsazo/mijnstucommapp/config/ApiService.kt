package com.velsazo.mijnstucommapp.config

/**
 * The backend a dynamic-content screen reads from.
 */
enum class ApiService { EXPLORER, TERRA }
