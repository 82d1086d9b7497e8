package com.velsazo.mijnstucommapp.models.timetable

import java.io.Serializable

/**
 * A status definition sent with an event; callers read none of its fields yet.
 */
class StatusDefinition : Serializable
