/*
 * Script command that writes four arguments to GameScreen statics: view width and height cut to
 * int (480.9 becomes 480), then unit scale and render scale as floats.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;

final class SetViewHandler implements CommandHandler {

	@Override
	public final int call(CallFrame context, int arity) {
		GameScreen.viewWidth = (int) ValueConverter.asNumber(context.getArg(0)).doubleValue();
		GameScreen.viewHeight = (int) ValueConverter.asNumber(context.getArg(1)).doubleValue();
		GameScreen.unitScale = (float) ValueConverter.asNumber(context.getArg(2)).doubleValue();
		GameScreen.renderScale = (float) ValueConverter.asNumber(context.getArg(3)).doubleValue();
		return 0;
	}

} // SetViewHandler
