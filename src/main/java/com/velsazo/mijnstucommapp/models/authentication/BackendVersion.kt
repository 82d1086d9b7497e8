package com.velsazo.mijnstucommapp.models.authentication

import com.vdurmont.semver4j.Semver

/**
 * The backend's version, as GET version returns it, and compared as a semantic version.
 */
class BackendVersion @JvmOverloads constructor(
    val version: String,
    @Transient private val type: Type? = Type.NPM
) {
    enum class Type(val semverType: Semver.SemverType) {
        NPM(Semver.SemverType.NPM)
    }

    fun isAtLeast(other: BackendVersion): Boolean {
        val semverType = (type ?: Type.NPM).semverType
        return Semver(version, semverType).isGreaterThanOrEqualTo(Semver(other.version, semverType))
    }
}
