/*
 * Script command taking an event handler and a number. It sets the handler's position to that
 * number, truncated through long to int, then installs the handler on the game screen.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;
import cn.zaldelor.script.vm.EventHandler;

final class SetPositionHandler implements CommandHandler {
	private GameScreen state;
	
	SetPositionHandler(GameScreen state) {
		this.state = state;
	}

	@Override
	public final int call(CallFrame context, int arity) {
		EventHandler eventHandler = (EventHandler) context.getArg(0);
		eventHandler.setPosition((int) ValueConverter.asNumber(context.getArg(1))
				.longValue());
		this.state.setEventHandler(eventHandler);
		return 0;
	}

} // SetPositionHandler
