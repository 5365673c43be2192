/*
 * A mutable record of the last known state of an options queue. find picks which option counts as
 * current, and update stores the latest data.
 */
package cache;

import config.ConfigHolder;
import config.ConfigValue;

import data.DataKey;

import option.OptionValue;

/**
 * What is known of a queue of options: its key, its head, the selected one, the current one, and
 * the data they were last updated with.
 */
public final class CacheEntry {
    public DataKey key;
    public OptionValue head;
    public OptionValue selected;
    public OptionValue current;
    public ConfigValue configValue;
    public Object data;

    // The option that the configuration plays, when the queue holds it; otherwise the head.
    public static OptionValue find(ConfigHolder config, DataKey key, OptionValue head, ConfigValue value) {
        // When playing is null or not among the key's items, for example after the queue was
        // replaced, the head is returned, and that may itself be null.
        OptionValue playing = config.playing;
        return playing != null && key.items.contains(playing) ? playing : head;
    }

    public void update(Object data) {
        this.data = data;
    }
}
