/*
 * Runs the backup channel's methods through a launched Dart harness. call waits for the answer;
 * send returns an Answer at once, which completes later, after answerPicker has responded to the
 * document picker. Encrypt and decrypt round-trip a passphrase-protected JSON envelope, while save
 * and open go through the system picker and report refusals as error codes. Each test launches its
 * own harness and uses TemporaryFolder files as the picked documents.
 */
package com.lanlenix.theresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import example.Dart;

import host.Engine;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Dart dart = Dart.launch();

    private String encrypt(String plaintext) {
        // Always uses the passphrase pass; the result is the JSON envelope as a string.
        return (String) dart.call("backup", "encrypt", Map.of("plaintext", plaintext, "passphrase", "pass")).result;
    }

    private Engine.Answer decrypt(String encrypted, String passphrase) {
        return dart.call("backup", "decrypt", Map.of("encrypted", encrypted, "passphrase", passphrase));
    }

    @Test
    public void encryptThenDecrypt() throws Exception {
        String encrypted = encrypt("notes: 你好");
        // Non-ASCII text survives the round trip.
        assertEquals("notes: 你好", decrypt(encrypted, "pass").result);
        assertEquals("bad_password", decrypt(encrypted, "wrong").errorCode);
        // An empty passphrase gives its own invalid_input code, not bad_password.
        assertEquals("invalid_input", decrypt(encrypted, "").errorCode);
        // Changing the envelope's iterations or format field makes decryption fail with
        // backup_error, even with the right passphrase.
        String otherCount = new JSONObject(encrypted).put("iterations", 100000).toString();
        assertEquals("backup_error", decrypt(otherCount, "pass").errorCode);
        String otherFormat = new JSONObject(encrypted).put("format", "other").toString();
        assertEquals("backup_error", decrypt(otherFormat, "pass").errorCode);
    }

    @Test
    public void saveWritesAndVerifiesThePickedFile() throws Exception {
        File file = folder.newFile();
        Engine.Answer answer = dart.send("backup", "save", Map.of("encrypted", "{\"a\":1}", "filename", "Theresa-backup-2024-01-02.theresa"));
        // answerPicker hands the picked file back and returns the intent that opened the picker,
        // so its action and title can be checked.
        Intent picker = dart.answerPicker(file);
        dart.awaitUntil(() -> answer.done);
        assertEquals(Boolean.TRUE, answer.result);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Theresa-backup-2024-01-02.theresa", picker.getStringExtra(Intent.EXTRA_TITLE));
        // The file holds exactly the encrypted text.
        assertEquals("{\"a\":1}", Files.readString(file.toPath()));
    }

    @Test
    public void saveRefusals() {
        // A filename outside the expected backup pattern is refused at once, with no picker shown.
        Engine.Answer badName = dart.call("backup", "save", Map.of("encrypted", "x", "filename", "backup.theresa"));
        assertEquals("invalid_input", badName.errorCode);
        Engine.Answer cancelled = dart.send("backup", "save", Map.of("encrypted", "x", "filename", "Theresa-backup-1.theresa"));
        // Answering the picker with null completes the answer with neither a result nor an error.
        dart.answerPicker(null);
        dart.awaitUntil(() -> cancelled.done);
        assertNull(cancelled.errorCode);
        assertNull(cancelled.result);
    }

    @Test
    public void openGivesThePickedFilesText() throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), "saved backup");
        Engine.Answer answer = dart.send("backup", "open", Map.of());
        // A second open while the first still waits on the picker is refused as busy.
        assertEquals("busy", dart.call("backup", "open", Map.of()).errorCode);
        Intent picker = dart.answerPicker(file);
        dart.awaitUntil(() -> answer.done);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("saved backup", answer.result);
    }

    @Test
    public void openRefusesAFilePast24MiB() throws Exception {
        File file = folder.newFile();
        try (RandomAccessFile large = new RandomAccessFile(file, "rw")) {
            // setLength makes the file one byte over 24 MiB without writing any contents.
            large.setLength(24 * 1024 * 1024 + 1);
        }
        Engine.Answer answer = dart.send("backup", "open", Map.of());
        dart.answerPicker(file);
        dart.awaitUntil(() -> answer.done);
        // One byte past the limit is enough to get file_error.
        assertEquals("file_error", answer.errorCode);
    }
}
