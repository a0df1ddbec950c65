/**
 * Reads a residue setup from the shared BitReader stream and later decodes residue vectors into a
 * float array. The constructor reads, in order, type, begin, end, partition size, class count and
 * the class book. It then reads an 8-bit pass mask for each class, with a book number for every
 * set bit. decode clears the output and makes eight passes over the partitions between begin and
 * end. Pass 0 also reads each partition's class from the class book, and every pass adds vectors
 * from the book chosen by class and pass. Type 0 spreads a vector's components across the
 * partition; other types store them side by side.
 */
public class ResidueDecoder {
    int partitionCount;
    int begin;
    int end;
    int type;
    int partitionSize;
    int classBook;
    int[] cascadeBooks;

    ResidueDecoder() {
        type = BitReader.readBits(16);
        begin = BitReader.readBits(24);
        end = BitReader.readBits(24);
        partitionSize = BitReader.readBits(24) + 1;
        partitionCount = BitReader.readBits(6) + 1;
        classBook = BitReader.readBits(8);
        int[] classes = new int[partitionCount];
        for (int i = 0; i < partitionCount; i++) {
            int high = 0;
            int low = BitReader.readBits(3);
            boolean hasHigh = BitReader.readBit() != 0;
            if (hasHigh) {
                high = BitReader.readBits(5);
            }
            // Three low bits plus an optional five high bits form the mask. Low 5 with no high
            // part sets bits 0 and 2, so only passes 0 and 2 get books and the other slots hold
            // -1.
            classes[i] = high << 3 | low;
        }
        cascadeBooks = new int[partitionCount * 8];
        for (int i = 0; i < partitionCount * 8; i++) {
            cascadeBooks[i] = (classes[i >> 3] & 1 << (i & 7)) != 0
                ? BitReader.readBits(8)
                : -1;
        }
    }

    void decode(float[] output, int size, boolean skip) {
        for (int k = 0; k < size; k++) {
            output[k] = 0.0F;
        }
        // When skip is set, no bits are consumed and the first size entries stay zero.
        if (skip) {
            return;
        }
        int dims = BitReader.codebooks[classBook].dimensions;
        // Integer division, so samples past the last whole partition stay zero.
        int partitions = (end - begin) / partitionSize;
        int[] classes = new int[partitions];
        for (int pass = 0; pass < 8; pass++) {
            int part = 0;
            while (part < partitions) {
                if (pass == 0) {
                    // One classbook entry encodes the classes of several partitions
                    int word = BitReader.codebooks[classBook].decodeEntry();
                    // Reads the word as digits in base partitionCount, filling the last partition
                    // first. With 3 classes and dims 2, word 7 gives class 1 to part+1 and class 2
                    // to part. Digits past the end are discarded.
                    for (int k = dims - 1; k >= 0; k--) {
                        if (part + k < partitions) {
                            classes[part + k] = word % partitionCount;
                        }
                        word /= partitionCount;
                    }
                }
                for (int k = 0; k < dims; k++) {
                    int classIndex = classes[part];
                    int book = cascadeBooks[classIndex * 8 + pass];
                    if (book >= 0) {
                        int offset = begin + part * partitionSize;
                        HuffmanCodebook codebook = BitReader.codebooks[book];
                        if (type == 0) {
                            // With partitionSize 8 and a 2-dimensional book, step is 4, so vector
                            // j writes offsets j and j+4.
                            int step = partitionSize / codebook.dimensions;
                            for (int j = 0; j < step; j++) {
                                float[] vector = codebook.readVector();
                                for (int c = 0; c < codebook.dimensions; c++) {
                                    output[offset + j + c * step] += vector[c];
                                }
                            }
                        } else {
                            int step = 0;
                            while (step < partitionSize) {
                                float[] vector = codebook.readVector();
                                for (int j = 0; j < codebook.dimensions; j++) {
                                    output[offset + step] += vector[j];
                                    step++;
                                }
                            }
                        }
                    }
                    if (++part >= partitions) {
                        break;
                    }
                }
            }
        }
    }
}
