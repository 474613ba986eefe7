// Stand-in for com.google.firebase.messaging.reporting.MessagingClientEvent (firebase-messaging, not served here).
// The code only carries it as a value (app/messaging/MessagingEventWrapper) and calls no member.
package com.google.firebase.messaging.reporting;

public final class MessagingClientEvent {
}
