/*
 * Script command that reports the view size by pushing the static view width and height as doubles
 * and returning two results.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;

final class GetViewHandler implements CommandHandler {

	@Override
	public final int call(CallFrame context, int arity) {
		context.push(Double.valueOf(GameScreen.viewWidth), 
				Double.valueOf(GameScreen.viewHeight));
		return 2;
	}

} // GetViewHandler
