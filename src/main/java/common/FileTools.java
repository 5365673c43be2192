/*
 * File helpers with no shared state. copyAssetDir recurses into asset folders and hands each file
 * to copyAssetFile, which recreates the asset's path under root. deleteRecursively removes
 * children before their parent. sniffHeif reads box headers only through the input's peek position
 * and resets it in finally, so the caller reads from the same place afterwards.
 */
package common;

import android.content.res.AssetManager;

import extractor.StreamInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.ParsableByteArray;

public final class FileTools {
    /**
     * Box type codes are held as big-endian ints of four characters and compared with readInt
     * results.
     */
    private static final int FTYP = 0x66747970;
    private static final int MPVD = 0x6d707664;
    private static final int[] HEIF_BRANDS = {0x68656963, 0x68656978, 0x68657663, 0x68657678, 0x6d696631, 0x6d736631};

    public static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which is then deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A file that is already gone counts as success, so deleting twice is not an error. A
        // child's result is ignored, but a child left behind makes its parent's delete fail.
        return file.delete() || !file.exists();
    }

    // Copies the asset folder dir, and every folder under it, to root/dir.
    public static void copyAssetDir(AssetManager assets, String dir, File root) throws IOException {
        for (String name : assets.list(dir)) {
            String path = dir + "/" + name;
            // Any path that lists no children is copied as a file.
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                copyAssetDir(assets, path, root);
            } else {
                copyAssetFile(assets, path, root);
            }
        }
    }

    public static void copyAssetFile(AssetManager assets, String path, File root) throws IOException {
        File target = new File(root, path);
        // The folders down to target are created first. The result of mkdirs is ignored, so a
        // failure surfaces as an exception from FileOutputStream.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // The copy runs in 8 KB pieces until read returns -1. try-with-resources closes both
            // streams even when the copy fails.
            for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Peeks, never consumes: true when the file opens with an ftyp box of a HEIF brand, and with
     * motionPhoto set, when an mpvd box follows among the top-level boxes.
     */
    public static boolean sniffHeif(StreamInput input, boolean motionPhoto) {
        // 16 bytes hold a box header with a 64-bit large size.
        ParsableByteArray header = new ParsableByteArray(16);
        try {
            if (!input.peekFully(header.data, 0, 12)) {
                return false;
            }
            // The first box's size, read as an unsigned 32-bit value, fixes where the next
            // top-level box starts.
            long size = header.readUnsignedInt();
            // Only the major brand, bytes 8 to 11 of the ftyp box, is compared against the list.
            if (header.readInt() != FTYP || !isHeifBrand(header.readInt())) {
                return false;
            }
            if (!motionPhoto) {
                return true;
            }
            // The peek position now sits at byte 12, so size - 12 reaches the next box; a 24-byte
            // ftyp skips 12 more bytes.
            long skip = size - 12;
            // The loop ends, returning false, as soon as either peek call reports false.
            while (input.advancePeekPosition(skip) && input.peekFully(header.data, 0, 8)) {
                header.setPosition(0);
                size = header.readUnsignedInt();
                if (header.readInt() == MPVD) {
                    return true;
                }
                int headerSize = 8;
                // Size 1 means a 64-bit size follows in the next 8 bytes, and the header is then
                // 16 bytes long. For an ordinary header, a size of 40 skips 32 bytes.
                if (size == 1) {
                    if (!input.peekFully(header.data, 8, 8)) {
                        return false;
                    }
                    size = header.readUnsignedLong();
                    headerSize = 16;
                }
                skip = size - headerSize;
            }
            return false;
        } finally {
            // The peek is reset on every return path, so sniffing never changes what the next read
            // sees.
            input.resetPeekPosition();
        }
    }

    private static boolean isHeifBrand(int brand) {
        for (int heifBrand : HEIF_BRANDS) {
            if (brand == heifBrand) {
                return true;
            }
        }
        return false;
    }
}
