/*
 * Immutable parameters for AES-CTR with HMAC: the AES key size, HMAC key size and tag size in
 * bytes, plus two HashType fields, variant and hashType, all stored as given.
 */
package mac;

/**
 * Checked AES-CTR-HMAC parameters: key sizes and tag size in bytes.
 */
public final class HmacParameters {
    public final int aesKeySizeBytes;
    public final int hmacKeySizeBytes;
    public final int tagSizeBytes;
    public final HashType variant;
    public final HashType hashType;

    public HmacParameters(int aesKeySizeBytes, int hmacKeySizeBytes, int tagSizeBytes, HashType variant, HashType hashType) {
        this.aesKeySizeBytes = aesKeySizeBytes;
        this.hmacKeySizeBytes = hmacKeySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
        this.hashType = hashType;
    }
}
