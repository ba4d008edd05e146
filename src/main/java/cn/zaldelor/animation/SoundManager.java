package cn.zaldelor.animation;

import compat.util.ObjectMap;

import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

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
	private Music channels[];
	/** Is sound enable */
	private boolean enabled;
	
	private SoundManager() {
		sounds = new ObjectMap();
		// Five channel slots. Larger indexes are ignored by the channel methods, and negative ones
		// throw.
		channels = new Music[5];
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
				channels[index].setPosition(0);
				channels[index].setLooping(true);
				channels[index].play();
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
			channels[index] = com.badlogic.gdx.Gdx.audio.newMusic(com.badlogic.gdx.Gdx.files.internal("data/" + soundName));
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
					Sound sound = com.badlogic.gdx.Gdx.audio.newSound(com.badlogic.gdx.Gdx.files.internal("data/" + name));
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
				Sound sound = (Sound) sounds.get(soundName);
				if (sound != null) {
					sound.play();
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
		// Enabling restarts only channel 0, and only when it is not playing.
		if (channels[0] != null && !channels[0].isPlaying()) {
			channels[0].setPosition(0);
			channels[0].setLooping(true);
			channels[0].play();
		}
	}
	
	/**
	 * Pause channel 1.
	 */
	public final void pauseChannel() {
		// Only channel 1 is affected.
		if (1 < channels.length && channels[1] != null) {
			channels[1].pause();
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
			for (Music channel: channels) {
				if (channel != null) {
					channel.stop();
					channel.dispose();
				} // if
			} // for
			java.util.Iterator<Sound> iter = ((Collection<Sound>) sounds.values()).iterator();
			while (iter.hasNext()) {
				iter.next().dispose();
			}
			java.util.Arrays.fill(channels, null);
			sounds.clear();
		} // if
	}

	/**
	 * Pause all sounds.
	 */
	public final void pauseAll() {
		if (enabled) {
			// Clearing the flag also blocks playSound and playChannel until enable is called.
			enabled = false;
			for (Music channel: channels) {
				if (channel != null) {
					channel.pause();
				} // if
			} // for
		} // if
	}
} // SoundManager
