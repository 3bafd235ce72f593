/*
 * Shared string constants for the messaging module: a few request and upload keys, then fixed log
 * and event texts grouped by area. The session class uses several of them in its debug logs, each
 * followed by IDs, so a changed text changes the log lines without changing any behaviour.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

const val MESSAGING_INTEGRATION_TYPE = "messaging-integrations"
const val DIGITAL_CHAT_BASE_PATH = "/sdk/digital/chat/v1/"
const val UPLOAD_MEDIA_FILE_KEY = "mediaFile"
// Events/Messaging
const val ENGAGEMENT_JOINED = "Engagement joined"
const val ENGAGEMENT_DISCONNECTED = "Engagement disconnected"
const val MESSAGE_SENT = "Message sent"
const val MESSAGE_ARRIVED = "Message arrived"
const val MESSAGE_DELIVERED = "Message delivered"
const val RECEIVED_UNKNOWN_EVENT = "Received unknown event"
const val NO_NEW_EVENTS = "No new events"
const val SESSION_NOT_FOUND = "Session not found"
const val ENGAGEMENT_NOT_FOUND = "Engagement not found"
/**
 * These texts name public API calls literally, so renaming those calls leaves the logs pointing at
 * old names until the texts are edited too.
 */
const val RESET_IDLE_TIMEOUT_CALLED = "AxpMessaging.resetIdleTimeout() called"
const val RETRY_CONNECTION_CALLED = "AxpMessaging.reconnect() called"
// Engagement Session
const val REMOVING_ENGAGEMENT = "Removing engagement"
/**
 * Logged when a session re-sync returns no dialogs, just before the current engagement is cleared.
 */
const val NO_ACTIVE_ENGAGEMENTS = "No active engagements"
/**
 * Logged when a customer participant is added to the current engagement and its dialog is marked
 * ACTIVE.
 */
const val ENGAGEMENT_ACTIVATED = "Engagement activated"
const val ENGAGEMENT_STATUS_UPDATED = "Engagement status updated"
const val PARTICIPANT_ADDED = "Participant added"
const val PARTICIPANT_UPDATED = "Participant updated"
const val PARTICIPANT_REMOVED = "Participant removed"
const val ENGAGEMENT_TERMINATED = "Engagement terminated"
const val GET_PARTICIPANT_CALLED = "Engagement.getParticipantById() called"
const val PARTICIPANT_FOUND = "Participant Found"
const val PARTICIPANT_NOT_FOUND = "Participant not found"
const val SEND_MESSAGE_CALLED = "conversation.sendMessage() called"
const val SEND_MESSAGE_SUCCESSFUL = "Message successfully sent"
/**
 * Logged by getMessages together with the session ID, the conversation ID and the clamped page
 * size.
 */
const val GET_MESSAGES_CALLED = "conversation.getMessages() called"
const val GET_MESSAGES_SUCCESSFUL = "Messages fetched successfully"
const val DISCONNECT_ENGAGEMENT_CALLED = "Engagement.disconnect() called"
const val DISCONNECT_ENGAGEMENT_SUCCESSFUL = "Engagement disconnected successfully"
// Messaging Message Iterator
const val ITERATOR_PREVIOUS_CALLED = "Iterator.previous() called"
const val FETCHING_ADDITIONAL_MESSAGES = "Fetching more messages"
const val FETCHED_ALL_MESSAGES = "Fetched all messages"
const val ITERATOR_NEXT_CALLED = "Iterator.next() called"
const val ITERATOR_ITEMS_CALLED = "Iterator.items accessed"
const val ITERATOR_HAS_PREVIOUS_CALLED = "Iterator.hasPrevious() called"
const val ITERATOR_HAS_NEXT_CALLED = "Iterator.hasNext() called"
// Timer Events
const val IDLE_TIMER_STARTED = "Idle timer started/reset"
const val RECONNECTION_TIMER_STARTED = "Reconnection timer started"
const val GRACE_TIMER_STARTED = "Idle shutdown grace timer started"
const val ALL_TIMERS_STOPPED = "All timers stopped"
const val IDLE_TIMEOUT_OCCURRED = "Idle timeout has occurred"
const val RECONNECTION_TIMEOUT_OCCURRED = "Reconnection timeout has occurred"
const val GRACE_TIMEOUT_OCCURRED = "Idle shutdown grace timeout has occurred"
// Polling Receiver Events
const val LONG_POLLING_STARTING = "Starting long polling"
const val LONG_POLLING_STOPPED = "Long polling stopped"
const val LONG_POLLING_PAUSED = "Long polling paused"
const val LONG_POLLING_RESUMING = "Resuming Long Polling"
const val EVENT_STREAM_CONNECTING = "Event stream connecting"
const val EVENT_STREAM_CONNECTED = "Event stream connected"
const val EVENT_STREAM_FAILED = "Event stream failed"
const val EVENT_STREAM_CLOSED = "Event stream closed"
const val RECEIVED_NEW_EVENTS = "Received new events"
/**
 * Ends with a colon and a space, so a response can be appended directly after it.
 */
const val SERVER_RESPONDED_WITH = "Server responded with : "
const val PROCESSING_MESSAGE_EVENT = "Received Message Event"
// Messaging Session Events
const val ENGAGEMENT_CREATION_SUCCESSFUL = "Engagement creation successful"
const val ENGAGEMENT_CREATED = "New engagement created with pending status"
const val EVENT_DISPATCHING_DISABLED = "Event dispatching disabled as session not available"
const val RETRY_CONNECTION_ATTEMPTED = "Attempted to retry manually"
// Attachments
const val SEND_ATTACHMENT_CALLED = "conversation.sendAttachment() called"
const val PRESIGNED_UPLOAD_URL_FETCHED = "Pre-signed Upload URL fetched"
const val STARTING_ATTACHMENT_UPLOAD = "Starting attachment upload"
const val ATTACHMENT_UPLOAD_SUCCESSFUL = "Attachment upload successful"
