package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Interface for receiving and managing event streams.
 *
 * Defines the contract for components that handle event streaming
 * from the server.
 */
internal interface EventReceiver {
    /**
     * Starts event streaming.
     *
     * Initiates the connection and begins receiving events from the server.
     */
    suspend fun start()

    /**
     * Pauses event streaming.
     *
     * Temporarily suspends event processing.
     */
    suspend fun pause()

    /**
     * Resumes event streaming after being paused.
     */
    suspend fun resume()

    /**
     * Stops event streaming completely.
     */
    suspend fun stop()

    /**
     * Retries event streaming.
     */
    suspend fun retry()

}
