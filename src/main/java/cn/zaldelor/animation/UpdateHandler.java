package cn.zaldelor.animation;

import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;

final class UpdateHandler implements CommandHandler {
	private GameScreen state;
	
	UpdateHandler(GameScreen state) {
		this.state = state;
	}

	@Override
	public final int call(CallFrame context, int arity) {
		// Writes the current state to file and returns no values.
		state.saveToFile();
		return 0;
	}

} // UpdateHandler
