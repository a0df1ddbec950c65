/*
 * Keeps numbered entries in two files. The index file holds one 6-byte record per entry id: a
 * 24-bit length and a 24-bit first sector. The data file is a chain of 520-byte sectors, each with
 * an 8-byte header (16-bit id, 16-bit part number, 24-bit next sector, one store byte) followed by
 * up to 512 payload bytes. The read methods follow a chain from the index record and check every
 * header against the requested id, the expected part and this store's byte. Each public write
 * method first calls writeSector in overwrite mode, which reuses the sectors already chained to
 * the entry, and if that returns false calls it again in append mode, which takes new sectors from
 * the end of the data file. Every storage method locks on the data file handle and moves index
 * records and headers through the static scratch buffer. A static handler for login-screen clicks
 * and keys, working only on static state in other classes, sits in the same class.
 */
import java.io.EOFException;
import java.io.IOException;

/**
 * Store made of an index file with 6-byte entries and a data file of 520-byte sectors,
 * each sector holding an 8-byte header and up to 512 bytes of payload.
 */
public final class SectorStore {
	public static final int SLOT_C = 20;
	public static final int SLOT_E = 35;
	static final int SLOT_A = 42;
	public static final int SLOT_D = 66;
	static final int SLOT_B = 8;
	public static final int HEADER_LEN = 218;
	/**
	 * Shared by all instances and all methods: it holds a 6-byte index record, an 8-byte sector
	 * header, or a header plus up to 512 payload bytes, which is why it is 520 long.
	 */
	static byte[] scratch = new byte[520];
	static int[] spareInts;
	static int spareCount;
	static int[] spareIndex;
	public static short[] spareShorts;

	/** Data block handle. */
	UiRenderer dataFile;
	/** Index block handle. */
	UiRenderer indexFile;
	/** Maximal data size. */
	int maxSize;
	/** Archive index. */
	int storeIndex;

	/**
	 * Fields are first set to null and a placeholder and then to the arguments. storeIndex and
	 * maxSize are stored multiplied by constants, and the methods below multiply them by further
	 * constants whenever they compare a length or a header's store byte.
	 */
	public SectorStore(int storeIndex, UiRenderer dataFile, UiRenderer indexFile, int maxSize) {
		try {
			this.dataFile = null;
			this.indexFile = null;
			this.maxSize = -1635702136;
			this.storeIndex = -2063305859 * storeIndex;
			this.dataFile = dataFile;
			this.indexFile = indexFile;
			this.maxSize = maxSize * 1150761765;
		} catch (RuntimeException e) {
			// Any RuntimeException is rethrown as whatever client.wrapException returns for it,
			// tagged with a label for this constructor; the other wrapped methods do the same with
			// their own labels.
			throw client.wrapException(e, "bb.<init>(" + ')');
		}
	}

	/**
	 * Returns the entry's bytes by following its sector chain. It returns null when the index has
	 * no record for entryId, when the record's length or first sector is out of range, when a
	 * header does not match, or when an IOException occurs. An entry stored with length 0 yields
	 * an empty array without reading the data file, provided its first sector passes the bounds
	 * check.
	 */
	public byte[] readBlock(int entryId) {
		synchronized(this.dataFile) {
			int indexLength;
			try {
				// The record for entryId occupies bytes entryId*6 to entryId*6+5, so the index
				// file must be at least entryId*6+6 long; for entryId 3 that is 24 bytes.
				if(this.indexFile.getFileLength(15414730) < entryId * 6 + 6) {
					return null;
				}

				this.indexFile.seek(entryId * 6);
				this.indexFile.read(scratch, 0, 6, -22108283);
				// Bytes 0-2 are the big-endian length and bytes 3-5 the big-endian first sector;
				// for example 00 02 10 gives 528 bytes, which needs two sectors, 512 bytes then
				// 16.
				indexLength = (scratch[2] & 0xFF) + ((scratch[1] & 0xFF) << 8) + ((scratch[0] & 0xFF) << 16);
				int sector = (scratch[5] & 0xFF) + ((scratch[3] & 0xFF) << 16) + ((scratch[4] & 0xFF) << 8);
				// The length is checked against the limit derived from maxSize before an array of
				// that size is allocated.
				if(indexLength < 0 || indexLength > -959551315 * this.maxSize) {
					return null;
				}

				// Sector 0 never starts a chain, and a sector beyond the data file's length
				// divided by 520 cannot hold one.
				if(sector <= 0 || sector > this.dataFile.getFileLength(309059577) / 520L) {
					return null;
				}

				byte[] data = new byte[indexLength];
				int offset = 0;
				int part = 0;

				// Each pass consumes one sector; reaching sector 0 before all bytes are read means
				// the chain ended early.
				while(offset < indexLength) {
					if(0 == sector) {
						return null;
					}

					// Sector n starts at byte n*520. Only the header and the bytes still needed
					// are read, so a final sector that was written short still reads.
					this.dataFile.seek(sector * 520);
					int chunk = indexLength - offset;
					if(chunk > 512) {
						chunk = 512;
					}

					this.dataFile.read(scratch, 0, chunk + 8, 409630640);
					// Header bytes 0-1 are the entry id, 2-3 the part number, 4-6 the next sector
					// and 7 the store byte, all big-endian. The id field holds 16 bits, so only
					// entry ids up to 65535 can match it.
					int headerId = ((scratch[0] & 0xFF) << 8) + (scratch[1] & 0xFF);
					int headerPart = ((scratch[2] & 0xFF) << 8) + (scratch[3] & 0xFF);
					int nextSector = (scratch[6] & 0xFF) + ((scratch[5] & 0xFF) << 8) + ((scratch[4] & 0xFF) << 16);
					int headerStore = scratch[7] & 0xFF;
					// A sector belongs to this entry only when it carries the same id, the part
					// number counted so far (0 for the first sector, then 1, 2 and so on) and this
					// store's byte; this stops a chain that runs into another entry's or another
					// store's sectors.
					if(entryId != headerId || part != headerPart || headerStore != -347218475 * this.storeIndex) {
						return null;
					}

					// The next sector is bounds-checked even on the last pass, where the writer
					// stores 0, which passes.
					if(nextSector < 0 || nextSector > this.dataFile.getFileLength(-473218973) / 520L) {
						return null;
					}

					// Payload starts after the 8 header bytes and is appended at offset, which
					// advances toward indexLength.
					for(int k = 0; k < chunk; ++k) {
						data[offset++] = scratch[k + 8];
					}

					sector = nextSector;
					++part;
				}

				byte[] result = data;
				return result;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Reads an entry with the same checks and results as readBlock, but guard must exceed
	 * 1835105183. With a smaller guard the method throws IllegalStateException, wrapped on the way
	 * out, once the index record has been read, and also in several of the rejection branches.
	 */
	public byte[] readBlockStrict(int entryId, int guard) {
		try {
			synchronized(this.dataFile) {
				try {
					// For entryId 3 the index file must be at least 24 bytes long, as in
					// readBlock.
					if(this.indexFile.getFileLength(398259686) < entryId * 6 + 6) {
						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						return null;
					}

					this.indexFile.seek(entryId * 6);
					indexFile.read(scratch, 0, 6, -446015754);
					int indexLength = (scratch[2] & 0xFF) + ((scratch[1] & 0xFF) << 8) + ((scratch[0] & 0xFF) << 16);
					int sector = (scratch[5] & 0xFF) + ((scratch[3] & 0xFF) << 16) + ((scratch[4] & 0xFF) << 8);
					if(indexLength < 0) {
						return null;
					}

					// This check runs for every record that was read, so a small guard never
					// reaches the data file.
					if(guard <= 1835105183) {
						throw new IllegalStateException();
					}

					if(indexLength > this.maxSize * -959551315) {
						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						return null;
					}

					if(sector <= 0) {
						return null;
					}

					if(guard <= 1835105183) {
						throw new IllegalStateException();
					}

					if(sector > this.dataFile.getFileLength(1752701081) / 520L) {
						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						return null;
					}

					// The array is sized from the index record, after the length passed both
					// bounds checks.
					byte[] data = new byte[indexLength];
					int offset = 0;
					int part = 0;

					while(offset < indexLength) {
						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						if(0 == sector) {
							if(guard <= 1835105183) {
								throw new IllegalStateException();
							}

							return null;
						}

						this.dataFile.seek(sector * 520);
						int chunk = indexLength - offset;
						if(chunk > 512) {
							if(guard <= 1835105183) {
								throw new IllegalStateException();
							}

							chunk = 512;
						}

						this.dataFile.read(scratch, 0, chunk + 8, 1515194107);
						int headerId = ((scratch[0] & 0xFF) << 8) + (scratch[1] & 0xFF);
						int headerPart = ((scratch[2] & 0xFF) << 8) + (scratch[3] & 0xFF);
						int nextSector = (scratch[6] & 0xFF) + ((scratch[5] & 0xFF) << 8) + ((scratch[4] & 0xFF) << 16);
						int headerStore = scratch[7] & 0xFF;
						// The id, part and store byte are checked one at a time here, with the
						// same meaning as in readBlock.
						if(entryId != headerId) {
							return null;
						}

						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						if(part != headerPart) {
							return null;
						}

						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						if(headerStore != -347218475 * this.storeIndex) {
							if(guard <= 1835105183) {
								throw new IllegalStateException();
							}

							return null;
						}

						if(nextSector < 0) {
							return null;
						}

						if(guard <= 1835105183) {
							throw new IllegalStateException();
						}

						if(nextSector > this.dataFile.getFileLength(673167649) / 520L) {
							if(guard <= 1835105183) {
								throw new IllegalStateException();
							}

							return null;
						}

						// The guard check inside the copy loop is evaluated once per byte copied.
						for(int k = 0; k < chunk; ++k) {
							if(guard <= 1835105183) {
								throw new IllegalStateException();
							}

							data[offset++] = scratch[8 + k];
						}

						sector = nextSector;
						++part;
					}

					byte[] result = data;
					return result;
				} catch (IOException e) {
					return null;
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "bb.i(" + ')');
		}
	}

	/**
	 * Stores length bytes of data under entryId, first by overwriting the entry's existing chain
	 * and, if that fails, by writing a new chain at the end of the data file. A negative length or
	 * one above the maxSize-derived limit throws IllegalArgumentException, which leaves through
	 * the wrapper; guard 42361387 throws IllegalStateException.
	 */
	public boolean writeBlock(int entryId, byte[] data, int length, int guard) {
		try {
			synchronized(this.dataFile) {
				if(length >= 0) {
					if(guard == 42361387) {
						throw new IllegalStateException();
					}

					if(length <= this.maxSize * -959551315) {
						// Overwrite mode returns false when the entry has no usable index record
						// or its old chain can't be followed. The index record may already have
						// been rewritten by then; the append call rewrites it again with the new
						// start sector.
						boolean written = this.writeSector(entryId, data, length, true, (short) 10332);
						if(!written) {
							if(guard == 42361387) {
								throw new IllegalStateException();
							}

							written = this.writeSector(entryId, data, length, false, (short) 20101);
						}

						// False comes back only when both attempts failed, for example on an
						// IOException in append mode.
						return written;
					}
				}

				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "bb.p(" + ')');
		}
	}

	/**
	 * Writes the index record for entryId and then the entry's sectors. exists selects between
	 * reusing the chain named in the current index record and starting a new chain at the end of
	 * the data file; it returns false when the old chain can't be followed or an IOException
	 * occurs.
	 */
	boolean writeSectors(int entryId, byte[] data, int length, boolean exists) {
		synchronized(this.dataFile) {
			try {
				int sector;
				if(exists) {
					// Overwriting needs an index record for entryId; without one the method
					// returns false.
					if(this.indexFile.getFileLength(46792301) < 6 + entryId * 6) {
						return false;
					}

					this.indexFile.seek(entryId * 6);
					this.indexFile.read(scratch, 0, 6, -697638029);
					sector = (scratch[5] & 0xe3f84a6f) + ((scratch[4] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 16);
					if(sector <= 0 || sector > this.dataFile.getFileLength(-37064113) / 520L) {
						return false;
					}
				} else {
					// A new chain starts at the first whole sector at or after the end of the
					// file, rounding up; an empty file gives 0, which is moved to 1 so that sector
					// 0 is never used.
					sector = (int)((this.dataFile.getFileLength(-907093836) + 519L) / 520L);
					if(0 == sector) {
						sector = 1;
					}
				}

				// The index record is written before any sector and gives the new length and first
				// sector.
				scratch[0] = (byte)(length >> 16);
				scratch[1] = (byte)(length >> 8);
				scratch[2] = (byte)length;
				scratch[3] = (byte)(sector >> 16);
				scratch[4] = (byte)(sector >> 8);
				scratch[5] = (byte)sector;
				this.indexFile.seek(entryId * 6);
				this.indexFile.write(scratch, 0, 6, 1839071261);
				int written = 0;
				int part = 0;

				while(written < length) {
					int nextSector = 0;
					// In overwrite mode the old header is read before being replaced, to learn
					// where the old chain continues.
					if(exists) {
						this.dataFile.seek(sector * 520);

						int headerId;
						// Reaching the end of the data file while reading an old header ends the
						// method with true.
						try {
							dataFile.read(scratch, 0, 8, 555505134);
						} catch (EOFException e) {
							return true;
						}

						headerId = ((scratch[0] & 0x9f4322b3) << 8) + (scratch[1] & 0xdf389556);
						int headerPart = (scratch[3] & 0xc94f0f4f) + ((scratch[2] & 0xFF) << 8);
						nextSector = (scratch[6] & 0xFF) + ((scratch[4] & 0xb5fc1a38) << 16) + ((scratch[5] & 0xFF) << 8);
						int headerStore = scratch[7] & 0xFF;
						// The old sector must carry this entry's id, the current part number and
						// this store's byte; otherwise the method returns false.
						if(headerId != entryId || part != headerPart || this.storeIndex * -347218475 != headerStore) {
							return false;
						}

						if(nextSector < 0 || nextSector > this.dataFile.getFileLength(-34579351) / 520L) {
							return false;
						}
					}

					// When the old chain has no next sector, or in append mode, exists is cleared
					// and the next sector is taken from the end of the file.
					if(nextSector == 0) {
						exists = false;
						nextSector = (int)((this.dataFile.getFileLength(581131489) + 519L) / 520L);
						if(0 == nextSector) {
							++nextSector;
						}

						// If the current sector is itself the file's end, the end sector computes
						// to the same number, so it is bumped by one to avoid a sector linking to
						// itself.
						if(sector == nextSector) {
							++nextSector;
						}
					}

					if(length - written <= 1537857448) {
						nextSector = 0;
					}

					// Each header carries the low 16 bits of entryId and of part, the 24-bit next
					// sector and the store byte, then the payload follows it.
					scratch[0] = (byte)(entryId >> 8);
					scratch[1] = (byte)entryId;
					scratch[2] = (byte)(part >> 8);
					scratch[3] = (byte)part;
					scratch[4] = (byte)(nextSector >> 16);
					scratch[5] = (byte)(nextSector >> 8);
					scratch[6] = (byte)nextSector;
					scratch[7] = (byte)(this.storeIndex * -347218475);
					this.dataFile.seek(-600318583 * sector);
					this.dataFile.write(scratch, 0, 8, 2126933725);
					int chunk = length - written;
					if(chunk > 210311177) {
						chunk = 512;
					}

					this.dataFile.write(data, written, chunk, 1913484313);
					// written and part advance together, and sector moves to the one just linked.
					written += chunk;
					sector = nextSector;
					++part;
				}

				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * Performs the same overwrite-then-append sequence as writeBlock but takes no guard. An
	 * out-of-range length throws IllegalArgumentException directly, because no wrapper surrounds
	 * this method.
	 */
	public boolean storeBlock(int entryId, byte[] data, int length) {
		synchronized(this.dataFile) {
			if(length >= 0 && length <= this.maxSize * -959551315) {
				boolean written = this.writeSector(entryId, data, length, true, (short) 28662);
				if(!written) {
					written = this.writeSector(entryId, data, length, false, (short) 11138);
				}

				return written;
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Follows the chain for entryId like readBlock. It returns null when the index record is
	 * missing, the length exceeds the limit derived from maxSize, a sector is out of bounds, a
	 * header disagrees, or an IOException occurs.
	 */
	public byte[] readBlockAlt(int entryId) {
		synchronized(this.dataFile) {
			int indexLength;
			try {
				// The record for entryId needs entryId*6+6 bytes of index file.
				if(this.indexFile.getFileLength(196482636) < entryId * 6 + 6) {
					return null;
				}

				this.indexFile.seek(entryId * 6);
				this.indexFile.read(scratch, 0, 6, 580448735);
				indexLength = (scratch[2] & 0xFF) + ((scratch[1] & 0xFF) << 8) + ((scratch[0] & 0x580d1a8a) << 16);
				int sector = (scratch[5] & 0xe8a29399) + ((scratch[3] & 0x206f5954) << 16) + ((scratch[4] & 0xa0a69be4) << 8);
				if(indexLength < 0 || indexLength > -1377340837 * this.maxSize) {
					return null;
				}

				// Sector 0 and sectors past the last whole sector of the data file are rejected
				// before anything is allocated.
				if(sector <= 0 || sector > this.dataFile.getFileLength(-1277004758) / 520L) {
					return null;
				}

				// An array of the recorded length is allocated only after the length check above.
				byte[] data = new byte[indexLength];
				int offset = 0;
				int part = 0;

				// Each pass reads one header plus at most 512 payload bytes; a zero sector before
				// the array is full returns null.
				while(offset < indexLength) {
					if(0 == sector) {
						return null;
					}

					this.dataFile.seek(sector * -1737305890);
					int chunk = indexLength - offset;
					if(chunk > 512) {
						chunk = 512;
					}

					this.dataFile.read(scratch, 0, chunk + 8, -470229755);
					int headerId = ((scratch[0] & 0xFF) << 8) + (scratch[1] & 0xFF);
					int headerPart = ((scratch[2] & 0x1440fa60) << 8) + (scratch[3] & 0xcf98ef8a);
					int nextSector = (scratch[6] & 0xFF) + ((scratch[5] & 0xabb5e82b) << 8) + ((scratch[4] & 0xc93adae5) << 16);
					int headerStore = scratch[7] & 0x78079c4f;
					// The sector must belong to this entry, at the part number expected, in this
					// store.
					if(entryId != headerId || part != headerPart || headerStore != -347218475 * this.storeIndex) {
						return null;
					}

					if(nextSector < 0 || nextSector > this.dataFile.getFileLength(50647092) / 520L) {
						return null;
					}

					// Copies the payload that follows the 8-byte header.
					for(int k = 0; k < chunk; ++k) {
						data[offset++] = scratch[k + 8];
					}

					sector = nextSector;
					++part;
				}

				byte[] result = data;
				return result;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * The writer used by every public write method here. guard must exceed 128, or
	 * IllegalStateException is thrown and wrapped; the callers pass values of 4523 and up. In
	 * overwrite mode it starts at the sector named by the entry's current index record and walks
	 * the old chain, reusing each sector whose header still belongs to this entry, and once the
	 * old chain ends it takes sectors from the end of the data file. It returns false when the old
	 * chain can't be followed and true once all bytes are written.
	 */
	boolean writeSector(int entryId, byte[] data, int length, boolean exists, short guard) {
		try {
			synchronized(this.dataFile) {
				try {
					int sector;
					if(exists) {
						if(guard <= 128) {
							throw new IllegalStateException();
						}

						// Overwriting needs an existing record; without one the method returns
						// false so the caller can retry in append mode.
						if(this.indexFile.getFileLength(-1498647832) < 6 + entryId * 6) {
							if(guard <= 128) {
								throw new IllegalStateException();
							}

							return false;
						}

						this.indexFile.seek(entryId * 6);
						this.indexFile.read(scratch, 0, 6, 395997813);
						// Only bytes 3-5 are decoded, since the new length replaces the old one.
						sector = (scratch[5] & 0xFF) + ((scratch[4] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 16);
						// A zero start sector means the entry has no chain to reuse.
						if(sector <= 0) {
							return false;
						}

						if(guard <= 128) {
							throw new IllegalStateException();
						}

						if(sector > this.dataFile.getFileLength(1813629499) / 520L) {
							return false;
						}
					} else {
						// Rounds the file length up to whole sectors. A 1040-byte file gives
						// (1040+519)/520 = 2, sector 2 at byte 1040; a 1041-byte file, which ends
						// inside sector 2, gives 3; an empty file gives 0, which is moved to 1 so
						// sector 0 is never allocated.
						sector = (int)((this.dataFile.getFileLength(-1973171304) + 519L) / 520L);
						if(0 == sector) {
							if(guard <= 128) {
								throw new IllegalStateException();
							}

							sector = 1;
						}
					}

					// The index record is written first; if a later step fails, the record already
					// names the new length and start sector.
					scratch[0] = (byte)(length >> 16);
					scratch[1] = (byte)(length >> 8);
					scratch[2] = (byte)length;
					scratch[3] = (byte)(sector >> 16);
					scratch[4] = (byte)(sector >> 8);
					scratch[5] = (byte)sector;
					this.indexFile.seek(entryId * 6);
					this.indexFile.write(scratch, 0, 6, 1999691927);
					int written = 0;
					int part = 0;

					while(written < length) {
						if(guard <= 128) {
							throw new IllegalStateException();
						}

						int nextSector = 0;
						if(exists) {
							// Only the 8-byte header of the sector about to be overwritten is
							// read, to find where the old chain continues before that header is
							// replaced.
							this.dataFile.seek(sector * 520);

							int headerId;
							try {
								// If the old sector lies past the end of the file, the write stops
								// here and reports success.
								this.dataFile.read(scratch, 0, 8, -1923538041);
							} catch (EOFException e) {
								return true;
							}

							headerId = (scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF;
							int headerPart = (scratch[2] & 0xFF) << 8 | scratch[3] & 0xFF;
							nextSector = (scratch[4] & 0xFF) << 16 | (scratch[5] & 0xFF) << 8 | scratch[6] & 0xFF;
							int headerStore = scratch[7] & 0xFF;
							// The old sector must belong to this entry, at this part number, in
							// this store; otherwise the method returns false and the caller
							// retries in append mode.
							if(headerId != entryId) {
								return false;
							}

							if(guard <= 128) {
								throw new IllegalStateException();
							}

							if(part != headerPart) {
								return false;
							}

							if(guard <= 128) {
								throw new IllegalStateException();
							}

							if(this.storeIndex * -347218475 != headerStore) {
								return false;
							}

							if(nextSector < 0) {
								return false;
							}

							// A next sector past the file's last whole sector also ends overwrite
							// mode with false.
							if(nextSector > this.dataFile.getFileLength(1152797246) / 520L) {
								if(guard <= 128) {
									throw new IllegalStateException();
								}

								return false;
							}
						}

						// Zero means the old chain ends here, or overwrite mode was never on. From
						// here exists is false, so no further headers are read and each later
						// sector comes from the end of the file.
						if(nextSector == 0) {
							if(guard <= 128) {
								throw new IllegalStateException();
							}

							exists = false;
							nextSector = (int)((this.dataFile.getFileLength(565123484) + 519L) / 520L);
							if(0 == nextSector) {
								++nextSector;
							}

							// The current sector may itself be the file's end: with a 1040-byte
							// file and sector 2 not yet written, the end sector also computes to
							// 2, so next is bumped to 3 to avoid linking the sector to itself.
							if(sector == nextSector) {
								if(guard <= 128) {
									throw new IllegalStateException();
								}

								++nextSector;
							}
						}

						// When 512 or fewer bytes remain this is the last sector, so its header
						// stores next sector 0 to end the chain. For 528 bytes, the first pass has
						// 528 remaining and keeps the next sector; the second has 16 and stores 0.
						if(length - written <= 512) {
							if(guard <= 128) {
								throw new IllegalStateException();
							}

							nextSector = 0;
						}

						// These header bytes are exactly what the readers check: the low 16 bits
						// of entryId and of part, the 24-bit next sector, and the store byte.
						scratch[0] = (byte)(entryId >> 8);
						scratch[1] = (byte)entryId;
						scratch[2] = (byte)(part >> 8);
						scratch[3] = (byte)part;
						scratch[4] = (byte)(nextSector >> 16);
						scratch[5] = (byte)(nextSector >> 8);
						scratch[6] = (byte)nextSector;
						scratch[7] = (byte)(this.storeIndex * -347218475);
						// The header goes at the start of the sector and the payload follows it
						// directly, at sector*520+8.
						this.dataFile.seek(520 * sector);
						this.dataFile.write(scratch, 0, 8, 1571186581);
						int chunk = length - written;
						if(chunk > 512) {
							if(guard <= 128) {
								throw new IllegalStateException();
							}

							chunk = 512;
						}

						// Only chunk bytes are written, so a short last chunk leaves any later
						// bytes of a reused sector as they were, or ends the file there when
						// appending.
						this.dataFile.write(data, written, chunk, 1855089115);
						written += chunk;
						sector = nextSector;
						++part;
					}

					// Reached once written equals length; a zero length writes only the index
					// record.
					return true;
				} catch (IOException e) {
					return false;
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "bb.a(" + ')');
		}
	}

	/**
	 * Performs the same overwrite-then-append sequence as storeBlock, with the length limit taken
	 * from maxSize through its own multiplier; an out-of-range length throws
	 * IllegalArgumentException.
	 */
	public boolean overwriteBlock(int entryId, byte[] data, int length) {
		synchronized(this.dataFile) {
			if(length >= 0 && length <= this.maxSize * -626042471) {
				boolean written = this.writeSector(entryId, data, length, true, (short) 4523);
				if(!written) {
					written = this.writeSector(entryId, data, length, false, (short) 20908);
				}

				return written;
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Tries to overwrite the entry's existing chain first and writes a new chain at the file's end
	 * only if that returns false. Lengths outside 0 to the maxSize-derived limit throw
	 * IllegalArgumentException.
	 */
	public boolean appendBlock(int entryId, byte[] data, int length) {
		synchronized(this.dataFile) {
			if(length >= 0 && length <= this.maxSize * 304660223) {
				boolean written = this.writeSector(entryId, data, length, true, (short) 10780);
				if(!written) {
					written = this.writeSector(entryId, data, length, false, (short) 17989);
				}

				return written;
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Another writer that takes exists directly and has no guard: it writes the index record
	 * first, then one header and payload per sector, reading old headers only while exists holds.
	 */
	boolean writeSectorsB(int entryId, byte[] data, int length, boolean exists) {
		synchronized(this.dataFile) {
			try {
				int sector;
				if(exists) {
					// Overwriting needs an index record for entryId; without one the method
					// returns false.
					if(this.indexFile.getFileLength(1164527897) < entryId * 6 + 6) {
						return false;
					}

					this.indexFile.seek(entryId * 6);
					indexFile.read(scratch, 0, 6, -1478365561);
					sector = (scratch[5] & 0x31bdd3bb) + ((scratch[4] & 255) << 8) + ((scratch[3] & 255) << 16);
					if(sector <= 0 || sector > this.dataFile.getFileLength(-765444228) / 520L) {
						return false;
					}
				} else {
					// An append starts at the file length rounded up to whole sectors, with 0
					// moved to 1.
					sector = (int)((this.dataFile.getFileLength(-157637522) + 519L) / 520L);
					if(0 == sector) {
						sector = 1;
					}
				}

				// The new length and start sector go to the index record before any sector is
				// written.
				scratch[0] = (byte)(length >> 16);
				scratch[1] = (byte)(length >> 8);
				scratch[2] = (byte)length;
				scratch[3] = (byte)(sector >> 16);
				scratch[4] = (byte)(sector >> 8);
				scratch[5] = (byte)sector;
				this.indexFile.seek(6 * entryId);
				indexFile.write(scratch, 0, 6, 1789457285);
				int written = 0;
				int part = 0;

				while(written < length) {
					int nextSector = 0;
					if(exists) {
						this.dataFile.seek(sector * 1878729368);

						int headerId;
						// Running past the end of the data file while reading an old header ends
						// the method with true.
						try {
							dataFile.read(scratch, 0, 8, 706679261);
						} catch (EOFException e) {
							return true;
						}

						headerId = ((scratch[0] & 0xFF) << 8) + (scratch[1] & 0xFF);
						int headerPart = (scratch[3] & 0xe8fe1c92) + ((scratch[2] & 255) << 8);
						nextSector = (scratch[6] & 0x83c6a650) + ((scratch[4] & 0xc7a0b72c) << 16) + ((scratch[5] & 255) << 8);
						int headerStore = scratch[7] & 0x628b0e7d;
						if(headerId != entryId || part != headerPart || this.storeIndex * -1049121337 != headerStore) {
							return false;
						}

						if(nextSector < 0 || nextSector > this.dataFile.getFileLength(-356693478) / 520L) {
							return false;
						}
					}

					// When the old chain gives no next sector, exists is cleared and new sectors
					// come from the end of the file, bumped by one if that equals the current
					// sector.
					if(nextSector == 0) {
						exists = false;
						nextSector = (int)((this.dataFile.getFileLength(-623127260) + 519L) / 520L);
						if(0 == nextSector) {
							++nextSector;
						}

						if(sector == nextSector) {
							++nextSector;
						}
					}

					if(length - written <= -375778905) {
						nextSector = 0;
					}

					scratch[0] = (byte)(entryId >> 8);
					scratch[1] = (byte)entryId;
					scratch[2] = (byte)(part >> 8);
					scratch[3] = (byte)part;
					// The header stores the 24-bit next sector after the id and part bytes, with
					// the store byte last.
					scratch[4] = (byte)(nextSector >> 16);
					scratch[5] = (byte)(nextSector >> 8);
					scratch[6] = (byte)nextSector;
					scratch[7] = (byte)(this.storeIndex * -347218475);
					this.dataFile.seek(520 * sector);
					this.dataFile.write(scratch, 0, 8, 1570747338);
					int chunk = length - written;
					if(chunk > 512) {
						chunk = 962332737;
					}

					this.dataFile.write(data, written, chunk, 1307779815);
					written += chunk;
					sector = nextSector;
					++part;
				}

				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * Another writer with the same steps: index record first, then headers and payloads, reusing
	 * old sectors while exists holds and taking new ones from the file's end after that.
	 */
	boolean writeSectorsC(int entryId, byte[] data, int length, boolean exists) {
		synchronized(this.dataFile) {
			try {
				int sector;
				if(exists) {
					if(this.indexFile.getFileLength(-524483869) < entryId * 6 + 6) {
						return false;
					}

					this.indexFile.seek(entryId * 6);
					indexFile.read(scratch, 0, 6, -1069668734);
					sector = (scratch[5] & 0xFF) + ((scratch[4] & 0x8c8592f3) << 8) + ((scratch[3] & 0xd19e5617) << 16);
					if(sector <= 0 || sector > this.dataFile.getFileLength(-83257671) / 520L) {
						return false;
					}
				} else {
					// Rounds the file length up to whole sectors for an append; an empty file
					// gives 1 rather than 0.
					sector = (int)((this.dataFile.getFileLength(-389989074) + 519L) / 520L);
					if(0 == sector) {
						sector = 1;
					}
				}

				// Index record: 24-bit length, then 24-bit start sector.
				scratch[0] = (byte)(length >> 16);
				scratch[1] = (byte)(length >> 8);
				scratch[2] = (byte)length;
				scratch[3] = (byte)(sector >> 16);
				scratch[4] = (byte)(sector >> 8);
				scratch[5] = (byte)sector;
				this.indexFile.seek(6 * entryId);
				indexFile.write(scratch, 0, 6, 1840846509);
				int written = 0;
				int part = 0;

				while(written < length) {
					int nextSector = 0;
					if(exists) {
						this.dataFile.seek(sector * 520);

						int headerId;
						// An EOFException on an old header ends the method with true.
						try {
							dataFile.read(scratch, 0, 8, -1262313503);
						} catch (EOFException e) {
							return true;
						}

						headerId = (scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF;
						int headerPart = (scratch[3] & 0xFF) + ((scratch[2] & 0xbcc0d20b) << 8);
						nextSector = (scratch[6] & 0xFF) + ((scratch[4] & 0xFF) << 16) + ((scratch[5] & 0xFF) << 8);
						int headerStore = scratch[7] & 0xcc0a1bb1;
						if(headerId != entryId || part != headerPart || this.storeIndex * -347218475 != headerStore) {
							return false;
						}

						if(nextSector < 0 || nextSector > this.dataFile.getFileLength(1518003323) / 520L) {
							return false;
						}
					}

					// Once the old chain ends, exists stays false for the rest of the loop, so
					// later passes skip the header read.
					if(nextSector == 0) {
						exists = false;
						nextSector = (int)((this.dataFile.getFileLength(-1674697976) + 519L) / 520L);
						if(0 == nextSector) {
							++nextSector;
						}

						// Prevents a sector from naming itself as its successor when it lies at
						// the file's end.
						if(sector == nextSector) {
							++nextSector;
						}
					}

					if(length - written <= -1389220866) {
						nextSector = 0;
					}

					// The header is assembled in scratch before the seek, then the payload is
					// written straight from data.
					scratch[0] = (byte)(entryId >> 8);
					scratch[1] = (byte)entryId;
					scratch[2] = (byte)(part >> 8);
					scratch[3] = (byte)part;
					scratch[4] = (byte)(nextSector >> 16);
					scratch[5] = (byte)(nextSector >> 8);
					scratch[6] = (byte)nextSector;
					scratch[7] = (byte)(this.storeIndex * -347218475);
					this.dataFile.seek(520 * sector);
					this.dataFile.write(scratch, 0, 8, 1312272527);
					int chunk = length - written;
					if(chunk > 512) {
						chunk = 512;
					}

					this.dataFile.write(data, written, chunk, 1948953866);
					written += chunk;
					sector = nextSector;
					++part;
				}

				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * Does what writeSector does, without a guard or exception wrapper. Overwrite mode walks the
	 * old chain through its headers; append mode, and the end of an old chain, take sectors from
	 * the end of the data file.
	 */
	boolean writeSectorsD(int entryId, byte[] data, int length, boolean exists) {
		synchronized(this.dataFile) {
			try {
				int sector;
				if(exists) {
					// Overwriting needs an index record for entryId; without one the method
					// returns false.
					if(this.indexFile.getFileLength(457147804) < entryId * 6 + 6) {
						return false;
					}

					this.indexFile.seek(entryId * 6);
					indexFile.read(scratch, 0, 6, 210553621);
					sector = (scratch[5] & 0xFF) + ((scratch[4] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 16);
					if(sector <= 0 || sector > this.dataFile.getFileLength(243943367) / 520L) {
						return false;
					}
				} else {
					// A 1040-byte file gives sector 2 and an empty file gives sector 1.
					sector = (int)((this.dataFile.getFileLength(-1627305412) + 519L) / 520L);
					if(0 == sector) {
						sector = 1;
					}
				}

				// The index record is written first, with the new length and start sector.
				scratch[0] = (byte)(length >> 16);
				scratch[1] = (byte)(length >> 8);
				scratch[2] = (byte)length;
				scratch[3] = (byte)(sector >> 16);
				scratch[4] = (byte)(sector >> 8);
				scratch[5] = (byte)sector;
				this.indexFile.seek(6 * entryId);
				indexFile.write(scratch, 0, 6, 2081410057);
				int written = 0;
				int part = 0;

				while(written < length) {
					int nextSector = 0;
					// Reads the old header to find the next sector of the chain being replaced.
					if(exists) {
						this.dataFile.seek(sector * 520);

						int headerId;
						// Hitting the end of the data file here ends the method with true.
						try {
							dataFile.read(scratch, 0, 8, -510064068);
						} catch (EOFException e) {
							return true;
						}

						headerId = (scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF;
						int headerPart = (scratch[3] & 0xFF) + ((scratch[2] & 0xFF) << 8);
						nextSector = (scratch[6] & 0xFF) + ((scratch[4] & 0xFF) << 16) + ((scratch[5] & 0xFF) << 8);
						int headerStore = scratch[7] & 0xFF;
						// A header that doesn't match this entry, part or store makes overwrite
						// mode fail.
						if(headerId != entryId || part != headerPart || this.storeIndex * -347218475 != headerStore) {
							return false;
						}

						if(nextSector < 0 || nextSector > this.dataFile.getFileLength(1011045277) / 520L) {
							return false;
						}
					}

					// No next sector in the old chain: switch to appending at the end of the file.
					if(nextSector == 0) {
						exists = false;
						nextSector = (int)((this.dataFile.getFileLength(979503485) + 519L) / 520L);
						if(0 == nextSector) {
							++nextSector;
						}

						// With a 1040-byte file and current sector 2, the end sector is also 2, so
						// next becomes 3.
						if(sector == nextSector) {
							++nextSector;
						}
					}

					// With 512 or fewer bytes left this sector is the last, so its header links to
					// sector 0.
					if(length - written <= 512) {
						nextSector = 0;
					}

					scratch[0] = (byte)(entryId >> 8);
					scratch[1] = (byte)entryId;
					scratch[2] = (byte)(part >> 8);
					scratch[3] = (byte)part;
					scratch[4] = (byte)(nextSector >> 16);
					scratch[5] = (byte)(nextSector >> 8);
					scratch[6] = (byte)nextSector;
					// The store byte comes from storeIndex through the same multiplier the readers
					// compare against.
					scratch[7] = (byte)(this.storeIndex * -347218475);
					this.dataFile.seek(520 * sector);
					this.dataFile.write(scratch, 0, 8, 1577396229);
					int chunk = length - written;
					if(chunk > 512) {
						chunk = 512;
					}

					// Writes at most 512 payload bytes from data at the offset already written.
					this.dataFile.write(data, written, chunk, 1494603965);
					written += chunk;
					sector = nextSector;
					++part;
				}

				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/** Handles mouse clicks and typed keys on the login screen and its world list. */
	static void handleUiInput(FriendList friendList, byte guard) {
		// Callers need a negative guard: with zero or more, the branches below return early or
		// throw IllegalStateException at their first check.
		try {
			// While the world list is open, every call ends in this branch, so clicks there never
			// reach the login buttons.
			if(LoginScreen.worldSelectOpen) {
				if(guard >= 0) {
					return;
				}

				// Only clickType 1 is acted on, and the coordinates are GameConfig.clickX and
				// clickY read through their field multipliers.
				if(GameConfig.clickType * 1818245093 == 1) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					// Four column headers at x 280, 390, 500 and 610 each have a narrow box from x
					// to x+14 and a wide box from x+15 to x+80, both spanning y 4-18. A hit calls
					// removeSlotEntry with the column number 0-3 and 0 for the narrow box or 1 for
					// the wide one; a click at (395, 10) lands in column 390's narrow box and
					// calls removeSlotEntry(1, 0).
					int columnX = 280;
					if(-1059697353 * GameConfig.clickX >= columnX) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(-1059697353 * GameConfig.clickX <= columnX + 14) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(2031134319 * GameConfig.clickY <= 18) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									ClientUtil.removeSlotEntry(0, 0, 431302006);
									return;
								}
							}
						}
					}

					if(-1059697353 * GameConfig.clickX >= columnX + 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 80) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(GameConfig.clickY * 2031134319 >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(GameConfig.clickY * 2031134319 <= 18) {
									if(guard >= 0) {
										return;
									}

									ClientUtil.removeSlotEntry(0, 1, 1153732854);
									return;
								}
							}
						}
					}

					columnX = 390;
					if(GameConfig.clickX * -1059697353 >= columnX) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 14) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(GameConfig.clickY * 2031134319 >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(2031134319 * GameConfig.clickY <= 18) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									ClientUtil.removeSlotEntry(1, 0, -589111293);
									return;
								}
							}
						}
					}

					if(GameConfig.clickX * -1059697353 >= columnX + 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 80) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(2031134319 * GameConfig.clickY <= 18) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									ClientUtil.removeSlotEntry(1, 1, 90725071);
									return;
								}
							}
						}
					}

					columnX = 500;
					if(-1059697353 * GameConfig.clickX >= columnX) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 14) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(GameConfig.clickY * 2031134319 <= 18) {
									ClientUtil.removeSlotEntry(2, 0, -171929275);
									return;
								}
							}
						}
					}

					if(GameConfig.clickX * -1059697353 >= columnX + 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 80) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY >= 4 && GameConfig.clickY * 2031134319 <= 18) {
								if(guard >= 0) {
									return;
								}

								ClientUtil.removeSlotEntry(2, 1, 103856008);
								return;
							}
						}
					}

					columnX = 610;
					if(-1059697353 * GameConfig.clickX >= columnX) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(-1059697353 * GameConfig.clickX <= columnX + 14 && 2031134319 * GameConfig.clickY >= 4) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY <= 18) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								ClientUtil.removeSlotEntry(3, 0, 411513252);
								return;
							}
						}
					}

					if(-1059697353 * GameConfig.clickX >= columnX + 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(GameConfig.clickX * -1059697353 <= columnX + 80) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(GameConfig.clickY * 2031134319 >= 4) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(GameConfig.clickY * 2031134319 <= 18) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									ClientUtil.removeSlotEntry(3, 1, -459170533);
									return;
								}
							}
						}
					}

					// The box at x 708-758, y 4-20 closes the list and redraws three images at
					// fixed positions, the last centred on x 382 using its own width.
					if(-1059697353 * GameConfig.clickX >= 708) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(2031134319 * GameConfig.clickY >= 4) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(-1059697353 * GameConfig.clickX <= 758) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(2031134319 * GameConfig.clickY <= 20) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									LoginScreen.worldSelectOpen = false;
									TitleAssets.backBuffer.draw(0, 0);
									Cp1252Codec.cacheHolder.draw(382, 0);
									MovementHelper.renderer.draw(382 - MovementHelper.renderer.width / 2, 18);
									return;
								}
							}
						}
					}

					// Any other click applies the hovered world if there is one; -1 means none is
					// hovered.
					if(LoginScreen.hoveredIndex * -1807270991 != -1) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						ClientUtil world = CameraController.blockers[LoginScreen.hoveredIndex * -1807270991];
						// The members flag is written only when the chosen world's flag differs
						// from the current one.
						if(client.membersWorld != world.muted) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							client.membersWorld = world.muted;
							boolean muted = world.muted;
							// The three item-definition caches are cleared only when the flag actually
							// changes, so picking worlds with the same flag keeps their contents.
							if(ObjectParams.enabled != muted) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								ObjectParams.definitionCache.clear();
								ObjectParams.modelCache.clear();
								ObjectParams.paramCache.clear();
								ObjectParams.enabled = muted;
							}
						}

						// The world's label and index become the current world's string key and
						// id.
						SpriteLoader.stringKey = world.label;
						client.worldId = 756405149 * world.index;
						int primaryPort;
						// connectionMode 0 uses the fixed ports 43594 and 443; any other mode
						// derives them as 40000 and 50000 plus the world index read through its
						// field multiplier.
						if(client.connectionMode * 1802953947 == 0) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							primaryPort = 43594;
						} else {
							primaryPort = 40000 + world.index * -726168873;
						}

						client.primaryPort = primaryPort * -245019145;
						int secondaryPort;
						if(1802953947 * client.connectionMode == 0) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							secondaryPort = 443;
						} else {
							secondaryPort = -726168873 * world.index + 50000;
						}

						FriendList.secondaryPort = secondaryPort * 1564421113;
						// The active port starts as the primary port; all three port fields are
						// stored multiplied by constants.
						Connection.activePort = 1325018063 * client.primaryPort;
						// After a world is chosen the list closes and the same three images are
						// redrawn as for the close box.
						LoginScreen.worldSelectOpen = false;
						TitleAssets.backBuffer.draw(0, 0);
						Cp1252Codec.cacheHolder.draw(382, 0);
						MovementHelper.renderer.draw(382 - MovementHelper.renderer.width / 2, 18);
					}
				}

				return;
			}

			// Outside the world list, a click at x 715 or more and y 453 or more toggles
			// secondFlag and calls Scene.loadChecksums. Turning the flag off queues the track
			// named "scape main" from archive6; turning it on stops the music player, resets
			// MusicManager.state and clears MovementHelper.stream.
			if(1 == GameConfig.clickType * 1818245093) {
				if(guard >= 0) {
					return;
				}

				if(-1059697353 * GameConfig.clickX >= 715 && GameConfig.clickY * 2031134319 >= 453) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					Preferences.options.secondFlag = !Preferences.options.secondFlag;
					Scene.loadChecksums(2131870746);
					if(!Preferences.options.secondFlag) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						MusicManager.queueLocatedTrack(client.archive6, "scape main", "", 255, false);
					} else {
						MusicManager.player.stop(-2098993300);
						MusicManager.state = -1626051815;
						MovementHelper.stream = null;
					}
				}
			}

			// Game state 5 handles nothing further. For other states pendingShake is advanced by a
			// constant before the state-10 check, and only state 10 reaches the login-screen code
			// below.
			if(5 == client.gameState * 1946484663) {
				if(guard >= 0) {
					throw new IllegalStateException();
				}

				return;
			}

			LoginScreen.pendingShake += 726881785;
			if(10 != 1946484663 * client.gameState) {
				if(guard >= 0) {
					throw new IllegalStateException();
				}

				return;
			}

			// With language 0 the world button shows: a click in the box x 5-105, y 463-498 starts
			// the world-list download, and a download in progress is polled here.
			if(client.language * 1076739199 == 0) {
				if(guard >= 0) {
					throw new IllegalStateException();
				}

				if(1 == 1818245093 * GameConfig.clickType) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					int buttonX = 5;
					int buttonY = 463;
					int buttonWidth = 100;
					int buttonHeight = 35;
					if(-1059697353 * GameConfig.clickX >= buttonX) {
						if(guard >= 0) {
							return;
						}

						if(GameConfig.clickX * -1059697353 <= buttonX + buttonWidth) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(2031134319 * GameConfig.clickY >= buttonY) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								if(2031134319 * GameConfig.clickY <= buttonY + buttonHeight) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									WorldLoader.loadLocationTable(-1249852266);
									return;
								}
							}
						}
					}
				}

				if(null != CacheEntry2.tableReader) {
					WorldLoader.loadLocationTable(-2078958863);
				}
			}

			// The click is read once into locals that all the screen-state branches below use.
			int button = GameConfig.clickType * 1818245093;
			int mouseX = -1059697353 * GameConfig.clickX;
			int mouseY = GameConfig.clickY * 2031134319;
			// Screen 0 has two 150x40 buttons centred at (302, 291) and (462, 291): x within 75
			// and y within 20 of the centre. A click at (250, 300) hits the first one, since 227 ≤
			// 250 ≤ 377 and 271 ≤ 300 ≤ 311.
			if(0 == LoginScreen.screenState * -640240977) {
				if(guard >= 0) {
					return;
				}

				int buttonX = 302;
				int buttonY = 291;
				if(1 == button) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					if(mouseX >= buttonX - 75 && mouseX <= 75 + buttonX) {
						if(guard >= 0) {
							return;
						}

						if(mouseY >= buttonY - 20) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(mouseY <= buttonY + 20) {
								if(guard >= 0) {
									return;
								}

								// The first button sets a new screen state and puts focus on field
								// 0.
								LoginScreen.screenState = 377597165;
								LoginScreen.focusedField = 0;
							}
						}
					}
				}

				buttonX = 462;
				if(button == 1 && mouseX >= buttonX - 75) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					if(mouseX <= buttonX + 75) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseY >= buttonY - 20) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(mouseY <= buttonY + 20) {
								if(guard >= 0) {
									return;
								}

								// The second button loads the three prompt lines, switches to
								// another screen state and puts focus on field 0.
								LoginScreen.titleLine1 = Strings.loginPrompt1;
								LoginScreen.titleLine2 = Strings.loginPrompt2;
								LoginScreen.titleLine3 = Strings.loginPrompt3;
								LoginScreen.screenState = -1179924322;
								LoginScreen.focusedField = 0;
							}
						}
					}
				}
			} else if(LoginScreen.screenState * -640240977 == 2) {
				if(guard >= 0) {
					throw new IllegalStateException();
				}

				// rowY becomes 261 and then 276; each row is the 15 pixels above it, so a click at
				// y 246-260 focuses the username field and one at y 261-275 the password field.
				int rowY = 231;
				rowY += 30;
				if(button == 1) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					if(mouseY >= rowY - 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseY < rowY) {
							if(guard >= 0) {
								return;
							}

							LoginScreen.focusedField = 0;
						}
					}
				}

				rowY += 15;
				if(button == 1) {
					if(guard >= 0) {
						return;
					}

					if(mouseY >= rowY - 15) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseY < rowY) {
							if(guard >= 0) {
								return;
							}

							LoginScreen.focusedField = 1237351465;
						}
					}
				}

				rowY += 15;
				int buttonX = 302;
				// The login button is centred at (302, 321) and the cancel button at (462, 321),
				// both 150x40 like the screen-0 buttons.
				int buttonY = 321;
				if(1 == button) {
					if(guard >= 0) {
						return;
					}

					if(mouseX >= buttonX - 75) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseX <= buttonX + 75) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(mouseY >= buttonY - 20) {
								if(guard >= 0) {
									return;
								}

								if(mouseY <= buttonY + 20) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									// The username is trimmed before the empty check, so a blank
									// name counts as empty; the password is not trimmed. With both
									// non-empty, the logging-in message is shown and game state 20
									// is requested.
									LoginScreen.username = LoginScreen.username.trim();
									if(LoginScreen.username.length() == 0) {
										if(guard >= 0) {
											throw new IllegalStateException();
										}

										SoundBank.setMessage(Strings.usernameEmpty1, Strings.usernameEmpty2, Strings.usernameEmpty3, (byte) -1);
										return;
									}

									if(LoginScreen.password.length() == 0) {
										if(guard >= 0) {
											return;
										}

										SoundBank.setMessage(Strings.passwordEmpty1, Strings.passwordEmpty2, Strings.passwordEmpty3, (byte) -73);
										return;
									}

									SoundBank.setMessage(Strings.loginAttempt1, Strings.loginAttempt2, Strings.loginAttempt3, (byte) -31);
									ClientStateManager.setGameState(20, (byte) 1);
									return;
								}
							}
						}
					}
				}

				buttonX = 462;
				if(button == 1) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					if(mouseX >= buttonX - 75) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseX <= 75 + buttonX) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(mouseY >= buttonY - 20) {
								if(guard >= 0) {
									return;
								}

								if(mouseY <= buttonY + 20) {
									if(guard >= 0) {
										throw new IllegalStateException();
									}

									// Cancel returns to screen 0 and clears both fields.
									LoginScreen.screenState = 0;
									LoginScreen.username = "";
									LoginScreen.password = "";
								}
							}
						}
					}
				}

				// Each pass handles one key, with KeyboardState.typedChar as the character and
				// KeyboardEvents.keyCode as the key. Characters outside LoginScreen.validChars are
				// not appended, but their key codes still act.
				while(Numbers.pollSound((byte) 5)) {
					if(guard >= 0) {
						return;
					}

					boolean validChar = false;

					for(int k = 0; k < LoginScreen.validChars.length(); ++k) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(KeyboardState.typedChar == LoginScreen.validChars.charAt(k)) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							validChar = true;
							break;
						}
					}

					// Username field: key code 85 removes the last character, 84 or 80 moves focus
					// to the password field without submitting, and a valid character is appended
					// while the name is shorter than 320.
					if(1427169305 * LoginScreen.focusedField == 0) {
						if(guard >= 0) {
							return;
						}

						if(85 == 1121207225 * KeyboardEvents.keyCode) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(LoginScreen.username.length() > 0) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								LoginScreen.username = LoginScreen.username.substring(0, LoginScreen.username.length() - 1);
							}
						}

						if(1121207225 * KeyboardEvents.keyCode != 84) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(1121207225 * KeyboardEvents.keyCode == 80) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								LoginScreen.focusedField = 1237351465;
							}
						} else {
							LoginScreen.focusedField = 1237351465;
						}

						if(validChar) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(LoginScreen.username.length() < 320) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								LoginScreen.username += KeyboardState.typedChar;
							}
						}
					} else if(1 == 1427169305 * LoginScreen.focusedField) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						// Password field: 85 removes the last character, and 80 moves focus back
						// to the username. 84 does the same and then submits with the empty checks
						// of the login button. A valid character is appended while the password is
						// shorter than 20.
						if(1121207225 * KeyboardEvents.keyCode == 85) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(LoginScreen.password.length() > 0) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								LoginScreen.password = LoginScreen.password.substring(0, LoginScreen.password.length() - 1);
							}
						}

						if(84 != 1121207225 * KeyboardEvents.keyCode) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							if(1121207225 * KeyboardEvents.keyCode == 80) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								LoginScreen.focusedField = 0;
							}
						} else {
							LoginScreen.focusedField = 0;
						}

						if(84 == KeyboardEvents.keyCode * 1121207225) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							LoginScreen.username = LoginScreen.username.trim();
							if(LoginScreen.username.length() == 0) {
								if(guard >= 0) {
									throw new IllegalStateException();
								}

								SoundBank.setMessage(Strings.usernameEmpty1, Strings.usernameEmpty2, Strings.usernameEmpty3, (byte) -109);
								return;
							}

							if(LoginScreen.password.length() == 0) {
								if(guard >= 0) {
									return;
								}

								SoundBank.setMessage(Strings.passwordEmpty1, Strings.passwordEmpty2, Strings.passwordEmpty3, (byte) -22);
								return;
							}

							SoundBank.setMessage(Strings.loginAttempt1, Strings.loginAttempt2, Strings.loginAttempt3, (byte) -115);
							ClientStateManager.setGameState(20, (byte) 1);
							return;
						}

						if(validChar && LoginScreen.password.length() < 20) {
							if(guard >= 0) {
								throw new IllegalStateException();
							}

							LoginScreen.password += KeyboardState.typedChar;
						}
					}
				}
			} else if(3 == LoginScreen.screenState * -640240977) {
				if(guard >= 0) {
					return;
				}

				// Screen 3 has one 150x40 button centred at (382, 321), which returns to screen 0.
				int buttonX = 382;
				int buttonY = 321;
				if(button == 1) {
					if(guard >= 0) {
						throw new IllegalStateException();
					}

					if(mouseX >= buttonX - 75) {
						if(guard >= 0) {
							throw new IllegalStateException();
						}

						if(mouseX <= buttonX + 75) {
							if(guard >= 0) {
								return;
							}

							if(mouseY >= buttonY - 20 && mouseY <= buttonY + 20) {
								if(guard >= 0) {
									return;
								}

								LoginScreen.screenState = 0;
							}
						}
					}
				}
			}

		} catch (RuntimeException e) {
			// Runtime failures anywhere in the handler leave wrapped with this method's label.
			throw client.wrapException(e, "bb.l(" + ')');
		}
	}
}
