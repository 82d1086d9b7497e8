package com.velsazo.mijnstucommapp.models.external

/**
 * The login details POST user/external_access returns; callers read none of its fields yet.
 */
class ExternalDeviceLoginDetails
