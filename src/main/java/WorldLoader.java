/*
 * Combines a drawable node, whose four model accessors each load a spot animation by plane and
 * return its model for level, with static client helpers. loadLocationTable drives ByteFrameReader
 * across repeated calls. The first call creates a reader for ArchiveIndex.listUrl, and later calls
 * poll it until a frame arrives. The frame is then decoded into CameraController.blockers, ordered
 * by sortLocations using the LoginScreen column settings, and the world select is opened. The
 * remaining helpers queue a data request and start a worker, draw a rotated minimap marker, cache
 * IdentityKit definitions, and send a player action packet chosen by player name.
 */
import java.net.URL;

public final class WorldLoader extends DrawableNode {

	public static final int MAX_OBJECTS = 169;
	/**
	 * Passed to getModel by each model accessor, together with the spot animation selected by
	 * plane.
	 */
	int level;
	static int[] sortKeys;
	static final int PLANE_SHIFT = 23;
	static final int CHUNK_SIZE = 32;
	public static final int MAX_PLAYERS = 37;
	static final int MODE_COUNT = 2;
	static Archive archive5;
	static final int SORT_MODE = 3;
	public static final int FLAG_BITS = 217;
	/**
	 * Selects the spot animation that each model accessor loads.
	 */
	int plane;

	/**
	 * Meant to be called repeatedly. Each call either starts a request, polls it, or decodes the
	 * finished table and releases the reader.
	 */
	static void loadLocationTable(int guard) {
		try {
			try {
				// A null reader means no request is in flight, so this call only starts one, and
				// decoding happens on a later call.
				if (null == CacheEntry2.tableReader) {
					if (guard == 1122343613) {
						throw new IllegalStateException();
					}

					CacheEntry2.tableReader = new ByteFrameReader(Cp1252Codec.handlerRef, new URL(ArchiveIndex.listUrl));
				} else {
					// Null means the frame is still incomplete. The reader is kept so that the
					// next call continues from the same point.
					byte[] frame = CacheEntry2.tableReader.readFrameChecked((byte) 1);
					if (null != frame) {
						if (guard == 1122343613) {
							throw new IllegalStateException();
						}

						Buffer buffer = new Buffer(frame);
						// The first unsigned short gives the entry count and sizes the blockers
						// array exactly.
						LoginScreen.blockerCount = buffer.readUnsignedShort((byte) 73) * 1053601581;
						CameraController.blockers = new ClientUtil[LoginScreen.blockerCount * -1383171931];

						for (int index = 0; index < -1383171931 * LoginScreen.blockerCount; ++index) {
							if (guard == 1122343613) {
								return;
							}

							ClientUtil entry = CameraController.blockers[index] = new ClientUtil();
							// Flags pack two fields. The low 15 bits become index, and the top bit
							// sets muted. For example, 32773 gives index 5 with muted true.
							int flags = buffer.readUnsignedShort((byte) 25);
							entry.index = 1609369831 * (flags & 32767);
							boolean muted;
							if (0 != (flags & '\u8000')) {
								if (guard == 1122343613) {
									throw new IllegalStateException();
								}

								muted = true;
							} else {
								muted = false;
							}

							entry.muted = muted;
							entry.label = buffer.readString(192204310);
							entry.trackName = buffer.readString(192204310);
							entry.playState = buffer.readUnsignedByte(-1716897381) * -1424965423;
							// pendingTicks comes from a signed byte, so it can be -1, a value
							// sortLocations handles specially.
							entry.pendingTicks = buffer.readByte(-1499992457) * -1510538369;
							// Records the entry's position in the frame, which sortLocations uses
							// as sort column 2.
							entry.volume = -1842473767 * index;
						}

						// Sorts the whole array in place, using tabSelection as the column list
						// and tabSubSelection as the per-column order.
						sortLocations(CameraController.blockers, 0, CameraController.blockers.length - 1,
								LoginScreen.tabSelection, LoginScreen.tabSubSelection, 858993459);
						LoginScreen.worldSelectOpen = true;
						// Clearing the reader stops further polling, and the world list opens
						// on the loaded table.
						CacheEntry2.tableReader = null;
					}
				}
			} catch (Exception e) {
				// Any failure, including the deadline or source-failure IOException from the
				// reader, is printed, and the reader is dropped so that the next call starts a
				// fresh request.
				e.printStackTrace();
				CacheEntry2.tableReader = null;
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.m(" + ')');
		}
	}

	@Override
	protected final Model getBottomChild() {
		// Each model accessor returns the same model, so all child positions resolve to one spot
		// animation's model for the current plane and level.
		return Script.loadSpotAnimation(1958746787 * plane, -1061929257).getModel(-863047449 * level, 1032220224);
	}

	// Quicksort over up to four sort columns; orders holds 1 for ascending and 0 for descending per column.
	static void sortLocations(ClientUtil[] entries, int low, int high, int[] columns, int[] orders,
			int guard) {
		try {
			if (low < high) {
				if (guard != 858993459) {
					throw new IllegalStateException();
				}

				// Uses Hoare partitioning. The middle element is moved to low and used as the
				// pivot, and left and right start just outside the range so that each scan
				// pre-increments.
				int left = low - 1;
				int right = high + 1;
				int middle = (low + high) / 2;
				ClientUtil pivot = entries[middle];
				entries[middle] = entries[low];
				entries[low] = pivot;

				while (left < right) {
					if (guard != 858993459) {
						throw new IllegalStateException();
					}

					boolean stepRight = true;
					do {
						--right;

						// Column numbers map to fields as follows: 2 is the frame position, 1 is
						// pendingTicks, 3 is the muted flag, and any other value is index. Columns
						// are compared in priority order, and an equal value moves on to the next
						// column.
						for (int column = 0; column < 4; ++column) {
							int value;
							int pivotValue;
							if (columns[column] == 2) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								value = -2034160791 * entries[right].volume;
								pivotValue = pivot.volume * -2034160791;
							} else if (1 == columns[column]) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								value = entries[right].pendingTicks * 505199743;
								pivotValue = pivot.pendingTicks * 505199743;
								// Under ascending order, a pendingTicks of -1 counts as 2001, so
								// those entries sort after the rest. Under descending order, -1 is
								// already smallest, so they end last in either direction.
								if (-1 == value) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (1 == orders[column]) {
										if (guard != 858993459) {
											throw new IllegalStateException();
										}

										value = 2001;
									}
								}

								if (-1 == pivotValue) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (1 == orders[column]) {
										if (guard != 858993459) {
											throw new IllegalStateException();
										}

										pivotValue = 2001;
									}
								}
							} else if (3 == columns[column]) {
								value = entries[right].muted ? 1 : 0;
								int pivotFlag;
								if (pivot.muted) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									pivotFlag = 1;
								} else {
									pivotFlag = 0;
								}

								pivotValue = pivotFlag;
							} else {
								value = -726168873 * entries[right].index;
								pivotValue = -726168873 * pivot.index;
							}

							if (value == pivotValue) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								// All four columns are equal, so the entry ties with the pivot and
								// the scan stops here.
								if (3 == column) {
									if (guard != 858993459) {
										return;
									}

									stepRight = false;
									break;
								}
							} else {
								// The right scan keeps moving only while the entry lies strictly
								// after the pivot: greater under order 1 or smaller under order 0.
								// Any other case, including an order value that is neither, stops
								// the scan.
								if (1 == orders[column]) {
									if (guard != 858993459) {
										return;
									}

									if (value > pivotValue) {
										if (guard != 858993459) {
											return;
										}

										break;
									}
								}

								if (0 == orders[column] && value < pivotValue) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									break;
								}

								stepRight = false;
								break;
							}
						}
					} while (stepRight);

					if (guard != 858993459) {
						return;
					}

					boolean stepLeft = true;
					do {
						++left;

						// Mirrors the right scan. The left pointer moves on only while the entry
						// lies strictly before the pivot in the chosen order.
						for (int column = 0; column < 4; ++column) {
							if (guard != 858993459) {
								throw new IllegalStateException();
							}

							int pivotValue;
							int value;
							if (columns[column] == 2) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								value = entries[left].volume * -2034160791;
								pivotValue = -2034160791 * pivot.volume;
							} else if (1 == columns[column]) {
								value = entries[left].pendingTicks * 505199743;
								pivotValue = 505199743 * pivot.pendingTicks;
								if (value == -1) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (1 == orders[column]) {
										if (guard != 858993459) {
											return;
										}

										value = 2001;
									}
								}

								if (pivotValue == -1) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (orders[column] == 1) {
										if (guard != 858993459) {
											return;
										}

										pivotValue = 2001;
									}
								}
							} else if (columns[column] == 3) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								value = entries[left].muted ? 1 : 0;
								int pivotFlag;
								if (pivot.muted) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									pivotFlag = 1;
								} else {
									pivotFlag = 0;
								}

								pivotValue = pivotFlag;
							} else {
								value = entries[left].index * -726168873;
								pivotValue = pivot.index * -726168873;
							}

							if (pivotValue == value) {
								if (guard != 858993459) {
									throw new IllegalStateException();
								}

								if (3 == column) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									stepLeft = false;
									break;
								}
							} else {
								if (orders[column] == 1) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (value < pivotValue) {
										if (guard != 858993459) {
											throw new IllegalStateException();
										}

										break;
									}
								}

								if (orders[column] == 0) {
									if (guard != 858993459) {
										throw new IllegalStateException();
									}

									if (value > pivotValue) {
										if (guard != 858993459) {
											throw new IllegalStateException();
										}

										break;
									}
								}

								stepLeft = false;
								break;
							}
						}
					} while (stepLeft);

					if (guard != 858993459) {
						throw new IllegalStateException();
					}

					// Swaps the pair that sit on the wrong sides. Once the pointers cross, right
					// marks the split.
					if (left < right) {
						if (guard != 858993459) {
							throw new IllegalStateException();
						}

						ClientUtil swap = entries[left];
						entries[left] = entries[right];
						entries[right] = swap;
					}
				}

				// Hoare partitioning splits at right rather than at the pivot's final index, so
				// both halves include their boundary. Ranges where low is not below high end the
				// recursion.
				sortLocations(entries, low, right, columns, orders, 858993459);
				sortLocations(entries, 1 + right, high, columns, orders, 858993459);
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.j(" + ')');
		}
	}

	@Override
	protected final Model getNextChild() {
		return Script.loadSpotAnimation(1958746787 * plane, -108694754).getModel(-863047449 * level, 1032220224);
	}

	@Override
	protected final Model getChild(int guard) {
		try {
			return Script.loadSpotAnimation(1958746787 * plane, 724146466).getModel(-863047449 * level, 1032220224);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.p(" + ')');
		}
	}

	static void initBuffer(int guard) {
		try {
			CacheFileChecks.cache = new IntHashTable2(32);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.l(" + ')');
		}
	}

	/**
	 * Wraps id, data and store in a SoundEffect request starting at offset 0 and appends it to the
	 * pending queue. It then, under a separate lock, starts a RequestQueue through handlerRef when
	 * activeWorkers reads as zero, and resets activeWorkers. The two locks are taken one after the
	 * other, never nested.
	 */
	static void queueRequest(int id, byte[] data, SectorStore store, byte guard) {
		try {
			SoundEffect request = new SoundEffect();
			request.offset = 0;
			request.uid = id;
			request.data = data;
			request.envelope = store;
			synchronized (RequestQueue.pendingQueue) {
				RequestQueue.pendingQueue.addLast(request);
			}

			synchronized (RequestQueue.lock) {
				if (RequestQueue.activeWorkers * -84988789 == 0) {
					if (guard != -1) {
						throw new IllegalStateException();
					}

					Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1926700037);
				}

				RequestQueue.activeWorkers = -946759160;
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.a(" + ')');
		}
	}

	@Override
	protected final Model getTopChild() {
		return Script.loadSpotAnimation(1958746787 * plane, 1656137502).getModel(-863047449 * level, 1032220224);
	}

	static final void drawMinimapMarker(int x, int y, int dx, int dy,
			CacheOwner sprite, int guard) {
		try {
			if (sprite == null) {
				if (guard != -530278995) {
					throw new IllegalStateException();
				}

			} else {
				// Camera yaw plus minimap rotation, masked to the 0 to 2047 range of the trig
				// tables.
				int angle = client.cameraYaw * 1389421701 + client.minimapRotation * -496201329 & 2047;
				// Squared distance avoids a square root. More than 6400 (80 units) is not drawn,
				// and more than 2500 (50 units) is drawn masked.
				int distance = dx * dx + dy * dy;
				if (distance > 6400) {
					return;
				}

				int sin = TrigTables.sine[angle];
				int cos = TrigTables.cosine[angle];
				// Scaling by 256 / (256 + zoom) pulls markers toward the centre as zoom grows. For
				// example, a zoom of 256 halves both factors.
				sin = sin * 256 / (256 + client.minimapZoom * 765311969);
				cos = cos * 256 / (256 + 765311969 * client.minimapZoom);
				// Rotates the offset into screen space. The shift by 16 drops the fixed-point
				// scale of the trig table values.
				int rotatedX = dy * sin + cos * dx >> 16;
				int rotatedY = dx * -sin + cos * dy >> 16;
				// Markers beyond 50 units are drawn clipped to the minimap mask.
				if (distance > 2500) {
					if (guard != -530278995) {
						return;
					}

					// The constants place the minimap centre relative to x and y, and subtracting
					// half the sprite size centres the sprite on that point.
					sprite.drawMasked(MapBackground.mapBack, x + rotatedX + 94 - sprite.width / 2 + 4,
							y + 83 - rotatedY - sprite.height / 2 - 4);
				} else {
					sprite.draw(x + rotatedX + 94 - sprite.width / 2 + 4, y + 83 - rotatedY - sprite.height / 2 - 4);
				}

			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.cb(" + ')');
		}
	}

	/**
	 * Serves definitions from definitionCache. On a miss, it reads file id from group 3 of
	 * configArchive and decodes it when present. The new definition is cached even when the file
	 * is missing, so an absent id yields a default definition without touching the archive again.
	 */
	public static IdentityKit getDefinition(int id, int guard) {
		try {
			IdentityKit definition = (IdentityKit) IdentityKit.definitionCache.get(id);
			if (definition != null) {
				return definition;
			} else {
				byte[] file = IdentityKit.configArchive.getFile(3, id, -2142594927);
				definition = new IdentityKit();
				if (null != file) {
					definition.decode(new Buffer(file), -180688931);
				}

				IdentityKit.definitionCache.put(definition, id);
				return definition;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.i(" + ')');
		}
	}

	/**
	 * Searches the visible players for the first whose name equals name ignoring case. It paths
	 * toward that player, then sends the packet chosen by action. An unmatched name calls
	 * ClientState.openArchive with playerNotFoundPrefix followed by the name.
	 */
	static void handleFriendAction(int action, String name, int guard) {
		try {
			boolean found = false;

			for (int index = 0; index < client.playerCount * 437924667; ++index) {
				if (guard <= 1704580424) {
					return;
				}

				CacheIndex player = client.cacheSlots[client.playerIndices[index]];
				if (null != player && player.name != null && guard > 1704580424) {
					if (guard <= 1704580424) {
						throw new IllegalStateException();
					}

					if (player.name.equalsIgnoreCase(name)) {
						if (guard <= 1704580424) {
							throw new IllegalStateException();
						}

						// Paths from the local player's first path point to the target's first
						// path point before any packet is sent, so this also happens for action
						// values that send nothing.
						CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0],
								player.pathX[0], player.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -39);
						// Actions 1, 4, 6 and 7 map to packets 171, 118, 127 and 83. Each writes
						// the player index in a different encoding, and any other action sends no
						// packet.
						if (1 == action) {
							if (guard <= 1704580424) {
								return;
							}

							client.outBuffer.beginPacket(171, -463103069);
							client.outBuffer.writeByteD(client.playerIndices[index], (byte) 0);
						} else if (4 == action) {
							if (guard <= 1704580424) {
								throw new IllegalStateException();
							}

							client.outBuffer.beginPacket(118, -463103069);
							client.outBuffer.writeShortA(client.playerIndices[index], (byte) 20);
						} else if (6 == action) {
							if (guard <= 1704580424) {
								throw new IllegalStateException();
							}

							client.outBuffer.beginPacket(127, -463103069);
							client.outBuffer.writeShortLEA(client.playerIndices[index], 608105893);
						} else if (action == 7) {
							if (guard <= 1704580424) {
								throw new IllegalStateException();
							}

							client.outBuffer.beginPacket(83, -463103069);
							client.outBuffer.writeShort(client.playerIndices[index], 824722797);
						}

						found = true;
						break;
					}
				}
			}

			if (!found) {
				if (guard <= 1704580424) {
					return;
				}

				ClientState.openArchive(0, "", Renderer.playerNotFoundPrefix + name, 1901258413);
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.bq(" + ')');
		}
	}

	WorldLoader() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "y.<init>(" + ')');
		}
	}
}
