package config;

/**
 * A value that lookups in a configuration fill in.
 */
public final class ConfigValue {
}
