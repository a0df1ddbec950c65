/**
 * Static helpers act on client-wide state held in the client class. They append entries to the
 * parallel menu arrays, mark a component of the active widget group for redraw, and decode sprites
 * from an archive file. They also switch the game state, with the resets and title-screen loading
 * each transition needs, and draw a blinking hint icon over a projected tile. Each method catches
 * any RuntimeException and rethrows it through client.wrapException with a short tag, so failures
 * carry a call-site label.
 */
public class ClientStateManager extends LinkedNode {

	public static final int CONST_135 = 135;
	static SectorStore messageSink;
	byte loadFlag;
	int pendingIndex;
	String pendingName;
	String pendingText;
	static int nextSlot;
	static String[] buttonLabels;
	public static final int CONST_96 = 96;
	static final int NIBBLE_MASK = 15;
	static final int CONST_4096 = 4096;
	static final int NIBBLE_MAX = 15;
	public static final int CONST_100 = 100;
	public static final int CONST_152 = 152;
	public static final int CONST_98 = 98;

	ClientStateManager() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.<init>(" + ')');
		}
	}

	/**
	 * Marks the component's draw slot for redraw only when its group equals the active widget
	 * group, and leaves other groups untouched; the check argument must hold the one expected
	 * value or the method throws.
	 */
	static void flagEntityVisible(Actor2 component, int check) {
		try {
			if (component.groupId * -1538142585 == client.activeWidgetGroup * 1730078297) {
				if (check != -876726735) {
					throw new IllegalStateException();
				}

				client.widgetNeedsRedraw[component.drawIndex * 1007682789] = true;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.cf(" + ')');
		}
	}

	/**
	 * Writes all six parallel arrays at the same index before the count is bumped, so they stay
	 * aligned. Nothing is added while the menu is open, and once 500 entries exist any further
	 * entries are dropped without error.
	 */
	static final void queueMessage(String text, String target, int type, int arg0, int arg1, int arg2, int check) {
		try {
			if (client.menuOpen) {
				if (check != 285924627) {
					throw new IllegalStateException();
				}

				return;
			}

			if (client.menuOptionCount * 164584831 < 500) {
				client.menuActions[client.menuOptionCount * 164584831] = text;
				client.menuTargets[164584831 * client.menuOptionCount] = target;
				client.menuOpcodes[client.menuOptionCount * 164584831] = type;
				client.menuIdentifiers[164584831 * client.menuOptionCount] = arg0;
				client.menuArguments1[164584831 * client.menuOptionCount] = arg1;
				client.menuArguments2[164584831 * client.menuOptionCount] = arg2;
				client.menuOptionCount += 1454006911;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.bb(" + ')');
		}
	}

	/**
	 * Returns false without decoding when the archive has no bytes for that group and file;
	 * otherwise the bytes go to SpriteLoader.decodeSprites and the result is true.
	 */
	static boolean loadFileBytes(Archive archive, int group, int file, byte check) {
		try {
			byte[] data = archive.getFile(group, file, -2146321501);
			if (data == null) {
				if (check >= 15) {
					throw new IllegalStateException();
				}

				return false;
			}

			SpriteLoader.decodeSprites(data);
			return true;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.m(" + ')');
		}
	}

	/**
	 * Does nothing if the state is already current, and only does its full work when check is 1.
	 * Leaving state 0 drops three cached objects, and entering 20 or 40 zeroes the connection
	 * stage, timer and attempt counter. Entering any other state closes a pending stream, and
	 * leaving 25 resets the region-load fields. The title screen is then loaded for states 5, 10
	 * and 20 and unloaded for every other state.
	 */
	static void setGameState(int state, byte check) {
		try {
			if (state == client.gameState * 1946484663) {
				return;
			}

			if (0 == client.gameState * 1946484663) {
				if (check != 1) {
					throw new IllegalStateException();
				}

				ByteUtil.cachedData = null;
				BufferPool.cachedBuffer = null;
				ByteFrameReader.fontMetrics = null;
			}

			if (20 != state) {
				if (check != 1) {
					return;
				}

				if (state == 40) {
					if (check != 1) {
						throw new IllegalStateException();
					}

					client.connectionStage = 0;
					client.connectionTimer = 0;
					client.connectionAttempts = 0;
				}
			} else {
				client.connectionStage = 0;
				client.connectionTimer = 0;
				client.connectionAttempts = 0;
			}

			if (20 != state) {
				if (check != 1) {
					throw new IllegalStateException();
				}

				if (state != 40) {
					if (check != 1) {
						throw new IllegalStateException();
					}

					// The stream is nulled after closing, so a later transition finds null here
					// and does not close it again.
					if (ScriptMessages.pendingStream != null) {
						if (check != 1) {
							throw new IllegalStateException();
						}

						ScriptMessages.pendingStream.close((byte) 87);
						ScriptMessages.pendingStream = null;
					}
				}
			}

			if (client.gameState * 1946484663 == 25) {
				if (check != 1) {
					throw new IllegalStateException();
				}

				client.regionLoadStage = 0;
				client.regionLoadTimer = 0;
				client.regionLoadState = 993511091;
				client.regionLoadCount = 0;
				client.regionLoadTarget = 130843807;
			}

			if (state != 5) {
				if (check != 1) {
					return;
				}

				if (10 != state) {
					if (check != 1) {
						return;
					}

					if (state != 20) {
						Script.unloadTitleScreen(-2123728932);
					} else {
						if (check != 1) {
							throw new IllegalStateException();
						}

						Script.loadTitleScreen(HslColour.canvas, ClientUtil.archive10, ArchiveIndex.archive8, (byte) -14);
					}
				} else {
					Script.loadTitleScreen(HslColour.canvas, ClientUtil.archive10, ArchiveIndex.archive8, (byte) -14);
				}
			} else {
				Script.loadTitleScreen(HslColour.canvas, ClientUtil.archive10, ArchiveIndex.archive8, (byte) -14);
			}

			// Stored last because every test above compares against the previous state held in
			// this field.
			client.gameState = state * 791088647;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.m(" + ')');
		}
	}

	/**
	 * Returns the revision kept in SoundPlayer; check plays no part.
	 */
	public static int getRevision(int check) {
		try {
			return SoundPlayer.revision * -1664421275;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.q(" + ')');
		}
	}

	/**
	 * Parses in radix 10 through CacheFiles.parseRadixInt; any RuntimeException from that call is
	 * rethrown with this method's tag.
	 */
	public static int parseNumber(CharSequence text, byte check) {
		try {
			return CacheFiles.parseRadixInt(text, 10, true, -2038929798);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.a(" + ')');
		}
	}

	/**
	 * Replaces PacketDecoder's archive with the one given, storing it as passed.
	 */
	public static void setCacheSource(Archive archive, int check) {
		try {
			PacketDecoder.archive = archive;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.i(" + ')');
		}
	}

	/**
	 * Draws only when the marker type is 2. The marker's tile offset from the region base is
	 * shifted left by 7 (times 128) and the fine offset is added before projection. For example, 5
	 * tiles past the base with fine offset 64 gives 5 * 128 + 64 = 704. A projected screen X of -1
	 * or less means nothing is drawn.
	 */
	static final void drawCameraOverlay(int x, int y, int check) {
		try {
			if (2 != 223444811 * client.markerType) {
				if (check <= 779756201) {
					throw new IllegalStateException();
				}

				return;
			}

			SeededRandom.projectCoords(1131436845 * client.markerOffsetX + (855534967 * client.markerTileX - client.baseX * 1094864529 << 7),
					(-1247463337 * client.markerTileY - client.baseY * -1695938473 << 7) + client.markerOffsetY * -1408535713,
					client.markerHeight * 1029763662, -1694839307);
			if (client.screenX * 1112480359 > -1) {
				if (check <= 779756201) {
					return;
				}

				// Blink: visible for 10 of every 20 cycles
				if (client.cycle * 1392918005 % 20 < 10) {
					if (check <= 779756201) {
						throw new IllegalStateException();
					}

					// The icon is drawn 12 pixels left of and 28 pixels above the projected point,
					// shifted by the x, y origin passed in.
					ClientActions.headIconsHint[0].draw(client.screenX * 1112480359 + x - 12,
							client.screenY * 1718835415 + y - 28);
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "d.ah(" + ')');
		}
	}

}
