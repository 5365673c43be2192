/*
 * An immutable record of one Tink key in a key set, built entirely from constructor arguments: its
 * primitives, output prefix, status, prefix type, numeric id, type name and Key object.
 */
package app.keys;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;

/**
 * One key of a key set with its primitives; identifier is the prefix that its output carries.
 */
public final class PrimitiveEntry {
    public final Object primitive;
    public final Object fullPrimitive;
    /**
     * The array is stored as given, so changing it later changes this entry.
     */
    public final byte[] identifier;
    public final KeyStatusType status;
    public final OutputPrefixType outputPrefixType;
    public final int keyId;
    public final String keyType;
    public final Key key;

    public PrimitiveEntry(Object primitive, Object fullPrimitive, byte[] identifier, KeyStatusType status, OutputPrefixType outputPrefixType, int keyId, String keyType, Key key) {
        this.primitive = primitive;
        this.fullPrimitive = fullPrimitive;
        this.identifier = identifier;
        this.status = status;
        this.outputPrefixType = outputPrefixType;
        this.keyId = keyId;
        this.keyType = keyType;
        this.key = key;
    }
}
