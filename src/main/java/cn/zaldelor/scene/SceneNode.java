/*
 * Base scene tree node with two child collections: children, which update and lateUpdate visit,
 * and attachedChildren, which getChildren returns. attachChild and removeFromParent report changes
 * with message 0 carrying Integer 1 or 0. sendMessage forwards each message up the parent chain.
 * Every input handler returns false.
 */
package cn.zaldelor.scene;

import util.collection.CollectionFactory;

import com.badlogic.gdx.InputProcessor;

import java.util.Collection;
import java.util.Iterator;

public abstract class SceneNode implements SceneItem, InputProcessor {

	private Collection children;

	private Collection attachedChildren;

	private SceneNode parent;

	private boolean active = true;

	private boolean opaque = false;

	public void update(float deltaSeconds) {
		if (children != null) {
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				SceneItem child = (SceneItem) iterator.next();
				child.update(deltaSeconds);
			}
		}

	}

	/**
	 * Without an override, a message climbs to the node that has no parent and stops there.
	 */
	public void sendMessage(int msgId, Object sender, Object data) {
		if (parent != null) {
			parent.sendMessage(msgId, sender, data);
		}
	}

	/**
	 * The child must be a SceneNode, because its parent is set through a cast; the collection is
	 * created on first use.
	 */
	public final void addChild(SceneItem child) {
		if (children == null) {
			children = new CollectionFactory().create();
		}

		((SceneNode) child).parent = this;
		children.add(child);

	}

	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		return false;
	}

	public void onLoad() {
	}

	public void lateUpdate(float extrapolationSeconds) {
		if (children != null) {
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				SceneItem child = (SceneItem) iterator.next();
				child.lateUpdate(extrapolationSeconds);
			}
		}

	}

	public final void attachChild(SceneItem child) {
		if (attachedChildren == null) {
			attachedChildren = new CollectionFactory().create();
		}

		attachedChildren.add(child);
		((SceneNode) child).parent = this;
		// The attach notice starts at this node, so an override here sees it before the parent
		// chain does.
		sendMessage(0, child, new Integer(1));

	}

	public boolean keyDown(int keycode) {

		return false;
	}

	public boolean touchUp(int screenX, int screenY, int pointer,
			int button) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	public void onRemove() {
	}

	/**
	 * Attached membership is checked first, and only if that fails is the node removed from the
	 * parent's update children. Only the attached case sends the removal message. The parent field
	 * itself stays set.
	 */
	public final void removeFromParent() {
		if (parent != null) {
			boolean remove = false;

			// remove from attached children collection
			if (parent.attachedChildren != null) {
				remove = parent.attachedChildren.remove(this);
				if (remove) {
					onRemove();
				}
			}

			// if not a part of the attached collection, remove from the update
			// collection
			if (remove) {
				parent.sendMessage(0, this, new Integer(0));
			} else {
				if (parent.children != null) {
					if (this != null) {
						remove = parent.children.remove(this);
					}

					if (remove) {
						onRemove();
					}
				}
			}

		}
	}

	public final void clearChildren() {
		if (attachedChildren != null) {
			Iterator iterator = attachedChildren.iterator();
			while (iterator.hasNext()) {
				SceneItem child = (SceneItem) iterator.next();
				// Attached children are cleared recursively, and each sends message 0 with Integer
				// 0 from itself, which by default forwards to this node.
				child.clearChildren();
				child.onRemove();
				child.sendMessage(0, this, new Integer(0));
			}
			attachedChildren.clear();
		}

		if (children != null) {
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				SceneItem child = (SceneItem) iterator.next();
				// Update children only get onRemove, with no recursive clearing and no message.
				child.onRemove();
			}
			children.clear();
		}

	}

	public final boolean isOpaque() {
		return opaque;
	}

	public final void clearOpaque() {
		opaque = false;
	}

	public final boolean isActive() {
		return active;
	}

	public final void activate() {
		active = true;
	}

	public final Collection getChildren() {
		// Returns null until attachChild has been called, and never returns the update children.
		return attachedChildren;
	}

}
