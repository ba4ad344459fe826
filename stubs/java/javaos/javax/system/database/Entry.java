package javaos.javax.system.database;

/**
 * Stand-in for the JavaOS system database entry (the "business card" an older JavaPOS loader
 * handed to a device service). Outside code that no registry serves; the services only take it
 * as a constructor parameter type and call nothing on it, so the JavaPOS loader passes null.
 */
public class Entry {
}
