/*
 * Turns one Serializable into bytes with ObjectOutputStream and reads one object back; a failed
 * write or read comes back as null.
 */
package app.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from bytes; null when it fails.
 */
public class Serializer {

    public static byte[] serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffered bytes, so toByteArray is called only after the
        // try block ends.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // An object graph holding a field that cannot be serialized fails here with
            // NotSerializableException, which is an IOException.
            return null;
        }
        return bytes.toByteArray();
    }

    public static Serializable deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // Empty or corrupt bytes, and classes this app does not contain, end here as null.
            return null;
        }
    }
}
