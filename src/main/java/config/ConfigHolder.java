/*
 * Configuration read across threads: both fields are volatile, so a write on one thread is seen by
 * a later read on another. currentData returns data as the ModelSource answer.
 */
package config;

import model.ModelSource;

import option.OptionValue;

/**
 * The running configuration: the option it plays now and the data it shows.
 */
public final class ConfigHolder implements ModelSource {
    public volatile OptionValue playing;
    public volatile Object data;

    @Override
    public Object currentData() {
        return data;
    }
}
