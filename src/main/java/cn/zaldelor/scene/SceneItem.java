/*
 * Contract for scene tree items: per-frame updates, messaging, child management, load and remove
 * hooks, and opaque and active flags.
 */
package cn.zaldelor.scene;

import java.util.Collection;

public interface SceneItem {

	void update(float deltaSeconds);

	void sendMessage(int msgId, Object sender, Object data);

	void addChild(SceneItem child);

	void onLoad();

	void lateUpdate(float extrapolationSeconds);

	void onRemove();

	void clearChildren();

	boolean isOpaque();

	boolean isActive();

	Collection getChildren();

}
