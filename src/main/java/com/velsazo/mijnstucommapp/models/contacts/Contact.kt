package com.velsazo.mijnstucommapp.models.contacts

/**
 * A contact from GET contacts; callers read none of its fields yet.
 */
class Contact
