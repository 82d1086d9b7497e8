package com.velsazo.mijnstucommapp.models.event

/**
 * An event from GET events; callers read none of its fields yet.
 */
class Event
