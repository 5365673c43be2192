/*
 * Enum with the single value NONE, the only parser choice offered.
 */
package parsing;

/**
 * The subtitle parsers a container reader may use; NONE leaves subtitles unparsed.
 */
public enum ParserFactories {
    NONE
}
