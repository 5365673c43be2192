/*
 * Contract that turns Tink key material into a primitive and names the key and primitive classes
 * it handles.
 */
package app.keys;

import com.google.crypto.tink.Key;

import java.security.GeneralSecurityException;

public interface KeyManager {
    Object createPrimitive(Key material) throws GeneralSecurityException;

    Class getKeyClass();

    Class getPrimitiveClass();
}
