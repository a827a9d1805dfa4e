package EvraTix;

import java.io.OutputStream;

/**
 * Defines the methods a byte sink must support.
 */
interface ByteSink {

    /**
     * Writes bytes from an array.
     * 
     * @param source   The source array
     * @param srcIndex The index of the first byte to write
     * @param length   The number of bytes to write.
     */
    void write(byte[] source, int srcIndex, int length);
    
    /**
     * Returns the offset in streams.
     * 
     * @return The position of the next byte to be written.
     */
    long getPosition();
    
    /**
     * Seeks to a new position in the stream.
     * 
     * @param value The position to seek to.
     */
    void setPosition(long value);
    
    /**
     * Returns the underlying output stream.
     * 
     * @return An `OutputStream` object.
     */
    OutputStream getStream();

    /**
     * Returns the length of the data written.
     * 
     * @return The length of the data in stream in bytes.
     */
    long getLength();
}
