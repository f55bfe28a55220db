package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A helper used to (de)serialize objects to/from streams. 
 *
 * @param <T> The type of object to read/write to a stream.
 */
public interface SerialisationHelper<T> {

    /**
     * Reads an object from the given input stream.
     * 
     * @param in The {@link InputStream} to read from.
     * @return an Object instance created from the input stream.
     * @throws IOException
     * @throws InvalidObjectException
     */
    public T readObject(InputStream in) throws IOException, InvalidObjectException;
    
    /**
     * Writes the given object to an output stream.
     * 
     * @param out The {@link OutputStream} to write to.
     * @param object The Object instance to write.
     */
    public void writeObject(OutputStream out, T object) throws IOException;
}
