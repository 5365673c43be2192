// Stand-in for the Vosk speech model: the served engine has no Arm library and no Chinese model
// can be had. It reads the word list shipped beside the model, one word a line.
package org.vosk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Model implements AutoCloseable {
    public List<String> words;

    public Model(String path) throws IOException {
        // A missing words.txt throws IOException, as Vosk's Model does when loading fails.
        this.words = Files.readAllLines(new File(path, "words.txt").toPath(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        this.words = null;
    }
}
