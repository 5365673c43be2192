/*
 * Tests BackupHandler in two roles: as a keyset holder that groups Tink primitives by output
 * prefix, and as a builder of HMAC parameters that checks every field. It also covers the KMS
 * client lookup and ByteArrayKey, which serves as the map key. The handler's generic fields change
 * meaning with use: ids holds the prefix map or the HMAC key size, entries the full entry list or
 * the tag size, and slots the primary entry or the hash type. Each test builds its own handler, so
 * those roles never mix.
 */
package app.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.backup.BackupHandler;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KmsClient;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mac.HashType;
import mac.HmacParameters;

import org.junit.Test;

public class KeySetTest {
    private static Keyset.Key key(int id, OutputPrefixType prefixType, KeyStatusType status) {
        // The key material is only a marker string; the tests look at prefix type, id and status.
        KeyData data = KeyData.newBuilder().setTypeUrl("type.googleapis.com/test.Key").setValue(ByteString.copyFromUtf8("k" + id)).setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC).build();
        return Keyset.Key.newBuilder().setKeyData(data).setKeyId(id).setOutputPrefixType(prefixType).setStatus(status).build();
    }

    private static BackupHandler keySet() {
        BackupHandler handler = new BackupHandler();
        // addPrimitive needs the map and the list in place before its first call; the last refusal
        // below shows that a null map is rejected.
        handler.ids = new ConcurrentHashMap<>();
        handler.entries = new ArrayList<>();
        return handler;
    }

    private static List<PrimitiveEntry> entriesFor(BackupHandler handler, int... prefix) {
        byte[] bytes = new byte[prefix.length];
        for (int i = 0; i < prefix.length; i++) {
            bytes[i] = (byte) prefix[i];
        }
        // ByteArrayKey compares by content, so a new key with the same bytes finds the stored
        // list.
        return ((Map<ByteArrayKey, List<PrimitiveEntry>>) handler.ids).get(new ByteArrayKey(bytes));
    }

    @Test
    public void entriesAreGroupedByOutputPrefix() throws Exception {
        BackupHandler handler = keySet();
        // A TINK key's prefix is 0x01 followed by its 4-byte big-endian id, here 1, 1, 2, 3, 4.
        handler.addPrimitive("p1", null, key(0x01020304, OutputPrefixType.TINK, KeyStatusType.ENABLED), true);
        handler.addPrimitive("p2", null, key(7, OutputPrefixType.LEGACY, KeyStatusType.ENABLED), false);
        // LEGACY and CRUNCHY both use 0x00 plus the id, so the two keys with id 7 share one list
        // in insertion order. This call passes only the full primitive.
        handler.addPrimitive(null, "p3", key(7, OutputPrefixType.CRUNCHY, KeyStatusType.ENABLED), false);
        // RAW keys have an empty prefix.
        handler.addPrimitive("p4", null, key(9, OutputPrefixType.RAW, KeyStatusType.ENABLED), false);

        assertEquals("p1", entriesFor(handler, 1, 1, 2, 3, 4).get(0).primitive);
        List<PrimitiveEntry> shared = entriesFor(handler, 0, 0, 0, 0, 7);
        assertEquals(2, shared.size());
        assertEquals("p2", shared.get(0).primitive);
        assertEquals("p3", shared.get(1).fullPrimitive);
        assertEquals("p4", entriesFor(handler).get(0).primitive);
        assertEquals(4, ((List) handler.entries).size());
        // The entry added with the primary flag becomes slots.
        assertEquals("p1", ((PrimitiveEntry) handler.slots).primitive);
    }

    @Test
    public void addPrimitiveRefusals() throws Exception {
        BackupHandler handler = keySet();
        handler.addPrimitive("p", null, key(1, OutputPrefixType.TINK, KeyStatusType.ENABLED), true);
        // A second primary is refused even when it has a different key id.
        assertThrows(IllegalStateException.class, () -> handler.addPrimitive("p", null, key(2, OutputPrefixType.TINK, KeyStatusType.ENABLED), true));
        // Disabled keys are refused.
        assertThrows(GeneralSecurityException.class, () -> handler.addPrimitive("p", null, key(3, OutputPrefixType.TINK, KeyStatusType.DISABLED), false));
        // At least one of the two primitives must be given.
        assertThrows(GeneralSecurityException.class, () -> handler.addPrimitive(null, null, key(4, OutputPrefixType.TINK, KeyStatusType.ENABLED), false));
        handler.ids = null;
        assertThrows(IllegalStateException.class, () -> handler.addPrimitive("p", null, key(5, OutputPrefixType.TINK, KeyStatusType.ENABLED), false));
    }

    private static String refusal(BackupHandler handler) {
        return assertThrows(GeneralSecurityException.class, handler::buildParameters).getMessage();
    }

    @Test
    public void parametersNeedEveryFieldAndATagWithinTheHash() throws Exception {
        BackupHandler handler = new BackupHandler();
        // Fields are checked in a fixed order, so each step sets one more field to reach the next
        // message: parent, ids, entries, slots, variants.
        assertEquals("AES key size is not set", refusal(handler));
        handler.parent = 16;
        assertEquals("HMAC key size is not set", refusal(handler));
        handler.ids = 32;
        assertEquals("tag size is not set", refusal(handler));
        handler.entries = 20;
        assertEquals("hash type is not set", refusal(handler));
        handler.slots = HashType.SHA1;
        assertEquals("variant is not set", refusal(handler));
        handler.variants = HashType.SHA256;

        // Largest allowed tag per hash, indexed by ordinal. A tag equal to the limit is accepted,
        // and one byte more is refused with a message naming the size, the limit and the hash.
        int[] largest = {20, 28, 32, 48, 64};
        for (HashType hash : HashType.values()) {
            int limit = largest[hash.ordinal()];
            handler.slots = hash;
            handler.entries = limit;
            HmacParameters parameters = handler.buildParameters();
            assertEquals(limit, parameters.tagSizeBytes);
            assertSame(hash, parameters.hashType);
            handler.entries = limit + 1;
            assertEquals("Invalid tag size in bytes " + (limit + 1) + "; can be at most " + limit + " bytes for " + hash, refusal(handler));
        }
    }

    @Test
    public void clientsServeOnlyAndroidKeystoreUris() throws Exception {
        // Claims support for every URI, so any refusal must come from the registry.
        KmsClient client = new KmsClient() {
            @Override
            public boolean doesSupport(String keyUri) {
                return true;
            }

            @Override
            public KmsClient withCredentials(String credentialPath) {
                return this;
            }

            @Override
            public KmsClient withDefaultCredentials() {
                return this;
            }

            @Override
            public Aead getAead(String keyUri) {
                return null;
            }
        };
        // The registry's client list is static; the finally block removes this client so later
        // tests don't find it.
        KmsClientRegistry.clients.add(client);
        try {
            assertSame(client, KmsClientRegistry.getClientFor("Android-Keystore://x"));
            // Only Android-Keystore URIs are handed to clients; another scheme is refused with a
            // message naming the URI.
            GeneralSecurityException refused = assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClientFor("aws-kms://k"));
            assertEquals("No KMS client does support: aws-kms://k", refused.getMessage());
        } finally {
            KmsClientRegistry.clients.remove(client);
        }
    }

    @Test
    public void byteArrayKeysOrderAndCompare() {
        ByteArrayKey shorter = new ByteArrayKey(new byte[]{127});
        ByteArrayKey negative = new ByteArrayKey(new byte[]{(byte) 0x80, 0});
        ByteArrayKey positive = new ByteArrayKey(new byte[]{0x7f, 0});
        // Here a one-byte key sorts before a two-byte one.
        assertTrue(shorter.compareTo(negative) < 0);
        // Bytes compare as signed values: 0x80 is -128 and sorts before 0x7f.
        assertTrue(negative.compareTo(positive) < 0);
        assertEquals(positive, new ByteArrayKey(new byte[]{0x7f, 0}));
        assertEquals(positive.hashCode(), new ByteArrayKey(new byte[]{0x7f, 0}).hashCode());
        assertNotEquals(positive, negative);
        // toString gives the bytes as hex digits, two per byte.
        assertEquals("8000", negative.toString());
    }
}
