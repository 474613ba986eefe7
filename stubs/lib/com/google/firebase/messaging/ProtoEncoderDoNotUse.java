// Stand-in for com.google.firebase.messaging.ProtoEncoderDoNotUse (firebase-messaging, not served here): encodes
// the messaging event wrapper (app/messaging/MessagingEventWrapper, the library's client event extension) as
// protobuf with the served firebase-encoders-proto, the event as field 1. The event stand-in has no fields.
package com.google.firebase.messaging;

import app.messaging.MessagingEventWrapper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public abstract class ProtoEncoderDoNotUse {
    private static final FieldDescriptor EVENT = FieldDescriptor.builder("messagingClientEvent")
            .withProperty(AtProtobuf.builder().tag(1).build()).build();

    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(MessagingEventWrapper.class,
                    (ObjectEncoder<MessagingEventWrapper>) (wrapper, ctx) -> ctx.add(EVENT, wrapper.getEvent()))
            .registerEncoder(MessagingClientEvent.class, (ObjectEncoder<MessagingClientEvent>) (event, ctx) -> { })
            .build();

    public static byte[] encode(Object value) {
        return ENCODER.encode(value);
    }
}
