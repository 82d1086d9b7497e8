package app.api

/**
 * The logging client that BaseRepository.getLogger hands out; the app sends no log calls.
 */
interface LoggingService
