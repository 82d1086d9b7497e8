package com.velsazo.mijnstucommapp.models.external

/**
 * A device with external access, from GET user/external_access; callers read none of its fields yet.
 */
class ExternalDevice
