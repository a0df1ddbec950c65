/**
 * One archive of the cache: its reference table (groups, files, name hashes, CRCs, versions) and
 * the groups and files loaded so far. Groups come from the archive's SectorStore, or from the
 * update service when the disk copy is missing or stale; the reference table likewise comes from
 * the master store (entry = archive index) or from the update service (archive 255).
 *
 * Reference table, once unpacked: protocol byte (5 or 6; 6 adds an int revision), flags byte
 * (bit 0: names present), group count (unsigned short), group ids (unsigned short deltas), name
 * hashes (int per group, if named), CRCs (int per group), versions (int per group), file counts
 * (unsigned short per group), file ids (unsigned short deltas per group), file name hashes (int
 * per file, if named).
 *
 * A group is a container (MapRegionLoader.decompress). On disk it is followed by two bytes of its
 * version. Unpacked, a group of one file is that file; a group of several files ends with a chunk
 * count byte, before which each chunk lists the sizes of its piece of every file as int deltas.
 */
public class Archive {

	static GzipDecompressor decompressor = new GzipDecompressor();

	// Upper bound for container lengths, kept multiplied by the inverse of -61123741; 0 = none.
	static int maxDecompressedLength;

	SectorStore store;
	SectorStore masterStore;
	int index;
	boolean releaseGroups;
	boolean releaseFiles;
	boolean copyFiles;
	/**
	 * Set by setPosition; while it is unset, loadPercent registers the archive again.
	 */
	boolean positioned;
	int tableCrc;
	/**
	 * Group ids in table order; null until the reference table is loaded, and every method treats
	 * null as not ready.
	 */
	int[] groupIds;
	int[] groupNameHashes;
	int[] groupCrcs;
	int[] groupVersions;
	int[][] fileIds;
	int[][] fileNameHashes;
	/**
	 * Per group, the highest file id + 1; it sizes the rows of files and fileNameHashes.
	 */
	int[] fileSlots;
	/**
	 * Packed group data by group id, null until read or downloaded.
	 */
	Object[] groups;
	Object[][] files;
	/**
	 * Set for a group asked from the update service; contains asks again only after it is cleared.
	 */
	boolean[] requested;

	Archive(SectorStore store, SectorStore masterStore, int index, boolean releaseGroups, boolean releaseFiles, boolean copyFiles) {
		this.store = store;
		this.masterStore = masterStore;
		this.index = index;
		this.releaseGroups = releaseGroups;
		this.releaseFiles = releaseFiles;
		this.copyFiles = copyFiles;
		// Passes the new archive and its index to ClientState.setTexture before any table is
		// loaded.
		ClientState.setTexture(this, index);
	}

	/**
	 * Takes the expected CRC of the reference table from the master table and loads the table,
	 * from the master store when there is one.
	 */
	void setPosition(int crc, int version, int guard) {
		try {
			// acceptBlock checks the table against this value, so it must be set before the table
			// can arrive.
			this.tableCrc = crc;
			this.positioned = true;
			if (null != this.masterStore) {
				// With a master store the table is read from disk first, and acceptBlock turns to
				// the update service if it is missing or stale.
				RequestQueue.loadCached(this.index, this.masterStore, this);
			} else {
				ClientState.queueSpriteA(this, 255, this.index, 0, (byte) 0, true);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.setPosition(" + ')');
		}
	}

	/**
	 * Receives the reference table (while none is loaded) or a group, read from disk (fromDisk)
	 * or downloaded. Missing or stale disk data is asked from the update service; downloaded data
	 * that fails its CRC throws. A downloaded group carries two spare bytes at its end, which get
	 * its version before it is written to disk.
	 */
	void acceptBlock(SectorStore source, int id, byte[] data, boolean fromDisk, int guard) {
		try {
			// While groupIds is null every block is taken as the reference table, whatever its id.
			if (null == this.groupIds) {
				if (null != data) {
					ClientState.crc.reset();
					ClientState.crc.update(data, 0, data.length);
				}

				// A missing or mismatching table from disk is asked for again; a downloaded one
				// throws.
				if (null == data || (int) ClientState.crc.getValue() != this.tableCrc) {
					if (!fromDisk) {
						throw new RuntimeException();
					}

					ClientState.queueSpriteA(this, 255, this.index, 0, (byte) 0, true);
					return;
				}

				Buffer buffer = new Buffer(MapRegionLoader.decompress(data, 1));
				int protocol = buffer.readUnsignedByte(-1716897381);
				// Only protocols 5 and 6 are accepted; the revision int of protocol 6 is read and
				// discarded.
				if (protocol < 5 || protocol > 6) {
					throw new RuntimeException();
				}

				if (protocol >= 6) {
					buffer.readInt(-1989396882);
				}

				boolean named = (buffer.readUnsignedByte(-1716897381) & 1) != 0;
				int count = buffer.readUnsignedShort((byte) 1);
				int[] ids = new int[count];
				int last = -1;
				int id2 = 0;
				for (int i = 0; i < count; ++i) {
					// Ids are stored as deltas, and last tracks the highest. Example: deltas 0, 1,
					// 3 give ids 0, 1, 4 and five slots.
					ids[i] = id2 += buffer.readUnsignedShort((byte) 1);
					if (id2 > last) {
						last = id2;
					}
				}

				// Arrays are indexed by group id, so a gap id keeps a null fileIds entry and
				// counts as absent everywhere.
				int slots = last + 1;
				this.groupNameHashes = new int[slots];
				this.groupCrcs = new int[slots];
				this.groupVersions = new int[slots];
				this.fileIds = new int[slots][];
				this.fileNameHashes = new int[slots][];
				this.fileSlots = new int[slots];
				if (named) {
					for (int i = 0; i < count; ++i) {
						this.groupNameHashes[ids[i]] = buffer.readInt(-1989396882);
					}
				} else {
					for (int i = 0; i < slots; ++i) {
						this.groupNameHashes[i] = -1;
					}
				}

				for (int i = 0; i < count; ++i) {
					this.groupCrcs[ids[i]] = buffer.readInt(-1989396882);
				}

				for (int i = 0; i < count; ++i) {
					this.groupVersions[ids[i]] = buffer.readInt(-1989396882);
				}

				for (int i = 0; i < count; ++i) {
					this.fileIds[ids[i]] = new int[buffer.readUnsignedShort((byte) 1)];
				}

				for (int i = 0; i < count; ++i) {
					int[] list = this.fileIds[ids[i]];
					int file = 0;
					for (int j = 0; j < list.length; ++j) {
						// File ids are deltas restarting at 0 for each group. Example: deltas 0,
						// 2, 1 give files 0, 2, 3 and four slots.
						list[j] = file += buffer.readUnsignedShort((byte) 1);
						if (file + 1 > this.fileSlots[ids[i]]) {
							this.fileSlots[ids[i]] = file + 1;
						}
					}
				}

				for (int i = 0; i < count; ++i) {
					// Files without a name, and gap ids, keep hash -1.
					int[] hashes = new int[this.fileSlots[ids[i]]];
					for (int j = 0; j < hashes.length; ++j) {
						hashes[j] = -1;
					}

					if (named) {
						int[] list = this.fileIds[ids[i]];
						for (int j = 0; j < list.length; ++j) {
							hashes[list[j]] = buffer.readInt(-1989396882);
						}
					}

					this.fileNameHashes[ids[i]] = hashes;
				}

				this.groups = new Object[slots];
				this.files = new Object[slots][];
				this.requested = new boolean[slots];
				// A downloaded table is written to the master store under this archive's index;
				// one read from disk is not written back.
				if (!fromDisk && null != this.masterStore) {
					RequestQueue.enqueueWrite(this.index, data, this.masterStore);
				}

				// groupIds is assigned last, so the archive counts as loaded only once every array
				// is filled.
				this.groupIds = ids;
				return;
			}

			// Ids outside the table, or gaps in it, are ignored.
			if (id < 0 || id >= this.groups.length || null == this.fileIds[id]) {
				return;
			}

			// The last two bytes are the version trailer and stay out of the CRC. Example: a
			// 102-byte block is checked over 100 bytes.
			int length = null == data ? 0 : data.length - 2;
			if (length > 0) {
				ClientState.crc.reset();
				ClientState.crc.update(data, 0, length);
			}

			if (fromDisk) {
				if (length <= 0 || (int) ClientState.crc.getValue() != this.groupCrcs[id]
						|| ((data[length] & 255) << 8 | data[length + 1] & 255) != (this.groupVersions[id] & 65535)) {
					this.requested[id] = true;
					ClientState.queueSpriteA(this, this.index, id, 0, (byte) 2, true);
					return;
				}
			} else {
				if (length <= 0 || (int) ClientState.crc.getValue() != this.groupCrcs[id]) {
					throw new RuntimeException();
				}

				// Writes the version into the trailer, big-endian, so a later read from disk
				// passes the check above.
				data[length] = (byte) (this.groupVersions[id] >> 8);
				data[length + 1] = (byte) this.groupVersions[id];
				if (null != this.store) {
					RequestQueue.enqueueWrite(id, data, this.store);
				}
			}

			this.groups[id] = Platform.wrapArchive(data, false, 1);
			this.requested[id] = false;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.acceptBlock(" + ')');
		}
	}

	/**
	 * Whether the packed group is here. If it is not and has not been asked for yet, it is read
	 * from disk (or asked from the update service without a store).
	 */
	boolean contains(int group, int guard) {
		try {
			if (null == this.groupIds || group < 0 || group >= this.groups.length || null == this.fileIds[group]) {
				return false;
			}

			// With a store, the disk read is started on every call until the group arrives, since
			// requested is set only for downloads.
			if (null == this.groups[group] && !this.requested[group]) {
				if (null != this.store) {
					RequestQueue.loadCached(group, this.store, this);
				} else {
					this.requested[group] = true;
					ClientState.queueSpriteA(this, this.index, group, 0, (byte) 2, true);
				}
			}

			// A request just started still returns false; the group arrives later through
			// acceptBlock.
			return null != this.groups[group];
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.contains(" + ')');
		}
	}

	/**
	 * Whether the file can be had now: unpacks its group when needed (dropping the packed group
	 * afterwards if releaseGroups).
	 */
	boolean isFileReady(int group, int file, byte guard) {
		try {
			if (null == this.groupIds || group < 0 || group >= this.groups.length || null == this.fileIds[group]
					|| file < 0 || file >= this.fileSlots[group]) {
				return false;
			}

			// A file already unpacked needs no group.
			if (null != this.files[group] && null != this.files[group][file]) {
				return true;
			}

			if (!this.contains(group, guard)) {
				return false;
			}

			byte[] raw = MapRegionLoader.decompress(AbstractBuffer.getBytes(this.groups[group], false), 1);
			int[] ids = this.fileIds[group];
			if (null == this.files[group]) {
				this.files[group] = new Object[this.fileSlots[group]];
			}

			Object[] slots = this.files[group];
			// A group of one file is the whole unpacked data.
			if (1 == ids.length) {
				if (null == slots[ids[0]]) {
					slots[ids[0]] = Platform.wrapArchive(raw, false, 1);
				}
			} else {
				// The last byte is the chunk count; before it sit chunks times files times 4 bytes
				// of sizes. Example: 2 files in 1 chunk have an 8-byte table.
				int end = raw.length - 1;
				int chunks = raw[end] & 255;
				int table = end - chunks * ids.length * 4;
				int[] sizes = new int[ids.length];
				int position = table;
				for (int chunk = 0; chunk < chunks; ++chunk) {
					// Within a chunk each size is a delta on the previous file's size and resets
					// per chunk. Example: deltas 10 and -4 give pieces of 10 and 6 bytes.
					int size = 0;
					for (int i = 0; i < ids.length; ++i, position += 4) {
						size += (raw[position] & 255) << 24 | (raw[position + 1] & 255) << 16 | (raw[position + 2] & 255) << 8 | raw[position + 3] & 255;
						sizes[i] += size;
					}
				}

				byte[][] parts = new byte[ids.length][];
				for (int i = 0; i < ids.length; ++i) {
					parts[i] = new byte[sizes[i]];
					// sizes is reset to serve as each file's write position in the second pass.
					sizes[i] = 0;
				}

				position = table;
				// The pieces run from the start of the data in chunk order, each chunk holding
				// every file's piece in file order.
				int source = 0;
				for (int chunk = 0; chunk < chunks; ++chunk) {
					int size = 0;
					for (int i = 0; i < ids.length; ++i, position += 4) {
						size += (raw[position] & 255) << 24 | (raw[position + 1] & 255) << 16 | (raw[position + 2] & 255) << 8 | raw[position + 3] & 255;
						System.arraycopy(raw, source, parts[i], sizes[i], size);
						sizes[i] += size;
						source += size;
					}
				}

				for (int i = 0; i < ids.length; ++i) {
					// Files already unpacked are kept, not replaced.
					if (null == slots[ids[i]]) {
						slots[ids[i]] = Platform.wrapArchive(parts[i], false, 1);
					}
				}
			}

			// Once the group is dropped, a file later released by getFile makes contains fetch the
			// group again.
			if (this.releaseGroups) {
				this.groups[group] = null;
			}

			return null != slots[file];
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.isFileReady(" + ')');
		}
	}

	/**
	 * The file, or null while it is not here yet (it is then asked for). With releaseFiles the
	 * archive forgets the file once it is handed out.
	 */
	byte[] getFile(int group, int file, int guard) {
		try {
			if (!this.isFileReady(group, file, (byte) 0)) {
				return null;
			}

			byte[] data = AbstractBuffer.getBytes(this.files[group][file], this.copyFiles);
			// After release, the next getFile for this file unpacks its group again.
			if (this.releaseFiles) {
				this.files[group][file] = null;
			}

			return data;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.getFile(" + ')');
		}
	}

	int getGroupId(String name, byte guard) {
		try {
			if (null == this.groupIds) {
				return -1;
			}

			// Names match case-insensitively through the hash of the lower-case form; the first
			// group in table order with that hash wins.
			int hash = MovementHelper.hashString(name.toLowerCase(), (short) 1);
			for (int i = 0; i < this.groupIds.length; ++i) {
				if (hash == this.groupNameHashes[this.groupIds[i]]) {
					return this.groupIds[i];
				}
			}

			return -1;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.getGroupId(" + ')');
		}
	}

	int getFileId(int group, String name, short guard) {
		try {
			if (null == this.groupIds || group < 0 || group >= this.groups.length || null == this.fileIds[group]) {
				return -1;
			}

			int hash = MovementHelper.hashString(name.toLowerCase(), (short) 1);
			int[] hashes = this.fileNameHashes[group];
			// Hashes are stored at file-id positions, so the index found is the file id.
			for (int i = 0; i < hashes.length; ++i) {
				if (hash == hashes[i]) {
					return i;
				}
			}

			return -1;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.getFileId(" + ')');
		}
	}

	byte[] getFileByName(String groupName, String fileName, byte guard) {
		int group = this.getGroupId(groupName, guard);
		// An unknown group name gives -1, so getFileId returns -1 and getFile null.
		return this.getFile(group, this.getFileId(group, fileName, (short) 0), 0);
	}

	boolean tryLoadFile(String groupName, String fileName, int guard) {
		int group = this.getGroupId(groupName, (byte) 0);
		return this.isFileReady(group, this.getFileId(group, fileName, (short) 0), (byte) 0);
	}

	/**
	 * The number of file slots of the group (highest file id + 1).
	 */
	int getFileCount(int group, int guard) {
		if (null == this.groupIds || group < 0 || group >= this.fileSlots.length) {
			return 0;
		}

		return this.fileSlots[group];
	}

	int[] getFileIds(int group, byte guard) {
		if (null == this.groupIds || group < 0 || group >= this.fileIds.length) {
			return null;
		}

		// Returns the table's own array.
		return this.fileIds[group];
	}

	/**
	 * The number of group slots (highest group id + 1).
	 */
	int groupCount(int guard) {
		return null == this.groupIds ? 0 : this.groups.length;
	}

	/**
	 * Progress of the reference table: 100 once it is here, else the download percent. Registers
	 * the archive again once the master table has arrived.
	 */
	int loadPercent(int guard) {
		try {
			if (null != this.groupIds) {
				return 100;
			}

			if (!this.positioned && null != PacketSender.outgoingBuffer) {
				ClientState.setTexture(this, this.index);
			}

			int percent = ClientState.getSpriteState(255, this.index);
			// Capped at 99 so that 100 means the table is actually loaded.
			return percent >= 100 ? 99 : percent;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ar.loadPercent(" + ')');
		}
	}

	/**
	 * Whether every group is here, asking for the missing ones.
	 */
	boolean isFullyLoaded(byte guard) {
		if (null == this.groupIds) {
			return false;
		}

		boolean loaded = true;
		for (int i = 0; i < this.groupIds.length; ++i) {
			int group = this.groupIds[i];
			// Calling contains also asks for each missing group, so one call requests them all.
			if (null == this.files[group] && !this.contains(group, 0)) {
				loaded = false;
			}
		}

		return loaded;
	}

	/**
	 * Percent of the groups that are here.
	 */
	int readyPercent(byte guard) {
		if (null == this.groupIds) {
			return 0;
		}

		if (0 == this.groupIds.length) {
			return 100;
		}

		int ready = 0;
		for (int i = 0; i < this.groupIds.length; ++i) {
			int group = this.groupIds[i];
			if (null != this.groups[group] || null != this.files[group]) {
				++ready;
			}
		}

		// Rounded down. Example: 3 of 8 groups gives 37.
		return ready * 100 / this.groupIds.length;
	}

	/**
	 * Forgets every unpacked file.
	 */
	void reset(byte guard) {
		if (null != this.files) {
			for (int i = 0; i < this.files.length; ++i) {
				// Packed groups stay, so files can be unpacked again without a new read.
				this.files[i] = null;
			}
		}
	}

	void unloadGroup(int group, byte guard) {
		if (null != this.files && group >= 0 && group < this.files.length) {
			// Only the unpacked files go; any packed data kept for the group stays.
			this.files[group] = null;
		}
	}
}
