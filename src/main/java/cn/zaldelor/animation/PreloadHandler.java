/*
 * Script command that fills the Animation, SpriteSheet and texture caches ahead of use from a list
 * node, choosing the loader by file ending.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;
import cn.zaldelor.script.vm.ConfigNode;

import com.badlogic.gdx.graphics.TextureCache;

/**Preloads the animations, sprite sheets and images listed in a node.*/
final class PreloadHandler implements CommandHandler {

	@Override
	public final int call(CallFrame context, int arity) {
		ConfigNode node = (ConfigNode) context.getArg(0);
		if (node != null && node.size() > 0) {
			// Node entries are indexed from 1 up to size, inclusive.
			for (int i = 1; i <= node.size(); i++) {
				String name = ValueConverter.asString(node.get(i));
				// Names with no matching ending are skipped. Only the bare suffix is compared, so
				// both "walk.xani" and "walkxani" load as animations.
				if (name.endsWith("xani")) {
					Animation.load(name);
				} else if (name.endsWith("xmod")) {
					SpriteSheet.load(name);
				} else if (name.endsWith("png")) {
					TextureCache.load("data/" + name, true);
				}
			}
		}
		return 0;
	}

} // PreloadHandler
