package app.keys;

import core.KeyMaterial;

import java.security.GeneralSecurityException;

/**
 * Builds primitives from key material and reports the key and primitive types.
 */
public interface KeyManager {
    Object createPrimitive(KeyMaterial material) throws GeneralSecurityException;

    Class getKeyClass();

    Class getPrimitiveClass();
}
