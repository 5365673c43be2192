/*
 * Encrypts and decrypts password-protected backups as JSON envelopes that hold a PBKDF2 salt, an
 * AES-GCM nonce and the ciphertext, and reads backup files through a content resolver with a size
 * cap. The same class also serves as an indexed source of timed layout entries, as a registry that
 * groups keyed primitives by identifier, and as a builder of HMAC parameters. Its public Object
 * fields are shared by these roles and hold a different type in each, so an instance works only
 * with the methods whose casts match what it was built or filled with. The static crypto methods
 * need no instance, and what encryptBackup returns is the input decryptBackup expects.
 */
package app.backup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;

import charset.TextCharsets;

import app.keys.ByteArrayKey;
import app.keys.PrimitiveEntry;

import layout.InlineSpan;
import layout.StyleSpec;
import layout.TextLayoutTree;

import mac.HashType;
import mac.HmacParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.crypto.tink.CryptoFormat;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;

import org.json.JSONException;
import org.json.JSONObject;

import util.Closeables;

import subtitle.IndexedSource;

import text.BitmapTextItem;
import text.TextItem;

import host.AppContext;

import util.ArrayUtil;

public final class BackupHandler implements IndexedSource {

    /**
     * encryptBackup writes these format constants into each envelope, and decryptBackup requires
     * version, iteration count, salt length and nonce length to match them exactly, so changing
     * any of them makes older backups unreadable.
     */
    private static final int BACKUP_VERSION = 1;
    private static final int SALT_BYTES = 16;
    private static final int NONCE_BYTES = 12;
    private static final int GCM_TAG_BYTES = 16;
    private static final int PBKDF2_ITERATIONS = 210_000;
    private static final int KEY_BITS = 256;
    /**
     * The file cap is 25,165,824 bytes and the plaintext cap is 16,777,216 bytes; the larger file
     * cap leaves room for Base64, which grows the ciphertext by about a third, and for the JSON
     * field names.
     */
    private static final int MAX_BACKUP_FILE_BYTES = 24 * 1024 * 1024;
    private static final int MAX_BACKUP_PLAINTEXT_BYTES = 16 * 1024 * 1024;

    /**
     * The meaning of these untyped fields depends on the role. The layout constructor stores the
     * tree, style specs, encoded bitmaps, a read-only parent map and sorted times in them.
     * addPrimitive reads ids as a map, entries as a list and slots as the primary. buildParameters
     * reads them as sizes and hash types, and readBackupFile reads parent as the app context. A
     * mismatched cast throws ClassCastException.
     */
    public Object parent;
    public Object slots;
    public Object variants;
    public Object entries;
    public Object ids;
    public Object executor;
    public Object pendingResult;
    public Object pendingBackup;

    /**
     * Stores the maps as given, except parents, which is wrapped read-only, and snapshots the
     * tree's times into a sorted long array. The TreeSet drops duplicates and sorts ascending, so
     * a tree reporting 300, 100, 300 yields ids {100, 300}.
     */
    public BackupHandler(TextLayoutTree textLayoutTree, HashMap parents, HashMap specs, HashMap nodeToCachedBitmap) {
        this.parent = textLayoutTree;
        this.slots = specs;
        this.variants = nodeToCachedBitmap;
        this.entries = Collections.unmodifiableMap(parents);
        TreeSet<Long> times = new TreeSet<>();
        textLayoutTree.collectTimes(times, false);
        long[] sortedTimes = new long[times.size()];
        Iterator<Long> iterator = times.iterator();

        for (int index = 0; iterator.hasNext(); ++index) {
            sortedTimes[index] = iterator.next();
        }

        this.ids = sortedTimes;
    }

    /**
     * Runs its checks in order: encoded size, format tag, version and iteration count, then the
     * decoded salt, nonce and ciphertext lengths. Any mismatch throws IllegalArgumentException
     * before the slow key derivation runs. A wrong password or altered ciphertext fails GCM tag
     * verification in doFinal, which throws AEADBadTagException, a BadPaddingException subtype,
     * instead of returning garbled text.
     */
    public static String decryptBackup(String payload, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Charset charset = TextCharsets.DEFAULT;
        byte[] payloadBytes = payload.getBytes(charset);
        // The size check comes before JSON parsing, so an oversized document is rejected without
        // being parsed.
        if (!(payloadBytes.length <= MAX_BACKUP_FILE_BYTES)) throw new IllegalArgumentException("Failed requirement.");
        JSONObject json = new JSONObject(payload);
        if (!"sample-encrypted-backup".equals(json.getString("format"))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (json.getInt("version") != BACKUP_VERSION || json.getInt("iterations") != PBKDF2_ITERATIONS) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        byte[] salt = Base64.decode(json.getString("salt"), 0);
        byte[] nonce = Base64.decode(json.getString("nonce"), 0);
        byte[] ciphertext = Base64.decode(json.getString("ciphertext"), 0);
        // The ciphertext limit is the plaintext cap plus the tag: 16,777,216 + 16 = 16,777,232
        // bytes, which is the largest output encryptBackup can produce.
        if (salt.length != SALT_BYTES || nonce.length != NONCE_BYTES || ciphertext.length > MAX_BACKUP_PLAINTEXT_BYTES + GCM_TAG_BYTES) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        byte[] derivedKey = deriveKey(salt, password);

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length equals GCM_TAG_BYTES times 8 and must match the length used
            // by encryptBackup.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derivedKey, "AES"), new GCMParameterSpec(128, nonce));
            byte[] plaintext = cipher.doFinal(ciphertext);
            return new String(plaintext, charset);
        } finally {
            // Zeroing in finally clears the derived key whether decryption succeeds or throws.
            Arrays.fill(derivedKey, 0, derivedKey.length, (byte) 0);
        }
    }

    /**
     * Runs PBKDF2 with HMAC-SHA256 over the password and salt for 210,000 rounds, producing 256
     * bits, a 32-byte AES-256 key. The same salt and password give the same key, which is how
     * decryptBackup rebuilds the key from the stored salt. clearPassword in finally wipes the
     * spec's internal copy even if the factory lookup throws.
     */
    public static byte[] deriveKey(byte[] salt, String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] passwordChars = password.toCharArray();
        PBEKeySpec spec = new PBEKeySpec(passwordChars, salt, PBKDF2_ITERATIONS, KEY_BITS);

        byte[] encoded;
        try {
            encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Objects.requireNonNull(encoded);
        } finally {
            spec.clearPassword();
        }

        return encoded;
    }

    /**
     * Each call draws a fresh random salt and nonce, so encrypting the same content twice gives
     * different envelopes; GCM needs a nonce that does not repeat under one key, and a new salt
     * also gives a new key. JCE GCM appends the 16-byte tag to the ciphertext, so 100 plaintext
     * bytes become 116 ciphertext bytes.
     */
    public static String encryptBackup(String content, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        byte[] plaintext = content.getBytes(TextCharsets.DEFAULT);
        if (!(plaintext.length <= MAX_BACKUP_PLAINTEXT_BYTES)) throw new IllegalArgumentException("Failed requirement.");
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_BYTES];
        random.nextBytes(salt);
        byte[] nonce = new byte[NONCE_BYTES];
        random.nextBytes(nonce);
        byte[] derivedKey = deriveKey(salt, password);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derivedKey, "AES"), new GCMParameterSpec(128, nonce));
        byte[] ciphertext = cipher.doFinal(plaintext);
        Arrays.fill(derivedKey, 0, derivedKey.length, (byte) 0);

        JSONObject json = (new JSONObject())
                .put("format", "sample-encrypted-backup")
                .put("version", BACKUP_VERSION)
                .put("iterations", PBKDF2_ITERATIONS);
        // Flag 2 is Base64.NO_WRAP, which keeps each value on one line; decryptBackup decodes with
        // the default flag 0, which accepts this.
        JSONObject withNonce = json.put("salt", Base64.encodeToString(salt, 2)).put("nonce", Base64.encodeToString(nonce, 2));
        Objects.requireNonNull(ciphertext);
        return withNonce.put("ciphertext", Base64.encodeToString(ciphertext, 2)).toString();
    }

    @Override
    public int indexOf(long l) {
        long[] times = (long[]) this.ids;
        int index = ArrayUtil.binarySearchCeil(times, l, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Validates the key, parses it through Tink's registry and computes its output prefix. It then
     * files the entry both in the identifier map held in ids and in the list held in entries. A
     * null ids marks the builder as finished, so calls after build throw. RAW keys get a null id
     * requirement because their output carries no key id.
     */
    public void addPrimitive(Object p, Object fullPrimitive, Keyset.Key key, boolean isPrimary) throws GeneralSecurityException {
        if ((ConcurrentHashMap) this.ids == null) {
            throw new IllegalStateException("addPrimitive cannot be called after build");
        } else if (p == null && fullPrimitive == null) {
            throw new GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set");
        } else if (key.getStatus() != KeyStatusType.ENABLED) {
            throw new GeneralSecurityException("only ENABLED key is allowed");
        } else {
            Integer idRequirement = key.getKeyId();
            if (key.getOutputPrefixType() == OutputPrefixType.RAW) {
                idRequirement = null;
            }

            Key parsedKey = MutableSerializationRegistry.globalInstance().parseKeyWithLegacyFallback(ProtoKeySerialization.create(key.getKeyData().getTypeUrl(), key.getKeyData().getValue(), key.getKeyData().getKeyMaterialType(), key.getOutputPrefixType(), idRequirement), InsecureSecretKeyAccess.get());
            byte[] prefix;
            // Branches on the enum ordinal. Ordinal 1 gives version byte 1, and ordinals 2 and 4
            // give version byte 0, each followed by the 4-byte big-endian key id. Ordinal 3 gives
            // the raw prefix, and anything else, including 0, throws. For example, key id 42 under
            // ordinal 1 gives bytes 01 00 00 00 2A.
            switch (key.getOutputPrefixType().ordinal()) {
                case 1:
                    prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(key.getKeyId()).array();
                    break;
                case 2:
                case 4:
                    prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(key.getKeyId()).array();
                    break;
                case 3:
                    prefix = CryptoFormat.RAW_PREFIX;
                    break;
                default:
                    throw new GeneralSecurityException("unknown output prefix type");
            }

            PrimitiveEntry entry = new PrimitiveEntry(p, fullPrimitive, prefix, key.getStatus(), key.getOutputPrefixType(), key.getKeyId(), key.getKeyData().getTypeUrl(), parsedKey);
            Map<ByteArrayKey, List<PrimitiveEntry>> primitives = (Map<ByteArrayKey, List<PrimitiveEntry>>) this.ids;
            List entryList = (List) this.entries;
            List<PrimitiveEntry> single = new ArrayList<>();
            single.add(entry);
            // Copies the identifier so the map key holds its own array, unaffected by later
            // changes to the entry's array.
            byte[] identifier = entry.identifier != null ? Arrays.copyOf(entry.identifier, entry.identifier.length) : null;

            ByteArrayKey lookupKey = new ByteArrayKey(identifier);
            // put returns any list already stored under this identifier. If there is one, the slot
            // is rewritten as the old entries plus the new one, so entries sharing an identifier
            // stay in insertion order, and every stored list is unmodifiable.
            List<PrimitiveEntry> previous = primitives.put(lookupKey, Collections.unmodifiableList(single));
            if (previous != null) {
                List<PrimitiveEntry> merged = new ArrayList<>();
                merged.addAll(previous);
                merged.add(entry);
                primitives.put(lookupKey, Collections.unmodifiableList(merged));
            }

            entryList.add(entry);
            // The primary is kept in slots, and a second primary throws. The check runs after the
            // entry has already been filed in the map and the list.
            if (isPrimary) {
                if ((PrimitiveEntry) this.slots != null) {
                    throw new IllegalStateException("you cannot set two primary primitives");
                }

                this.slots = entry;
            }

        }
    }

    @Override
    public final long keyIdAt(int i) {
        return ((long[]) this.ids)[i];
    }

    @Override
    public List buildEntries(long l) {
        TextLayoutTree root = (TextLayoutTree) this.parent;
        Map globalStyles = (Map) this.entries;
        HashMap regions = (HashMap) this.slots;
        HashMap images = (HashMap) this.variants;
        ArrayList imagePairs = new ArrayList();
        root.collectImages(l, root.regionId, imagePairs);
        TreeMap textItems = new TreeMap();
        root.collectText(l, false, root.regionId, textItems);
        root.applyStyles(l, globalStyles, regions, root.regionId, textItems);
        ArrayList items = new ArrayList();

        // create bitmap items for regions that carry an image
        for (Object imagePair : imagePairs) {
            // pair.second looks up the encoded bitmap and pair.first looks up the region spec; an
            // image with no bitmap string is skipped.
            Pair pair = (Pair) imagePair;
            String encodedBitmap = (String) images.get(pair.second);
            if (encodedBitmap == null) {
                continue;
            }

            //decode base64 bitmap string to true bitmap
            byte[] bitmapBytes = Base64.decode(encodedBitmap, 0);
            // BitmapFactory.decodeByteArray returns null for undecodable bytes, and that null goes
            // into the item unchanged.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            StyleSpec spec = (StyleSpec) regions.get(pair.first);
            float position = spec.position;
            float line = spec.line;
            int lineAnchor = spec.lineAnchor;
            float width = spec.width;
            float height = spec.height;
            int verticalType = spec.verticalType;
            // Only position, line, anchor, width, height and vertical type come from the region;
            // every other argument is a fixed constant.
            items.add(
                    new BitmapTextItem(null, null, null, bitmap, line, 0, lineAnchor, position, 0, Integer.MIN_VALUE, -3.4028235E38F, width, height, false, -16777216, verticalType, 0.0F, 0));
        }

        Iterator iterator = textItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry textEntry = (Map.Entry) iterator.next();
            StyleSpec spec = (StyleSpec) regions.get(textEntry.getKey());
            TextItem item = (TextItem) textEntry.getValue();
            /*
            * For removing extra InlineSpan:
            * 1. Check span for each position
            * 2. Remove span if they're founded
            * */
            //region start of text trimming
            SpannableStringBuilder text = (SpannableStringBuilder) item.text;
            // Deletes the text covered by each InlineSpan. The spans are fetched once up front,
            // and getSpanStart and getSpanEnd read their current bounds, which the builder shifts
            // as earlier replacements shorten the text.
            for (InlineSpan span : text.getSpans(0, text.length(), InlineSpan.class)) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
            }

            // work on trailing and leading space, remove excess
            for (int index = 0; index < text.length(); ++index) {
                if (text.charAt(index) == ' ') {
                    int runEnd = index + 1;
                    int runStart = runEnd;
                    while (runEnd < text.length() && text.charAt(runEnd) == ' ') {
                        runEnd++;
                    }

                    int extraSpaces = runEnd - runStart;
                    if (extraSpaces > 0) {
                        text.delete(index, index + extraSpaces);
                    }
                }
            }
            if (text.length() > 0 && text.charAt(0) == ' ') {
                text.delete(0, 1);
            }
            // drop a space right after a line break
            for (int index = 0; index < text.length() - 1; ++index) {
                if (text.charAt(index) == '\n') {
                    int next = index + 1;
                    if (text.charAt(next) == ' ') {
                        text.delete(next, index + 2);
                    }
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                text.delete(text.length() - 1, text.length());
            }
            // drop a space right before a line break
            for (int index = 0; index < text.length() - 1; ++index) {
                if (text.charAt(index) == ' ') {
                    int next = index + 1;
                    if (text.charAt(next) == '\n') {
                        text.delete(index, next);
                    }
                }
            }
            // Removes only one trailing newline, so "x\n\n" becomes "x\n".
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            //region end of Text trimming

            // apply the region style and add the built item
            item.line = spec.line;
            item.lineType = spec.lineType;
            item.lineAnchor = spec.lineAnchor;
            item.position = spec.position;
            item.size = spec.width;
            item.textSize = spec.textSize;
            item.textSizeType = spec.textSizeType;
            item.verticalType = spec.verticalType;
            items.add(item.build());
        }

        return items;
    }

    /**
     * Requires every field to be set: parent as the AES key size, ids as the HMAC key size,
     * entries as the tag size in bytes, slots as the hash type and variants as the variant. The
     * tag may not exceed the digest length: 20, 28, 32, 48 or 64 bytes from SHA1 up to SHA512. For
     * SHA256, a tag of 32 passes and 33 throws. The arguments are passed as AES size, HMAC size,
     * tag size, variant, hash type.
     */
    public HmacParameters buildParameters() throws GeneralSecurityException {
        if ((Integer) this.parent == null) {
            throw new GeneralSecurityException("AES key size is not set");
        }
        if ((Integer) this.ids == null) {
            throw new GeneralSecurityException("HMAC key size is not set");
        }
        Integer tagSize = (Integer) this.entries;
        if (tagSize == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if ((HashType) this.slots == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if ((HashType) this.variants == null) {
            throw new GeneralSecurityException("variant is not set");
        }

        int tagBytes = tagSize;
        HashType hashType = (HashType) this.slots;
        if (hashType == HashType.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (hashType == HashType.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (hashType == HashType.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (hashType == HashType.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else {
            // Any hash type other than the five listed throws before the tag length is checked.
            if (hashType != HashType.SHA512) {
                throw new GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
            }

            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        }

        return new HmacParameters((Integer) this.parent, (Integer) this.ids, (Integer) this.entries, (HashType) this.variants, (HashType) this.slots);
    }

    @Override
    public int size() {
        return ((long[]) this.ids).length;
    }


    /**
     * Streams the document in 8 KiB chunks and checks the cap before each write, so the total may
     * reach MAX_BACKUP_FILE_BYTES exactly, but one byte more throws IllegalArgumentException. On
     * any error, the stream and the error are passed to Closeables.closeFinally and the error is
     * rethrown. On success, the stream is closed after the loop.
     */
    public byte[] readBackupFile(Uri uri) throws IOException {
        InputStream stream = ((AppContext) this.parent).getContentResolver().openInputStream(uri);
        // ContentResolver.openInputStream can return null, which becomes an IllegalStateException
        // here.
        if (stream == null) {
            throw new IllegalStateException("Could not open document.");
        }

        byte[] content;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];

            for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                if (output.size() + read > MAX_BACKUP_FILE_BYTES) {
                    throw new IllegalArgumentException("Backup exceeds size limit.");
                }

                output.write(buffer, 0, read);
            }

            content = output.toByteArray();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Closeables.closeFinally(stream, e);
            }
        }

        stream.close();
        return content;
    }

    /**
     * Leaves every field null, so addPrimitive throws at once and buildParameters throws "AES key
     * size is not set" until the public fields are assigned.
     */
    public BackupHandler() {}

}
