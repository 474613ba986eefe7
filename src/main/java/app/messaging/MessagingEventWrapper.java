/*
 * Wraps one MessagingClientEvent as field 1 of a protobuf message. toByteArray encodes it through
 * Firebase's proto encoder, which reads the @Protobuf tag on getEvent. Instances come only from
 * the builder, whose event is null unless set.
 */
package app.messaging;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class MessagingEventWrapper {
    static {
        // Runs once at class load and builds an empty instance that is then discarded.
        new EventBuilder().build();
    }

    private final MessagingClientEvent event;

    public static EventBuilder newBuilder() {
        return new EventBuilder();
    }

    public byte[] toByteArray() {
        return ProtoEncoderDoNotUse.encode(this);
    }

    MessagingEventWrapper(MessagingClientEvent event) {
        this.event = event;
    }

    /**
     * Tag 1 is the protobuf field number used for the event when encoding.
     */
    @Protobuf(tag = 1)
    public MessagingClientEvent getEvent() {
        return this.event;
    }

    public static final class EventBuilder {
        private MessagingClientEvent event = null;

        /**
         * Package-private, so code outside the package must start from newBuilder.
         */
        EventBuilder() {
        }

        public EventBuilder setEvent(MessagingClientEvent value) {
            this.event = value;
            return this;
        }

        public MessagingEventWrapper build() {
            return new MessagingEventWrapper(this.event);
        }
    }
}
