/*
 * Turns a SoundSequence into mixed sample data. play builds a SequenceReader over the sequence,
 * and each mixInto or skipSamples call on the mixing thread moves the play clock, stops at every
 * due event to run runEvents and handleEvent, and lets the ChannelMixer render the voices in
 * between. A note-on queues a TileState voice with its own SoundBlock on mixer.queue, note-offs
 * and controllers change queued voices, and tryAdvance steps each voice's envelopes, vibrato,
 * pitch, volume and pan. Notes of a program whose patch prepare has not loaded stay silent. Public
 * calls and mixing calls lock this object, and a stop is carried out inside the next mixing call.
 */
import java.util.HashMap;

/**
 * The MIDI player: plays a SoundSequence through the 16 MIDI channels with the patches (Terrain)
 * of the programs it uses. Voices are TileStates mixed by a ChannelMixer; this class runs the
 * sequence, keeps the channel state and updates each voice every VOICE_STEP of a second.
 * <p>
 * Voice fields used besides the encoded ones: underlay = velocity, timer = samples played, state
 * = attack envelope position (1/256 point), plane = release envelope position (1/256 point),
 * lightness = vibrato phase, stateFlags = 1 while a note-off waits for the sustain pedal.
 */
public class ChannelGroup extends AudioSource {

	/**
	 * A voice step is outputRate() / 100 samples; at 22050 Hz that is 220, with the remainder
	 * dropped.
	 */
	static final int VOICE_STEPS = 100;

	/**
	 * Retrigger mode per channel (controller 80): 0 restarts the sample at each retrigger, else
	 * the new block takes up where the note stands and fades in.
	 */
	int[] modes = new int[16];

	/**
	 * Retrigger rate per channel in 1/1048576 Hz (controller 16).
	 */
	int[] rates = new int[16];

	/**
	 * Channel flags: 1 sustain pedal (controller 64), 4 retrigger on (controller 81).
	 */
	int[] stateFlags = new int[16];

	/**
	 * The program each channel gets back on resetChannels; configure sets it, and it starts at 0.
	 */
	int[] initialPrograms = new int[16];

	/**
	 * Current program per channel, bank bits included; a program change (status 192) sets it to
	 * the bank plus the new number.
	 */
	int[] programs = new int[16];

	/**
	 * Bank bits per channel with the low 7 bits clear: controller 0 fills bits 14 to 20 and
	 * controller 32 bits 7 to 13, so adding a 0..127 program number never overlaps them.
	 */
	int[] banks = new int[16];

	/**
	 * Channel volume (controller 7), 100 after a reset; one factor in volumeOf.
	 */
	int[] volumes = new int[16];

	/**
	 * Expression (controller 11), 127 after a reset.
	 */
	int[] expressions = new int[16];

	/**
	 * Pan 0..127 (controller 10); 64 is the centre that panOf starts from.
	 */
	int[] pans = new int[16];

	/**
	 * 14-bit pitch bend, 0..16383, where 8192 means no bend.
	 */
	int[] bends = new int[16];

	/**
	 * Patches by program number with bank bits, filled by prepare and emptied by release; noteOn
	 * finds a voice's patch here.
	 */
	HashMap<Integer, Terrain> patches = new HashMap<Integer, Terrain>();

	/**
	 * The only child source: its queue holds the live voices, and its own mixer takes blocks that
	 * are still fading out.
	 */
	ChannelMixer mixer = new ChannelMixer(this);

	SoundSequence sequence;

	/**
	 * Null when nothing plays: isPlaying tests it, and the mixing loops stop running events once
	 * it is null.
	 */
	SequenceReader reader;

	boolean looping;

	/**
	 * Player volume, 256 = full.
	 */
	int volume = 256;

	/**
	 * Play position and time of the next event, in 1/1000000 output sample.
	 */
	long time;

	/**
	 * Absolute time of the next due event, in the same unit as time; scheduleNext moves it
	 * forward.
	 */
	long eventTime;

	/**
	 * Set by stop: the voices are ended on the mixing thread, whose mixer walks their queue.
	 */
	boolean stopping;

	/**
	 * Tick of the event that eventTime belongs to, so scheduleNext converts only the ticks since
	 * then.
	 */
	int eventTick;

	ChannelGroup() {
		// Gives every channel its defaults; initialPrograms is all zero here, so each channel
		// starts on program 0.
		resetChannels();
	}

	/**
	 * Sets the program a channel starts with (bank bits included, so 128 selects the percussion
	 * bank).
	 */
	synchronized void configure(int channel, int program, int guard) {
		initialPrograms[channel] = program;
		programs[channel] = program;
		// Masking with -128 keeps the bits from 7 up: program 133 gives bank 128 and program 133.
		banks[channel] = program & -128;
	}

	void resetChannels() {
		for (int ch = 0; ch < 16; ++ch) {
			programs[ch] = initialPrograms[ch];
			banks[ch] = initialPrograms[ch] & -128;
			// Program changes and controller values from the last pass are dropped.
			resetControllers(ch);
		}
	}

	void resetControllers(int ch) {
		volumes[ch] = 100;
		expressions[ch] = 127;
		pans[ch] = 64;
		bends[ch] = 8192;
		modes[ch] = 0;
		rates[ch] = 0;
		stateFlags[ch] = 0;
	}

	static int outputRate() {
		return FileStream.sampleRate * -2052362179;
	}

	/**
	 * Loads the patches and the samples of the notes the sequence plays. Returns false while some
	 * are not in the cache yet; the call is then repeated.
	 */
	synchronized boolean prepare(SoundSequence seq, Archive patchArchive, AudioStream loader, int rate, byte guard) {
		seq.decodeDrum();
		// The rate goes to loadTextures in a one-element array.
		int[] sampleRate = {rate};
		boolean ready = true;
		// Each node of seq.cache names a program in its uid and carries in data the notes of that
		// program that the sequence uses.
		for (ByteNode notes = (ByteNode) seq.cache.first(); notes != null; notes = (ByteNode) seq.cache.next()) {
			int program = (int) notes.uid;
			Terrain patch = patches.get(program);
			if (patch == null) {
				byte[] data = patchArchive.getFile(program, 0, -2107367212);
				if (data == null) {
					// A program without a patch in the archive stays silent; any other is still
					// on its way.
					if (patchArchive.getFileCount(program, 1497116054) != 0) {
						ready = false;
					}

					continue;
				}

				patch = new Terrain(data);
				patches.put(program, patch);
			}

			// A false result means some samples are not loaded yet; the loop still goes on through
			// the other programs.
			if (!patch.loadTextures(loader, notes.data, sampleRate)) {
				ready = false;
			}
		}

		if (ready) {
			// The cache is released only once everything is ready, so a repeated call walks the
			// same program list.
			seq.releaseCache();
		}

		return ready;
	}

	synchronized void play(SoundSequence seq, boolean loop, int guard) {
		// The old voices are left for the next mixing call to end; channel state is kept, since
		// play does not reset it.
		stopping = true;
		sequence = seq;
		looping = loop;
		start();
	}

	void start() {
		reader = new SequenceReader(sequence.data);
		// Readies every track at its first event before the earliest one is picked.
		for (int t = 0; t < reader.trackCount(); ++t) {
			reader.seek(t);
			reader.initTrack(t);
			reader.advance(t);
		}

		time = 0L;
		eventTime = 0L;
		eventTick = 0;
		int track = reader.nextTrack();
		// A sequence with no events leaves reader null, so nothing plays.
		if (track < 0) {
			reader = null;
			return;
		}

		scheduleNext(track);
	}

	void scheduleNext(int track) {
		int tick = reader.positions[track];
		// Tick gap times tempo times output rate over division, taken in long; with tempo in
		// microseconds per beat and division in ticks per beat this lands in millionths of a
		// sample. Example: 480 ticks at division 480, tempo 500000 and rate 22050 add 11025000000,
		// which is 11025 samples or half a second.
		eventTime += (long) (tick - eventTick) * reader.tempo * outputRate() / reader.division;
		eventTick = tick;
	}

	synchronized void stop(int guard) {
		// Clearing reader halts events at once; the voices wait for the stopping flag.
		reader = null;
		sequence = null;
		stopping = true;
	}

	/**
	 * Stops the sequence and its voices and resets every channel.
	 */
	synchronized void clear(byte guard) {
		stop(0);
		// Afterwards every channel is back on its initial program with default controllers.
		resetChannels();
	}

	/**
	 * Stops and drops the loaded patches and their samples.
	 */
	synchronized void release(int guard) {
		stop(0);
		// The next prepare has to load every patch again.
		patches.clear();
	}

	synchronized void setVolume(int volume, int guard) {
		this.volume = volume;
	}

	synchronized int getVolume(int guard) {
		return volume;
	}

	synchronized boolean isPlaying(int guard) {
		return reader != null;
	}

	void stopVoices() {
		for (TileState voice = (TileState) mixer.queue.takeHeadMark(); voice != null; voice = (TileState) mixer.queue.cursorNext()) {
			// No buffer and length 0: each fade is set up without mixing, and blocks still fading
			// pass to the mixer's own mixer.
			endVoice(voice, null, 0, 0);
		}
	}

	/**
	 * Fades the voice's block out briefly (on in the mixer's own list) and drops the voice.
	 */
	void endVoice(TileState voice, int[] buffer, int offset, int length) {
		SoundBlock block = voice.model;
		if (block != null && block.isActive()) {
			// The fade lasts outputRate() / 200 samples, a two-hundredth of a second.
			block.fadeOut(outputRate() / 200);
			if (buffer != null) {
				// With a buffer, the block mixes the current span itself so the fade starts inside
				// it; without one, it skips the same count.
				block.mixInto(buffer, offset, length);
			} else {
				block.skipSamples(length);
			}

			if (block.isFadingOut()) {
				// A block still fading goes on under mixer.mixer after the voice is gone.
				mixer.mixer.addSource(block);
			}
		}

		voice.unlink();
		voice.clearTile();
	}

	@Override
	protected synchronized void mixInto(int[] buffer, int offset, int length) {
		// A pending stop is carried out here, on the mixing thread, before any new sound.
		if (stopping) {
			stopping = false;
			stopVoices();
		}

		while (reader != null) {
			// End of this buffer in millionths of a sample.
			long end = time + (long) length * 1000000L;
			if (eventTime >= end) {
				break;
			}

			// Samples up to the event, rounded up: a gap of 1500000 gives 2, so an event sounds at
			// the first whole sample at or after its time; a gap of 0 runs it at once.
			int samples = (int) ((eventTime - time + 999999L) / 1000000L);
			if (samples > 0) {
				mixer.mixInto(buffer, offset, samples);
				offset += samples;
				length -= samples;
				time += (long) samples * 1000000L;
			}

			// runEvents can clear reader, which ends the loop.
			runEvents();
		}

		// Mixes the rest of the buffer after the last due event.
		mixer.mixInto(buffer, offset, length);
		time += (long) length * 1000000L;
	}

	@Override
	protected synchronized void skipSamples(int length) {
		if (stopping) {
			stopping = false;
			stopVoices();
		}

		while (reader != null) {
			long end = time + (long) length * 1000000L;
			if (eventTime >= end) {
				break;
			}

			// Same timing as mixInto, so skipping keeps events on the same samples that playing
			// would.
			int samples = (int) ((eventTime - time + 999999L) / 1000000L);
			if (samples > 0) {
				mixer.skipSamples(samples);
				length -= samples;
				time += (long) samples * 1000000L;
			}

			runEvents();
		}

		mixer.skipSamples(length);
		time += (long) length * 1000000L;
	}

	@Override
	protected AudioSource firstChild() {
		return mixer;
	}

	@Override
	protected AudioSource nextChild() {
		return null;
	}

	@Override
	protected int level() {
		return 255;
	}

	/**
	 * Runs every event due at the current tick, then schedules the next one; at the end the
	 * sequence starts again when looping.
	 */
	void runEvents() {
		int track = reader.nextTrack();
		// Every track whose next event falls on the current tick is handled before time moves on.
		while (track >= 0 && reader.positions[track] == eventTick) {
			reader.seek(track);
			int event = reader.readEvent(track);
			// A result of 1 goes to endTrack rather than to handleEvent.
			if (event == 1) {
				reader.endTrack();
				reader.advance(track);
			} else {
				handleEvent(event);
				reader.initTrack(track);
				reader.advance(track);
			}

			track = reader.nextTrack();
		}

		if (track >= 0) {
			scheduleNext(track);
		} else if (looping && eventTick > 0) {
			long now = time;
			start();
			// start zeroes the clock; restoring time and adding it to eventTime makes the new pass
			// begin now. For example, time 5000000 and a first event at tick 0 give eventTime
			// 5000000.
			time = now;
			eventTime += now;
		} else {
			reader = null;
		}
	}

	void handleEvent(int event) {
		// Status is in the low byte, the first data byte in bits 8 to 14 and the second in bits 16
		// to 22: 0x403C90 is a note-on on channel 0, key 60, velocity 64.
		int ch = event & 15;
		int data1 = event >> 8 & 127;
		int data2 = event >> 16 & 127;
		switch (event & 240) {
		case 128:
			noteOff(ch, data1);
			break;
		case 144:
			// Velocity 0 counts as a note-off, as in MIDI.
			if (data2 > 0) {
				noteOn(ch, data1, data2);
			} else {
				noteOff(ch, data1);
			}

			break;
		case 176:
			controller(ch, data1, data2);
			break;
		case 192:
			programs[ch] = banks[ch] + data1;
			break;
		case 224:
			// LSB then MSB: data 0 and 64 give 8192, which is no bend.
			bends[ch] = data1 | data2 << 7;
			break;
		// Other statuses, such as aftertouch, change nothing.
		default:
			break;
		}
	}

	void controller(int ch, int number, int value) {
		if (number == 0) {
			// Bank select MSB: value 1 gives 16384 and keeps the bits that controller 32 set.
			banks[ch] = (banks[ch] & -2080769) + (value << 14);
		} else if (number == 32) {
			banks[ch] = (banks[ch] & -16257) + (value << 7);
		} else if (number == 7) {
			volumes[ch] = value;
		} else if (number == 10) {
			pans[ch] = value;
		} else if (number == 11) {
			expressions[ch] = value;
		} else if (number == 16) {
			rates[ch] = value << 16;
		} else if (number == 64) {
			// At 64 or more the pedal is down.
			if (value >= 64) {
				stateFlags[ch] |= 1;
			} else {
				stateFlags[ch] &= ~1;
				// Pedal up: voices held only by the pedal start their release now.
				for (TileState voice = (TileState) mixer.queue.takeHeadMark(); voice != null; voice = (TileState) mixer.queue.cursorNext()) {
					if (voice.tileStateI * -1875253169 == ch && voice.stateFlags == 1) {
						voice.stateFlags = 0;
						voice.tileStateZ = 0;
					}
				}
			}
		} else if (number == 80) {
			modes[ch] = value >= 64 ? 1 : 0;
		} else if (number == 81) {
			if (value >= 64) {
				stateFlags[ch] |= 4;
			} else {
				stateFlags[ch] &= ~4;
			}
		} else if (number == 120 || number == 123) {
			// 120 ends the channel's voices at once; 123 releases its held ones, ignoring the
			// pedal.
			for (TileState voice = (TileState) mixer.queue.takeHeadMark(); voice != null; voice = (TileState) mixer.queue.cursorNext()) {
				if (voice.tileStateI * -1875253169 == ch) {
					if (number == 120) {
						endVoice(voice, null, 0, 0);
					} else if (voice.tileStateZ * 1636835995 < 0) {
						voice.tileStateZ = 0;
					}
				}
			}
		} else if (number == 121) {
			resetControllers(ch);
		}
	}

	void noteOn(int ch, int key, int velocity) {
		// Releases any voice already on this key before the new one starts.
		noteOff(ch, key);
		Terrain patch = patches.get(programs[ch]);
		// With no patch loaded or no sample for the key, the note stays silent.
		if (patch == null || patch.textures[key] == null) {
			return;
		}

		TileState voice = new TileState();
		voice.terrain = patch;
		voice.texture = patch.textures[key];
		voice.level = patch.levels[key];
		voice.tileStateI = ch * 1569992367;
		voice.tileStateB = key * 566261029;
		// tileStateZ reads -1 while the key is held; from release on, it counts the samples since
		// release.
		voice.tileStateZ = -1 * -1126567021;
		voice.tileStateR = 0;
		voice.tileStateS = 0;
		voice.underlay = velocity;
		// The block starts with pitch, volume and pan taken at zero envelope positions.
		voice.model = SoundBlock.create(voice.texture, pitchOf(voice), volumeOf(voice), panOf(voice));
		if (patch.overlayIds[key] < 0) {
			voice.model.setLoopMode(-1);
		}

		mixer.queue.addLast(voice);
	}

	void noteOff(int ch, int key) {
		for (TileState voice = (TileState) mixer.queue.takeHeadMark(); voice != null; voice = (TileState) mixer.queue.cursorNext()) {
			// Only held voices of this channel and key match; with the sustain pedal down they are
			// marked and keep sounding until controller 64 drops below 64.
			if (voice.tileStateI * -1875253169 == ch && voice.tileStateB * -288055635 == key && voice.tileStateZ * 1636835995 < 0) {
				if ((stateFlags[ch] & 1) != 0) {
					voice.stateFlags = 1;
				} else {
					voice.tileStateZ = 0;
				}
			}
		}
	}

	/**
	 * The sample step of the voice: its key against the sample's root pitch (heights, 1/256
	 * semitone), with pitch bend (two semitones) and the patch vibrato.
	 */
	int pitchOf(TileState voice) {
		int ch = voice.tileStateI * -1875253169;
		int key = voice.tileStateB * -288055635;
		// Everything here is in 1/256 semitone: key 60 is 15360, minus the sample's root from the
		// low 15 bits of heights. The bend adds (bend - 8192) / 16, so a full bend of 16383 adds
		// 511, about two semitones.
		int semitones = (key << 8) - (voice.terrain.heights[key] & 32767) + (bends[ch] - 8192) / 16;
		BufferHolder level = voice.level;
		if (level != null && level.offset * -1472694831 > 0) {
			double phase = voice.lightness * Math.PI / 32768.0;
			// Vibrato: lightness 0..65535 maps to a phase of 0..2pi, scaled by level.offset.
			semitones += (int) (level.offset * -1472694831 * Math.sin(phase));
		}

		// 3072 is twelve semitones of 256, so 3072 doubles the step; with no shift the step is 256
		// times texture.offset over the output rate.
		double step = 256.0 * voice.texture.offset / outputRate() * Math.pow(2.0, semitones / 3072.0);
		return (int) step;
	}

	/**
	 * Volume from velocity, channel volume and expression, key and patch volume (128 = full), the
	 * player volume and the envelopes.
	 */
	int volumeOf(TileState voice) {
		int ch = voice.tileStateI * -1875253169;
		int key = voice.tileStateB * -288055635;
		// Velocity, volume and expression of 127, 100 and 127 give 1612900 >> 13 = 196.
		long v = (long) voice.underlay * volumes[ch] * expressions[ch] >> 13;
		// Key volume and patch volume each scale the value by value/128.
		v = v * (voice.terrain.brightness[key] & 255) >> 7;
		v = v * (voice.terrain.size * -1422248287) >> 7;
		v = v * volume >> 8;
		// A missing attack envelope gives 255, which leaves the volume nearly unchanged.
		v = v * envelope(voice.level == null ? null : voice.level.scratch, voice.state, 255) >> 8;
		if (voice.tileStateZ * 1636835995 >= 0) {
			// Released voices scale by the release envelope over 64; a missing envelope gives 0,
			// which is silence.
			v = v * envelope(voice.level == null ? null : voice.level.data, voice.plane, 0) >> 6;
		}

		return (int) v;
	}

	int panOf(TileState voice) {
		int ch = voice.tileStateI * -1875253169;
		int key = voice.tileStateB * -288055635;
		// The patch pan per key, with 64 as neutral, shifts the channel pan: 64 and 64 give 64,
		// which becomes 8192 after the shift by 7, in a range of 0..16384.
		int pan = pans[ch] + (voice.terrain.saturation[key] & 255) - 64;
		if (pan < 0) {
			pan = 0;
		} else if (pan > 128) {
			pan = 128;
		}

		return pan << 7;
	}

	/**
	 * Value of an envelope of (position, value) byte pairs at a position in 1/256 of a position
	 * unit; a missing envelope gives the given value.
	 */
	static int envelope(byte[] points, int position, int missing) {
		if (points == null) {
			return missing;
		}

		// The whole position unit; the fraction below it is kept for interpolation.
		int at = position >> 8;
		for (int i = 2; i < points.length; i += 2) {
			int x = points[i] & 255;
			// At the first point beyond the position, interpolates linearly from the point before.
			// With points {0,0,10,200} and position 1280, at is 5 and the result is 200 * 1280 /
			// 2560 = 100.
			if (at < x) {
				int x0 = points[i - 2] & 255;
				int y0 = points[i - 1] & 255;
				int y1 = points[i + 1] & 255;
				return y0 + (y1 - y0) * (position - (x0 << 8)) / (x - x0 << 8);
			}
		}

		// Past the last point, the last value holds.
		return points[points.length - 1] & 255;
	}

	static boolean envelopeEnded(byte[] points, int position) {
		// Ended once the position reaches the last point's position; no envelope counts as ended.
		return points == null || position >> 8 >= (points[points.length - 2] & 255);
	}

	boolean isMuted(TileState voice, int guard) {
		// A voice whose block is gone or no longer active is dropped from the queue.
		if (voice.model == null || !voice.model.isActive()) {
			voice.unlink();
			voice.clearTile();
			return true;
		}

		return false;
	}

	/**
	 * The voice update, due when its sample count runs out: envelopes, vibrato, volume, pitch and
	 * pan move on by one step. Returns true when the voice has ended; its block then fades out
	 * over the rest of the span.
	 */
	boolean tryAdvance(TileState voice, int[] buffer, int offset, int length, int guard) {
		int step = outputRate() / VOICE_STEPS;
		BufferHolder level = voice.level;
		if (voice.model == null || !voice.model.isActive()) {
			voice.unlink();
			voice.clearTile();
			return true;
		}

		if (level != null) {
			if (level.scratch != null) {
				// The attack position moves by level.capacity each step.
				voice.state += level.capacity * 1786321423;
			}

			if (level.offset * -1472694831 > 0) {
				// The vibrato phase moves by level.limit and wraps at 65536.
				voice.lightness = voice.lightness + level.limit * -612767437 & 65535;
			}
		}

		// Released voices only: counts samples since release, moves the release position, and ends
		// the voice once the envelope has run out.
		if (voice.tileStateZ * 1636835995 >= 0) {
			voice.tileStateZ += step * -1126567021;
			byte[] release = level == null ? null : level.data;
			if (release != null) {
				voice.plane += level.position * 223716909;
			}

			if (envelopeEnded(release, voice.plane)) {
				endVoice(voice, buffer, offset, length);
				return true;
			}
		}

		// Samples played, which updateMode reads to find where the note stands.
		voice.timer += step;
		SoundBlock block = voice.model;
		// New pitch, pan and volume are handed to the block for the next step.
		block.setPitch(pitchOf(voice));
		block.setPan(panOf(voice));
		block.setLoop(step, volumeOf(voice));
		voice.tileStateS = step * 1331921117;
		return false;
	}

	/**
	 * After a retrigger: in a mode other than 0 the new block takes up at the point of the sample
	 * the note has reached.
	 */
	void updateMode(TileState voice, boolean looping, int guard) {
		SoundBlock block = voice.model;
		ByteRange sample = voice.texture;
		// Samples played times the pitch step gives the position in 1/256 sample units.
		long position = (long) voice.timer * block.pitch;
		long loopStart = (long) sample.start << 8;
		long loopEnd = (long) sample.end << 8;
		if (looping && loopEnd > loopStart && position >= loopEnd) {
			// Wraps into the loop: start 100 and end 200 give 25600..51200, and 60000 becomes
			// 25600 + 34400 % 25600 = 34400.
			position = loopStart + (position - loopStart) % (loopEnd - loopStart);
		}

		// A position past the sample's data leaves the block where it is.
		if (position < (long) sample.data.length << 8) {
			block.position = (int) position;
		}
	}
}
