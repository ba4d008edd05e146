package util.collection;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A raw list of objects; the game's one list class. A walk over it sees the items as they were
 * when it began, so screens and bodies may be added and removed while the list is being walked.
 */
public class ObjectList extends CopyOnWriteArrayList {

}
