/**
 * Loads object definitions from an archive, decodes their opcode streams into fields, and turns
 * them into lit, recoloured, scaled and rotated models; it also holds static routines that work on
 * shared client state. setArchives must run first, because getObject reads objectArchive and the
 * getModel variants read modelArchive. getObject checks objectCache, fetches the bytes and runs
 * decodeLoop, which hands each opcode to decodeOpcode. The getModel variants then read the decoded
 * fields and keep one lit base model per definitionId in modelCache. The static routines cover the
 * per-frame interface, menu and ambient-sound pass, replacement of scene objects on a tile,
 * integer power, sprite loading and script decoding.
 */
public class ObjectDefinition extends Node {

	/**
	 * Definitions keyed by the id passed to getObject or getObjectUnchecked; a miss decodes a new
	 * definition and stores it here.
	 */
	public static ObjectCache objectCache = new ObjectCache(64);
	/**
	 * Lit base models keyed by definitionId, shared by all getModel variants so the load, recolour
	 * and lighting steps run once per definition.
	 */
	public static ObjectCache modelCache = new ObjectCache(30);
	/**
	 * Set by getObject and used as the modelCache key for this definition's base model.
	 */
	int definitionId;
	static Archive objectArchive;
	static Archive modelArchive;
	int ambient;
	public int modelId;
	short[] textureReplace;
	int modelIndex;
	int offsetX;
	int offsetY;
	/**
	 * Colours to find, paired by index with recolorReplace; opcode 40 always allocates both arrays
	 * with the same length.
	 */
	short[] recolorFind;
	/**
	 * Face textures to find, paired by index with textureReplace; opcode 41 fills both arrays
	 * together.
	 */
	short[] textureFind;
	int contrast;
	int rotation;
	short[] recolorReplace;
	static int staticCounter;
	public static final int DEFAULT_VALUE = 49;
	static final int FLAG_COUNT = 2;
	static byte[][] fileData;
	/** The terrain file of each loaded region, fetched after a region change. */
	static byte[][] mapFiles;

	/**
	 * Reads the operands of one opcode into fields. Opcodes 1, 2, 4, 5 and 6 read an unsigned
	 * short, 7 and 8 read an unsigned byte, and 40 and 41 read a count byte followed by that many
	 * find/replace short pairs. Any other opcode consumes no bytes, so the caller reads the next
	 * byte as the next opcode.
	 */
	void decodeField(Buffer buffer, int opcode) {
		if (1 == opcode) {
			this.modelIndex = buffer.readUnsignedShort((byte) 108) * 294181853;
		} else if (2 == opcode) {
			this.modelId = buffer.readUnsignedShort((byte) 102) * -1311081965;
		} else if (4 == opcode) {
			this.offsetX = buffer.readUnsignedShort((byte) 48) * -1970169295;
		} else if (opcode == 5) {
			this.offsetY = buffer.readUnsignedShort((byte) 47) * 2041143289;
		} else if (opcode == 6) {
			this.rotation = buffer.readUnsignedShort((byte) 81) * 1485186435;
		} else if (opcode == 7) {
			this.contrast = buffer.readUnsignedByte(-1716897381) * 1301185465;
		} else if (8 == opcode) {
			this.ambient = buffer.readUnsignedByte(-1716897381) * 762344043;
		} else if (40 == opcode) {
			// A count of 0 leaves empty arrays, and the model builders then loop over nothing.
			int count = buffer.readUnsignedByte(-1716897381);
			this.recolorFind = new short[count];
			this.recolorReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.recolorFind[index] = (short) buffer.readUnsignedShort((byte) 113);
				this.recolorReplace[index] = (short) buffer.readUnsignedShort((byte) 59);
			}
		} else if (41 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.textureFind = new short[count];
			this.textureReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.textureFind[index] = (short) buffer.readUnsignedShort((byte) 127);
				this.textureReplace[index] = (short) buffer.readUnsignedShort((byte) 16);
			}
		}

	}

	/**
	 * Reads opcodes until a 0 terminator and dispatches each one to decodeOpcode; the guard it
	 * passes is below 2, so none of decodeOpcode's guard branches fire.
	 */
	void decodeAll(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte(-1716897381);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, (byte) -4);
		}
	}

	/**
	 * Runs one frame of interface work in a fixed order: menu reset, widget redraw flags, widget
	 * drawing, sorting the menu options, drawing the menu or hover text, a debug overlay, and
	 * finally ambient sounds. Every guarded branch throws or returns once guard reaches 763972670.
	 * Any RuntimeException is rethrown through client.wrapException with a label.
	 */
	static final void updateInterface(int guard) {
		try {
			// With the menu closed, slot 0 is reset to the cancel option with opcode 1006, so the
			// option list always has that entry before other options are added.
			if (!client.menuOpen) {
				client.menuActions[0] = MenuStrings.cancelOption;
				client.menuTargets[0] = "";
				client.menuOpcodes[0] = 1006;
				client.menuOptionCount = 1454006911;
			}

			if (client.rootInterfaceId * -1543704729 != -1) {
				InterfaceSetup.prepare(client.rootInterfaceId * -1543704729, 1434029375);
			}

			// Shifts the redraw flags along: widgetRedrawnBefore stays set once a widget has
			// needed a redraw, widgetRedrawnNow copies this frame's flag, and the request is then
			// cleared for the next frame.
			for (int widget = 0; widget < 232544465 * client.widgetCount; ++widget) {
				if (client.widgetNeedsRedraw[widget]) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					client.widgetRedrawnBefore[widget] = true;
				}

				client.widgetRedrawnNow[widget] = client.widgetNeedsRedraw[widget];
				client.widgetNeedsRedraw[widget] = false;
			}

			// Hover text position and hovered widget are reset before drawing, so only widgets
			// drawn this frame can set them again.
			client.lastRedrawCycle = 1862162685 * client.cycle;
			client.hoverTextX = 1985399197;
			client.hoverTextY = -1822290999;
			HoverState.hoveredWidget = null;
			if (-1543704729 * client.rootInterfaceId != -1) {
				if (guard >= 763972670)  {
					throw new IllegalStateException();
				}
				// widgetCount is cleared so the widget drawing below can register the widgets it
				// draws.
				client.widgetCount = 0;
				int rootId = client.rootInterfaceId * -1543704729;
				// If the root group is not loaded yet, the first 100 widgets are flagged for
				// redraw so the next frame draws them once loading succeeds.
				if (!Terrain.loadGroup(rootId, 1778302409)) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					for (int index = 0; index < 100; ++index) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						client.widgetNeedsRedraw[index] = true;
					}
				} else {
					// Scene.groups is cleared before the first draw; if drawing leaves it
					// non-null, a second pass draws those groups at the overlay offsets and clears
					// it again.
					Scene.groups = null;
					WidgetRenderer.drawWidgets(Actor2.cache[rootId], -1, 0, 0, 765, 503, 0, 0, -1, 1943093673);
					if (null != Scene.groups) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						WidgetRenderer.drawWidgets(Scene.groups, -1412584499, 0, 0, 765, 503, OverlayOffsetX.offset * 435622503, OverlayOffsetY.offset * 574076677, -1, 1943093673);
						Scene.groups = null;
					}
				}
			}

			Raster.resetClip();

			// Move options with opcodes above 1000 towards the start of the menu
			boolean sorted = false;

			// Bubble pass: each adjacent pair whose first opcode is below 1000 and whose second is
			// above 1000 is swapped, repeating until a pass makes no swap. For example, opcodes
			// [20, 1006] become [1006, 20]. An opcode of exactly 1000 is never swapped with its
			// neighbours.
			while (!sorted) {
				sorted = true;

				for (int option = 0; option < client.menuOptionCount * 164584831 - 1; ++option) {
					if (client.menuOpcodes[option] < 1000) {
						if (guard >= 763972670) {
							return;
						}
						if (client.menuOpcodes[option + 1] > 1000) {
							// All six parallel menu arrays are swapped together so that each
							// option's text, opcode, identifier and arguments stay at the same
							// index.
							String swapText = client.menuTargets[option];
							client.menuTargets[option] = client.menuTargets[option + 1];
							client.menuTargets[option + 1] = swapText;
							swapText = client.menuActions[option];
							client.menuActions[option] = client.menuActions[option + 1];
							client.menuActions[option + 1] = swapText;
							int swapValue = client.menuOpcodes[option];
							client.menuOpcodes[option] = client.menuOpcodes[option + 1];
							client.menuOpcodes[option + 1] = swapValue;
							swapValue = client.menuIdentifiers[option];
							client.menuIdentifiers[option] = client.menuIdentifiers[option + 1];
							client.menuIdentifiers[option + 1] = swapValue;
							swapValue = client.menuArguments1[option];
							client.menuArguments1[option] = client.menuArguments1[option + 1];
							client.menuArguments1[option + 1] = swapValue;
							swapValue = client.menuArguments2[option];
							client.menuArguments2[option] = client.menuArguments2[option + 1];
							client.menuArguments2[option + 1] = swapValue;
							sorted = false;
						}
					}
				}
			}

			menuDrawing: {
				if (!client.menuOpen) {
					if (-1 != client.hoverTextX * -1499530421) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						int textX = client.hoverTextX * -1499530421;
						int textY = client.hoverTextY * -616562297;
						// With fewer than two options, no item selected and no spell selected, no
						// hover text is drawn.
						if (164584831 * client.menuOptionCount < 2 && 0 == client.itemSelectionState * 1865827803) {
							if (guard >= 763972670)  {
								throw new IllegalStateException();
							}
							if (!client.spellSelected) {
								if (guard >= 763972670)  {
									throw new IllegalStateException();
								}
								break menuDrawing;
							}
						}

						String text;
						menuText: {
							// While an item or spell is selected and there are fewer than two
							// options, the text shows the selected item or spell instead of an
							// option.
							if (client.itemSelectionState * 1865827803 == 1) {
								if (guard >= 763972670)  {
									throw new IllegalStateException();
								}
								if (client.menuOptionCount * 164584831 < 2) {
									text = Renderer.useOption + MenuStrings.targetSeparator + client.selectedItemName + " " + Settings2.useSeparator;
									break menuText;
								}
							}

							if (client.spellSelected) {
								if (guard >= 763972670)  {
									return;
								}
								if (164584831 * client.menuOptionCount < 2) {
									if (guard >= 763972670)  {
										return;
									}
									text = client.selectedSpellAction + MenuStrings.targetSeparator + client.selectedSpellName + " " + Settings2.useSeparator;
									break menuText;
								}
							}

							// Otherwise the text comes from the last option, index count - 1,
							// which the open menu draws as its top row. The target is appended
							// only when it is non-empty.
							text = client.menuTargets[client.menuOptionCount * 164584831 - 1].length() > 0 ? client.menuActions[client.menuOptionCount * 164584831 - 1] + MenuStrings.targetSeparator + client.menuTargets[client.menuOptionCount * 164584831 - 1] : client.menuActions[client.menuOptionCount * 164584831 - 1];
						}

						// Appends a count of the remaining options; for example, 5 options give "/
						// 3" plus the suffix.
						if (164584831 * client.menuOptionCount > 2) {
							text = text + ColorTags.colorTag(16777215, 500565468) + " " + '/' + " " + (164584831 * client.menuOptionCount - 2) + MenuStrings.moreOptionsSuffix;
						}

						// The text is drawn 4 pixels right of and 15 pixels below the stored hover
						// position.
						ThreadUtil.sceneLoader.drawAnimatedString(text, 4 + textX, 15 + textY, 16777215, 0, client.cycle * 1392918005 / 1000);
					}
				} else {
					// The menu rectangle comes from FriendEntry.menuX, Script.lastPacketId,
					// CacheFiles.streamCount and MenuSize.menuHeight. The same four values are
					// passed to flagOverlappingObjects after the options are drawn.
					int menuX = -1042895341 * FriendEntry.menuX;
					int menuY = Script.lastPacketId * 1882830667;
					int menuWidth = CacheFiles.streamCount * -516104225;
					int menuHeight = MenuSize.menuHeight * 1352814499;
					int backgroundColor = 6116423;
					// Background fill first, then a 16-pixel title bar at the top and an outline
					// that starts 18 pixels down; the title text goes in at (3, 14) from the
					// corner.
					Raster.fillRect(menuX, menuY, menuWidth, menuHeight, backgroundColor);
					Raster.fillRect(menuX + 1, menuY + 1, menuWidth - 2, 16, 0);
					Raster.drawRect(menuX + 1, 18 + menuY, menuWidth - 2, menuHeight - 19, 0);
					ThreadUtil.sceneLoader.drawLeft(MenuStrings.menuTitle, 3 + menuX, 14 + menuY, backgroundColor, -1);
					int mouseX = GameConfig.mouseX * 1803450017;
					int mouseY = GameConfig.mouseY * 622311019;

					for (int option = 0; option < client.menuOptionCount * 164584831; ++option) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						// Options are drawn in reverse, so the last option sits on the top row.
						// For example, with 3 options, option 2 is at menuY + 31 and option 0 is
						// at menuY + 61.
						int optionY = menuY + 31 + (client.menuOptionCount * 164584831 - 1 - option) * 15;
						int textColor = 16777215;
						// Highlight the option under the mouse
						if (mouseX > menuX) {
							if (guard >= 763972670)  {
								throw new IllegalStateException();
							}
							if (mouseX < menuWidth + menuX) {
								if (guard >= 763972670)  {
									return;
								}
								// The highlight band is the rows strictly between optionY - 13 and
								// optionY + 3, which are the 15 rows covered by that option.
								if (mouseY > optionY - 13) {
									if (guard >= 763972670)  {
										return;
									}
									if (mouseY < 3 + optionY) {
										if (guard >= 763972670)  {
											throw new IllegalStateException();
										}
										textColor = 16776960;
									}
								}
							}
						}

						TransparentSprite font = ThreadUtil.sceneLoader;
						String optionText;
						if (client.menuTargets[option].length() > 0) {
							if (guard >= 763972670)  {
								throw new IllegalStateException();
							}
							optionText = client.menuActions[option] + MenuStrings.targetSeparator + client.menuTargets[option];
						} else {
							optionText = client.menuActions[option];
						}

						font.drawLeft(optionText, menuX + 3, optionY, textColor, 0);
					}

					WorldTileHelper.flagOverlappingObjects(-1042895341 * FriendEntry.menuX, 1882830667 * Script.lastPacketId, CacheFiles.streamCount * -516104225, MenuSize.menuHeight * 1352814499, -2109718165);
				}
			}

			// Debug view: outline redrawn widgets
			if (3 == 2065074631 * client.widgetDebugMode) {
				if (guard >= 763972670)  {
					throw new IllegalStateException();
				}
				// Widgets redrawn this frame are filled with one colour and widgets redrawn in an
				// earlier frame with another, both at alpha 128.
				for (int widget = 0; widget < 232544465 * client.widgetCount; ++widget) {
					if (guard >= 763972670)  {
						return;
					}
					if (client.widgetRedrawnNow[widget]) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						Raster.fillRectAlpha(client.widgetBoundsX[widget], client.widgetBoundsY[widget], client.widgetBoundsWidth[widget], client.widgetBoundsHeight[widget], 16711935, 128);
					} else if (client.widgetRedrawnBefore[widget]) {
						Raster.fillRectAlpha(client.widgetBoundsX[widget], client.widgetBoundsY[widget], client.widgetBoundsWidth[widget], client.widgetBoundsHeight[widget], 16711680, 128);
					}
				}
			}

			// Plane and player position are read once and used for every sound in the loop below.
			int plane = client.currentPlane * -641568475;
			int playerX = RequestWorker.cacheHandle.x * -74784875;
			int playerY = RequestWorker.cacheHandle.y * -906960355;
			int elapsed = 685419073 * client.elapsedTicks;

			// Start, update or stop ambient sounds depending on the distance to the player
			for (AmbientSound sound = (AmbientSound) AmbientSound.activeSounds.takeHeadMark(); null != sound; sound = (AmbientSound) AmbientSound.activeSounds.cursorNext()) {
				if (guard >= 763972670)  {
					throw new IllegalStateException();
				}
				// A sound with no fixed id (-1) and no random id list has nothing to play and is
				// skipped without touching its streams.
				if (657293871 * sound.soundId == -1) {
					if (guard >= 763972670)  {
						return;
					}
					if (null == sound.soundIds) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						continue;
					}
				}

				// Distance is the Manhattan distance from the player to the sound's bounding box
				// and is 0 anywhere inside it. For example, a player 10 tiles past maxX and 5
				// below minY gets 15.
				int distance = 0;
				if (playerX > -1299821831 * sound.maxX) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					distance += playerX - sound.maxX * -1299821831;
				} else if (playerX < sound.minX * 939241885) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					distance += sound.minX * 939241885 - playerX;
				}

				if (playerY > 732452083 * sound.maxY) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					distance += playerY - 732452083 * sound.maxY;
				} else if (playerY < 1944606193 * sound.minY) {
					if (guard >= 763972670)  {
						return;
					}
					distance += 1944606193 * sound.minY - playerY;
				}

				// A sound plays only when its distance minus 64 is within range, the ambient
				// volume is non-zero and the sound is on the player's plane; any other case falls
				// through to releasing its streams.
				if (distance - 64 <= sound.range * -1053569649) {
					if (guard >= 763972670)  {
						return;
					}
					if (-923359661 * client.ambientSoundVolume != 0) {
						if (guard >= 763972670)  {
							throw new IllegalStateException();
						}
						if (plane == 282010857 * sound.plane) {
							distance -= 64;
							if (distance < 0) {
								if (guard >= 763972670)  {
									throw new IllegalStateException();
								}
								distance = 0;
							}

							// Volume falls off linearly with distance. For example, range 512 and
							// a distance of 320 becomes 256 after subtracting 64, giving half of
							// the ambient volume.
							int volume = (-923359661 * client.ambientSoundVolume * (-1053569649 * sound.range - distance)) / (-1053569649 * sound.range);
							// The looping stream is created once, on the first call that finds it
							// absent, and every later call only updates its volume.
							if (sound.stream == null) {
								if (guard >= 763972670)  {
									return;
								}
								if (657293871 * sound.soundId >= 0) {
									if (guard >= 763972670)  {
										throw new IllegalStateException();
									}
									SynthSound effect = (SynthSound) null;
									effect = SynthSound.load(Widget.archive4, sound.soundId * 657293871, 0);
									if (null != effect) {
										if (guard >= 763972670)  {
											throw new IllegalStateException();
										}
										SoundBlock stream = SoundBlock.create(effect.toRawSound().applyTransform(SoundSystem.resampler), 100, volume);
										// A loop count of -1 is used for the fixed sound and 0 for
										// the random sounds below.
										stream.setLoopCount(-1);
										PacketSender.taskQueue.addSource(stream);
										sound.stream = stream;
									}
								}
							} else {
								sound.stream.setVolume(volume);
							}

							// Random sounds are scheduled by a countdown: delay is reduced by the
							// ticks elapsed since the previous call, and one sound is started when
							// it reaches zero.
							if (null == sound.randomStream) {
								if (guard >= 763972670)  {
									throw new IllegalStateException();
								}
								if (null != sound.soundIds) {
									if (guard >= 763972670)  {
										throw new IllegalStateException();
									}
									sound.delay -= elapsed * 37189687;
									if (sound.delay * -377897593 <= 0) {
										if (guard >= 763972670)  {
											throw new IllegalStateException();
										}
										// The id is picked uniformly from soundIds, and the next
										// delay is drawn from minDelay up to, but not including,
										// maxDelay.
										int choice = (int) (Math.random() * (double) sound.soundIds.length);
										SynthSound effect = (SynthSound) null;
										effect = SynthSound.load(Widget.archive4, sound.soundIds[choice], 0);
										// If the effect fails to load, delay stays at or below
										// zero, so another pick is attempted on the next call.
										if (effect != null) {
											if (guard >= 763972670)  {
												throw new IllegalStateException();
											}
											SoundBlock stream = SoundBlock.create(effect.toRawSound().applyTransform(SoundSystem.resampler), 100, volume);
											stream.setLoopCount(0);
											PacketSender.taskQueue.addSource(stream);
											sound.randomStream = stream;
											sound.delay = ((int) (Math.random() * (double) (sound.maxDelay * 1191255773 - sound.minDelay * 391987077)) + sound.minDelay * 391987077) * 37189687;
										}
									}
								}
							} else {
								sound.randomStream.setVolume(volume);
								// A finished random stream is dropped so that the countdown above
								// can start the next one.
								if (!sound.randomStream.isActive()) {
									if (guard >= 763972670)  {
										throw new IllegalStateException();
									}
									sound.randomStream = null;
								}
							}
							// In-range sounds skip the release below.
							continue;
						}
					}
				}

				// Out of range, muted or on another plane: both streams are released from the task
				// queue and cleared, so the sound restarts from scratch when it comes back into
				// range.
				if (sound.stream != null) {
					PacketSender.taskQueue.releaseSource(sound.stream);
					sound.stream = null;
				}

				if (sound.randomStream != null) {
					if (guard >= 763972670)  {
						throw new IllegalStateException();
					}
					PacketSender.taskQueue.releaseSource(sound.randomStream);
					sound.randomStream = null;
				}
			}

			// Ticks are cleared after the loop so that each call subtracts only the ticks since
			// the previous call.
			client.elapsedTicks = 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.as(" + ')');
		}
	}

	/**
	 * Builds this definition's model for an animation frame, or for no frame when frame is -1. A
	 * missing base model is loaded from modelArchive, recoloured, retextured, lit and cached under
	 * definitionId. If the model data cannot be loaded it returns null and caches nothing, so
	 * later calls retry. A guard of 22050 throws at each guarded step.
	 */
	public final Model getModel(int frame, short guard) {
		try {
			Model baseModel = (Model) modelCache.get(definitionId * -1756114577);
			if (null == baseModel) {
				ModelData modelData = ModelData.loadModelFromStore(modelArchive, 874206325 * modelIndex, 0);
				if (modelData == null) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					return null;
				}

				if (null != recolorFind) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					for (int index = 0; index < recolorFind.length; ++index) {
						if (guard == 22050)  {
							throw new IllegalStateException();
						}
						// Each find/replace pair is applied in array order.
						modelData.recolor(recolorFind[index], recolorReplace[index]);
					}
				}

				if (null != textureFind) {
					for (int index = 0; index < textureFind.length; ++index) {
						if (guard == 22050)  {
							throw new IllegalStateException();
						}
						modelData.replaceFaceSkin(textureFind[index], textureReplace[index]);
					}
				}

				// Lighting takes 64 plus contrast and 850 plus ambient, with a fixed direction of
				// (-30, -50, -30), so the constructor's 0 defaults give 64 and 850.
				baseModel = modelData.light(64 + contrast * -1166241143, 850 + ambient * 2055580227, -30, -50, -30);
				modelCache.put(baseModel, definitionId * -1756114577);
			}

			Model model;
			// The frame is applied through the IdentityKit overlay for modelId only when both
			// modelId and frame are not -1; every other case takes copy(true) of the base model.
			if (-1 != modelId * -1260756965) {
				if (guard == 22050)  {
					throw new IllegalStateException();
				}
				if (frame != -1) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					model = IdentityKit.getOverlay(-1260756965 * modelId, (byte) 123).applyFrame(baseModel, frame, 1636250268);
				} else {
					model = baseModel.copy(true);
				}
			} else {
				model = baseModel.copy(true);
			}

			// 128 is the unit scale: scaling runs only if X or Y differs from 128. X is passed for
			// both the first and third axes, so offsetX 128 with offsetY 256 calls scale(128, 256,
			// 128).
			if (offsetX * 2093842129 == 128) {
				if (guard == 22050)  {
					throw new IllegalStateException();
				}
				if (offsetY * 1625109065 != 128) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					model.scale(2093842129 * offsetX, 1625109065 * offsetY, 2093842129 * offsetX);
				}
			} else {
				model.scale(2093842129 * offsetX, 1625109065 * offsetY, 2093842129 * offsetX);
			}

			// Only 90, 180 and 270 turn the model, by one, two or three quarter turns; any other
			// non-zero rotation leaves it unturned.
			if (0 != 738070827 * rotation) {
				if (rotation * 738070827 == 90) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					model.rotate90();
				}

				if (rotation * 738070827 == 180) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					model.rotate90();
					model.rotate90();
				}

				if (738070827 * rotation == 270) {
					if (guard == 22050)  {
						throw new IllegalStateException();
					}
					model.rotate90();
					model.rotate90();
					model.rotate90();
				}
			}

			return model;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.q(" + ')');
		}
	}

	/**
	 * Same operand layout as decodeField, with a guard checked per opcode: at 2 or more, most
	 * branches throw, while opcode 4 and the opcode 40 loop return early. Callers in this class
	 * pass negative guards.
	 */
	void decodeOpcode(Buffer buffer, int opcode, byte guard) {
		try {
			if (1 == opcode) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.modelIndex = buffer.readUnsignedShort((byte) 76) * 294181853;
			} else if (2 == opcode) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.modelId = buffer.readUnsignedShort((byte) 93) * -1311081965;
			} else if (4 == opcode) {
				// This branch returns without reading its short, unlike the others that throw.
				if (guard >= 2)  {
					return;
				}
				this.offsetX = buffer.readUnsignedShort((byte) 69) * -1970169295;
			} else if (opcode == 5) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.offsetY = buffer.readUnsignedShort((byte) 118) * 2041143289;
			} else if (opcode == 6) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.rotation = buffer.readUnsignedShort((byte) 25) * 1485186435;
			} else if (opcode == 7) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.contrast = buffer.readUnsignedByte(-1716897381) * 1301185465;
			} else if (8 == opcode) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				this.ambient = buffer.readUnsignedByte(-1716897381) * 762344043;
			} else if (40 == opcode) {
				if (guard >= 2)  {
					throw new IllegalStateException();
				}
				int count = buffer.readUnsignedByte(-1716897381);
				this.recolorFind = new short[count];
				this.recolorReplace = new short[count];

				for (int index = 0; index < count; ++index) {
					if (guard >= 2)  {
						return;
					}
					this.recolorFind[index] = (short) buffer.readUnsignedShort((byte) 34);
					this.recolorReplace[index] = (short) buffer.readUnsignedShort((byte) 115);
				}
			} else if (41 == opcode) {
				int count = buffer.readUnsignedByte(-1716897381);
				this.textureFind = new short[count];
				this.textureReplace = new short[count];

				for (int index = 0; index < count; ++index) {
					this.textureFind[index] = (short) buffer.readUnsignedShort((byte) 50);
					this.textureReplace[index] = (short) buffer.readUnsignedShort((byte) 39);
				}
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.l(" + ')');
		}
	}

	/**
	 * Must run before getObject or any getModel variant, since both read these static archives.
	 */
	public static void setArchives(Archive objects, Archive models) {
		ObjectDefinition.objectArchive = objects;
		ObjectDefinition.modelArchive = models;
	}

	/**
	 * Returns the cached definition or decodes a new one. When the archive has no data for the id,
	 * a definition holding only the constructor defaults is still cached and returned, so the
	 * fetch is not repeated.
	 */
	public static ObjectDefinition getObject(int id) {
		ObjectDefinition definition = (ObjectDefinition) objectCache.get(id);
		if (null != definition) {
			return definition;
		} else {
			byte[] data = ObjectDefinition.objectArchive.getFile(13, id, -2081822609);
			definition = new ObjectDefinition();
			definition.definitionId = 1740287375 * id;
			if (data != null) {
				// The guard passed here is above decodeLoop's threshold, so reaching the 0
				// terminator returns normally.
				definition.decodeLoop(new Buffer(data), 1134806621);
			}

			objectCache.put(definition, id);
			return definition;
		}
	}

	/**
	 * Same steps and caching as getObject; only the guard value passed to decodeLoop differs, and
	 * it is also above the threshold.
	 */
	public static ObjectDefinition getObjectUnchecked(int id) {
		ObjectDefinition definition = (ObjectDefinition) objectCache.get(id);
		if (null != definition) {
			return definition;
		} else {
			byte[] data = ObjectDefinition.objectArchive.getFile(13, id, -2083231083);
			definition = new ObjectDefinition();
			definition.definitionId = 1740287375 * id;
			if (data != null) {
				definition.decodeLoop(new Buffer(data), 1937972050);
			}

			objectCache.put(definition, id);
			return definition;
		}
	}

	/**
	 * Sets the defaults that the model builders read when the data has no opcode for a field;
	 * rotation, contrast and ambient start at 0.
	 */
	ObjectDefinition() {
		try {
			modelId = 1311081965;
			offsetX = 1221400704;
			offsetY = -726664064;
			rotation = 0;
			contrast = 0;
			ambient = 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.<init>(" + ')');
		}
	}

	/**
	 * Same opcode layout and field writes as decodeField.
	 */
	void decodeFieldAlt(Buffer buffer, int opcode) {
		if (1 == opcode) {
			this.modelIndex = buffer.readUnsignedShort((byte) 31) * 294181853;
		} else if (2 == opcode) {
			this.modelId = buffer.readUnsignedShort((byte) 16) * -1311081965;
		} else if (4 == opcode) {
			this.offsetX = buffer.readUnsignedShort((byte) 75) * -1970169295;
		} else if (opcode == 5) {
			this.offsetY = buffer.readUnsignedShort((byte) 79) * 2041143289;
		} else if (opcode == 6) {
			this.rotation = buffer.readUnsignedShort((byte) 123) * 1485186435;
		} else if (opcode == 7) {
			this.contrast = buffer.readUnsignedByte(-1716897381) * 1301185465;
		} else if (8 == opcode) {
			this.ambient = buffer.readUnsignedByte(-1716897381) * 762344043;
		} else if (40 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.recolorFind = new short[count];
			this.recolorReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.recolorFind[index] = (short) buffer.readUnsignedShort((byte) 100);
				this.recolorReplace[index] = (short) buffer.readUnsignedShort((byte) 104);
			}
		} else if (41 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.textureFind = new short[count];
			this.textureReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.textureFind[index] = (short) buffer.readUnsignedShort((byte) 121);
				this.textureReplace[index] = (short) buffer.readUnsignedShort((byte) 66);
			}
		}

	}

	/**
	 * Reads opcodes until a 0 terminator, passing each one to decodeOpcode with a guard below 2.
	 * The terminator throws only if guard is at or below -122880172; exceptions are rewrapped
	 * through client.wrapException.
	 */
	void decodeLoop(Buffer buffer, int guard) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (0 == opcode) {
					if (guard <= -122880172)  {
						throw new IllegalStateException();
					}
					return;
				}

				this.decodeOpcode(buffer, opcode, (byte) -47);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.a(" + ')');
		}
	}

	/**
	 * Same opcode layout and field writes as decodeField.
	 */
	void decodeFieldTwo(Buffer buffer, int opcode) {
		if (1 == opcode) {
			this.modelIndex = buffer.readUnsignedShort((byte) 76) * 294181853;
		} else if (2 == opcode) {
			this.modelId = buffer.readUnsignedShort((byte) 44) * -1311081965;
		} else if (4 == opcode) {
			this.offsetX = buffer.readUnsignedShort((byte) 95) * -1970169295;
		} else if (opcode == 5) {
			this.offsetY = buffer.readUnsignedShort((byte) 53) * 2041143289;
		} else if (opcode == 6) {
			this.rotation = buffer.readUnsignedShort((byte) 14) * 1485186435;
		} else if (opcode == 7) {
			this.contrast = buffer.readUnsignedByte(-1716897381) * 1301185465;
		} else if (8 == opcode) {
			this.ambient = buffer.readUnsignedByte(-1716897381) * 762344043;
		} else if (40 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.recolorFind = new short[count];
			this.recolorReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.recolorFind[index] = (short) buffer.readUnsignedShort((byte) 97);
				this.recolorReplace[index] = (short) buffer.readUnsignedShort((byte) 46);
			}
		} else if (41 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.textureFind = new short[count];
			this.textureReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.textureFind[index] = (short) buffer.readUnsignedShort((byte) 46);
				this.textureReplace[index] = (short) buffer.readUnsignedShort((byte) 56);
			}
		}

	}

	/**
	 * Same opcode layout as decodeField, but several fields are multiplied by different constants
	 * before being stored.
	 */
	void decodeFieldThree(Buffer buffer, int opcode) {
		if (1 == opcode) {
			this.modelIndex = buffer.readUnsignedShort((byte) 49) * -1775479869;
		} else if (2 == opcode) {
			this.modelId = buffer.readUnsignedShort((byte) 86) * -1311081965;
		} else if (4 == opcode) {
			this.offsetX = buffer.readUnsignedShort((byte) 40) * 1266753705;
		} else if (opcode == 5) {
			this.offsetY = buffer.readUnsignedShort((byte) 18) * 1070627602;
		} else if (opcode == 6) {
			this.rotation = buffer.readUnsignedShort((byte) 76) * 1510431853;
		} else if (opcode == 7) {
			this.contrast = buffer.readUnsignedByte(-1716897381) * 1084777369;
		} else if (8 == opcode) {
			this.ambient = buffer.readUnsignedByte(-1716897381) * 762344043;
		} else if (40 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.recolorFind = new short[count];
			this.recolorReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.recolorFind[index] = (short) buffer.readUnsignedShort((byte) 122);
				this.recolorReplace[index] = (short) buffer.readUnsignedShort((byte) 105);
			}
		} else if (41 == opcode) {
			int count = buffer.readUnsignedByte(-1716897381);
			this.textureFind = new short[count];
			this.textureReplace = new short[count];

			for (int index = 0; index < count; ++index) {
				this.textureFind[index] = (short) buffer.readUnsignedShort((byte) 17);
				this.textureReplace[index] = (short) buffer.readUnsignedShort((byte) 62);
			}
		}

	}

	/**
	 * Same loop as decodeAll: reads opcodes until 0 and passes a guard below 2 to decodeOpcode.
	 */
	void decodeRemaining(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte(-1716897381);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, (byte) -83);
		}
	}

	/**
	 * Same steps as getModel without the guard checks: cached lit base model, optional frame,
	 * scale when either axis differs from 128, and quarter turns for 90, 180 or 270.
	 */
	public final Model getModelPlain(int frame) {
		Model baseModel = (Model) modelCache.get(definitionId * -1756114577);
		if (null == baseModel) {
			ModelData modelData = ModelData.loadModelFromStore(modelArchive, 874206325 * modelIndex, 0);
			if (modelData == null) {
				return null;
			}

			if (null != recolorFind) {
				for (int index = 0; index < recolorFind.length; ++index) {
					modelData.recolor(recolorFind[index], recolorReplace[index]);
				}
			}

			if (null != textureFind) {
				for (int index = 0; index < textureFind.length; ++index) {
					modelData.replaceFaceSkin(textureFind[index], textureReplace[index]);
				}
			}

			baseModel = modelData.light(64 + contrast * -1166241143, 850 + ambient * 2055580227, -30, -50, -30);
			modelCache.put(baseModel, definitionId * -1756114577);
		}

		Model model;
		if (-1 != modelId * -1260756965 && frame != -1) {
			model = IdentityKit.getOverlay(-1260756965 * modelId, (byte) 41).applyFrame(baseModel, frame, 20335928);
		} else {
			model = baseModel.copy(true);
		}

		if (offsetX * 2093842129 != 128 || offsetY * 1625109065 != 128) {
			model.scale(2093842129 * offsetX, 1625109065 * offsetY, 2093842129 * offsetX);
		}

		if (0 != 738070827 * rotation) {
			if (rotation * 738070827 == 90) {
				model.rotate90();
			}

			if (rotation * 738070827 == 180) {
				model.rotate90();
				model.rotate90();
			}

			if (738070827 * rotation == 270) {
				model.rotate90();
				model.rotate90();
				model.rotate90();
			}
		}

		return model;
	}

	/**
	 * Identical in steps and constants to getModelPlain.
	 */
	public final Model getModelRecolored(int frame) {
		Model baseModel = (Model) modelCache.get(definitionId * -1756114577);
		if (null == baseModel) {
			ModelData modelData = ModelData.loadModelFromStore(modelArchive, 874206325 * modelIndex, 0);
			if (modelData == null) {
				return null;
			}

			if (null != recolorFind) {
				for (int index = 0; index < recolorFind.length; ++index) {
					modelData.recolor(recolorFind[index], recolorReplace[index]);
				}
			}

			if (null != textureFind) {
				for (int index = 0; index < textureFind.length; ++index) {
					modelData.replaceFaceSkin(textureFind[index], textureReplace[index]);
				}
			}

			baseModel = modelData.light(64 + contrast * -1166241143, 850 + ambient * 2055580227, -30, -50, -30);
			modelCache.put(baseModel, definitionId * -1756114577);
		}

		Model model;
		if (-1 != modelId * -1260756965 && frame != -1) {
			model = IdentityKit.getOverlay(-1260756965 * modelId, (byte) 71).applyFrame(baseModel, frame, -1066323142);
		} else {
			model = baseModel.copy(true);
		}

		if (offsetX * 2093842129 != 128 || offsetY * 1625109065 != 128) {
			model.scale(2093842129 * offsetX, 1625109065 * offsetY, 2093842129 * offsetX);
		}

		if (0 != 738070827 * rotation) {
			if (rotation * 738070827 == 90) {
				model.rotate90();
			}

			if (rotation * 738070827 == 180) {
				model.rotate90();
				model.rotate90();
			}

			if (738070827 * rotation == 270) {
				model.rotate90();
				model.rotate90();
				model.rotate90();
			}
		}

		return model;
	}

	/**
	 * Follows the same steps as getModelPlain, but with different numeric constants in the model
	 * index, lighting, overlay id, scale test and rotation comparisons.
	 */
	public final Model getModelScaled(int frame) {
		Model baseModel = (Model) modelCache.get(definitionId * -1756114577);
		if (null == baseModel) {
			ModelData modelData = ModelData.loadModelFromStore(modelArchive, 428158905 * modelIndex, 0);
			if (modelData == null) {
				return null;
			}

			if (null != recolorFind) {
				for (int index = 0; index < recolorFind.length; ++index) {
					modelData.recolor(recolorFind[index], recolorReplace[index]);
				}
			}

			if (null != textureFind) {
				for (int index = 0; index < textureFind.length; ++index) {
					modelData.replaceFaceSkin(textureFind[index], textureReplace[index]);
				}
			}

			baseModel = modelData.light(64 + contrast * -1166241143, -1915882855 + ambient * 2055580227, -620728153, 2067726967, -567407964);
			modelCache.put(baseModel, definitionId * -1756114577);
		}

		Model model;
		if (-1 != modelId * -1260756965 && frame != -1) {
			model = IdentityKit.getOverlay(-1927743943 * modelId, (byte) 41).applyFrame(baseModel, frame, 165391937);
		} else {
			model = baseModel.copy(true);
		}

		if (offsetX * -1839925968 != 128 || offsetY * -586688718 != 128) {
			model.scale(2093842129 * offsetX, 1625109065 * offsetY, 1142365689 * offsetX);
		}

		if (0 != 1002394810 * rotation) {
			if (rotation * 738070827 == -1797903766) {
				model.rotate90();
			}

			if (rotation * 738070827 == -2095011216) {
				model.rotate90();
				model.rotate90();
			}

			if (738070827 * rotation == 1288979187) {
				model.rotate90();
				model.rotate90();
				model.rotate90();
			}
		}

		return model;
	}

	/**
	 * Replaces the object of one kind on a tile: opType 0 is a wall, 1 a wall decoration, 2 a game
	 * object and 3 a ground decoration. The existing object is removed from the scene and, where
	 * its definition clips, from the collision map. A new one is added through SceneBuilder2 when
	 * extraA is 0 or more. Only tiles 1 to 102 on both axes are handled, and other tiles are
	 * ignored.
	 */
	static final void placeObject(int plane, int opType, int x, int y, int extraA, int extraB, int extraC, int guard) {
		try {
			if (x >= 1) {
				if (guard != -1646955617) {
					return;
				}
				if (y >= 1) {
					if (guard != -1646955617)  {
						throw new IllegalStateException();
					}
					if (x <= 102) {
						if (guard != -1646955617)  {
							throw new IllegalStateException();
						}
						if (y <= 102) {
							if (guard != -1646955617)  {
								throw new IllegalStateException();
							}
							// In low memory, updates for other planes are dropped.
							if (client.lowMemory) {
								if (guard != -1646955617)  {
									throw new IllegalStateException();
								}
								if (plane != client.currentPlane * -641568475) {
									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									return;
								}
							}

							// The tag stays 0 for an opType outside 0 to 3 or an empty slot, which
							// skips removal.
							int tag = 0;
							int unusedId = -1;
							int unusedType = 0;
							int unusedOrientation = 0;
							if (opType == 0) {
								if (guard != -1646955617)  {
									throw new IllegalStateException();
								}
								tag = client.scene.getWallKey(plane, x, y);
							}

							if (opType == 1) {
								if (guard != -1646955617)  {
									return;
								}
								tag = client.scene.getWallDecorationTag(plane, x, y);
							}

							if (opType == 2) {
								tag = client.scene.getGameObjectTag(plane, x, y);
							}

							if (opType == 3) {
								if (guard != -1646955617)  {
									throw new IllegalStateException();
								}
								tag = client.scene.getGroundDecorationTag(plane, x, y);
							}

							if (tag != 0) {
								if (guard != -1646955617)  {
									throw new IllegalStateException();
								}
								int config = client.scene.getObjectConfig(plane, x, y, tag);
								// The object id is taken from bits 14 to 28 of the tag, the type
								// from the low 5 bits of the config, and the orientation from bits
								// 6 and 7. For example, tag 81927 (5 * 16384 + 7) gives id 5, and
								// config 74 gives type 10 and orientation 1.
								int objectId = tag >> 14 & 32767;
								int type = config & 31;
								int orientation = config >> 6 & 3;
								if (opType == 0) {
									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									client.scene.removeWall(plane, x, y);
									FrameCache definition = RequestWorker.loadDefinition(objectId, (byte) 106);
									// Collision is removed only for walls whose definition has a
									// non-zero clipType.
									if (0 != definition.clipType * 766816053) {
										if (guard != -1646955617)  {
											throw new IllegalStateException();
										}
										client.collisionMaps[plane].removeWall(x, y, type, orientation, definition.blocksProjectile, -990241386);
									}
								}

								if (opType == 1) {
									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									client.scene.removeWallDecoration(plane, x, y);
								}

								if (opType == 2) {
									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									client.scene.removeGameObject(plane, x, y);
									FrameCache definition = RequestWorker.loadDefinition(objectId, (byte) 54);
									// Both sizeX and sizeY are checked against both axes, so
									// either orientation of the footprint must end by 103. A
									// larger object returns here, before its collision is removed
									// and before any new object is added.
									if (599975757 * definition.sizeX + x > 103) {
										return;
									}

									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									if (definition.sizeX * 599975757 + y > 103) {
										return;
									}

									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									if (2041125445 * definition.sizeY + x > 103) {
										return;
									}

									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									if (y + definition.sizeY * 2041125445 > 103) {
										if (guard != -1646955617)  {
											throw new IllegalStateException();
										}
										return;
									}

									if (definition.clipType * 766816053 != 0) {
										if (guard != -1646955617)  {
											throw new IllegalStateException();
										}
										client.collisionMaps[plane].removeObject(x, y, 599975757 * definition.sizeX, definition.sizeY * 2041125445, orientation, definition.blocksProjectile, 897601189);
									}
								}

								if (opType == 3) {
									client.scene.removeGroundDecoration(plane, x, y);
									FrameCache definition = RequestWorker.loadDefinition(objectId, (byte) 72);
									// Ground decorations clear floor collision only when clipType
									// is exactly 1.
									if (definition.clipType * 766816053 == 1) {
										if (guard != -1646955617) {
											return;
										}
										client.collisionMaps[plane].removeFloorDecoration(x, y, 405982377);
									}
								}
							}

							// A negative extraA means the tile update only removes the object.
							if (extraA >= 0) {
								int level = plane;
								if (level < 3) {
									if (guard != -1646955617)  {
										throw new IllegalStateException();
									}
									// Below plane 3, if bit 2 of the plane-1 tile flag is set, the
									// render level is raised by one while the collision map stays
									// the one for plane.
									if (2 == (SceneBuilder2.tileFlags[1][x][y] & 2)) {
										if (guard != -1646955617)  {
											throw new IllegalStateException();
										}
										++level;
									}
								}

								SceneBuilder2.addDecorationChecked(plane, level, x, y, extraA, extraB, extraC, client.scene, client.collisionMaps[plane], -1238620663);
							}

						}
					}
				}
			}

			return;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.bf(" + ')');
		}
	}

	/**
	 * Integer power by repeated squaring: the low bit of the exponent multiplies the result in,
	 * and the base is squared each step. For example, 3^5: exponent 5 gives result 3 and base 9,
	 * exponent 2 gives base 81, and the final exponent of 1 gives 3 * 81 = 243. An exponent of 0
	 * or less returns 1, and results past the int range wrap. The guard must exceed 65280 or a
	 * step throws.
	 */
	public static int power(int base, int exponent, int guard) {
		try {
			int result;
			for (result = 1; exponent > 1; exponent >>= 1) {
				if (guard <= 65280)  {
					throw new IllegalStateException();
				}
				if (0 != (exponent & 1)) {
					if (guard <= 65280)  {
						throw new IllegalStateException();
					}
					result *= base;
				}

				base *= base;
			}

			// The last set bit is multiplied in here, so the loop skips squaring the base one more
			// time.
			if (1 == exponent) {
				if (guard <= 65280)  {
					throw new IllegalStateException();
				}
				result *= base;
			}

			return result;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.i(" + ')');
		}
	}

	/**
	 * Looks up the group and file by name. It returns null when ClientStateManager.loadFileBytes
	 * reports failure; otherwise it builds the sprite from the decode state that call left behind.
	 */
	public static IndexedSprite loadSprite(Archive archive, String groupName, String fileName, short guard) {
		try {
			int groupId = archive.getGroupId(groupName, (byte) -100);
			if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -19411), (byte) -20)) {
				return null;
			} else {
				IndexedSprite sprite = new IndexedSprite();
				// All fields are read from the shared decode state before
				// SpriteLoader.clearSpriteData runs, and only frame 0 is kept.
				sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
				sprite.canvasWidth = SpriteLoader.canvasWidth * -547803293;
				sprite.xOffset = SpriteLoader.xOffsets[0];
				sprite.yOffset = SpriteLoader.yOffsets[0];
				sprite.width = SpriteLoader.widths[0];
				sprite.height = SpriteLoader.heights[0];
				sprite.palette = PackedInfo.tableData;
				sprite.pixels = SpriteLoader.pixelData[0];
				SpriteLoader.clearSpriteData();
				return sprite;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.q(" + ')');
		}
	}

	/**
	 * Decodes a script by id and caches it in Script.scriptCache. Missing data returns null and is
	 * not cached, so later calls retry the fetch.
	 */
	static Script loadDefinition(int id, byte guard) {
		try {
			Script script = (Script) Script.scriptCache.get(id);
			if (null != script) {
				if (guard >= 16)  {
					throw new IllegalStateException();
				}
				return script;
			} else {
				byte[] data = SequenceTable.archive12.getFile(id, 0, -2050853526);
				if (null == data) {
					return null;
				} else {
					script = new Script();
					Buffer buffer = new Buffer(data);
					// The header sits in the last 12 bytes
					buffer.offset = (buffer.bytes.length - 12) * 779756201;
					// The 12 header bytes are the instruction count (4 bytes) followed by four
					// unsigned shorts: int locals, string locals, int arguments and string
					// arguments.
					int instructionCount = buffer.readInt(-2027945640);
					script.intLocalCount = buffer.readUnsignedShort((byte) 39) * -1332493589;
					script.stringLocalCount = buffer.readUnsignedShort((byte) 95) * 2143896393;
					script.intArgCount = buffer.readUnsignedShort((byte) 108) * -755500563;
					script.stringArgCount = buffer.readUnsignedShort((byte) 15) * -1206481391;
					// Instructions are read from the start, after one optional string, and the
					// loop stops where the 12-byte header begins.
					buffer.offset = 0;
					buffer.readOptionalString(1800097136);
					script.opcodes = new int[instructionCount];
					script.intOperands = new int[instructionCount];
					script.stringOperands = new String[instructionCount];
					int index = 0;

					while (buffer.offset * 900571545 < buffer.bytes.length - 12) {
						if (guard >= 16)  {
							throw new IllegalStateException();
						}
						int opcode = buffer.readUnsignedShort((byte) 105);
						// Operand width depends on the opcode. Opcode 3 takes a string; opcodes
						// below 100 other than 21, 38 and 39 take a 4-byte int; 21, 38, 39 and
						// every opcode of 100 or more take one unsigned byte.
						if (opcode == 3) {
							if (guard >= 16)  {
								throw new IllegalStateException();
							}
							script.stringOperands[index] = buffer.readString(192204310);
						} else if (opcode < 100) {
							if (guard >= 16)  {
								throw new IllegalStateException();
							}
							if (21 != opcode) {
								if (guard >= 16)  {
									throw new IllegalStateException();
								}
								if (38 != opcode) {
									if (guard >= 16)  {
										throw new IllegalStateException();
									}
									if (opcode != 39) {
										script.intOperands[index] = buffer.readInt(-2027666740);
									} else {
										script.intOperands[index] = buffer.readUnsignedByte(-1716897381);
									}
								} else {
									script.intOperands[index] = buffer.readUnsignedByte(-1716897381);
								}
							} else {
								script.intOperands[index] = buffer.readUnsignedByte(-1716897381);
							}
						} else {
							script.intOperands[index] = buffer.readUnsignedByte(-1716897381);
						}

						// The opcode is stored at the same index as its operand before the index
						// advances, so the operand and opcode arrays stay aligned.
						script.opcodes[index++] = opcode;
					}

					Script.scriptCache.put(script, id);
					return script;
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "as.i(" + ')');
		}
	}
}
