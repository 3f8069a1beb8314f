/*
 * Defines two protocol-buffer message types and their builders: Frame, which holds two long ids,
 * two int codes, a repeated list of ExtendedEntry headers, two text fields and a byte payload, and
 * ExtendedEntry, a key/value text pair. Incoming bytes go through the static parseFrom overloads
 * to PARSER, which runs each type's private stream constructor; that constructor reads tag after
 * tag, records which fields were present in bitField0_, and leaves the header list unmodifiable.
 * Outgoing messages are filled in a builder and produced by build or buildPartial, which copy the
 * builder's fields and remap its presence bits into the message. writeTo emits present fields in
 * field-number order. The outer static block builds the descriptors and accessor tables that the
 * reflective methods of both types read.
 */
package com.bytedance.common.wschannel.model;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds both message classes together with the static descriptors and field accessor tables that
 * their getDescriptor and internalGetFieldAccessorTable methods return.
 */
public final class WsChannelProtocol {

    /**
     * A frame whose contents are fixed once it is parsed or built. Fields 1 to 4 (seqid, logid,
     * service, method) are required for isInitialized to hold, and every header must itself be
     * initialized. Fields 6 to 8 are optional, and field 5 is a list whose presence is simply its
     * size.
     */
    public static final class Frame extends
            GeneratedMessage implements
            FrameOrBuilder {
        // Use Frame.newBuilder() to construct.
        private Frame(GeneratedMessage.Builder<?> builder) {
            // FrameBuilder.buildPartial uses this constructor and then assigns every field and the
            // presence bits itself, so here only the unknown fields are taken from the builder.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }
        /**
         * Used only for the shared default instance; the static block below calls initFields on
         * the result so that its fields hold their defaults.
         */
        private Frame(boolean noInit) { this.unknownFields = UnknownFieldSet.b(); }

        /**
         * Returns a new FrameBuilder that has had this frame merged into it, so editing the
         * builder leaves this frame unchanged.
         */
        public Message.Builder toBuilder() {
            return copyToBuilder();
        }

        /**
         * Shared empty frame created in the static block. FrameBuilder.mergeFrom compares against
         * it by identity and skips it.
         */
        private static final Frame defaultInstance;
        public static Frame getDefaultInstance() {
            return defaultInstance;
        }

        @java.lang.Override
        public Frame getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds fields whose tags the parsing switch does not handle, so that writeTo and
         * getSerializedSize can carry them through unchanged.
         */
        private final UnknownFieldSet unknownFields;
        @java.lang.Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }
        /**
         * Parsing constructor behind PARSER. It loops over tags until the end marker, stores each
         * known field and sets its presence bit, and sends every other tag to parseUnknownField.
         * On failure the partly filled frame is attached to the thrown exception.
         */
        private Frame(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults come first so that fields absent from the stream keep them. For example, a
            // stream that holds only tag 8 leaves logid_ at 0, payloadType_ at the empty string
            // and headers_ as the shared empty list.
            initFields();
            // Local flag word in which bit 0x10 means headers_ has already been replaced by a
            // private ArrayList. It is separate from bitField0_, where 0x10 marks payloadEncoding
            // as present.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.a();
            try {
                boolean done = false;
                while (!done) {
                    // Under the standard wire format a tag is the field number times 8 plus the
                    // wire type. That gives 8 for field 1 as a varint, 42 for field 5 as
                    // length-delimited, and 0 for end of input.
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Java matches the numbered cases below before falling back to default,
                        // even though default is written first, so only tags outside 0, 8, 16, 24,
                        // 32, 42, 50, 58 and 66 reach it.
                        default: {
                            // When parseUnknownField returns false, the loop ends without an
                            // error, just as it does for tag 0.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 with wire type 0. A value of 0 still sets the bit, so
                        // hasSeqid can tell an explicit zero from a missing field.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            seqid_ = input.e();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000002;
                            logid_ = input.e();
                            break;
                        }
                        // Tags 24 and 32 are fields 3 and 4 as varints, read into the int fields
                        // service_ and method_.
                        case 24: {
                            bitField0_ |= 0x00000004;
                            service_ = input.g();
                            break;
                        }
                        case 32: {
                            bitField0_ |= 0x00000008;
                            method_ = input.g();
                            break;
                        }
                        // Tag 42 is field 5 (5*8+2). The first occurrence swaps the shared empty
                        // list for a new ArrayList, and later ones append to it, so three tag-42
                        // entries give three headers in stream order.
                        case 42: {
                            if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                                headers_ = new ArrayList<ExtendedEntry>();
                                mutable_bitField0_ |= 0x00000010;
                            }
                            headers_.add(input.readMessage(ExtendedEntry.PARSER, extensionRegistry));
                            break;
                        }
                        // Tags 50 and 58 (fields 6 and 7) are kept as raw ByteString values. The
                        // String getters decode them only when called.
                        case 50: {
                            ByteString bs = input.m();
                            bitField0_ |= 0x00000010;
                            payloadEncoding_ = bs;
                            break;
                        }
                        case 58: {
                            ByteString bs = input.m();
                            bitField0_ |= 0x00000020;
                            payloadType_ = bs;
                            break;
                        }
                        // Tag 66 is field 8, the payload, which is stored as a ByteString and
                        // never decoded.
                        case 66: {
                            bitField0_ |= 0x00000040;
                            payload_ = input.m();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly built frame rides on the exception, so FrameBuilder.mergeFrom can
                // still merge whatever was read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Any other IOException from the stream is turned into an
                // InvalidProtocolBufferException that also carries the partial frame.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // This runs on success and on failure alike, so even a partial frame ends with an
                // unmodifiable header list and its unknown fields set. The flag check skips the
                // wrapping when no tag 42 was seen and headers_ is still the empty list from
                // initFields.
                if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                    headers_ = Collections.unmodifiableList(headers_);
                }
                this.unknownFields = unknownFields.a();
                makeExtensionsImmutable();
            }
        }
        /**
         * Returns the descriptor that the outer static block took as the first message type of the
         * file.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return frameDescriptor;
        }

        /**
         * Binds the accessor table to Frame and FrameBuilder the first time reflective field
         * access needs it.
         */
        @java.lang.Override
        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return frameFieldAccessorTable
                    .ensureFieldAccessorsInitialized(Frame.class, FrameBuilder.class);
        }

        /**
         * Shared parser that the parseFrom overloads and FrameBuilder.mergeFrom rely on. Its b
         * method forwards to parseMessage, which runs the private stream constructor.
         */
        public static Parser<Frame> PARSER =
                new AbstractParser() {
                    @java.lang.Override
                    public Object b(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return parseMessage(input, extensionRegistry);
                    }

                    public Frame parseMessage(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Frame(input, extensionRegistry);
                    }
                };

        @java.lang.Override
        public Parser<Frame> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits of the message: 0x01 seqid, 0x02 logid, 0x04 service, 0x08 method, 0x10
         * payloadEncoding, 0x20 payloadType, 0x40 payload. Headers have no bit.
         */
        private int bitField0_;
        public static final int SEQID_FIELD_NUMBER = 1;
        private long seqid_;
        /**
         * This is true whenever the field was read or set, even to its default. For example,
         * setSeqid(0) followed by build gives hasSeqid true and getSeqid 0.
         */
        public boolean hasSeqid() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public long getSeqid() {
            return seqid_;
        }

        public static final int LOGID_FIELD_NUMBER = 2;
        private long logid_;
        public boolean hasLogid() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public long getLogid() {
            return logid_;
        }

        public static final int SERVICE_FIELD_NUMBER = 3;
        private int service_;
        public boolean hasService() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public int getService() {
            return service_;
        }

        public static final int METHOD_FIELD_NUMBER = 4;
        private int method_;
        public boolean hasMethod() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        public int getMethod() {
            return method_;
        }

        public static final int HEADERS_FIELD_NUMBER = 5;
        /**
         * Holds the shared empty list, an unmodifiable list after parsing, or whatever list
         * buildPartial handed over. The getters below return this same object without copying it.
         */
        private List<ExtendedEntry> headers_;
        public List<ExtendedEntry> getHeadersList() {
            return headers_;
        }
        public List<? extends ExtendedEntryOrBuilder>
        getHeadersOrBuilderList() {
            return headers_;
        }
        /**
         * Index-based access uses the list's own bounds, so getHeaders(getHeadersCount()) throws
         * just as List.get does.
         */
        public int getHeadersCount() {
            return headers_.size();
        }
        public ExtendedEntry getHeaders(int index) {
            return headers_.get(index);
        }
        public ExtendedEntryOrBuilder getHeadersOrBuilder(
                int index) {
            return headers_.get(index);
        }

        public static final int PAYLOAD_ENCODING_FIELD_NUMBER = 6;
        /**
         * Holds either a String or a ByteString. Parsing stores the bytes, and the two getters
         * below switch the held form on demand.
         */
        private Object payloadEncoding_;
        public boolean hasPayloadEncoding() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * A held String is returned as is. A held ByteString is turned into a String by bs.f(),
         * and that String replaces the bytes only when bs.g() holds; otherwise the bytes stay and
         * each call repeats the conversion.
         */
        public String getPayloadEncoding() {
            Object ref = payloadEncoding_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.f();
                if (bs.g()) {
                    payloadEncoding_ = s;
                }
                return s;
            }
        }
        /**
         * A held String is encoded to UTF-8 and the ByteString replaces it, so later serialisation
         * reuses the bytes. A held ByteString is returned directly.
         */
        public ByteString
        getPayloadEncodingBytes() {
            Object ref = payloadEncoding_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                payloadEncoding_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PAYLOAD_TYPE_FIELD_NUMBER = 7;
        /**
         * Uses the same String-or-ByteString storage and lazy switching as payloadEncoding_.
         */
        private Object payloadType_;
        public boolean hasPayloadType() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        public String getPayloadType() {
            Object ref = payloadType_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.f();
                if (bs.g()) {
                    payloadType_ = s;
                }
                return s;
            }
        }
        public ByteString
        getPayloadTypeBytes() {
            Object ref = payloadType_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                payloadType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PAYLOAD_FIELD_NUMBER = 8;
        /**
         * Raw bytes with no text form. Its presence bit is 0x40 in the message, although the
         * builder tracks it as 0x80.
         */
        private ByteString payload_;
        public boolean hasPayload() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        public ByteString getPayload() {
            return payload_;
        }

        /**
         * Sets every field to its default: zero numbers, the immutable empty header list, empty
         * strings and ByteString.a for the payload. It runs before parsing and for the default
         * instance.
         */
        private void initFields() {
            seqid_ = 0L;
            logid_ = 0L;
            service_ = 0;
            method_ = 0;
            headers_ = Collections.emptyList();
            payloadEncoding_ = "";
            payloadType_ = "";
            payload_ = ByteString.a;
        }
        /**
         * Caches the result of isInitialized: -1 means not yet computed, 0 means false and 1 means
         * true. The cache is sound because a frame's fields do not change after construction.
         */
        private byte memoizedIsInitialized = -1;
        @java.lang.Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // Each required field is checked in turn, and the first one missing stores 0 and
            // returns. For example, a frame parsed without tag 32 fails here at hasMethod.
            if (!hasSeqid()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasLogid()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasService()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMethod()) {
                memoizedIsInitialized = 0;
                return false;
            }
            // Each header must have both key and value. One incomplete header makes the whole
            // frame uninitialized.
            for (int i = 0; i < getHeadersCount(); i++) {
                if (!getHeaders(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the present fields in ascending field-number order, then the unknown fields.
         * Absent optional fields write nothing, and an empty header list writes no field 5 at all.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            // Computing the size first fills memoizedSerializedSize here, and does so before any
            // bytes go to the output.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.a(1, seqid_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.a(2, logid_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.a(3, service_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.a(4, method_);
            }
            // Each header is written as its own field 5 entry in list order, which matches how the
            // parser appends them on reading.
            for (int i = 0; i < headers_.size(); i++) {
                output.b(5, headers_.get(i));
            }
            // In the message, bit 0x10 means payloadEncoding. Writing uses the byte form, so a
            // held String is switched to a ByteString at this point.
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBytes(6, getPayloadEncodingBytes());
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBytes(7, getPayloadTypeBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeBytes(8, payload_);
            }
            // Unknown fields go last, so a parse followed by a write keeps them, although they now
            // follow the known fields.
            getUnknownFields().writeTo(output);
        }

        /**
         * Caches the byte count, with -1 meaning not yet computed. It is never reset, which is
         * correct only because the fields are fixed after construction.
         */
        private int memoizedSerializedSize = -1;
        @java.lang.Override
        public int getSerializedSize() {
            // Later calls return the cached number at once. writeTo relies on this because it
            // calls this method before every write.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            // The size adds, for each present field, the cost that CodedOutputStream gives for
            // that field number and value. The order matches writeTo so the two stay in step.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .d(1, seqid_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .d(2, logid_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .e(3, service_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .e(4, method_);
            }
            // Each header adds its own field-5 cost, so the loop adds nothing for an empty list.
            for (int i = 0; i < headers_.size(); i++) {
                size += CodedOutputStream
                        .e(5, headers_.get(i));
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                // computeBytesSize counts the tag, the length prefix and the bytes. Fetching the
                // byte form here also switches a held String to a ByteString, as writeTo does.
                size += CodedOutputStream
                        .computeBytesSize(6, getPayloadEncodingBytes());
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeBytesSize(7, getPayloadTypeBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeBytesSize(8, payload_);
            }
            // Unknown fields add their own size, so the total equals what writeTo emits.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;
        /**
         * Java serialisation of a frame is handed to the superclass's writeReplace.
         */
        @java.lang.Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * All parseFrom and parseDelimitedFrom overloads forward to PARSER. They differ only in
         * the input type and in whether an ExtensionRegistryLite is passed along.
         */
        public static Frame parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.b(data);
        }
        public static Frame parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.c(data, extensionRegistry);
        }
        public static Frame parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.b(data);
        }
        public static Frame parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.b(data, extensionRegistry);
        }
        public static Frame parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.d(input);
        }
        public static Frame parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.f(input, extensionRegistry);
        }
        public static Frame parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.c(input);
        }
        public static Frame parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.e(input, extensionRegistry);
        }
        public static Frame parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return PARSER.b(input);
        }
        public static Frame parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.d(input, extensionRegistry);
        }

        /**
         * Starts an empty builder. Presence bits are all clear, so build fails until seqid, logid,
         * service and method are set.
         */
        public static FrameBuilder newBuilder() { return FrameBuilder.create(); }
        @java.lang.Override
        public FrameBuilder newBuilderForType() { return newBuilder(); }
        /**
         * Starts a builder preloaded with the prototype's present fields, its headers and its
         * unknown fields.
         */
        public static FrameBuilder newBuilder(Frame prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public FrameBuilder copyToBuilder() { return newBuilder(this); }

        /**
         * Variant that the library calls for a builder nested under a parent. It passes the parent
         * to the builder's superclass constructor.
         */
        @java.lang.Override
        protected FrameBuilder newBuilderForType(
                GeneratedMessage.BuilderParent parent) {
            FrameBuilder builder = new FrameBuilder(parent);
            return builder;
        }

        /**
         * Mutable builder for Frame. Its presence bits differ from the message's because bit 0x10
         * marks a private, mutable header list. It uses 0x20 for payloadEncoding, 0x40 for
         * payloadType and 0x80 for payload, and buildPartial shifts these back to 0x10, 0x20 and
         * 0x40.
         */
        public static final class FrameBuilder extends
                GeneratedMessage.Builder implements
                FrameOrBuilder {

            // Overrides of the library's builder methods, forwarding to the typed ones below.
            @java.lang.Override
            public AbstractMessage.Builder b(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return mergeFrom(input, extensionRegistry);
            }

            @java.lang.Override
            public AbstractMessage.Builder b(Message other) {
                return mergeFrom(other);
            }

            @java.lang.Override
            public Message.Builder c(Message other) {
                return mergeFrom(other);
            }

            @java.lang.Override
            public MessageLite.Builder c(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return mergeFrom(input, extensionRegistry);
            }

            @java.lang.Override
            public Object clone() throws CloneNotSupportedException {
                return cloneBuilder();
            }

            @java.lang.Override
            public AbstractMessageLite.Builder d(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return mergeFrom(input, extensionRegistry);
            }

            @java.lang.Override
            public GeneratedMessage.Builder k() {
                return cloneBuilder();
            }

            @java.lang.Override
            public AbstractMessage.Builder l() {
                return cloneBuilder();
            }

            @java.lang.Override
            public Message m() {
                return buildPartial();
            }

            @java.lang.Override
            public Message n() {
                return build();
            }

            @java.lang.Override
            public MessageLite o() {
                return buildPartial();
            }

            @java.lang.Override
            public MessageLite p() {
                return build();
            }

            @java.lang.Override
            public AbstractMessageLite.Builder q() {
                return cloneBuilder();
            }

            @java.lang.Override
            protected GeneratedMessage.FieldAccessorTable a() {
                return frameFieldAccessorTable
                        .ensureFieldAccessorsInitialized(Frame.class, FrameBuilder.class);
            }

            /**
             * Both constructors end in maybeForceBuilderInitialization, so with
             * alwaysUseFieldBuilders set the header field builder exists from the start.
             */
            private FrameBuilder() {
                maybeForceBuilderInitialization();
            }

            private FrameBuilder(
                    GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                // When this flag is set, the headers are handled by headersBuilder from
                // construction onward and headers_ is null.
                if (Frame.alwaysUseFieldBuilders) {
                    getHeadersFieldBuilder();
                }
            }
            private static FrameBuilder create() {
                return new FrameBuilder();
            }

            /**
             * Takes a buildPartial snapshot and merges it into a new builder. As a side effect,
             * buildPartial freezes this builder's header list, so the next header added to either
             * builder copies it first.
             */
            public FrameBuilder cloneBuilder() {
                return create().mergeFrom(buildPartial());
            }

            @java.lang.Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return frameDescriptor;
            }

            @java.lang.Override
            public Frame getDefaultInstanceForType() {
                return Frame.getDefaultInstance();
            }

            /**
             * The same as buildPartial, except that an uninitialized result is not returned: the
             * value of d(result) is thrown instead. For example, a builder with only setSeqid
             * called throws here.
             */
            public Frame build() {
                Frame result = buildPartial();
                if (!result.isInitialized()) {
                    throw d(result);
                }
                return result;
            }

            /**
             * Builds a frame without checking required fields. Each value is copied even when its
             * bit is clear, so the default or last-set value travels along with a cleared presence
             * bit.
             */
            public Frame buildPartial() {
                Frame result = new Frame(this);
                // Remaps builder bits to message bits. For example, a builder with payloadEncoding
                // and payload set holds 0x20|0x80, and the frame gets 0x10|0x40; bits 0x01 to 0x08
                // keep their positions.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.seqid_ = seqid_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.logid_ = logid_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.service_ = service_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.method_ = method_;
                // Without a field builder the list object is shared with the frame. If it is the
                // builder's private mutable list, it is first wrapped as unmodifiable and the
                // mutable bit is cleared, so a later addHeaders copies it rather than changing the
                // built frame.
                if (headersBuilder == null) {
                    if (((bitField0_ & 0x00000010) == 0x00000010)) {
                        headers_ = Collections.unmodifiableList(headers_);
                        bitField0_ = (bitField0_ & ~0x00000010);
                    }
                    result.headers_ = headers_;
                } else {
                    // With a field builder present, the frame takes the list returned by
                    // headersBuilder.e().
                    result.headers_ = headersBuilder.e();
                }
                // Builder bit 0x20 (payloadEncoding) becomes message bit 0x10, since the message
                // has no mutable-list bit.
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.payloadEncoding_ = payloadEncoding_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.payloadType_ = payloadType_;
                // Builder bit 0x80 (payload) becomes message bit 0x40.
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.payload_ = payload_;
                // The remapped bits are set last, after every field value has been copied in.
                result.bitField0_ = to_bitField0_;
                w();
                return result;
            }

            /**
             * A Frame goes to the typed merge below. Any other Message goes to the superclass's b
             * method.
             */
            public FrameBuilder mergeFrom(Message other) {
                if (other instanceof Frame) {
                    return mergeFrom((Frame)other);
                } else {
                    super.b(other);
                    return this;
                }
            }

            /**
             * Merges in one field at a time. Present singular fields in other overwrite this
             * builder's values, absent ones leave them alone, and headers from other are appended
             * after the existing ones.
             */
            public FrameBuilder mergeFrom(Frame other) {
                // Merging the shared default instance would change nothing, so it returns at once.
                if (other == Frame.getDefaultInstance()) return this;
                if (other.hasSeqid()) {
                    setSeqid(other.getSeqid());
                }
                if (other.hasLogid()) {
                    setLogid(other.getLogid());
                }
                if (other.hasService()) {
                    setService(other.getService());
                }
                if (other.hasMethod()) {
                    setMethod(other.getMethod());
                }
                // List path. If this builder holds no headers, it takes other's list object
                // directly and marks it as not private, so the first later add copies it.
                // Otherwise the list is made private and other's headers are appended; for
                // example, 2 existing plus 3 incoming gives 5 in that order.
                if (headersBuilder == null) {
                    if (!other.headers_.isEmpty()) {
                        if (headers_.isEmpty()) {
                            headers_ = other.headers_;
                            bitField0_ = (bitField0_ & ~0x00000010);
                        } else {
                            ensureHeadersIsMutable();
                            headers_.addAll(other.headers_);
                        }
                        A();
                    }
                } else {
                    // Field-builder path. When headersBuilder.d() holds, the field builder is
                    // dropped and other's list is taken as in the list path, and a new field
                    // builder is made only if alwaysUseFieldBuilders is set. Otherwise other's
                    // headers are appended through addAllMessages.
                    if (!other.headers_.isEmpty()) {
                        if (headersBuilder.d()) {
                            headersBuilder.b();
                            headersBuilder = null;
                            headers_ = other.headers_;
                            bitField0_ = (bitField0_ & ~0x00000010);
                            headersBuilder =
                                    Frame.alwaysUseFieldBuilders ?
                                            getHeadersFieldBuilder() : null;
                        } else {
                            headersBuilder.addAllMessages(other.headers_);
                        }
                    }
                }
                // The other message's stored object, String or ByteString, is copied as is without
                // conversion, and it is recorded under the builder's bit 0x20, not the message's
                // 0x10.
                if (other.hasPayloadEncoding()) {
                    bitField0_ |= 0x00000020;
                    payloadEncoding_ = other.payloadEncoding_;
                    A();
                }
                // Likewise, payloadType is recorded under builder bit 0x40 and copied in whatever
                // form other holds.
                if (other.hasPayloadType()) {
                    bitField0_ |= 0x00000040;
                    payloadType_ = other.payloadType_;
                    A();
                }
                // Payload goes through setPayload, which rejects null and sets builder bit 0x80.
                if (other.hasPayload()) {
                    setPayload(other.getPayload());
                }
                // Unknown fields from other are merged in last by c.
                c(other.getUnknownFields());
                return this;
            }

            @java.lang.Override
            public final boolean isInitialized() {
                if (!hasSeqid()) {
                    return false;
                }
                if (!hasLogid()) {
                    return false;
                }
                if (!hasService()) {
                    return false;
                }
                if (!hasMethod()) {
                    return false;
                }
                for (int i = 0; i < getHeadersCount(); i++) {
                    if (!getHeaders(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a whole frame from the stream and merges it into this builder. If parsing
             * fails, the partial frame attached to the exception is merged in the finally block
             * before the exception reaches the caller, so fields read before the error are kept.
             */
            public FrameBuilder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                Frame parsedMessage = null;
                try {
                    parsedMessage = Frame.PARSER.b(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Frame) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            /**
             * Builder presence and ownership bits: 0x01 to 0x08 as in the message, 0x10 for a
             * private mutable header list, 0x20 payloadEncoding, 0x40 payloadType and 0x80
             * payload.
             */
            private int bitField0_;

            private long seqid_ ;
            public boolean hasSeqid() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * Each setter sets its bit, stores the value, calls A() and returns this builder for
             * chaining. The int and long setters take primitives, so they have no null case.
             */
            public FrameBuilder setSeqid(long value) {
                bitField0_ |= 0x00000001;
                seqid_ = value;
                A();
                return this;
            }

            private long logid_ ;
            public boolean hasLogid() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            public FrameBuilder setLogid(long value) {
                bitField0_ |= 0x00000002;
                logid_ = value;
                A();
                return this;
            }

            private int service_ ;
            public boolean hasService() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            public FrameBuilder setService(int value) {
                bitField0_ |= 0x00000004;
                service_ = value;
                A();
                return this;
            }

            private int method_ ;
            public boolean hasMethod() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }
            public FrameBuilder setMethod(int value) {
                bitField0_ |= 0x00000008;
                method_ = value;
                A();
                return this;
            }

            /**
             * Starts as the shared immutable empty list. It may also hold a list taken over from
             * another frame, or be null once headersBuilder has taken over.
             */
            private List<ExtendedEntry> headers_ =
                    Collections.emptyList();
            /**
             * Copy-on-write: the first change after construction, after a merge or after
             * buildPartial copies the current list into a new ArrayList and sets bit 0x10. Later
             * changes edit that copy directly.
             */
            private void ensureHeadersIsMutable() {
                if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                    headers_ = new ArrayList<ExtendedEntry>(headers_);
                    bitField0_ |= 0x00000010;
                }
            }

            /**
             * When this is non-null it owns the headers, headers_ is null, and every header method
             * must go through it instead of the list.
             */
            private RepeatedFieldBuilder<
                    ExtendedEntry, ExtendedEntry.ExtendedEntryBuilder, ExtendedEntryOrBuilder> headersBuilder;

            /**
             * Like getHeaders, this reads from whichever of headers_ or headersBuilder currently
             * holds the headers.
             */
            public int getHeadersCount() {
                if (headersBuilder == null) {
                    return headers_.size();
                } else {
                    return headersBuilder.c();
                }
            }
            public ExtendedEntry getHeaders(int index) {
                if (headersBuilder == null) {
                    return headers_.get(index);
                } else {
                    return headersBuilder.a(index);
                }
            }
            /**
             * On the list path a null value throws NullPointerException before any change is made.
             * On the field-builder path the value is passed to headersBuilder.a unchanged.
             */
            public FrameBuilder addHeaders(ExtendedEntry value) {
                if (headersBuilder == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureHeadersIsMutable();
                    headers_.add(value);
                    A();
                } else {
                    headersBuilder.a(value);
                }
                return this;
            }
            /**
             * Creates the field builder on first use from the current list, passing along whether
             * that list is private (bit 0x10). It then nulls headers_ so the headers have a single
             * owner. Later calls return the same builder.
             */
            private RepeatedFieldBuilder<
                    ExtendedEntry, ExtendedEntry.ExtendedEntryBuilder, ExtendedEntryOrBuilder>
            getHeadersFieldBuilder() {
                if (headersBuilder == null) {
                    headersBuilder = new RepeatedFieldBuilder<
                            ExtendedEntry, ExtendedEntry.ExtendedEntryBuilder, ExtendedEntryOrBuilder>(
                            headers_,
                            ((bitField0_ & 0x00000010) == 0x00000010),
                            z(),
                            y());
                    headers_ = null;
                }
                return headersBuilder;
            }

            /**
             * Holds a String or a ByteString, matching the message field's storage.
             * setPayloadEncoding stores a String, and mergeFrom may store either form.
             */
            private Object payloadEncoding_ = "";
            /**
             * Null throws NullPointerException, and the builder is left unchanged. An empty string
             * is accepted and still sets bit 0x20, so the built frame reports the field as
             * present.
             */
            public FrameBuilder setPayloadEncoding(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000020;
                payloadEncoding_ = value;
                A();
                return this;
            }

            private Object payloadType_ = "";
            /**
             * Same rules as setPayloadEncoding, using builder bit 0x40.
             */
            public FrameBuilder setPayloadType(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                payloadType_ = value;
                A();
                return this;
            }

            private ByteString payload_ = ByteString.a;
            /**
             * Null throws NullPointerException. Otherwise bit 0x80 is set, and buildPartial maps
             * it to message bit 0x40.
             */
            public FrameBuilder setPayload(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                payload_ = value;
                A();
                return this;
            }
        }

        static {
            // The default frame is built with the no-init constructor and then given defaults by
            // initFields, so every field is zero or empty and every presence bit is clear.
            defaultInstance = new Frame(true);
            defaultInstance.initFields();
        }

        /**
         * Key/value pair used as a Frame header. Both fields are required for isInitialized, and
         * both are stored as a String or a ByteString that switches form on demand.
         */
        public static final class ExtendedEntry extends
                GeneratedMessage implements
                ExtendedEntryOrBuilder {
            // Use ExtendedEntry.newBuilder() to construct.
            private ExtendedEntry(GeneratedMessage.Builder<?> builder) {
                super(builder);
                // ExtendedEntryBuilder.buildPartial copies key, value and presence bits after this
                // constructor, so here only the unknown fields come from the builder.
                this.unknownFields = builder.getUnknownFields();
            }
            private ExtendedEntry(boolean noInit) { this.unknownFields =
                    UnknownFieldSet.b(); }

            public Message.Builder toBuilder() {
                return copyToBuilder();
            }

            /**
             * Shared empty entry. ExtendedEntryBuilder.mergeFrom checks for it by identity and
             * returns at once.
             */
            private static final ExtendedEntry defaultInstance;
            public static ExtendedEntry getDefaultInstance() {
                return defaultInstance;
            }

            @java.lang.Override
            public ExtendedEntry getDefaultInstanceForType() {
                return defaultInstance;
            }

            private final UnknownFieldSet unknownFields;
            @java.lang.Override
            public final UnknownFieldSet getUnknownFields() {
                return this.unknownFields;
            }
            /**
             * Parsing constructor behind ExtendedEntry.PARSER, and the one Frame's constructor
             * reaches through readMessage for each tag 42. It reads tags until the end marker or
             * until parseUnknownField returns false.
             */
            private ExtendedEntry(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                // Defaults first, so an entry with only tag 10 keeps value_ as the empty string
                // with hasValue false.
                initFields();
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.a();
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!parseUnknownField(input, unknownFields,
                                        extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is field 1 with wire type 2 (1*8+2): the key, kept as raw
                            // bytes until getKey decodes it.
                            case 10: {
                                ByteString bs = input.m();
                                bitField0_ |= 0x00000001;
                                key_ = bs;
                                break;
                            }
                            // Tag 18 is field 2 (2*8+2): the value, stored the same way as the
                            // key.
                            case 18: {
                                ByteString bs = input.m();
                                bitField0_ |= 0x00000002;
                                value_ = bs;
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // As in Frame, the partial entry is attached to the exception, and any other
                    // IOException is wrapped so that it carries the partial entry too.
                    throw e.setUnfinishedMessage(this);
                } catch (java.io.IOException e) {
                    throw new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    // Runs on success and on failure, so a partial entry also has its unknown
                    // fields set.
                    this.unknownFields = unknownFields.a();
                    makeExtensionsImmutable();
                }
            }
            public static final Descriptors.Descriptor
            getDescriptor() {
                return extendedEntryDescriptor;
            }

            @java.lang.Override
            protected GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return extendedEntryFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ExtendedEntry.class, ExtendedEntryBuilder.class);
            }

            /**
             * Shared parser used by the parseFrom overloads, by ExtendedEntryBuilder.mergeFrom and
             * by Frame's parser for each header.
             */
            public static Parser<ExtendedEntry> PARSER =
                    new AbstractParser() {
                        @java.lang.Override
                        public Object b(
                                CodedInputStream input,
                                ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return parseMessage(input, extensionRegistry);
                        }

                        public ExtendedEntry parseMessage(
                                CodedInputStream input,
                                ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new ExtendedEntry(input, extensionRegistry);
                        }
                    };

            @java.lang.Override
            public Parser<ExtendedEntry> getParserForType() {
                return PARSER;
            }

            /**
             * Presence bits: 0x01 key and 0x02 value. The builder uses the same layout because
             * this type has no repeated field.
             */
            private int bitField0_;
            public static final int KEY_FIELD_NUMBER = 1;
            private Object key_;
            public boolean hasKey() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * A held String is returned as is. A held ByteString is decoded by bs.f() and cached
             * back into key_ only when bs.g() holds.
             */
            public String getKey() {
                Object ref = key_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.f();
                    if (bs.g()) {
                        key_ = s;
                    }
                    return s;
                }
            }
            /**
             * A held String is encoded to UTF-8 and stored in place of itself, so writeTo and
             * getSerializedSize reuse the bytes.
             */
            public ByteString
            getKeyBytes() {
                Object ref = key_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    key_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public static final int VALUE_FIELD_NUMBER = 2;
            private Object value_;
            public boolean hasValue() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * Same conversion and caching rules as getKey, applied to value_.
             */
            public String getValue() {
                Object ref = value_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.f();
                    if (bs.g()) {
                        value_ = s;
                    }
                    return s;
                }
            }
            /**
             * Same rules as getKeyBytes, applied to value_.
             */
            public ByteString
            getValueBytes() {
                Object ref = value_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    value_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Both fields start as the empty string with their bits clear, so an entry is
             * uninitialized until both are read or set.
             */
            private void initFields() {
                key_ = "";
                value_ = "";
            }
            /**
             * Caches the result of isInitialized: -1 means not yet computed, 0 means false and 1
             * means true. This is sound because the entry does not change after construction.
             */
            private byte memoizedIsInitialized = -1;
            @java.lang.Override
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized == 1) return true;
                if (isInitialized == 0) return false;

                // Both the key and the value must be present. An empty string counts as present
                // once its bit is set.
                if (!hasKey()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                if (!hasValue()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                memoizedIsInitialized = 1;
                return true;
            }

            /**
             * Writes the key, then the value, then the unknown fields. A missing field is simply
             * left out.
             */
            @java.lang.Override
            public void writeTo(CodedOutputStream output)
                    throws java.io.IOException {
                // Fills memoizedSerializedSize before any bytes are written, as Frame.writeTo
                // does.
                getSerializedSize();
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeBytes(1, getKeyBytes());
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeBytes(2, getValueBytes());
                }
                getUnknownFields().writeTo(output);
            }

            private int memoizedSerializedSize = -1;
            /**
             * Sums the byte costs of the present fields and the unknown fields, and caches the
             * total for later calls, including Frame's size computation for each header.
             */
            @java.lang.Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += CodedOutputStream
                            .computeBytesSize(1, getKeyBytes());
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += CodedOutputStream
                            .computeBytesSize(2, getValueBytes());
                }
                size += getUnknownFields().getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            private static final long serialVersionUID = 0L;
            @java.lang.Override
            protected Object writeReplace()
                    throws ObjectStreamException {
                return super.writeReplace();
            }

            /**
             * All parse overloads forward to PARSER. They differ only in the input type and in
             * whether a registry is passed along.
             */
            public static ExtendedEntry parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return PARSER.b(data);
            }
            public static ExtendedEntry parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.c(data, extensionRegistry);
            }
            public static ExtendedEntry parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return PARSER.b(data);
            }
            public static ExtendedEntry parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.b(data, extensionRegistry);
            }
            public static ExtendedEntry parseFrom(java.io.InputStream input)
                    throws java.io.IOException {
                return PARSER.d(input);
            }
            public static ExtendedEntry parseFrom(
                    java.io.InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.f(input, extensionRegistry);
            }
            public static ExtendedEntry parseDelimitedFrom(java.io.InputStream input)
                    throws java.io.IOException {
                return PARSER.c(input);
            }
            public static ExtendedEntry parseDelimitedFrom(
                    java.io.InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.e(input, extensionRegistry);
            }
            public static ExtendedEntry parseFrom(
                    CodedInputStream input)
                    throws java.io.IOException {
                return PARSER.b(input);
            }
            public static ExtendedEntry parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.d(input, extensionRegistry);
            }

            /**
             * Starts an empty entry builder, which build rejects until both setKey and setValue
             * have been called.
             */
            public static ExtendedEntryBuilder newBuilder() {
                return ExtendedEntryBuilder.create();
            }
            @java.lang.Override
            public ExtendedEntryBuilder newBuilderForType() {
                return newBuilder();
            }
            /**
             * Starts a builder preloaded with the prototype's present key and value and its
             * unknown fields.
             */
            public static ExtendedEntryBuilder newBuilder(ExtendedEntry prototype) {
                return newBuilder().mergeFrom(prototype);
            }
            public ExtendedEntryBuilder copyToBuilder() {
                return newBuilder(this);
            }

            @java.lang.Override
            protected ExtendedEntryBuilder newBuilderForType(
                    GeneratedMessage.BuilderParent parent) {
                ExtendedEntryBuilder builder = new ExtendedEntryBuilder(parent);
                return builder;
            }

            /**
             * Mutable builder for ExtendedEntry. Its presence bits match the message's one to one,
             * so buildPartial copies them unchanged.
             */
            public static final class ExtendedEntryBuilder extends
                    GeneratedMessage.Builder implements
                    ExtendedEntryOrBuilder {

                // Overrides of the library's builder methods, forwarding to the typed ones below.
                @java.lang.Override
                public AbstractMessage.Builder b(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    return mergeFrom(input, extensionRegistry);
                }

                @java.lang.Override
                public AbstractMessage.Builder b(Message other) {
                    return mergeFrom(other);
                }

                @java.lang.Override
                public Message.Builder c(Message other) {
                    return mergeFrom(other);
                }

                @java.lang.Override
                public MessageLite.Builder c(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    return mergeFrom(input, extensionRegistry);
                }

                @java.lang.Override
                public Object clone() throws CloneNotSupportedException {
                    return cloneBuilder();
                }

                @java.lang.Override
                public AbstractMessageLite.Builder d(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    return mergeFrom(input, extensionRegistry);
                }

                @java.lang.Override
                public GeneratedMessage.Builder k() {
                    return cloneBuilder();
                }

                @java.lang.Override
                public AbstractMessage.Builder l() {
                    return cloneBuilder();
                }

                @java.lang.Override
                public Message m() {
                    return buildPartial();
                }

                @java.lang.Override
                public Message n() {
                    return build();
                }

                @java.lang.Override
                public MessageLite o() {
                    return buildPartial();
                }

                @java.lang.Override
                public MessageLite p() {
                    return build();
                }

                @java.lang.Override
                public AbstractMessageLite.Builder q() {
                    return cloneBuilder();
                }

                @java.lang.Override
                protected GeneratedMessage.FieldAccessorTable a() {
                    return extendedEntryFieldAccessorTable
                            .ensureFieldAccessorsInitialized(ExtendedEntry.class, ExtendedEntryBuilder.class);
                }

                private ExtendedEntryBuilder() {
                    maybeForceBuilderInitialization();
                }

                private ExtendedEntryBuilder(
                        GeneratedMessage.BuilderParent parent) {
                    super(parent);
                    maybeForceBuilderInitialization();
                }
                /**
                 * The branch body is empty, so construction does no extra work whether or not the
                 * flag is set.
                 */
                private void maybeForceBuilderInitialization() {
                    if (ExtendedEntry.alwaysUseFieldBuilders) {
                    }
                }
                private static ExtendedEntryBuilder create() {
                    return new ExtendedEntryBuilder();
                }

                /**
                 * Takes a buildPartial snapshot and merges it into a new builder. The key and
                 * value objects are shared between the two, which does not matter because setters
                 * replace them rather than change them.
                 */
                public ExtendedEntryBuilder cloneBuilder() {
                    return create().mergeFrom(buildPartial());
                }

                @java.lang.Override
                public Descriptors.Descriptor
                getDescriptorForType() {
                    return extendedEntryDescriptor;
                }

                @java.lang.Override
                public ExtendedEntry getDefaultInstanceForType() {
                    return ExtendedEntry.getDefaultInstance();
                }

                /**
                 * Returns the built entry only if both key and value are present. Otherwise the
                 * value of d(result) is thrown.
                 */
                public ExtendedEntry build() {
                    ExtendedEntry result = buildPartial();
                    if (!result.isInitialized()) {
                        throw d(result);
                    }
                    return result;
                }

                /**
                 * Copies key_ and value_ in their current String or ByteString form. Each presence
                 * bit keeps its position, so 0x03 in the builder gives 0x03 in the entry.
                 */
                public ExtendedEntry buildPartial() {
                    ExtendedEntry result = new ExtendedEntry(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.key_ = key_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000002;
                    }
                    result.value_ = value_;
                    result.bitField0_ = to_bitField0_;
                    w();
                    return result;
                }

                /**
                 * An ExtendedEntry goes to the typed merge below. Any other Message goes to the
                 * superclass's b method.
                 */
                public ExtendedEntryBuilder mergeFrom(Message other) {
                    if (other instanceof ExtendedEntry) {
                        return mergeFrom((ExtendedEntry)other);
                    } else {
                        super.b(other);
                        return this;
                    }
                }

                /**
                 * A present key or value in other overwrites this builder's one, and an absent one
                 * leaves it untouched. The stored object is copied without conversion, and unknown
                 * fields are merged in last by c.
                 */
                public ExtendedEntryBuilder mergeFrom(ExtendedEntry other) {
                    if (other == ExtendedEntry.getDefaultInstance()) return this;
                    if (other.hasKey()) {
                        bitField0_ |= 0x00000001;
                        key_ = other.key_;
                        A();
                    }
                    if (other.hasValue()) {
                        bitField0_ |= 0x00000002;
                        value_ = other.value_;
                        A();
                    }
                    c(other.getUnknownFields());
                    return this;
                }

                @java.lang.Override
                public final boolean isInitialized() {
                    if (!hasKey()) {
                        return false;
                    }
                    if (!hasValue()) {
                        return false;
                    }
                    return true;
                }

                /**
                 * Parses an entry and merges it in. On failure, the partial entry from the
                 * exception is merged in the finally block before the exception is rethrown.
                 */
                public ExtendedEntryBuilder mergeFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    ExtendedEntry parsedMessage = null;
                    try {
                        parsedMessage = ExtendedEntry.PARSER.b(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (ExtendedEntry) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }
                /**
                 * Builder presence bits: 0x01 key and 0x02 value, the same layout as the message.
                 */
                private int bitField0_;

                private Object key_ = "";
                public boolean hasKey() {
                    return ((bitField0_ & 0x00000001) == 0x00000001);
                }
                /**
                 * Null throws NullPointerException and leaves the builder unchanged. Any other
                 * String, including the empty one, sets bit 0x01.
                 */
                public ExtendedEntryBuilder setKey(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000001;
                    key_ = value;
                    A();
                    return this;
                }

                private Object value_ = "";
                public boolean hasValue() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }
                /**
                 * Same rules as setKey, using bit 0x02.
                 */
                public ExtendedEntryBuilder setValue(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000002;
                    value_ = value;
                    A();
                    return this;
                }
            }

            static {
                // The default entry has an empty key and value with both bits clear, so its
                // isInitialized is false.
                defaultInstance = new ExtendedEntry(true);
                defaultInstance.initFields();
            }
        }

        /**
         * Declares no accessors of its own, so code typed against it sees only the
         * MessageOrBuilder methods.
         */
        public interface ExtendedEntryOrBuilder extends
                MessageOrBuilder {

        }
    }

    /**
     * Like ExtendedEntryOrBuilder, it adds nothing to MessageOrBuilder, so typed getters are
     * reached through Frame or FrameBuilder directly.
     */
    public interface FrameOrBuilder extends
            MessageOrBuilder {

    }

    /**
     * Assigned once in the static block below and returned by Frame.getDescriptor and
     * FrameBuilder.getDescriptorForType.
     */
    private static final Descriptors.Descriptor
            frameDescriptor;
    /**
     * Built in the static block with one name per field. ensureFieldAccessorsInitialized binds it
     * to the message and builder classes the first time reflective access needs it.
     */
    private static
    GeneratedMessage.FieldAccessorTable
            frameFieldAccessorTable;
    private static final Descriptors.Descriptor
            extendedEntryDescriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            extendedEntryFieldAccessorTable;

    /**
     * Returns the file descriptor that the assigner callback stored during static initialisation.
     */
    public static Descriptors.FileDescriptor
    getFileDescriptor() {
        return fileDescriptor;
    }
    private static Descriptors.FileDescriptor
            fileDescriptor;
    static {
        String[] descriptorData = {
                ""
        };
        // The callback stores the built root in fileDescriptor and returns null, so no extension
        // registry is supplied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @java.lang.Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        fileDescriptor = root;
                        return null;
                    }
                };
        // Builds the file descriptor with no dependency files. The assigner runs during this call,
        // which is why getFileDescriptor can be read on the next line.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[0], assigner);
        // Frame's descriptor is element 0 of the list returned by g() on the file descriptor, so
        // Frame must be the first message type in the file.
        frameDescriptor =
                (Descriptors.Descriptor) getFileDescriptor().g().get(0);
        // Eight names in field-number order, from Seqid (1) to Payload (8), one for each Frame
        // field.
        frameFieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                frameDescriptor,
                new String[] { "Seqid", "Logid", "Service", "Method", "Headers", "PayloadEncoding", "PayloadType",
                        "Payload", });
        // ExtendedEntry's descriptor is element 0 of frameDescriptor.i(), which places it as a
        // type nested under Frame rather than at file level.
        extendedEntryDescriptor =
                (Descriptors.Descriptor) frameDescriptor.i().get(0);
        // Two names, Key and Value, for fields 1 and 2 of ExtendedEntry.
        extendedEntryFieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                extendedEntryDescriptor,
                new String[] { "Key", "Value", });
    }
}
