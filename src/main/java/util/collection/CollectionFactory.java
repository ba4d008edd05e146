package util.collection;

import java.util.Collection;

/**
 * Makes the collections the scene tree and the game keep their items in.
 */
public class CollectionFactory {

	public Collection create() {
		return new ObjectList();
	}

}
