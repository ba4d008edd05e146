package cn.zaldelor.animation;

import compat.util.ObjectMap;

import cn.zaldelor.script.lib.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;

import com.badlogic.gdx.audio.a_2;
import com.badlogic.gdx.audio.b_2;

import java.util.Collection;

/**
 * Manages music channels and sound effects.
 */
public final class SoundManager {
	/** Single instance for game use */
	private final static SoundManager instance = new SoundManager();
	/**
	 * Sound effects keyed by the file name they were loaded from.
	 */
	private ObjectMap sounds;
	private a_2 channels[];
	/** Is sound enable */
	private boolean enabled;
	
	private SoundManager() {
		sounds = new ObjectMap();
		// Five channel slots. Larger indexes are ignored by the channel methods, and negative ones
		// throw.
		channels = new a_2[5];
	}
	
	/**
	 * Get sound manager instance.
	 */
	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * Play channel.
	 */
	public final void playChannel(int index) {
		if (enabled) {
			// Does nothing while sound is disabled or when the slot is empty.
			if (index < channels.length && channels[index] != null) {
				channels[index].e();
				channels[index].f();
				channels[index].a();
			}
		}
	}
	
	/**
	 * Set channel sound.
	 */
	public final void setChannel(int index, String soundName) {
		if (index < channels.length) {
			if (channels[index] != null) {
				channels[index].dispose();
			}
			// Replacing a channel works even while disabled, and the previous one is disposed
			// first.
			channels[index] = com.badlogic.gdx.g.c.b(com.badlogic.gdx.g.e.b("data/" + soundName));
		}
	}
	
	/**
	 * Load sounds.
	 */
	public final void loadSounds(ConfigNode node) {
		if (node != null && node.size() > 0) {
			// Node entries are 1-based, and an entry that fails to load is skipped without
			// stopping the rest.
			for (int i = 1; i <= node.size(); i++) {
				try {
					String name = ValueConverter.asString(node.get(i));
					b_2 sound = com.badlogic.gdx.g.c.a(com.badlogic.gdx.g.e.b("data/" + name));
					sounds.put(name, sound);
				} catch (Exception e) {
					continue;
				}
			} // for
		} // if
	}
	
	/**
	 * Play sound.
	 */
	public final void playSound(String soundName) {
		if (enabled) {
			if (sounds != null) {
				b_2 sound = (b_2) sounds.get(soundName);
				if (sound != null) {
					sound.a();
				} // if
			} // if
		} // if
	}

	/**
	 * Is sound enable.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enable sound.
	 */
	public final void enable() {
		enabled = true;
		// Enabling restarts only channel 0, and only when d() returns false.
		if (channels[0] != null && !channels[0].d()) {
			channels[0].e();
			channels[0].f();
			channels[0].a();
		}
	}
	
	/**
	 * Pause channel 1.
	 */
	public final void pauseChannel() {
		// Only channel 1 is affected.
		if (1 < channels.length && channels[1] != null) {
			channels[1].b();
		}
	}
	
	/**
	 * Unload all sounds.
	 */
	public final void disable() {
		// Nothing is disposed unless sound is enabled. After pauseAll has cleared the flag, this
		// call does nothing.
		if (enabled) {
			enabled = false;
			for (a_2 channel: channels) {
				if (channel != null) {
					channel.c();
					channel.dispose();
				} // if
			} // for
			java.util.Iterator<b_2> iter = ((Collection<b_2>) sounds.values()).iterator();
			while (iter.hasNext()) {
				iter.next().dispose();
			}
		} // if
	}

	/**
	 * Pause all sounds.
	 */
	public final void pauseAll() {
		if (enabled) {
			// Clearing the flag also blocks playSound and playChannel until enable is called.
			enabled = false;
			for (a_2 channel: channels) {
				if (channel != null) {
					channel.b();
				} // if
			} // for
		} // if
	}
} // SoundManager
