/**
 * Holds one queued action's slot, parameter, group, sequence, timeout, delay and flag, and
 * provides static helpers for interface actions and player placement. queueAction looks up a child
 * component, runs its onOp script if present, and then checks the component's enabled state and
 * its flag bit for the action. If both pass, it writes a packet naming the group and child to
 * client.outBuffer. updateEntityMovement walks either the local player or the listed players and
 * adds each one that is on a loaded tile to client.scene, using lastSeen and frameStamp to skip a
 * second centred entity on the same tile within a frame. isBitSet tests the lowest bit of a value.
 */
public final class ActionRequest
{

	static String[] strings;
	int groupId;
	int sequence;
	int timeout;
	boolean flagged;
	int delay;
	static ListEntry[] entries;
	static IndexedSprite[] scrollbars;
	static final int bufferSize = 8192;
	int slot;
	int param;
	public static final int maxSlots = 86;
	public static final int groupLimit = 38;
	public static final int widthLimit = 160;
	public static final int flagCount = 4;

	/**
	 * Each int argument is stored multiplied by its own fixed constant rather than as given.
	 * flagged is set true first and then overwritten by the argument, so the argument's value is
	 * what remains.
	 */
	ActionRequest(int slot, int param, int groupId, int sequence, int timeout, int delay, boolean flagged) {
		try {
			this.flagged = true;
			this.slot = slot * -692607555;
			this.param = param * -2115866769;
			this.groupId = groupId * -521643399;
			this.sequence = sequence * -62928703;
			this.timeout = timeout * -598475259;
			this.delay = delay * -2696161;
			this.flagged = flagged;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cb.<init>(" + ')');
		}
	}

	/**
	 * dummy acts as a guard: at each checkpoint a value of 4 or more throws IllegalStateException,
	 * or returns for action 7. Any call that is meant to send must pass a smaller value.
	 */
	static void queueAction(final int actionType, final int slotIndex, final int componentIndex,
			final String optionText, final byte dummy) {
		try {
			final Actor2 component = VarbitHelper.getChildComponent(slotIndex, componentIndex, (byte) -124);
			// A missing child component ends the call quietly, with no script run and nothing
			// written.
			if (component == null) {
				if (dummy >= 4) {
					throw new IllegalStateException();
				} else {
					return;
				}
			} else {
				// The onOp script runs before the enabled and flag checks, so it still runs when
				// those checks later block the packet.
				if (component.onOp != null) {
					final ScriptEvent scriptEvent = new ScriptEvent();
					scriptEvent.source = component;
					scriptEvent.opIndex = actionType * -1671645251;
					scriptEvent.opBase = optionText;
					scriptEvent.args = component.onOp;
					ScriptVm.executeScript(scriptEvent);
				}

				boolean flag = true;
				// The enabled state is consulted only while varCount is positive; otherwise the
				// component counts as enabled.
				if (component.varCount * 314852565 > 0) {
					if (dummy >= 4) {
						throw new IllegalStateException();
					}

					flag = ActorChecks.matchesAll(component, (byte) -75);
				}

				if (!flag) {
					if (dummy >= 4) {
						throw new IllegalStateException();
					} else {
						return;
					}
				} else {
					// the component's flags enable an action when bit number actionType is set
					boolean actionAllowed;
					// Operator precedence makes this (flags >> actionType) & 1, because + binds
					// tighter than >> and >> binds tighter than &. For example, flags of 8 (binary
					// 1000) with actionType 3 gives (8 >> 3) & 1 = 1, which allows the action,
					// while actionType 2 gives (8 >> 2) & 1 = 0, which blocks it.
					if (0 != (FriendEntry.getFlags(component, -154711461) >> 1 + (actionType - 1) & 1)) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						actionAllowed = true;
					} else {
						actionAllowed = false;
					}
					if (!actionAllowed) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						} else {
							return;
						}
					} else if (1 == actionType) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						// Each allowed action from 1 to 10 begins a packet with its own opcode,
						// then writes slotIndex as the group and componentIndex as the child, in
						// that order. The checks are separate ifs, but the values are distinct, so
						// at most one packet is written per call. An actionType outside 1 to 10
						// writes nothing.
						client.outBuffer.beginPacket(211, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -62);
						client.outBuffer.writeChild(componentIndex, (byte) -47);
					}

					if (actionType == 2) {
						client.outBuffer.beginPacket(234, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) 49);
						client.outBuffer.writeChild(componentIndex, (byte) 24);
					}

					if (3 == actionType) {
						client.outBuffer.beginPacket(134, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -66);
						client.outBuffer.writeChild(componentIndex, (byte) -13);
					}

					if (4 == actionType) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						client.outBuffer.beginPacket(27, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -97);
						client.outBuffer.writeChild(componentIndex, (byte) 5);
					}

					if (actionType == 5) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						client.outBuffer.beginPacket(78, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -44);
						client.outBuffer.writeChild(componentIndex, (byte) 40);
					}

					if (actionType == 6) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						client.outBuffer.beginPacket(166, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -25);
						client.outBuffer.writeChild(componentIndex, (byte) 50);
					}

					if (actionType == 7) {
						if (dummy >= 4) {
							// For action 7 the guard returns without writing instead of throwing.
							return;
						}

						client.outBuffer.beginPacket(209, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) 5);
						client.outBuffer.writeChild(componentIndex, (byte) 12);
					}

					if (8 == actionType) {
						client.outBuffer.beginPacket(112, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) 85);
						client.outBuffer.writeChild(componentIndex, (byte) 21);
					}

					if (9 == actionType) {
						client.outBuffer.beginPacket(143, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) 59);
						client.outBuffer.writeChild(componentIndex, (byte) 63);
					}

					if (actionType == 10) {
						if (dummy >= 4) {
							throw new IllegalStateException();
						}

						client.outBuffer.beginPacket(196, -463103069);
						client.outBuffer.writeGroup(slotIndex, (byte) -6);
						client.outBuffer.writeChild(componentIndex, (byte) -95);
					}

				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cb.bs(" + ')');
		}
	}

	/**
	 * With bool set, only the local player (RequestWorker.cacheHandle) is processed, in a single
	 * pass; otherwise the first playerCount ids in playerIndices are processed. dummy must be 0, or the checks throw or return.
	 */
	static final void updateEntityMovement(final boolean bool, final byte dummy) {
		try {
			// Positions are shifted right by 7 to get tile coordinates; for example, 6464 >> 7 =
			// 50. When the local player's tile matches destinationX and destinationY, destinationX
			// is cleared to 0.
			if (RequestWorker.cacheHandle.x * -74784875 >> 7 == client.destinationX * 542924651) {
				if (dummy != 0) {
					throw new IllegalStateException();
				}

				if (client.destinationY * -531759423 == RequestWorker.cacheHandle.y * -906960355 >> 7) {
					client.destinationX = 0;
				}
			}

			// By default the loop covers the first playerCount entries of playerIndices. The bool
			// branch below shrinks it to one pass.
			int length = 437924667 * client.playerCount;
			if (bool) {
				if (dummy != 0) {
					throw new IllegalStateException();
				}

				length = 1;
			}

			for (int index = 0; index < length; ++index) {
				if (dummy != 0) {
					throw new IllegalStateException();
				}

				CacheIndex entity;
				int ptIndex;
				if (bool) {
					if (dummy != 0) {
						throw new IllegalStateException();
					}

					entity = RequestWorker.cacheHandle;
					// The local player gets the fixed tag 33538048, where listed players get their
					// index shifted left by 14. The tag is passed to addEntity as its eighth
					// argument.
					ptIndex = 33538048;
				} else {
					entity = client.cacheSlots[client.playerIndices[index]];
					ptIndex = client.playerIndices[index] << 14;
				}

				if (null != entity) {
					if (dummy != 0) {
						throw new IllegalStateException();
					}

					if (entity.isReady(2000413917)) {
						if (dummy != 0) {
							throw new IllegalStateException();
						}

						// visible is reset on every pass. It is set true only in the crowded cases
						// below, and only for a listed player whose idleSequence equals its
						// movementSequence.
						entity.visible = false;
						if (client.lowMemory) {
							if (dummy != 0) {
								throw new IllegalStateException();
							}

							// Full-step entities are marked visible only when more than 50 are
							// active in low memory, or more than 200 otherwise.
							if (437924667 * client.playerCount > 50) {
								if (dummy != 0) {
									return;
								}

								if (!bool) {
									if (dummy != 0) {
										throw new IllegalStateException();
									}

									if (-883942007 * entity.idleSequence == entity.movementSequence * 932782937) {
										if (dummy != 0) {
											throw new IllegalStateException();
										}

										entity.visible = true;
									}
								}
							}
						} else if (437924667 * client.playerCount > 200) {
							if (dummy != 0) {
								return;
							}

							if (!bool) {
								if (dummy != 0) {
									throw new IllegalStateException();
								}

								if (-883942007 * entity.idleSequence == entity.movementSequence * 932782937) {
									if (dummy != 0) {
										throw new IllegalStateException();
									}

									entity.visible = true;
								}
							}
						}

						final int tileX = entity.x * -74784875 >> 7;
						final int tileY = -906960355 * entity.y >> 7;
						// An entity whose tile lies outside 0 to 103 on either axis is not added
						// to the scene.
						if (tileX >= 0) {
							if (dummy != 0) {
								throw new IllegalStateException();
							}

							if (tileX < 104) {
								if (dummy != 0) {
									throw new IllegalStateException();
								}

								if (tileY >= 0) {
									if (dummy != 0) {
										throw new IllegalStateException();
									}

									if (tileY < 104) {
										if (dummy != 0) {
											throw new IllegalStateException();
										}

										// An entity with a path is added through the longer
										// addEntity form while client.cycle lies in [startDelay,
										// endDelay). The continue then skips the normal add below.
										// Outside that window, the entity falls through to the
										// normal add.
										if (null != entity.path) {
											if (dummy != 0) {
												throw new IllegalStateException();
											}

											if (1392918005 * client.cycle >= 551670883 * entity.startDelay) {
												if (dummy != 0) {
													throw new IllegalStateException();
												}

												if (1392918005 * client.cycle < -557343751 * entity.endDelay) {
													if (dummy != 0) {
														throw new IllegalStateException();
													}

													entity.visible = false;
													entity.facing = ThreadUtil.interpolateHeight(-74784875 * entity.x,
															entity.y * -906960355, client.currentPlane * -641568475,
															-1760167191) * -405377633;
													client.scene.addEntity(client.currentPlane * -641568475,
															-74784875 * entity.x, -906960355 * entity.y,
															entity.facing * 1959620191, 60, entity,
															2000849491 * entity.orientation, ptIndex, 953901877 * entity.spotAnim,
															1639061225 * entity.heightOffset,
															entity.animFrame * -1149679395,
															-1731973685 * entity.flipFlag);
													continue;
												}
											}
										}

										// Only entities at a tile's centre, where the low 7 bits
										// equal 64, are checked for duplicates. For example, 6464
										// & 127 = 64. The first such entity on a tile stamps
										// lastSeen with the current frame value, and any later one
										// on the same tile in that frame is skipped.
										if (64 == (entity.x * -74784875 & 127)) {
											if (dummy != 0) {
												throw new IllegalStateException();
											}

											if ((-906960355 * entity.y & 127) == 64) {
												if (dummy != 0) {
													throw new IllegalStateException();
												}

												if (client.lastSeen[tileX][tileY] == client.frameStamp * 1592191747) {
													if (dummy != 0) {
														return;
													}
													continue;
												}

												client.lastSeen[tileX][tileY] = 1592191747 * client.frameStamp;
											}
										}

										// The ground height is interpolated at the entity's
										// position on the current plane and stored in facing. The
										// entity is then added with its drawFlag.
										entity.facing = ThreadUtil.interpolateHeight(entity.x * -74784875, entity.y * -906960355,
												client.currentPlane * -641568475, -42589517) * -405377633;
										client.scene.addEntity(client.currentPlane * -641568475, entity.x * -74784875,
												-906960355 * entity.y, entity.facing * 1959620191, 60, entity,
												2000849491 * entity.orientation, ptIndex, entity.drawFlag);
									}
								}
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cb.am(" + ')');
		}
	}

	/**
	 * Only bit 0 is tested and the second argument is ignored. For example, 5 gives true and 4
	 * gives false.
	 */
	public static boolean isBitSet(final int value, final int unused) {
		try {
			return 0 != (value & 1);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cb.i(" + ')');
		}
	}
}
