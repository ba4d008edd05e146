package compat.util;

import java.util.HashMap;

/**
 * A raw hash map from objects to objects; the game's one map class.
 */
public class ObjectMap extends HashMap {

}
