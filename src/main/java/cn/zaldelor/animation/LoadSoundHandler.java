/*
 * Script command for the shared SoundManager with two forms. With two or more arguments it sets
 * music channel arg0 to the file named by arg1; otherwise arg0 is a config node listing sound
 * effects to load.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CallFrame;
import cn.zaldelor.script.vm.CommandHandler;
import cn.zaldelor.script.vm.ConfigNode;

final class LoadSoundHandler implements CommandHandler {

	@Override
	public final int call(CallFrame context, int arity) {
		SoundManager soundManager = SoundManager.getInstance();
		if (arity >= 2) {
			soundManager.setChannel(ValueConverter.asNumber(context.getArg(0)).intValue(), 
					ValueConverter.asString(context.getArg(1)));
		} else {
			soundManager.loadSounds((ConfigNode) context.getArg(0));
		}
		return 0;
	}

} // LoadSoundHandler
