/*
 * Adapts seven Proxy message types to the SerialisationHelper interface so that generic stream
 * code such as ObjectCommunicatorImpl can read and write them. Each nested class only delegates.
 * readObject calls the message type's static parseFrom on the given stream, and writeObject calls
 * writeTo on the object. No nested class holds state, so callers can create instances freely.
 * RuleBaseCommunicatorImpl creates a new CommandSerializer or CommandResponseSerializer for each
 * communicator it builds.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms.util.SerialisationHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProxySerializationHelpers {

    /**
     * Used for the rule base endpoint, whose requests and replies are both Command messages,
     * including batched REQUESTS and RESPONSES.
     */
    public static final class CommandSerializer implements SerialisationHelper<Proxy.Command> {
        @Override
        public Proxy.Command readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.Command.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.Command object) throws IOException {
            // Nothing here closes the stream, so closing it stays with the caller.
            object.writeTo(outputStream);
        }
    }
    
    /**
     * Used by the deletion poller in RuleBaseCommunicatorImpl.onDelete, which reads a single
     * CommandResponse rather than a wrapping Command.
     */
    public static final class CommandResponseSerializer implements SerialisationHelper<Proxy.CommandResponse> {
        @Override
        public Proxy.CommandResponse readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.CommandResponse.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.CommandResponse object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    
    public static final class RecordedEventSerializer implements SerialisationHelper<Proxy.RecordedEvent> {
        @Override
        public Proxy.RecordedEvent readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.RecordedEvent.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.RecordedEvent object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    
    /**
     * The remaining serializers follow the same parseFrom and writeTo pattern. Passing a null
     * object to any writeObject fails with a NullPointerException at the writeTo call.
     */
    public static final class ConfigurationSerializer implements SerialisationHelper<Proxy.Configuration> {
        @Override
        public Proxy.Configuration readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.Configuration.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.Configuration object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    
    public static final class RuleListSerializer implements SerialisationHelper<Proxy.RuleList> {
        @Override
        public Proxy.RuleList readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.RuleList.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.RuleList object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    
    public static final class RegistrationListSerializer implements SerialisationHelper<Proxy.RegistrationList> {
        @Override
        public Proxy.RegistrationList readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.RegistrationList.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.RegistrationList object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    
    public static final class RegistrationSerializer implements SerialisationHelper<Proxy.Registration> {
        @Override
        public Proxy.Registration readObject(InputStream inputStream) throws IOException, InvalidObjectException {
            return Proxy.Registration.parseFrom(inputStream);
        }
        @Override
        public void writeObject(OutputStream outputStream, Proxy.Registration object) throws IOException {
            object.writeTo(outputStream);
        }
    }
    

}
