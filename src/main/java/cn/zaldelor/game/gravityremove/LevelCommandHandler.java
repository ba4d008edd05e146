/*
 * Sends each level-building command from Lua to the PhysicsScene that GameManager holds. There is
 * one instance per command name, and the name fixed at construction picks the switch branch on
 * every call.
 */
package cn.zaldelor.game.gravityremove;

import cn.zaldelor.game.screen.PhysicsScene;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;
import cn.zaldelor.script.vm.ConfigNode;

/** The level-building commands Lua calls on "game"; each goes to the level being built. */
final class LevelCommandHandler implements CommandHandler {
	private final String command;

	LevelCommandHandler(String command) {
		this.command = command;
	}

	@Override
	public final int call(CallFrame context, int arity) {
		// This is read on each call, so commands reach whichever scene replayLevel built last. The
		// scene must exist before Lua's init runs these commands.
		PhysicsScene scene = GameManager.getInstance().getPhysicsScene();
		// A name that matches no case does nothing.
		switch (command) {
		case "createBody":
			scene.createBody((ConfigNode) context.getArg(0));
			break;
		case "addButton":
			scene.addButton((ConfigNode) context.getArg(0));
			break;
		case "spawnEffects":
			scene.spawnEffects((ConfigNode) context.getArg(0), ValueConverter.asNumber(context.getArg(1)).intValue());
			break;
		case "setLevelConfig":
			scene.setLevelConfig((ConfigNode) context.getArg(0));
			break;
		case "loadBackground":
			scene.loadBackground(ValueConverter.asString(context.getArg(0)));
			break;
		case "moveCamera":
			scene.moveCamera(ValueConverter.asNumber(context.getArg(0)).floatValue(),
					ValueConverter.asNumber(context.getArg(1)).floatValue());
			break;
		}
		// Zero means no values go back to Lua.
		return 0;
	}
}
