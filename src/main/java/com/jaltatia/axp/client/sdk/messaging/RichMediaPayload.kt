/*
 * Lists the optional rich content a message body may carry; every member is nullable, so absent
 * parts are null.
 */
package com.jaltatia.axp.client.sdk.messaging

interface RichMediaPayload {
    val mediaUrl: String?
    val selectedAction: Action?
    val coordinates: LocationCoordinates?
    val location: LocationDetails?
    val attachmentIds: List<String>?
    val actions: List<Action>?
    val items: List<Item>?
}
