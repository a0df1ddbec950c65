/**
 * Static routines store three archives and a channel group into shared fields. They also apply one
 * bit-packed movement update from client.packetBuffer to the client's tracked entity list. The
 * sync routine rebuilds client.localEntityIndices in place, appends to the removed and updated
 * index lists, and moves entities through Entity.step.
 */
public final class PlayerSyncManager {

	int syncStageB;
	int syncIndexA;
	public DrawableNode syncCache;
	public static final int SYNC_TYPE = 2;
	public int syncCount;
	int syncIndexB;
	int syncStageA;

	PlayerSyncManager() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "db.<init>(" + ')');
		}
	}

	/**
	 * Stores all four references as given and always returns true.
	 */
	public static boolean setFileSources(Archive pendingArchive, Archive sharedArchive, Archive fallbackArchive, ChannelGroup channels, byte check) {
		try {
			MusicManager.pendingTrack = pendingArchive;
			SeededRandom.sharedSource = sharedArchive;
			MusicManager.fallbackTrack = fallbackArchive;
			MusicManager.player = channels;
			return true;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "db.i(" + ')');
		}
	}

	/**
	 * Reads an 8-bit count of entities still tracked and rejects a count larger than the current
	 * list. Each kept entity then reads one bit, where 0 means unchanged. Otherwise a 2-bit type
	 * follows: 0 keeps the entity and flags it for update, 1 applies one 3-bit step and 2 applies
	 * two, each followed by an update bit, and 3 removes it.
	 */
	static final void processPlayerSync(byte check) {
		try {
			// Bit access begins here and is not ended in this method.
			client.packetBuffer.beginBitAccess(-2037174980);
			int count = client.packetBuffer.readBits(8, -709882232);
			int index;
			// Entries at or past the new count are queued as removed: with 12 tracked and a count
			// of 9, indices 9, 10 and 11 go to the removed list.
			if (count < client.localEntityCount * 832734751) {
				for (index = count; index < client.localEntityCount * 832734751; ++index) {
					if (check >= 25) {
						throw new IllegalStateException();
					}

					client.removedEntityIndices[(client.removedEntityCount -= 2029062035) * -922496667 - 1] = client.localEntityIndices[index];
				}
			}

			if (count > client.localEntityCount * 832734751) {
				if (check >= 25) {
					throw new IllegalStateException();
				}

				throw new RuntimeException("");
			} else {
				// The list is refilled from the front of the same array, which works because each
				// write position never passes the read position index.
				client.localEntityCount = 0;

				int value;
				for (index = 0; index < count; ++index) {
					if (check >= 25) {
						throw new IllegalStateException();
					}

					int entityIndex = client.localEntityIndices[index];
					Entity entity = client.entities[entityIndex];
					int updateType = client.packetBuffer.readBits(1, -543641191);
					if (updateType == 0) {
						if (check >= 25) {
							throw new IllegalStateException();
						}

						client.localEntityIndices[(client.localEntityCount += 901739999) * 832734751 - 1] = entityIndex;
						entity.lastUpdateCycle = 397639509 * client.cycle;
					} else {
						updateType = client.packetBuffer.readBits(2, 129621891);
						if (0 == updateType) {
							client.localEntityIndices[(client.localEntityCount += 901739999) * 832734751 - 1] = entityIndex;
							entity.lastUpdateCycle = client.cycle * 397639509;
							client.updatedEntityIndices[(client.updatedEntityCount -= 1191598165) * 220994307 - 1] = entityIndex;
						} else if (1 == updateType) {
							if (check >= 25) {
								throw new IllegalStateException();
							}

							client.localEntityIndices[(client.localEntityCount += 901739999) * 832734751 - 1] = entityIndex;
							entity.lastUpdateCycle = client.cycle * 397639509;
							value = client.packetBuffer.readBits(3, -1543759254);
							entity.step(value, false, (byte) -50);
							value = client.packetBuffer.readBits(1, -1617638967);
							if (value == 1) {
								client.updatedEntityIndices[(client.updatedEntityCount -= 1191598165) * 220994307 - 1] = entityIndex;
							}
						} else if (2 == updateType) {
							if (check >= 25) {
								throw new IllegalStateException();
							}

							client.localEntityIndices[(client.localEntityCount += 901739999) * 832734751 - 1] = entityIndex;
							entity.lastUpdateCycle = client.cycle * 397639509;
							value = client.packetBuffer.readBits(3, -1396813595);
							// Both steps here pass true, where the one-step case passes false.
							entity.step(value, true, (byte) 2);
							value = client.packetBuffer.readBits(3, -1769489128);
							entity.step(value, true, (byte) 100);
							value = client.packetBuffer.readBits(1, 117968923);
							if (value == 1) {
								if (check >= 25) {
									throw new IllegalStateException();
								}

								client.updatedEntityIndices[(client.updatedEntityCount -= 1191598165) * 220994307 - 1] = entityIndex;
							}
						} else if (3 == updateType) {
							if (check >= 25) {
								throw new IllegalStateException();
							}

							// A type 3 entity is not re-added to the local list, so it drops out
							// of tracking.
							client.removedEntityIndices[(client.removedEntityCount -= 2029062035) * -922496667 - 1] = entityIndex;
						}
					}
				}

			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "db.bk(" + ')');
		}
	}

}
