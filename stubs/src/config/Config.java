// Replacement for the renamed configuration class of the emoji library. The program only names it
// as a constructor parameter type (TaggedDelegate's tag 19) and calls nothing on it.
package config;

/**
 * Emoji settings.
 */
public class Config {
}
