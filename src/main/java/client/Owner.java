package client;

/**
 * The owner a Settings holder is attached to.
 */
public class Owner {
}
