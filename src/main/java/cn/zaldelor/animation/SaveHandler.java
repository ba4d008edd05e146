/*
 * Script command that takes no arguments and asks the GameScreen given at construction to save
 * itself to file.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;

final class SaveHandler implements CommandHandler {
	private GameScreen state;
	
	SaveHandler(GameScreen state) {
		this.state = state;
	}

	@Override
	public final int call(CallFrame context, int arity) {
		state.saveToFile();
		return 0;
	}

} // SaveHandler
