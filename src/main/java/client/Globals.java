package client;

import app.render.Archive;

/**
 * Shared state of the client package.
 */
public final class Globals {
   /**
    * Archive that definitions are loaded from; set through Definition.setProvider.
    */
   public static Archive definitionArchive;
}
