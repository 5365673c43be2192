/*
 * Runs a scripted session from system properties. It launches the app, grants the microphone and
 * feeds it the given audio once, with no hold. It then sends each semicolon-separated call,
 * answers any picker the call opened, waits for the answer, and prints it along with the events
 * that arrived since the last print. After the last call it waits until the activity's
 * currentState is 0 and prints the remaining events.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: mvn -B test -Dtest=Play -Dcalls='CHANNEL METHOD [JSON]; ...'
 * [-Dmicrophone=PCM_OR_WAV] [-Dpicker=FILE]. Prints every answer and event.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        Dart dart = Dart.launch();
        dart.grantMicrophone();
        String microphone = System.getProperty("microphone");
        Dart.microphone(microphone == null ? new byte[0] : pcm(new File(microphone)), null);
        String picker = System.getProperty("picker");
        int printed = 0;
        // Each call is split into at most three parts, so the JSON arguments may contain spaces. A
        // blank segment, such as one after a trailing semicolon, is skipped.
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            if (parts.length == 3) {
                // Values go into the map as org.json returns them, so a nested object stays a
                // JSONObject.
                JSONObject json = new JSONObject(parts[2]);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    arguments.put(key, json.get(key));
                }
            }
            host.Engine.Answer answer = dart.send(parts[0], parts[1], arguments);
            // The picker is answered after the send and before the wait, so a call that opens the
            // picker can complete. Without -Dpicker, an open picker is cancelled.
            dart.answerPicker(picker == null ? null : new File(picker));
            dart.awaitUntil(() -> answer.done);
            System.out.println(parts[0] + " " + parts[1] + " -> " + answer);
            printed = print(dart.events(), printed);
        }
        dart.awaitUntil(() -> dart.activity.currentState == 0);
        print(dart.events(), printed);
    }

    /**
     * Prints the events from index from onward and returns the new size, which the caller passes
     * back next time so each event prints once.
     */
    private static int print(List<Object> events, int from) {
        for (Object event : events.subList(from, events.size())) {
            System.out.println("event " + event);
        }
        return events.size();
    }

    // A WAV file gives its data chunk; any other file is taken as raw PCM.
    private static byte[] pcm(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A file shorter than four bytes can never read as RIFF, so it is returned as raw PCM.
        if (!new String(bytes, 0, Math.min(4, bytes.length), StandardCharsets.US_ASCII).equals("RIFF")) {
            return bytes;
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Chunks start after the 12-byte RIFF header. Each chunk has an 8-byte header, a
        // four-letter id followed by a little-endian length, then its body, so the next chunk
        // starts 8 + length bytes later. For example, a chunk of length 16 at offset 12 puts the
        // next chunk at 36.
        for (int chunk = 12; chunk + 8 <= bytes.length; chunk += 8 + wav.getInt(chunk + 4)) {
            if (new String(bytes, chunk, 4, StandardCharsets.US_ASCII).equals("data")) {
                // When the declared length runs past the end of the file, the data is cut at the
                // end of the file.
                return Arrays.copyOfRange(bytes, chunk + 8, Math.min(bytes.length, chunk + 8 + wav.getInt(chunk + 4)));
            }
        }
        throw new IOException("No data chunk in " + file);
    }
}
