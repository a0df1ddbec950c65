/**
 * Holds three static routines and some per-instance counters. queueSoundEffect maps a numeric
 * response code to three stored message lines from Renderer, shows them through
 * SoundBank.setMessage and then passes 10 to setGameState. updateActors walks an actor tree each
 * cycle: it picks the actors whose parent id matches, recurses into container actors, their
 * children and any loaded sub-interface group, and advances animation frames and continuous
 * rotation. Each actor it changes is passed to ClientStateManager.flagEntityVisible.
 * rotateFrameCoords remaps a coordinate according to one of four rotation cases.
 */
@ObfuscatedName("dy")
public final class SceneUpdater {

	/**
	 * Ids without a branch, such as 0, 1 or 2, use the default lines. For several ids, a check at
	 * or below 1723158685 either throws IllegalStateException or returns early; in both cases
	 * neither the message nor the game state changes. Every other path ends by calling
	 * setGameState with 10.
	 */
	@ObfuscatedName("y")
	static void queueSoundEffect(int id, int check) {
		try {
			if (id == -3) {
				SoundBank.setMessage(Renderer.responseNeg3Line1, Renderer.responseNeg3Line2, Renderer.responseNeg3Line3, (byte) -43);
			} else if (id == -2) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.responseNeg2Line1, Renderer.responseNeg2Line2, Renderer.responseNeg2Line3, (byte) -25);
			} else if (-1 == id) {
				SoundBank.setMessage(Renderer.responseNeg1Line1, Renderer.responseNeg1Line2, Renderer.responseNeg1Line3, (byte) -1);
			} else if (3 == id) {
				SoundBank.setMessage(Renderer.response3Line1, Renderer.response3Line2, Renderer.response3Line3, (byte) -92);
			} else if (id == 4) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response4Line1, Renderer.response4Line2, Renderer.response4Line3, (byte) -101);
			} else if (id == 5) {
				SoundBank.setMessage(Renderer.response5Line1, Renderer.response5Line2, Renderer.response5Line3, (byte) -124);
			} else if (6 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response6Line1, Renderer.response6Line2, Renderer.response6Line3, (byte) -66);
			} else if (id == 7) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response7Line1, Renderer.response7Line2, Renderer.response7Line3, (byte) -9);
			} else if (id == 8) {
				SoundBank.setMessage(Renderer.response8Line1, Renderer.response8Line2, Renderer.response8Line3, (byte) -108);
			} else if (9 == id) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response9Line1, Renderer.response9Line2, Renderer.response9Line3, (byte) -87);
			} else if (id == 10) {
				SoundBank.setMessage(Renderer.response10Line1, Renderer.response10Line2, Renderer.response10Line3, (byte) -45);
			} else if (11 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response11Line1, Renderer.response11Line2, Renderer.response11Line3, (byte) -64);
			} else if (id == 12) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response12Line1, Renderer.response12Line2, Renderer.response12Line3, (byte) -67);
			} else if (id == 13) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response13Line1, Renderer.response13Line2, Renderer.response13Line3, (byte) -104);
			} else if (id == 14) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response14Line1, Renderer.response14Line2, Renderer.response14Line3, (byte) -107);
			} else if (16 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response16Line1, Renderer.response16Line2, Renderer.response16Line3, (byte) -99);
			} else if (17 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response17Line1, Renderer.response17Line2, Renderer.response17Line3, (byte) -109);
			} else if (id == 18) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response18Line1, Renderer.response18Line2, Renderer.response18Line3, (byte) -16);
			} else if (19 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response19Line1, Renderer.response19Line2, Renderer.response19Line3, (byte) -16);
			} else if (20 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response20Line1, Renderer.response20Line2, Renderer.response20Line3, (byte) -24);
			} else if (id == 22) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response22Line1, Renderer.response22Line2, Renderer.response22Line3, (byte) -106);
			} else if (id == 23) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response23Line1, Renderer.response23Line2, Renderer.response23Line3, (byte) -125);
			} else if (id == 24) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response24Line1, Renderer.response24Line2, Renderer.response24Line3, (byte) -55);
			} else if (25 == id) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response25Line1, Renderer.response25Line2, Renderer.response25Line3, (byte) -123);
			} else if (id == 26) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response26Line1, Renderer.response26Line2, Renderer.response26Line3, (byte) -9);
			} else if (id == 27) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response27Line1, Renderer.response27Line2, Renderer.response27Line3, (byte) -103);
			} else if (31 == id) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response31Line1, Renderer.response31Line2, Renderer.response31Line3, (byte) -107);
			} else if (32 == id) {
				SoundBank.setMessage(Renderer.response32Line1, Renderer.response32Line2, Renderer.response32Line3, (byte) -30);
			} else if (id == 37) {
				SoundBank.setMessage(Renderer.response37Line1, Renderer.response37Line2, Renderer.response37Line3, (byte) -44);
			} else if (38 == id) {
				if (check <= 1723158685) {
					return;
				}
				SoundBank.setMessage(Renderer.response38Line1, Renderer.response38Line2, Renderer.response38Line3, (byte) -15);
			} else if (id == 55) {
				if (check <= 1723158685) {
					throw new IllegalStateException();
				}
				SoundBank.setMessage(Renderer.response55Line1, Renderer.response55Line2, Renderer.response55Line3, (byte) -49);
			} else {
				SoundBank.setMessage(Renderer.responseDefaultLine1, Renderer.responseDefaultLine2, Renderer.responseDefaultLine3, (byte) -29);
			}

			// Reached after whichever message was set, including the default one.
			ClientStateManager.setGameState(10, (byte) 1);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "dy.y(" + ')');
		}
	}

	@ObfuscatedName("d")
	public DrawableNode pendingSprite;

	@ObfuscatedName("m")
	public DrawableNode spareSprite;

	/**
	 * Updates every actor in donorActors whose parentId matches localWorldId, recursing into
	 * nested actors; null and non-matching entries are passed over. The recursive calls pass check
	 * values other than -1480438100, so the guards that compare against it never fire below the
	 * top call.
	 */
	@ObfuscatedName("cv")
	static final void updateActors(Actor2[] donorActors, int localWorldId, int check) {
		try {
			for (int i = 0; i < donorActors.length; i++) {
				if (check == -1480438100) {
					throw new IllegalStateException();
				}
				Actor2 donorActor = donorActors[i];

				if (donorActor == null) {
					if (check == -1480438100) {
						throw new IllegalStateException();
					}
				} else if (localWorldId != donorActor.parentId * 1358493405) {
					if (check == -1480438100) {
						return;
					}
				} else {
					// A scripted actor that ActorChecks.isActorVisible accepts is skipped
					// completely: no recursion, animation or rotation.
					if (donorActor.isScripted) {
						if (check == -1480438100) {
							throw new IllegalStateException();
						}
						if (ActorChecks.isActorVisible(donorActor, (short) 15705)) {
							if (check == -1480438100) {
								throw new IllegalStateException();
							}
							continue;
						}
					}

					// Type 0 acts as a container. A non-scripted visible container is skipped
					// unless it is MapRegion.primaryStore; otherwise its descendants are updated
					// next.
					if (0 == 1043504333 * donorActor.type) {
						if (!donorActor.isScripted) {
							if (check == -1480438100) {
								throw new IllegalStateException();
							}
							if (ActorChecks.isActorVisible(donorActor, (short) 5319)) {
								if (check == -1480438100) {
									throw new IllegalStateException();
								}
								if (MapRegion.primaryStore != donorActor) {
									if (check == -1480438100) {
										throw new IllegalStateException();
									}
									continue;
								}
							}
						}

						// Rescans the same array for actors whose parent is this one, so a flat
						// array can hold a whole tree.
						updateActors(donorActors, donorActor.id * 1927800497, -442234926);

						if (donorActor.children != null) {
							if (check == -1480438100) {
								throw new IllegalStateException();
							}
							updateActors(donorActor.children, donorActor.id * 1927800497, 1982517952);
						}

						// A sub-interface registered under this actor's id has its group loaded
						// through Terrain.loadGroup. If the group is not loaded yet, that subtree
						// is skipped this cycle; otherwise its cached actors are updated with
						// localWorldId -1.
						CacheEntry2 cacheEntry = (CacheEntry2) client.subInterfaces.get(donorActor.id * 1927800497);

						if (cacheEntry != null) {
							if (check == -1480438100) {
								throw new IllegalStateException();
							}
							// groupId is scaled on read to give the index used both for loading
							// and for Actor2.cache.
							int sceneIdx = 1832007017 * cacheEntry.groupId;

							if (!Terrain.loadGroup(sceneIdx, 155142221)) {
								if (check == -1480438100) {
									throw new IllegalStateException();
								}
							} else {
								updateActors(Actor2.cache[sceneIdx], -1, 805508865);
							}
						}
					}

					// Type 6 actors animate and may also rotate.
					if (donorActor.type * 1043504333 == 6) {
						if (check == -1480438100) {
							throw new IllegalStateException();
						}
						animation: {
							// No animation runs when both animationId and activeSequenceId are -1.
							if (donorActor.animationId * -2117530165 == -1) {
								if (-1 == 25609861 * donorActor.activeSequenceId) {
									break animation;
								}
								if (check == -1480438100) {
									throw new IllegalStateException();
								}
							}

							int animId;
							// While ActorChecks.matchesAll holds, activeSequenceId wins over
							// animationId.
							if (ActorChecks.matchesAll(donorActor, (byte) -62)) {
								if (check == -1480438100) {
									throw new IllegalStateException();
								}
								animId = 25609861 * donorActor.activeSequenceId;
							} else {
								animId = -2117530165 * donorActor.animationId;
							}

							if (animId != -1) {
								AnimSequence seq = IdentityKit.getOverlay(animId, (byte) 90);
								// frameCycle accumulates elapsed cycles, and each loop pass uses
								// up one frame's length and steps frame on, so a long delta can
								// skip several frames. For example, with every frame 3 long and 7
								// cycles pending, two passes run and 1 cycle is left, because the
								// test is strictly greater.
								donorActor.frameCycle += client.cycleDelta * 1695467565;

								while (donorActor.frameCycle * 1289634533 > seq.frameLengths[-905916863 * donorActor.frame]) {
									donorActor.frameCycle -= 1502653165 * seq.frameLengths[donorActor.frame * -905916863];
									donorActor.frame -= 880393791;
									// Past the last frame, frame is moved back by frameStep to
									// loop. A result that is negative or still too large restarts
									// at frame 0.
									if (donorActor.frame * -905916863 >= seq.frameIds.length) {
										if (check == -1480438100) {
											return;
										}
										donorActor.frame -= seq.frameStep * 1764032167;
										if (-905916863 * donorActor.frame >= 0) {
											if (check == -1480438100) {
												throw new IllegalStateException();
											}
											if (donorActor.frame * -905916863 >= seq.frameIds.length) {
												if (check == -1480438100) {
													throw new IllegalStateException();
												}
												donorActor.frame = 0;
											}
										} else {
											donorActor.frame = 0;
										}
									}

									// Flagged once for each frame change.
									ClientStateManager.flagEntityVisible(donorActor, -876726735);
								}
							}
						}

						// Rotation applies only to non-scripted actors with a nonzero packed
						// speed.
						if (2045420541 * donorActor.rotationSpeed != 0) {
							if (check == -1480438100) {
								throw new IllegalStateException();
							}
							if (!donorActor.isScripted) {
								if (check == -1480438100) {
									return;
								}
								// the high 16 bits hold the X rotation speed, the low 16 bits the Y rotation speed
								int hi = donorActor.rotationSpeed * 2045420541 >> 16;
								// Shifting left and then right sign-extends the low half, so
								// 0xFFFF gives -1 and the angle decreases.
								int lo = 2045420541 * donorActor.rotationSpeed << 16 >> 16;
								int stepX = hi * (client.cycleDelta * 685419073);
								int stepY = lo * (685419073 * client.cycleDelta);
								// Each step is scaled by cycleDelta, and the low half drives
								// rotationZ. Masking with 2047 wraps the angle into 0..2047, so
								// 2000 plus a step of 100 becomes 52.
								donorActor.rotationX = (stepX + 137892277 * donorActor.rotationX & 2047) * -2077289315;
								donorActor.rotationZ = -1193658735 * (stepY + donorActor.rotationZ * 426265201 & 2047);
								ClientStateManager.flagEntityVisible(donorActor, -876726735);
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "dy.cv(" + ')');
		}
	}

	@ObfuscatedName("i")
	int frameTimer;
	@ObfuscatedName("a")
	int accumulator;
	@ObfuscatedName("l")
	int lastLoop;
	@ObfuscatedName("q")
	int pixelOffset;
	@ObfuscatedName("b")
	int bitMask;
	@ObfuscatedName("p")
	int pendingFrames;

	@ObfuscatedName("u")
	int speedAccumulator;

	@ObfuscatedName("j")
	int frameCounter;

	@ObfuscatedName("v")
	public int frameIndex;

	SceneUpdater() {
		try {
			this.frameIndex = 0;
			this.frameCounter = 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "dy.<init>(" + ')');
		}
	}

	/**
	 * The low two bits of rotationMode pick one of four cases, so mode 6 acts like mode 2. The
	 * width/height swap only affects cases 1 and 2. Case 0 returns angle and case 3 returns frame
	 * unchanged; case 1 reflects frame and case 2 reflects angle as 7 minus the value minus (size
	 * - 1). Example: mode 1, frame 2, width 3 gives 7 - 2 - 2 = 3. A check of 1 or less throws for
	 * an odd originOffsetX or for cases 1 and 2.
	 */
	@ObfuscatedName("p")
	public static int rotateFrameCoords(int frame, int angle, int rotationMode, int frameWidth, int frameHeight, int originOffsetX, byte check) {
		try {
			// an odd orientation swaps width and height
			if (1 == (originOffsetX & 1)) {
				if (check <= 1) {
					throw new IllegalStateException();
				}
				int temp = frameWidth;
				frameWidth = frameHeight;
				frameHeight = temp;
			}

			int rotationIndex = rotationMode & 3;
			if (0 == rotationIndex) {
				return angle;
			} else if (rotationIndex == 1) {
				if (check <= 1) {
					throw new IllegalStateException();
				}
				return 7 - frame - (frameWidth - 1);
			} else if (rotationIndex == 2) {
				if (check <= 1) {
					throw new IllegalStateException();
				}
				return 7 - angle - (frameHeight - 1);
			} else {
				return frame;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "dy.p(" + ')');
		}
	}
}
