/*
 * Loads colour records by id from group 4 of a shared archive, caches them in a 64-entry cache and
 * converts their packed RGB colours into hue, saturation and lightness. On a cache miss,
 * loadColour fetches the bytes, decodes the opcode stream through readFields and readField, runs
 * computeHsl and only then caches the object. Each record is a run of opcodes ended by a zero
 * byte. The conversion writes the shared hue, saturation and lightness fields, so the overlay
 * colour is converted first and copied aside before the base colour overwrites them. The class
 * also holds a cached entity loader, a renderer factory and a game-state reset.
 */
import java.awt.Canvas;

public class HslColour extends Node {
	
	/**
	 * Decoded colours keyed by id; entries stay until clearCache or flushCache empties it.
	 */
	static ObjectCache cache;
	public static final int MAX_SHADE=20;
	/**
	 * Outputs of the latest RGB-to-HSL conversion; each conversion overwrites all three, so after
	 * computeHsl they describe the base colour.
	 */
	public int hue;
	public int saturation;
	public int lightness;
	/**
	 * Overlay conversion results, copied here before the base conversion overwrites hue,
	 * saturation and lightness.
	 */
	public int shadedHue;
	public int shadedSaturation;
	public int shadedLightness;
	static final int ZERO=0;
	public static final int MAX_OVERLAY=241;
	public static Canvas canvas;
	/**
	 * Set by opcode 1 from a medium value; the constructor sets zero, so a record without opcode 1
	 * is converted as black.
	 */
	public int baseColour;
	public int secondaryValue;
	/**
	 * True by default; only opcode 5 clears it, and that opcode carries no payload.
	 */
	public boolean visible;
	static CacheOwner[] overlays;
	public static final int DEFAULT_SHADE=84;
	/**
	 * Set by opcode 7; computeHsl converts it only when its decoded value is not -1.
	 */
	public int overlayColour;
	public static Archive archive;
	static int instanceCount;


	/**
	 * Defaults used when the archive returns no data or the record omits an opcode.
	 */
	HslColour() {
		baseColour=0;
		secondaryValue=1395151655;
		visible=true;
		overlayColour=2043640917;
	}

	static {
		// Holds at most 64 decoded colours.
		cache=new ObjectCache(64);
	}

	/**
	 * Returns the cached EntityDefinition for id, or fetches group 8 from EntityDefinition.archive
	 * and decodes it. A flag at or below 411466568 throws on either cached path, and the catch
	 * rethrows it through client.wrapException. When the archive has no file, a default definition
	 * is still cached, so later calls return that same object without another fetch.
	 */
	public static EntityDefinition loadConfig(int id, int flag) {
		try {
			EntityDefinition definition=(EntityDefinition)EntityDefinition.cache.get(id);
			if(definition != null) {
				if(flag<=411466568) {
					throw new IllegalStateException();
				}
				return definition;
			}
			else {
				byte[] data=EntityDefinition.archive.getFile(8, id, -2066750670);
				definition=new EntityDefinition();
				if(null != data) {
					if(flag<=411466568) {
						throw new IllegalStateException();
					}
					definition.readLoop(new Buffer(data), -1588723385);
				}

				EntityDefinition.cache.put(definition, id);
				return definition;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.i(").append(')').toString());
		}
	}

	/**
	 * Reads opcodes until a zero byte, passing each to readField with the tag that readField
	 * checks before it reads opcodes 1, 2 and 7.
	 */
	void readLoop(Buffer buffer, int flag) {
		while(true) {
			int opcode=buffer.readUnsignedByte(-1716897381);
			if(opcode == 0) {
				return;
			}

			this.readField(buffer, opcode, flag, 1572477829);
		}
	}

	/**
	 * A mode of 2 or more throws at the zero terminator instead of returning; loadColour passes
	 * -90, so its records end normally.
	 */
	void readFields(Buffer buffer, int flag, byte mode) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (opcode == 0) {
					if (mode >= 2) {
						throw new IllegalStateException();
					}
					return;
				}
				readField(buffer, opcode, flag, 1572477829);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.a(").append(')').toString());
		}
	}

	/**
	 * With no data, the fresh object keeps its constructor defaults but still goes through
	 * computeHsl and into the cache, so a missing id is not fetched again until the cache is
	 * cleared.
	 */
	public static HslColour loadColour(int id) {
		HslColour colour = (HslColour) HslColour.cache.get(id);
		if (null != colour) {
			return colour;
		} else {
			byte[] data = HslColour.archive.getFile(4, id, -2145679555);
			colour = new HslColour();
			if (data != null) {
				colour.readFields(new Buffer(data), id, (byte) -90);
			}

			// Must run after decoding so the HSL fields reflect the colours just read; the flag
			// passed here is not the value that makes computeHsl return early.
			colour.computeHsl(422482213);
			HslColour.cache.put(colour, id);
			return colour;
		}
	}

	// Converts a packed 0xRRGGBB colour into hue, saturation and lightness on a 0-255 scale.
	void rgbToHsl(int rgb, int mode) {
		try {
			// Dividing by 256 instead of 255 keeps every channel below 1.0, so the divisor 2.0 -
			// max - min further down is never zero.
			double red = (rgb >> 16 & 255) / 256.0;
			double green = (rgb >> 8 & 255) / 256.0;
			double blue = (rgb & 255) / 256.0;
			double min = red;
			if (green < min) {
				// A mode of 32768 returns or throws at nearly every branch; the shown callers pass
				// other values and run the full conversion.
				if (mode == 32768) {
					return;
				}
				min = green;
			}

			if (blue < min) {
				if (mode == 32768) {
					throw new IllegalStateException();
				}
				min = blue;
			}

			double max = red;
			if (green > max) {
				if (mode == 32768) {
					throw new IllegalStateException();
				}
				max = green;
			}

			if (blue > max) {
				if (mode == 32768) {
					return;
				}
				max = blue;
			}

			double hueF = 0.0;
			double sat = 0.0;
			double light = (max + min) / 2.0;
			// Grey input (all channels equal) keeps hue and saturation at zero and avoids dividing
			// by max - min.
			if (min != max) {
				if (light < 0.5) {
					if (mode == 32768) {
						throw new IllegalStateException();
					}
					sat = (max - min) / (max + min);
				}

				if (light >= 0.5) {
					if (mode == 32768) {
						throw new IllegalStateException();
					}
					sat = (max - min) / (2.0 - max - min);
				}

				// Worked example: 0xFF8000 gives red 0.996, green 0.5, blue 0; light 0.498 is
				// below 0.5, so sat = 0.996 / 0.996 = 1.0. Red is the maximum, so hueF = 0.5 /
				// 0.996 = 0.502 and the hue becomes (int)(0.502 / 6 * 256) = 21. If blue exceeds
				// green here, hueF is negative and the cast truncates toward zero, for example
				// 0xFF0080 gives -21.
				if (red == max) {
					if (mode == 32768) {
						throw new IllegalStateException();
					}
					hueF = (green - blue) / (max - min);
				} else if (max == green) {
					if (mode == 32768) {
						throw new IllegalStateException();
					}
					hueF = 2.0 + (blue - red) / (max - min);
				} else if (blue == max) {
					hueF = 4.0 + (red - green) / (max - min);
				}
			}

			// Scales the six hue sectors onto 0 to 256, saturation and lightness onto 0 to 256.
			hue = -1615716645 * (int) (hueF / 6.0 * 256.0);
			saturation = (int) (256.0 * sat) * 1828628529;
			lightness = -1782731497 * (int) (256.0 * light);
			// Negative results reset to zero; results above 255 are replaced by a fixed stored
			// value.
			if (556249297 * saturation < 0) {
				if (mode == 32768) {
					return;
				}
				saturation = 0;
			} else if (saturation * 556249297 > 255) {
				if (mode == 32768) {
					throw new IllegalStateException();
				}
				saturation = -1851160369;
			}

			if (lightness * 925260455 < 0) {
				if (mode == 32768) {
					throw new IllegalStateException();
				}
				lightness = 0;
			} else if (lightness * 925260455 > 255) {
				if (mode == 32768) {
					throw new IllegalStateException();
				}
				lightness = 670001641;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.q(").append(')').toString());
		}
	}

	/**
	 * The flag -758227828 returns before either conversion, leaving all HSL fields at their
	 * previous values.
	 */
	void computeHsl(int flag) {
		try {
			if (overlayColour * 1941331715 != -1) {
				if (flag == -758227828) {
					return;
				}
				// The overlay must be converted first; converting the base colour first would
				// leave the shaded fields holding base values.
				rgbToHsl(overlayColour * 1941331715, -330288024);
				shadedHue = 634034927 * hue;
				shadedSaturation = saturation * 538635941;
				shadedLightness = 1046959353 * lightness;
			}
			rgbToHsl(baseColour * 1387389371, -2077887481);
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.p(").append(')').toString());
		}
	}

	/**
	 * Runs the same overlay-then-base sequence as computeHsl, with no early return and no
	 * exception wrapping.
	 */
	void updateColours() {
		if (this.overlayColour * 1644660113 != -1) {
			rgbToHsl(this.overlayColour * 1941331715, -1054223807);
			this.shadedHue = 884965084 * this.hue;
			this.shadedSaturation = this.saturation * 538635941;
			this.shadedLightness = -480439852 * this.lightness;
		}

		rgbToHsl(this.baseColour * -1796086584, -42989337);
	}

	/**
	 * Same overlay-then-base sequence as computeHsl, with no early return.
	 */
	void refreshColours() {
		if (overlayColour * -1916413069 != -1) {
			rgbToHsl(overlayColour * 1941331715, -1278806411);
			shadedHue = 985830753 * hue;
			shadedSaturation = saturation * 1142170773;
			shadedLightness = 1046959353 * lightness;
		}

		rgbToHsl(baseColour * 1387389371, -1796782620);
	}

	/**
	 * Opcode loop identical to readLoop.
	 */
	void readValues(Buffer buffer, int flag) {
		while (true) {
			int opcode = buffer.readUnsignedByte(-1716897381);
			if (opcode == 0) {
				return;
			}

			readField(buffer, opcode, flag, 1572477829);
		}
	}

	/**
	 * Opcode loop identical to readLoop.
	 */
	void readTail(Buffer buffer, int flag) {
		while (true) {
			int opcode = buffer.readUnsignedByte(-1716897381);
			if (opcode == 0) {
				return;
			}

			readField(buffer, opcode, flag, 1572477829);
		}
	}

	/**
	 * The tag must be 1572477829: otherwise opcode 1 returns without reading, and opcodes 2 and 7
	 * throw. Opcodes 5 and 8 and any unlisted opcode consume no bytes, so the next byte is read as
	 * the next opcode.
	 */
	void readField(Buffer buffer, int opcode, int flag, int tag) {
		try {
			if (1 == opcode) {
				if (tag != 1572477829) {
					return;
				}
				baseColour = buffer.readMedium((byte) -16) * 828160883;
			} else if (2 == opcode) {
				if (tag != 1572477829) {
					throw new IllegalStateException();
				}
				secondaryValue = buffer.readUnsignedByte(-1716897381) * -1395151655;
			} else if (5 == opcode) {
				visible = false;
			} else if (7 == opcode) {
				if (tag != 1572477829) {
					throw new IllegalStateException();
				}
				overlayColour = buffer.readMedium((byte) -66) * -2043640917;
			} else if (8 == opcode && tag != 1572477829) {
				return;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.l(").append(')').toString());
		}
	}

	/**
	 * Handles opcodes 1, 2, 5 and 7 with no tag check; any other opcode is ignored without
	 * reading.
	 */
	void readOption(Buffer buffer, int opcode, int flag) {
		if (1 == opcode) {
			baseColour = buffer.readMedium((byte) -100) * 1506256904;
		} else if (2 == opcode) {
			secondaryValue = buffer.readUnsignedByte(-1716897381) * -1395151655;
		} else if (5 == opcode) {
			visible = false;
		} else if (7 == opcode) {
			overlayColour = buffer.readMedium((byte) -24) * 265583264;
		}
	}

	void applyColours() {
		if (overlayColour * 1941331715 != -1) {
			rgbToHsl(overlayColour * -34877209, -838256606);
			shadedHue = -292926434 * hue;
			shadedSaturation = saturation * 538635941;
			shadedLightness = 1046959353 * lightness;
		}

		rgbToHsl(baseColour * 1387389371, -433497955);
	}

	/**
	 * Converts RGB to HSL in place like rgbToHsl, with no mode checks and no exception wrapping.
	 */
	void setFromRgb(int rgb) {
		double red = (rgb >> 16 & 0x1bef6b6c) / 256.0;
		double green = (rgb >> 8 & 0xf5562150) / 256.0;
		double blue = (rgb & 0x75e35d0a) / 256.0;
		double min = red;
		if (green < min) {
			min = green;
		}

		if (blue < min) {
			min = blue;
		}

		double max = red;
		if (green > max) {
			max = green;
		}

		if (blue > max) {
			max = blue;
		}

		double hueF = 0.0;
		double sat = 0.0;
		double light = (max + min) / 2.0;
		if (min != max) {
			if (light < 0.5) {
				sat = (max - min) / (max + min);
			}

			if (light >= 0.5) {
				sat = (max - min) / (2.0 - max - min);
			}

			if (red == max) {
				hueF = (green - blue) / (max - min);
			} else if (max == green) {
				hueF = (blue - red) / (max - min) + 2.0;
			} else if (blue == max) {
				hueF = 4.0 + (red - green) / (max - min);
			}
		}

		hue = -853683167 * (int) (hueF / 6.0 * 256.0);
		saturation = (int) (256.0 * sat) * 1828628529;
		lightness = -1782731497 * (int) (256.0 * light);
		if (556249297 * saturation < 0) {
			saturation = 0;
		} else if (saturation * 556249297 > 322817128) {
			saturation = -1851160369;
		}

		if (-1004258333 * lightness < 0) {
			lightness = 0;
		} else if (lightness * 1358460660 > 255) {
			lightness = 158874634;
		}
	}

	/**
	 * Same conversion as rgbToHsl without mode checks; for example 0x808080 has equal channels, so
	 * hue and saturation stay 0 and light is 128/256 = 0.5.
	 */
	void setFromRgbDirect(int rgb) {
		double red = (rgb >> 16 & 0xFF) / 256.0;
		double green = (rgb >> 8 & 0xFF) / 256.0;
		double blue = (rgb & 0xFF) / 256.0;
		double min = red;
		if (green < min) {
			min = green;
		}

		if (blue < min) {
			min = blue;
		}

		double max = red;
		if (green > max) {
			max = green;
		}

		if (blue > max) {
			max = blue;
		}

		double hueF = 0.0;
		double sat = 0.0;
		double light = (max + min) / 2.0;
		if (min != max) {
			if (light < 0.5) {
				sat = (max - min) / (max + min);
			}

			if (light >= 0.5) {
				sat = (max - min) / (2.0 - max - min);
			}

			if (red == max) {
				hueF = (green - blue) / (max - min);
			} else if (max == green) {
				hueF = (blue - red) / (max - min) + 2.0;
			} else if (blue == max) {
				hueF = 4.0 + (red - green) / (max - min);
			}
		}

		hue = -1615716645 * (int) (hueF / 6.0 * 256.0);
		saturation = (int) (256.0 * sat) * 1828628529;
		lightness = -1782731497 * (int) (256.0 * light);
		if (556249297 * saturation < 0) {
			saturation = 0;
		} else if (saturation * 556249297 > 255) {
			saturation = -1851160369;
		}

		if (lightness * 925260455 < 0) {
			lightness = 0;
		} else if (lightness * 925260455 > 255) {
			lightness = 670001641;
		}
	}

	/**
	 * Empties the colour cache, so the next loadColour for any id fetches, decodes and converts
	 * again.
	 */
	public static void clearCache() {
		HslColour.cache.clear();
	}

	/**
	 * Same effect as clearCache.
	 */
	public static void flushCache() {
		HslColour.cache.clear();
	}

	/**
	 * The kind argument is unused; any Throwable while constructing the handler yields null, so
	 * callers must handle a null result.
	 */
	public static BufferPool createRenderer(byte kind) {
		try {
			try {
				return new MouseWheelHandler();
			} catch (Throwable error) {
				return null;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.i(").append(')').toString());
		}
	}

	/**
	 * With no active count, the state changes to 40 and the game connection is moved into
	 * ValueHolder.saved, then cleared so it is handed over once.
	 */
	static final void resetState(byte mode) {
		try {
			// With an active count, only mode 9 reaches shutdown; any other mode returns without
			// changing state.
			if (1536386525 * client.activeCount > 0) {
				if (mode != 9) {
					return;
				}
				ClientActions.shutdown(-958290677);
			} else {
				ClientStateManager.setGameState(40, (byte) 1);
				ValueHolder.saved = client.gameConnection;
				client.gameConnection = null;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("al.s(").append(')').toString());
		}
	}
}
