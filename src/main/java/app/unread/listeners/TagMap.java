/*
 * A raw HashMap subclass that adds no fields or methods.
 */
package app.unread.listeners;

import java.util.HashMap;

public final class TagMap extends HashMap {
}
