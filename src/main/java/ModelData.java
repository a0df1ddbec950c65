/**
 * Holds a triangle mesh as parallel arrays: vertex coordinates, three vertex indices per face, and
 * optional per-face types, priorities, alphas, colors, skins, labels and texture entries, where a
 * null array stands for the default value on every face. A model is built in one of four ways:
 * decoded from one of two byte layouts chosen by the trailer bytes, merged from several models
 * with coincident vertices collapsed, copied with selected arrays shared, or fitted onto a height
 * map. Geometry edits change vertices in place and then call clearCaches, which drops the bounds
 * and normals that calculateBounds and computeFaceNormals rebuild on demand. The light methods
 * turn the mesh into a Model with shaded faces and replace the label arrays with index groups. The
 * merge methods share the static mark arrays and stamp across every instance.
 */
public class ModelData extends DrawableNode {

   /**
    * Number of vertices in use. After the merging constructor collapses shared positions this can
    * be smaller than the coordinate arrays, which stay sized to the sum of the source counts, so
    * loops must run to this field rather than to an array length.
    */
   int vertexCount = 0;
   int[] vertexX;
   int[] vertexY;
   int[] vertexZ;
   int faceCount;
   /**
    * Each face is a triangle whose corners A, B and C index the vertex arrays. computeFaceNormals
    * takes the cross product of AB and AC, so swapping two corners flips the normal; this is why
    * the Z mirror methods swap A and C.
    */
   int[] faceVertexA;
   int[] faceVertexB;
   int[] faceVertexC;
   /**
    * Per-face shading type; null means every face is type 0. For faces without a skin, the light
    * methods give type 0 three vertex-normal shades, type 1 one face-normal shade with faceColorC
    * -1, type 3 a fixed 128, and every other value only faceColorC -2. The merge methods write 2
    * into fully shared faces.
    */
   byte[] faceTypes;
   /**
    * Per-face priority bytes. The array is null when the header priority byte is not 255, and
    * defaultPriority then applies to every face.
    */
   byte[] facePriorities;
   /**
    * Per-face alpha; a null array reads as 0. In the light methods an alpha of -2 forces type 3
    * and -1 forces type 2 before the stored type is looked at.
    */
   byte[] faceAlphas;
   /**
    * Raw 16-bit face color, read as color & 0xffff when lit. packShadedColor keeps the bits under
    * the mask 0xff80 and replaces only the low seven with the shade.
    */
   short[] faceColors;
   /**
    * Per-face skin, where -1 means none and a null array means -1 on every face. Faces with a skin
    * are lit into clamped lightness values instead of packed colors. The newer decoders store the
    * read value minus one, so a stored 0 becomes -1.
    */
   short[] faceSkins;
   byte defaultPriority;
   /**
    * Number of texture entries held in textureTypes and the textureVertex arrays; every
    * faceTextureIndex other than -1 must point below this count.
    */
   int textureFaceCount;
   /**
    * Per-face texture slot, -1 meaning none. Readers mask the byte with 0xff, so slots up to 254
    * can be addressed while the byte value -1 stays reserved for no texture.
    */
   byte[] faceTextureIndex;
   short[] textureTranslation;
   short[] textureVertexA;
   short[] textureVertexB;
   short[] textureAxisA;
   short[] textureAxisB;
   short[] textureAxisC;
   short[] textureVertexC;
   /**
    * Kind of each texture entry. The decoders count 0 as simple, holding only three vertex
    * indices, and 1 to 3 as complex, with axis, flag and special values; type 2 also carries a
    * translation. Only type 0 entries are passed to the lit Model.
    */
   byte[] textureTypes;
   byte[] textureFlags;
   short[] textureSpecial;
   short[] textureAxisD;
   /**
    * Per-vertex label from 0 to 255, read as an unsigned byte. buildGroups turns these labels into
    * vertexGroups and then sets this field to null.
    */
   int[] vertexLabels;
   int[] faceLabels;
   /**
    * Scratch marks for the first model's vertices in the merge methods. An entry equal to the
    * current stamp means the vertex was matched during this call, so the array never needs
    * clearing. Any vertex index used there must stay below 10000.
    */
   static int[] vertexMarks = new int[10000];
   /**
    * Same role as vertexMarks for the second model's vertices.
    */
   static int[] otherVertexMarks;
   /**
    * Incremented once at the start of every merge call, so marks written by earlier calls no
    * longer compare equal.
    */
   static int stamp;
   /**
    * For each label, the indices of the vertices carrying it in ascending order; faceGroups does
    * the same for faces. buildGroups fills both, and the light methods hand them to the Model.
    */
   int[][] vertexGroups;
   int[][] faceGroups;
   /**
    * Carried over unchanged by the copy methods, the terrain-fitting copies and the sharing
    * constructor.
    */
   public short anchorX;
   public short anchorY;
   /**
    * Bounds filled by calculateBounds and its twins; they hold meaning only while boundsComputed
    * is true. maxY starts from 0 during the scan, so it is never negative.
    */
   int minZ;
   int maxY;
   int maxZ;
   int minX;
   int maxX;
   /**
    * Per-vertex sums built by computeFaceNormals from type 0 faces only. Null means not built yet,
    * and a non-null array makes computeFaceNormals return at once.
    */
   VertexNormal[] vertexNormals;
   /**
    * Optional overrides written by the merge methods for vertices that coincide with another
    * model's vertices. The light methods use an entry when it is non-null and fall back to
    * vertexNormals otherwise.
    */
   VertexNormal[] mergedNormals;
   /**
    * Normals of type 1 faces, allocated on the first such face; entries for faces of other types
    * stay null.
    */
   FaceNormal[] faceNormals;
   /**
    * Sine and cosine tables taken from TrigTables in the static block and indexed directly by the
    * angle passed to the Y rotation methods.
    */
   static int[] sinTable;
   static int[] cosTable;
   /**
    * Set by the bounds scans and reset by clearCaches. While it is true the bounds fields are
    * reused without a rescan, so every edit of the vertex arrays must clear it.
    */
   boolean boundsComputed;

   static {
      // The mark arrays get a fixed 10000 entries, which caps the vertex count of any model handed
      // to the merge methods.
      otherVertexMarks = new int[10000];
      stamp = 0;
      sinTable = TrigTables.sine;
      cosTable = TrigTables.cosine;
   }

   /**
    * Adds the same offset to every vertex. Example: vertex (10, -20, 5) with offset (128, 0, -64)
    * becomes (138, -20, -59). clearCaches then runs because the cached bounds no longer match; the
    * normals are dropped as well and rebuilt on the next computeFaceNormals call.
    */
   public void translate(int x, int y, int z) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] += x;
         this.vertexY[vertex] += y;
         this.vertexZ[vertex] += z;
      }
      this.clearCaches();
   }

   /**
    * Returns a new ModelData that owns its own faceTypes array but shares every other array,
    * including vertex coordinates and normals, with this one. Since faceTypes is separate, the
    * merge methods can mark faces as type 2 on the copy without touching the original, while a
    * vertex edit on either object moves both. mergedNormals is not carried over, and the copy's
    * boundsComputed starts false.
    */
   public ModelData copyModel() {
      ModelData copy = new ModelData();
      if(this.faceTypes != null) {
         // Only faceCount entries are copied; a null faceTypes stays null on the copy.
         copy.faceTypes = new byte[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            copy.faceTypes[face] = this.faceTypes[face];
         }
      }
      copy.vertexCount = this.vertexCount;
      copy.faceCount = this.faceCount;
      copy.textureFaceCount = this.textureFaceCount;
      copy.vertexX = this.vertexX;
      copy.vertexY = this.vertexY;
      copy.vertexZ = this.vertexZ;
      copy.faceVertexA = this.faceVertexA;
      copy.faceVertexB = this.faceVertexB;
      copy.faceVertexC = this.faceVertexC;
      copy.facePriorities = this.facePriorities;
      copy.faceAlphas = this.faceAlphas;
      copy.faceTextureIndex = this.faceTextureIndex;
      copy.faceColors = this.faceColors;
      copy.faceSkins = this.faceSkins;
      copy.defaultPriority = this.defaultPriority;
      copy.textureTypes = this.textureTypes;
      copy.textureVertexA = this.textureVertexA;
      copy.textureVertexB = this.textureVertexB;
      copy.textureVertexC = this.textureVertexC;
      copy.textureAxisA = this.textureAxisA;
      copy.textureAxisB = this.textureAxisB;
      copy.textureAxisC = this.textureAxisC;
      copy.textureAxisD = this.textureAxisD;
      copy.textureFlags = this.textureFlags;
      copy.textureSpecial = this.textureSpecial;
      copy.textureTranslation = this.textureTranslation;
      copy.vertexLabels = this.vertexLabels;
      copy.faceLabels = this.faceLabels;
      copy.vertexGroups = this.vertexGroups;
      copy.faceGroups = this.faceGroups;
      copy.vertexNormals = this.vertexNormals;
      copy.faceNormals = this.faceNormals;
      copy.anchorX = this.anchorX;
      copy.anchorY = this.anchorY;
      return copy;
   }

   /**
    * Builds a lit Model in four steps: it makes sure normals exist, derives lightIntensity from
    * contrast and the length of the light vector, remaps the used simple textures, and shades each
    * face. It then converts the labels into groups and gives the Model references to its geometry
    * arrays, so later vertex edits on this object show up in the Model too.
    */
   public final Model lightModel(int ambient, int contrast, int lightX, int lightY, int lightZ) {
      this.computeFaceNormals();
      // Example: contrast 768 and light (-50, -10, -50) give sqrt(5100), truncated to 71, and 768
      // * 71 >> 8 = 213. If this result is 0, the integer divisions below throw
      // ArithmeticException for the first face that reaches one of them.
      int lightIntensity = contrast * (int)Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ) >> 8;
      Model model = new Model();
      model.faceColorA = new int[this.faceCount];
      model.faceColorB = new int[this.faceCount];
      model.faceColorC = new int[this.faceCount];
      // Texture remapping runs only when there are texture entries and per-face indexes; otherwise
      // the Model's texture fields keep their initial values.
      if(this.textureFaceCount > 0 && this.faceTextureIndex != null) {
         // The first pass counts how many faces use each slot. Indexes are masked with 0xff, and
         // every index other than -1 must be below textureFaceCount, or the array access throws.
         int[] textureMap = new int[this.textureFaceCount];
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               textureMap[this.faceTextureIndex[face] & 0xff]++;
            }
         }
         // Only slots that at least one face uses and whose textureTypes entry is 0 count toward
         // model.textureCount.
         model.textureCount = 0;
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureCount++;
            }
         }
         model.textureIndicesA = new int[model.textureCount];
         model.textureIndicesB = new int[model.textureCount];
         model.textureIndicesC = new int[model.textureCount];
         int mappedCount = 0;
         // The second pass renumbers the kept slots densely and reuses textureMap as an old-to-new
         // lookup, with -1 for dropped slots. Example: three used slots of types 0, 1 and 0 map to
         // 0, -1 and 1, so textureCount is 2.
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureIndicesA[mappedCount] = this.textureVertexA[texture] & 0xffff;
               model.textureIndicesB[mappedCount] = this.textureVertexB[texture] & 0xffff;
               model.textureIndicesC[mappedCount] = this.textureVertexC[texture] & 0xffff;
               textureMap[texture] = mappedCount++;
            } else {
               textureMap[texture] = -1;
            }
         }
         model.faceTextures = new byte[this.faceCount];
         // A face whose slot was dropped gets -1, the same as an untextured face.
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               model.faceTextures[face] = (byte)textureMap[this.faceTextureIndex[face] & 0xff];
            } else {
               model.faceTextures[face] = -1;
            }
         }
      }
      // Per-face shading. Missing faceTypes, faceAlphas and faceSkins arrays read as 0, 0 and -1.
      for(int face = 0; face < this.faceCount; face++) {
         byte type;
         if(this.faceTypes == null) {
            type = 0;
         } else {
            type = this.faceTypes[face];
         }
         byte alpha;
         if(this.faceAlphas == null) {
            alpha = 0;
         } else {
            alpha = this.faceAlphas[face];
         }
         short skin;
         if(this.faceSkins == null) {
            skin = -1;
         } else {
            skin = this.faceSkins[face];
         }
         // Alpha overrides the stored type: -2 selects the constant branch and -1 the branch that
         // only writes -2 into faceColorC.
         if(alpha == -2) {
            type = 3;
         }
         if(alpha == -1) {
            type = 2;
         }
         // Faces without a skin get packed colors. Faces with a skin take the lower branch, which
         // stores clamped lightness and never reads faceColors.
         if(skin == -1) {
            if(type == 0) {
               int color = this.faceColors[face] & 0xffff;
               VertexNormal normalA;
               // When a merged normal exists for this vertex it replaces the vertex's own sum, so
               // a position shared with another model is lit from the combined normal.
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
                  normalA = this.mergedNormals[this.faceVertexA[face]];
               } else {
                  normalA = this.vertexNormals[this.faceVertexA[face]];
               }
               // Lightness is ambient plus a quotient. The numerator is the light vector weighted
               // by the normal's component fields, and the denominator is lightIntensity times the
               // normal's magnitude field.
               int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                     / (lightIntensity * (normalA.magnitude * -648867105));
               // packShadedColor scales the color's low seven bits by this lightness, so one
               // lightness value darkens light and dark colors in proportion.
               model.faceColorA[face] = packShadedColor(color, lightnessA);
               VertexNormal normalB;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
                  normalB = this.mergedNormals[this.faceVertexB[face]];
               } else {
                  normalB = this.vertexNormals[this.faceVertexB[face]];
               }
               int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153)
                     + lightZ * (normalB.z * 1768705515)) / (lightIntensity * (normalB.magnitude * -648867105));
               model.faceColorB[face] = packShadedColor(color, lightnessB);
               VertexNormal normalC;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
                  normalC = this.mergedNormals[this.faceVertexC[face]];
               } else {
                  normalC = this.vertexNormals[this.faceVertexC[face]];
               }
               int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153)
                     + lightZ * (normalC.z * 1768705515)) / (lightIntensity * (normalC.magnitude * -648867105));
               model.faceColorC[face] = packShadedColor(color, lightnessC);
            } else if(type == 1) {
               FaceNormal faceNormal = this.faceNormals[face];
               int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                     / (lightIntensity + lightIntensity / 2);
               model.faceColorA[face] = packShadedColor(this.faceColors[face] & 0xffff, lightness);
               model.faceColorC[face] = -1;
            } else if(type == 3) {
               model.faceColorA[face] = 128;
               model.faceColorC[face] = -1;
            } else {
               model.faceColorC[face] = -2;
            }
         } else if(type == 0) {
            VertexNormal normalA;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
               normalA = this.mergedNormals[this.faceVertexA[face]];
            } else {
               normalA = this.vertexNormals[this.faceVertexA[face]];
            }
            int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                  / (lightIntensity * (normalA.magnitude * -648867105));
            model.faceColorA[face] = clampLight(lightnessA);
            VertexNormal normalB;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
               normalB = this.mergedNormals[this.faceVertexB[face]];
            } else {
               normalB = this.vertexNormals[this.faceVertexB[face]];
            }
            int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153) + lightZ * (normalB.z * 1768705515))
                  / (lightIntensity * (normalB.magnitude * -648867105));
            model.faceColorB[face] = clampLight(lightnessB);
            VertexNormal normalC;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
               normalC = this.mergedNormals[this.faceVertexC[face]];
            } else {
               normalC = this.vertexNormals[this.faceVertexC[face]];
            }
            int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153) + lightZ * (normalC.z * 1768705515))
                  / (lightIntensity * (normalC.magnitude * -648867105));
            model.faceColorC[face] = clampLight(lightnessC);
         } else if(type == 1) {
            FaceNormal faceNormal = this.faceNormals[face];
            int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                  / (lightIntensity + lightIntensity / 2);
            model.faceColorA[face] = clampLight(lightness);
            model.faceColorC[face] = -1;
         } else {
            model.faceColorC[face] = -2;
         }
      }
      // Groups are built after shading and the label arrays are then set to null, so a second
      // lighting call keeps the groups already stored.
      this.buildGroups();
      // The Model receives the same array objects, not copies, so this object and the Model must
      // not diverge through later in-place edits unless that is intended.
      model.vertexCount = this.vertexCount;
      model.vertexX = this.vertexX;
      model.vertexY = this.vertexY;
      model.vertexZ = this.vertexZ;
      model.faceCount = this.faceCount;
      model.faceVertexA = this.faceVertexA;
      model.faceVertexB = this.faceVertexB;
      model.faceVertexC = this.faceVertexC;
      model.facePriorities = this.facePriorities;
      model.faceAlphas = this.faceAlphas;
      model.defaultPriority = this.defaultPriority;
      model.vertexGroups = this.vertexGroups;
      model.faceGroups = this.faceGroups;
      model.faceSkins = this.faceSkins;
      return model;
   }

   // Reads the format whose header occupies the last 23 bytes of the data
   void decodeModelV1(byte[] data) {
      // Seven readers share the one data array, one per section, so sections that are read in the
      // same loop can each advance at their own pace.
      Buffer buffer1 = new Buffer(data);
      Buffer buffer2 = new Buffer(data);
      Buffer buffer3 = new Buffer(data);
      Buffer buffer4 = new Buffer(data);
      Buffer buffer5 = new Buffer(data);
      Buffer buffer6 = new Buffer(data);
      Buffer buffer7 = new Buffer(data);
      // The header sits at the end: two counts, the texture entry count, six flag bytes and five
      // section lengths make 21 bytes, and the last two bytes of the data are the trailer that the
      // constructor checks.
      buffer1.offset = (data.length - 23) * 779756201;
      int vertices = buffer1.readUnsignedShort((byte) 117);
      int faces = buffer1.readUnsignedShort((byte) 26);
      int textureFaces = buffer1.readUnsignedByte(-1716897381);
      // A flag of 1 means the matching per-face or per-vertex section is present. priorityFlag
      // works differently: 255 means per-face priorities, and any other value becomes
      // defaultPriority.
      int faceTypesFlag = buffer1.readUnsignedByte(-1716897381);
      int priorityFlag = buffer1.readUnsignedByte(-1716897381);
      int alphasFlag = buffer1.readUnsignedByte(-1716897381);
      int faceLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int texturesFlag = buffer1.readUnsignedByte(-1716897381);
      int vertexLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int xDataLength = buffer1.readUnsignedShort((byte) 25);
      int yDataLength = buffer1.readUnsignedShort((byte) 99);
      int zDataLength = buffer1.readUnsignedShort((byte) 98);
      int faceIndexLength = buffer1.readUnsignedShort((byte) 53);
      int textureCoordLength = buffer1.readUnsignedShort((byte) 90);
      int simpleTextures = 0;
      int complexTextures = 0;
      int cubeTextures = 0;
      // The texture types are the first textureFaces bytes of the data. They are counted before
      // any other offset is computed because the trailing texture sections are sized by these
      // counts; a type 2 entry counts as both complex and cube.
      if(textureFaces > 0) {
         this.textureTypes = new byte[textureFaces];
         buffer1.offset = 0;
         for(int texture = 0; texture < textureFaces; texture++) {
            byte textureType = this.textureTypes[texture] = buffer1.readByte(-571904342);
            if(textureType == 0) {
               simpleTextures++;
            }
            if(textureType >= 1 && textureType <= 3) {
               complexTextures++;
            }
            if(textureType == 2) {
               cubeTextures++;
            }
         }
      }
      // Offsets are a running sum in file order. Example with no textures, 10 vertices, 12 faces,
      // faceTypesFlag 1 and priorityFlag 255: vertex flags start at 0, face types at 10,
      // compression types at 22, priorities at 34, and every later section here at 46.
      int dataStart = textureFaces;
      int vertexFlagsOffset = dataStart;
      int afterVertexFlags = dataStart + vertices;
      int faceTypesOffset = afterVertexFlags;
      if(faceTypesFlag == 1) {
         afterVertexFlags += faces;
      }
      int faceCompressOffset = afterVertexFlags;
      int position = afterVertexFlags + faces;
      int prioritiesOffset = position;
      if(priorityFlag == 255) {
         position += faces;
      }
      int faceLabelsOffset = position;
      if(faceLabelsFlag == 1) {
         position += faces;
      }
      int vertexLabelsOffset = position;
      if(vertexLabelsFlag == 1) {
         position += vertices;
      }
      int alphasOffset = position;
      if(alphasFlag == 1) {
         position += faces;
      }
      int faceIndicesOffset = position;
      int afterFaceIndices = position + faceIndexLength;
      // Skin values take two bytes per face when texturesFlag is 1. The texture coordinate section
      // that follows has its own length from the header, since it holds a byte only for skinned
      // faces.
      int texturesOffset = afterFaceIndices;
      if(texturesFlag == 1) {
         afterFaceIndices += faces * 2;
      }
      int textureCoordsOffset = afterFaceIndices;
      int afterTextureCoords = afterFaceIndices + textureCoordLength;
      int colorsOffset = afterTextureCoords;
      int afterColors = afterTextureCoords + faces * 2;
      int xOffset = afterColors;
      int afterX = afterColors + xDataLength;
      int yOffset = afterX;
      int afterY = afterX + yDataLength;
      int zOffset = afterY;
      int afterZ = afterY + zDataLength;
      // Trailing texture sections: six bytes per simple entry; six per complex entry for vertex
      // triples; six more for the axis triple; two for the fourth axis; one for the flag; then two
      // per complex entry plus two per type 2 entry for the special and translation values.
      int simpleTexturesOffset = afterZ;
      int afterSimpleTextures = afterZ + simpleTextures * 6;
      int complexTexturesOffset = afterSimpleTextures;
      int afterComplexTextures = afterSimpleTextures + complexTextures * 6;
      int textureScalesOffset = afterComplexTextures;
      int afterTextureScales = afterComplexTextures + complexTextures * 6;
      int textureRotationsOffset = afterTextureScales;
      int afterTextureRotations = afterTextureScales + complexTextures * 2;
      int textureDirectionsOffset = afterTextureRotations;
      int afterTextureDirections = afterTextureRotations + complexTextures;
      int textureSpeedsOffset = afterTextureDirections;
      int footerOffset = afterTextureDirections + (complexTextures * 2 + cubeTextures * 2);
      // Arrays are allocated only for sections that are present, so absent features stay null and
      // the readers elsewhere fall back to defaults.
      this.vertexCount = vertices;
      this.faceCount = faces;
      this.textureFaceCount = textureFaces;
      this.vertexX = new int[vertices];
      this.vertexY = new int[vertices];
      this.vertexZ = new int[vertices];
      this.faceVertexA = new int[faces];
      this.faceVertexB = new int[faces];
      this.faceVertexC = new int[faces];
      if(vertexLabelsFlag == 1) {
         this.vertexLabels = new int[vertices];
      }
      if(faceTypesFlag == 1) {
         this.faceTypes = new byte[faces];
      }
      if(priorityFlag == 255) {
         this.facePriorities = new byte[faces];
      } else {
         this.defaultPriority = (byte)priorityFlag;
      }
      if(alphasFlag == 1) {
         this.faceAlphas = new byte[faces];
      }
      if(faceLabelsFlag == 1) {
         this.faceLabels = new int[faces];
      }
      if(texturesFlag == 1) {
         this.faceSkins = new short[faces];
      }
      // faceTextureIndex needs both skins and texture entries. The face loop relies on faceSkins
      // being non-null whenever this array exists.
      if(texturesFlag == 1 && textureFaces > 0) {
         this.faceTextureIndex = new byte[faces];
      }
      this.faceColors = new short[faces];
      if(textureFaces > 0) {
         this.textureVertexA = new short[textureFaces];
         this.textureVertexB = new short[textureFaces];
         this.textureVertexC = new short[textureFaces];
         if(complexTextures > 0) {
            this.textureAxisA = new short[complexTextures];
            this.textureAxisB = new short[complexTextures];
            this.textureAxisC = new short[complexTextures];
            this.textureAxisD = new short[complexTextures];
            this.textureFlags = new byte[complexTextures];
            this.textureSpecial = new short[complexTextures];
         }
         if(cubeTextures > 0) {
            this.textureTranslation = new short[cubeTextures];
         }
      }
      buffer1.offset = vertexFlagsOffset * 779756201;
      buffer2.offset = xOffset * 779756201;
      buffer3.offset = yOffset * 779756201;
      buffer4.offset = zOffset * 779756201;
      buffer5.offset = vertexLabelsOffset * 779756201;
      int lastX = 0;
      int lastY = 0;
      int lastZ = 0;
      // Positions are delta coded. Bits 1, 2 and 4 of the flag byte say whether an x, y or z delta
      // follows in its own stream, and absent deltas count as 0. Example: previous vertex (10, 0,
      // 4) with flags 5 and deltas 5 and -3 gives (15, 0, 1).
      for(int vertex = 0; vertex < vertices; vertex++) {
         int flags = buffer1.readUnsignedByte(-1716897381);
         int dx = 0;
         if((flags & 1) != 0) {
            dx = buffer2.readSignedSmart(1833620352);
         }
         int dy = 0;
         if((flags & 2) != 0) {
            dy = buffer3.readSignedSmart(1833620352);
         }
         int dz = 0;
         if((flags & 4) != 0) {
            dz = buffer4.readSignedSmart(1833620352);
         }
         this.vertexX[vertex] = lastX + dx;
         this.vertexY[vertex] = lastY + dy;
         this.vertexZ[vertex] = lastZ + dz;
         lastX = this.vertexX[vertex];
         lastY = this.vertexY[vertex];
         lastZ = this.vertexZ[vertex];
         // Labels are read in the same loop from their own stream, one unsigned byte per vertex.
         if(vertexLabelsFlag == 1) {
            this.vertexLabels[vertex] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      buffer1.offset = colorsOffset * 779756201;
      buffer2.offset = faceTypesOffset * 779756201;
      buffer3.offset = prioritiesOffset * 779756201;
      buffer4.offset = alphasOffset * 779756201;
      buffer5.offset = faceLabelsOffset * 779756201;
      buffer6.offset = texturesOffset * 779756201;
      buffer7.offset = textureCoordsOffset * 779756201;
      // One pass fills every per-face attribute, each from its own section stream.
      for(int face = 0; face < faces; face++) {
         this.faceColors[face] = (short)buffer1.readUnsignedShort((byte) 92);
         if(faceTypesFlag == 1) {
            this.faceTypes[face] = buffer2.readByte(-1991636958);
         }
         if(priorityFlag == 255) {
            this.facePriorities[face] = buffer3.readByte(-647851679);
         }
         if(alphasFlag == 1) {
            this.faceAlphas[face] = buffer4.readByte(635989078);
         }
         if(faceLabelsFlag == 1) {
            this.faceLabels[face] = buffer5.readUnsignedByte(-1716897381);
         }
         if(texturesFlag == 1) {
            // Skins are stored plus one, so a stored 0 becomes -1, meaning no skin.
            this.faceSkins[face] = (short)(buffer6.readUnsignedShort((byte) 21) - 1);
         }
         // A texture index byte exists only for faces with a skin, and it is also stored plus one,
         // so the coordinate stream holds exactly one byte per skinned face.
         if(this.faceTextureIndex != null && this.faceSkins[face] != -1) {
            this.faceTextureIndex[face] = (byte)(buffer7.readUnsignedByte(-1716897381) - 1);
         }
      }
      buffer1.offset = faceIndicesOffset * 779756201;
      buffer2.offset = faceCompressOffset * 779756201;
      int indexA = 0;
      int indexB = 0;
      int indexC = 0;
      int lastIndex = 0;
      // Indices are decoded by a small state machine keyed by the compression byte. Type 1 reads
      // three chained deltas; type 2 keeps A and moves the old C into B; type 3 moves the old C
      // into A and keeps B; type 4 swaps A and B. Types 2 to 4 read one delta added to the last C.
      // Example: deltas 0, 1, 1 give (0, 1, 2); type 2 with 1 gives (0, 2, 3); type 3 with 1 gives
      // (3, 2, 4).
      for(int face = 0; face < faces; face++) {
         int compression = buffer2.readUnsignedByte(-1716897381);
         if(compression == 1) {
            indexA = buffer1.readSignedSmart(1833620352) + lastIndex;
            indexB = buffer1.readSignedSmart(1833620352) + indexA;
            indexC = buffer1.readSignedSmart(1833620352) + indexB;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 2) {
            indexB = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 3) {
            indexA = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         // Type 4 example: from (3, 2, 4) with lastIndex 4, a delta of 1 gives (2, 3, 5). A
         // compression byte outside 1 to 4 writes nothing, which leaves that face at vertices 0,
         // 0, 0 and the state unchanged.
         if(compression == 4) {
            int swap = indexA;
            indexA = indexB;
            indexB = swap;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
      }
      buffer1.offset = simpleTexturesOffset * 779756201;
      buffer2.offset = complexTexturesOffset * 779756201;
      buffer3.offset = textureScalesOffset * 779756201;
      buffer4.offset = textureRotationsOffset * 779756201;
      buffer5.offset = textureDirectionsOffset * 779756201;
      buffer6.offset = textureSpeedsOffset * 779756201;
      // Entries are read in list order, and each type pulls only from the streams it uses. Simple
      // and complex entries can therefore interleave freely in the type list while their data
      // stays in separate sections.
      for(int texture = 0; texture < textureFaces; texture++) {
         int textureType = this.textureTypes[texture] & 0xff;
         if(textureType == 0) {
            this.textureVertexA[texture] = (short)buffer1.readUnsignedShort((byte) 36);
            this.textureVertexB[texture] = (short)buffer1.readUnsignedShort((byte) 100);
            this.textureVertexC[texture] = (short)buffer1.readUnsignedShort((byte) 64);
         }
         if(textureType == 1) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 108);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 27);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 76);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 40);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 95);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 99);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 49);
            this.textureFlags[texture] = buffer5.readByte(-682758049);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 113);
         }
         // Type 2 reads a second value from the same stream as special, which is why that section
         // holds two extra bytes per type 2 entry.
         if(textureType == 2) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 14);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 64);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 97);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 101);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 101);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 28);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 77);
            this.textureFlags[texture] = buffer5.readByte(613290210);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 69);
            this.textureTranslation[texture] = (short)buffer6.readUnsignedShort((byte) 63);
         }
         if(textureType == 3) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 113);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 48);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 67);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 23);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 124);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 85);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 45);
            this.textureFlags[texture] = buffer5.readByte(-334061374);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 49);
         }
      }
      buffer1.offset = footerOffset * 779756201;
      if(buffer1.readUnsignedByte(-1716897381) != 0) {
         new ModelExtraData();
         buffer1.readUnsignedShort((byte) 110);
         buffer1.readUnsignedShort((byte) 38);
         buffer1.readUnsignedShort((byte) 120);
         buffer1.readInt(-2027445485);
      }
   }

   // Reads the older format whose header occupies the last 18 bytes of the data
   void decodeModelLegacy(byte[] data) {
      // These record whether any face really used flat shading or a skin; if none did, the
      // matching arrays are dropped at the end so that lighting sees null.
      int hasFaceTypes = 0;
      int hasFaceSkins = 0;
      Buffer buffer1 = new Buffer(data);
      Buffer buffer2 = new Buffer(data);
      Buffer buffer3 = new Buffer(data);
      Buffer buffer4 = new Buffer(data);
      Buffer buffer5 = new Buffer(data);
      // The 18-byte header holds two counts, the texture entry count, five flag bytes and four
      // lengths. There is no texture type list, so every entry is simple.
      buffer1.offset = (data.length - 18) * 779756201;
      int vertices = buffer1.readUnsignedShort((byte) 97);
      int faces = buffer1.readUnsignedShort((byte) 22);
      int textureFaces = buffer1.readUnsignedByte(-1716897381);
      int faceInfoFlag = buffer1.readUnsignedByte(-1716897381);
      int priorityFlag = buffer1.readUnsignedByte(-1716897381);
      int alphasFlag = buffer1.readUnsignedByte(-1716897381);
      int faceLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int vertexLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int xDataLength = buffer1.readUnsignedShort((byte) 86);
      int yDataLength = buffer1.readUnsignedShort((byte) 48);
      int zDataLength = buffer1.readUnsignedShort((byte) 19);
      int faceIndexLength = buffer1.readUnsignedShort((byte) 61);
      // Sections start at 0 in this layout, in this order: vertex flags, compression types,
      // priorities, face labels, face info, vertex labels, alphas, face indices, colors, six bytes
      // per texture entry, then the x, y and z data.
      int dataStart = 0;
      int vertexFlagsOffset = dataStart;
      int afterVertexFlags = dataStart + vertices;
      int faceCompressOffset = afterVertexFlags;
      int position = afterVertexFlags + faces;
      int prioritiesOffset = position;
      if(priorityFlag == 255) {
         position += faces;
      }
      int faceLabelsOffset = position;
      if(faceLabelsFlag == 1) {
         position += faces;
      }
      int faceInfoOffset = position;
      if(faceInfoFlag == 1) {
         position += faces;
      }
      int vertexLabelsOffset = position;
      if(vertexLabelsFlag == 1) {
         position += vertices;
      }
      int alphasOffset = position;
      if(alphasFlag == 1) {
         position += faces;
      }
      int faceIndicesOffset = position;
      int afterFaceIndices = position + faceIndexLength;
      int colorsOffset = afterFaceIndices;
      int afterColors = afterFaceIndices + faces * 2;
      int texturesOffset = afterColors;
      int afterTextures = afterColors + textureFaces * 6;
      int xOffset = afterTextures;
      int afterX = afterTextures + xDataLength;
      int yOffset = afterX;
      int afterY = afterX + yDataLength;
      int zOffset = afterY;
      int afterZ = afterY + zDataLength;
      this.vertexCount = vertices;
      this.faceCount = faces;
      this.textureFaceCount = textureFaces;
      this.vertexX = new int[vertices];
      this.vertexY = new int[vertices];
      this.vertexZ = new int[vertices];
      this.faceVertexA = new int[faces];
      this.faceVertexB = new int[faces];
      this.faceVertexC = new int[faces];
      if(textureFaces > 0) {
         this.textureTypes = new byte[textureFaces];
         this.textureVertexA = new short[textureFaces];
         this.textureVertexB = new short[textureFaces];
         this.textureVertexC = new short[textureFaces];
      }
      if(vertexLabelsFlag == 1) {
         this.vertexLabels = new int[vertices];
      }
      // A single face info byte feeds all three arrays, so they always exist together.
      if(faceInfoFlag == 1) {
         this.faceTypes = new byte[faces];
         this.faceTextureIndex = new byte[faces];
         this.faceSkins = new short[faces];
      }
      if(priorityFlag == 255) {
         this.facePriorities = new byte[faces];
      } else {
         this.defaultPriority = (byte)priorityFlag;
      }
      if(alphasFlag == 1) {
         this.faceAlphas = new byte[faces];
      }
      if(faceLabelsFlag == 1) {
         this.faceLabels = new int[faces];
      }
      this.faceColors = new short[faces];
      buffer1.offset = vertexFlagsOffset * 779756201;
      buffer2.offset = xOffset * 779756201;
      buffer3.offset = yOffset * 779756201;
      buffer4.offset = zOffset * 779756201;
      buffer5.offset = vertexLabelsOffset * 779756201;
      int lastX = 0;
      int lastY = 0;
      int lastZ = 0;
      for(int vertex = 0; vertex < vertices; vertex++) {
         int flags = buffer1.readUnsignedByte(-1716897381);
         int dx = 0;
         if((flags & 1) != 0) {
            dx = buffer2.readSignedSmart(1833620352);
         }
         int dy = 0;
         if((flags & 2) != 0) {
            dy = buffer3.readSignedSmart(1833620352);
         }
         int dz = 0;
         if((flags & 4) != 0) {
            dz = buffer4.readSignedSmart(1833620352);
         }
         this.vertexX[vertex] = lastX + dx;
         this.vertexY[vertex] = lastY + dy;
         this.vertexZ[vertex] = lastZ + dz;
         lastX = this.vertexX[vertex];
         lastY = this.vertexY[vertex];
         lastZ = this.vertexZ[vertex];
         if(vertexLabelsFlag == 1) {
            this.vertexLabels[vertex] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      buffer1.offset = colorsOffset * 779756201;
      buffer2.offset = faceInfoOffset * 779756201;
      buffer3.offset = prioritiesOffset * 779756201;
      buffer4.offset = alphasOffset * 779756201;
      buffer5.offset = faceLabelsOffset * 779756201;
      for(int face = 0; face < faces; face++) {
         this.faceColors[face] = (short)buffer1.readUnsignedShort((byte) 90);
         // Face info: bit 0 selects type 1, and bit 1 marks a textured face whose slot is info >>
         // 2. Example: info 11 gives type 1, textured, slot 2. For such a face the color moves
         // into faceSkins and the color becomes 127.
         if(faceInfoFlag == 1) {
            int info = buffer2.readUnsignedByte(-1716897381);
            if((info & 1) == 1) {
               this.faceTypes[face] = 1;
               hasFaceTypes = 1;
            } else {
               this.faceTypes[face] = 0;
            }
            if((info & 2) == 2) {
               this.faceTextureIndex[face] = (byte)(info >> 2);
               this.faceSkins[face] = this.faceColors[face];
               this.faceColors[face] = 127;
               // A moved color of 0xFFFF reads as -1 and does not count as a skin.
               if(this.faceSkins[face] != -1) {
                  hasFaceSkins = 1;
               }
            } else {
               this.faceTextureIndex[face] = -1;
               this.faceSkins[face] = -1;
            }
         }
         if(priorityFlag == 255) {
            this.facePriorities[face] = buffer3.readByte(330413371);
         }
         if(alphasFlag == 1) {
            this.faceAlphas[face] = buffer4.readByte(-2034009300);
         }
         if(faceLabelsFlag == 1) {
            this.faceLabels[face] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      buffer1.offset = faceIndicesOffset * 779756201;
      buffer2.offset = faceCompressOffset * 779756201;
      int indexA = 0;
      int indexB = 0;
      int indexC = 0;
      int lastIndex = 0;
      for(int face = 0; face < faces; face++) {
         int compression = buffer2.readUnsignedByte(-1716897381);
         if(compression == 1) {
            indexA = buffer1.readSignedSmart(1833620352) + lastIndex;
            indexB = buffer1.readSignedSmart(1833620352) + indexA;
            indexC = buffer1.readSignedSmart(1833620352) + indexB;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 2) {
            indexB = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 3) {
            indexA = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 4) {
            int swap = indexA;
            indexA = indexB;
            indexB = swap;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
      }
      // Legacy texture entries all get type 0 and three vertex indices.
      buffer1.offset = texturesOffset * 779756201;
      for(int texture = 0; texture < textureFaces; texture++) {
         this.textureTypes[texture] = 0;
         this.textureVertexA[texture] = (short)buffer1.readUnsignedShort((byte) 57);
         this.textureVertexB[texture] = (short)buffer1.readUnsignedShort((byte) 59);
         this.textureVertexC[texture] = (short)buffer1.readUnsignedShort((byte) 102);
      }
      // A face whose texture triangle is exactly its own three vertices has its index cleared to
      // -1. If every textured face was like that, the whole array is dropped. Each slot must be
      // below textureFaces for the lookup to succeed.
      if(this.faceTextureIndex != null) {
         int hasDistinctCoords = 0;
         for(int face = 0; face < faces; face++) {
            int texture = this.faceTextureIndex[face] & 0xff;
            if(texture != 255) {
               if((this.textureVertexA[texture] & 0xffff) == this.faceVertexA[face] && (this.textureVertexB[texture] & 0xffff) == this.faceVertexB[face] && (this.textureVertexC[texture] & 0xffff) == this.faceVertexC[face]) {
                  this.faceTextureIndex[face] = -1;
               } else {
                  hasDistinctCoords = 1;
               }
            }
         }
         if(hasDistinctCoords == 0) {
            this.faceTextureIndex = null;
         }
      }
      // Arrays that carried no information are dropped, so lighting treats them as all defaults.
      if(hasFaceSkins == 0) {
         this.faceSkins = null;
      }
      if(hasFaceTypes == 0) {
         this.faceTypes = null;
      }
   }

   /**
    * Bends the model onto a height map with 128 units per tile, placed at (x, z) over the base
    * height. It returns this when the footprint leaves the map or when all four corner tiles
    * already sit at the base height. Otherwise it writes new y values into this model or, when
    * copy is true, into a new ModelData that shares every other array.
    */
   public ModelData adjustToTerrain(int[][] heights, int x, int height, int z, boolean copy, int fadeDistance) {
      // Bounds must be current; calculateBounds rescans only after clearCaches.
      this.calculateBounds();
      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      // Adding 128 before the shift reserves the extra column and row that the interpolation reads
      // at tile + 1. Example: right = 1000 needs (1128 >> 7) = 8 < heights.length, so index 8
      // exists when the rightmost tile is 7.
      if(left >= 0 && right + 128 >> 7 < heights.length && front >= 0 && back + 128 >> 7 < heights[0].length) {
         int tileLeft = left >> 7;
         int tileRight = right + 127 >> 7;
         int tileFront = front >> 7;
         int tileBack = back + 127 >> 7;
         // Fast path: when all four corner heights match, the ground counts as flat and the model
         // is returned unchanged; tiles between the corners are not examined.
         if(heights[tileLeft][tileFront] == height && heights[tileRight][tileFront] == height && heights[tileLeft][tileBack] == height && heights[tileRight][tileBack] == height) {
            return this;
         }
         ModelData model;
         // The copy gets a fresh vertexY and shares the rest, so later x or z edits on either
         // model affect both; its normals start null.
         if(copy) {
            model = new ModelData();
            model.vertexCount = this.vertexCount;
            model.faceCount = this.faceCount;
            model.textureFaceCount = this.textureFaceCount;
            model.vertexX = this.vertexX;
            model.vertexZ = this.vertexZ;
            model.faceVertexA = this.faceVertexA;
            model.faceVertexB = this.faceVertexB;
            model.faceVertexC = this.faceVertexC;
            model.faceTypes = this.faceTypes;
            model.facePriorities = this.facePriorities;
            model.faceAlphas = this.faceAlphas;
            model.faceTextureIndex = this.faceTextureIndex;
            model.faceColors = this.faceColors;
            model.faceSkins = this.faceSkins;
            model.defaultPriority = this.defaultPriority;
            model.textureTypes = this.textureTypes;
            model.textureVertexA = this.textureVertexA;
            model.textureVertexB = this.textureVertexB;
            model.textureVertexC = this.textureVertexC;
            model.textureAxisA = this.textureAxisA;
            model.textureAxisB = this.textureAxisB;
            model.textureAxisC = this.textureAxisC;
            model.textureAxisD = this.textureAxisD;
            model.textureFlags = this.textureFlags;
            model.textureSpecial = this.textureSpecial;
            model.textureTranslation = this.textureTranslation;
            model.vertexLabels = this.vertexLabels;
            model.faceLabels = this.faceLabels;
            model.vertexGroups = this.vertexGroups;
            model.faceGroups = this.faceGroups;
            model.anchorX = this.anchorX;
            model.anchorY = this.anchorY;
            model.vertexY = new int[model.vertexCount];
         } else {
            model = this;
         }
         // Without fading every vertex follows the ground, using bilinear interpolation over the
         // four corners of its tile. Example: worldX 300 gives tile 2 and fraction 44, so corner
         // heights 100 and 228 blend to (100 * 84 + 228 * 44) >> 7 = 144. The offset, ground minus
         // base height, is added to the original y.
         if(fadeDistance == 0) {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int worldX = this.vertexX[vertex] + x;
               int worldZ = this.vertexZ[vertex] + z;
               int fracX = worldX & 0x7f;
               int fracZ = worldZ & 0x7f;
               int tileX = worldX >> 7;
               int tileZ = worldZ >> 7;
               int groundHeight = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                     + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
               // this.vertexY is read before model.vertexY is written, and each vertex touches
               // only its own entry, so the in-place case gives the same result as the copy.
               model.vertexY[vertex] = this.vertexY[vertex] + groundHeight - height;
            }
         } else {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               // depth is derived from the vertex's negated y shifted left 16 bits, divided by the
               // depthOffset term set by calculateBounds. If no vertex has a negative y,
               // depthOffset stays 0 and this division throws ArithmeticException. Vertices whose
               // depth is at least fadeDistance are skipped.
               int depth = (-this.vertexY[vertex] << 16) / (this.depthOffset * 1745582025);
               if(depth < fadeDistance) {
                  int worldX = this.vertexX[vertex] + x;
                  int worldZ = this.vertexZ[vertex] + z;
                  int fracX = worldX & 0x7f;
                  int fracZ = worldZ & 0x7f;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int nearHeight = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
                  int farHeight = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
                  // The ground offset is scaled by the part of fadeDistance that remains. Example:
                  // fadeDistance 100, depth 25 and ground minus base 40 give 40 * 75 / 100 = 30.
                  model.vertexY[vertex] = this.vertexY[vertex] + ((nearHeight * (128 - fracZ) + farHeight * fracZ >> 7) - height) * (fadeDistance - depth) / fadeDistance;
               }
            }
         }
         // Clearing caches on the returned model forces its bounds and normals to be rebuilt from
         // the new y values.
         model.clearCaches();
         return model;
      }
      return this;
   }

   /**
    * Returns the index of a vertex in this model at exactly the source vertex's position,
    * appending one when none matches. The search is linear over the vertices stored so far, so
    * merging n vertices costs about n squared comparisons. Appending assumes the arrays already
    * have room, as the merging constructor sizes them to the summed counts; vertexLabels must also
    * exist whenever the source has labels.
    */
   final int findOrAddVertex(ModelData source, int sourceVertex) {
      int index = -1;
      int x = source.vertexX[sourceVertex];
      int y = source.vertexY[sourceVertex];
      int z = source.vertexZ[sourceVertex];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         if(x == this.vertexX[vertex] && y == this.vertexY[vertex] && z == this.vertexZ[vertex]) {
            index = vertex;
            break;
         }
      }
      if(index == -1) {
         this.vertexX[this.vertexCount] = x;
         this.vertexY[this.vertexCount] = y;
         this.vertexZ[this.vertexCount] = z;
         // A source without labels leaves the new vertex's label at its array default of 0.
         if(source.vertexLabels != null) {
            this.vertexLabels[this.vertexCount] = source.vertexLabels[sourceVertex];
         }
         index = this.vertexCount++;
      }
      return index;
   }

   public void translateModel(int x, int y, int z) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] += x;
         this.vertexY[vertex] += y;
         this.vertexZ[vertex] += z;
      }
      this.clearCaches();
   }

   /**
    * Performs the same steps as copyModel: a private faceTypes copy and everything else shared.
    * Only face type edits stay private, so recolor or translate on the result also changes this
    * model.
    */
   public ModelData shallowCopy() {
      ModelData copy = new ModelData();
      if(this.faceTypes != null) {
         copy.faceTypes = new byte[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            copy.faceTypes[face] = this.faceTypes[face];
         }
      }
      copy.vertexCount = this.vertexCount;
      copy.faceCount = this.faceCount;
      copy.textureFaceCount = this.textureFaceCount;
      copy.vertexX = this.vertexX;
      copy.vertexY = this.vertexY;
      copy.vertexZ = this.vertexZ;
      copy.faceVertexA = this.faceVertexA;
      copy.faceVertexB = this.faceVertexB;
      copy.faceVertexC = this.faceVertexC;
      copy.facePriorities = this.facePriorities;
      copy.faceAlphas = this.faceAlphas;
      copy.faceTextureIndex = this.faceTextureIndex;
      copy.faceColors = this.faceColors;
      copy.faceSkins = this.faceSkins;
      copy.defaultPriority = this.defaultPriority;
      copy.textureTypes = this.textureTypes;
      copy.textureVertexA = this.textureVertexA;
      copy.textureVertexB = this.textureVertexB;
      copy.textureVertexC = this.textureVertexC;
      copy.textureAxisA = this.textureAxisA;
      copy.textureAxisB = this.textureAxisB;
      copy.textureAxisC = this.textureAxisC;
      copy.textureAxisD = this.textureAxisD;
      copy.textureFlags = this.textureFlags;
      copy.textureSpecial = this.textureSpecial;
      copy.textureTranslation = this.textureTranslation;
      copy.vertexLabels = this.vertexLabels;
      copy.faceLabels = this.faceLabels;
      copy.vertexGroups = this.vertexGroups;
      copy.faceGroups = this.faceGroups;
      copy.vertexNormals = this.vertexNormals;
      copy.faceNormals = this.faceNormals;
      copy.anchorX = this.anchorX;
      copy.anchorY = this.anchorY;
      return copy;
   }

   // Moves the vertices onto the height map; with a fade distance the offset shrinks with depth
   public ModelData fitToTerrain(int[][] heights, int x, int height, int z, boolean copy, int fadeDistance) {
      // Same bounds checks, flat fast path and copy rules as adjustToTerrain. Here both branches
      // use the combined bilinear expression, which gives the same numbers as the split near and
      // far form.
      this.calculateBounds();
      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      // Example: x 256 with minX -40 and maxX 40 gives left 216, so the first tile is 1, and right
      // 296, so the last tile is (296 + 127) >> 7 = 3.
      if(left >= 0 && (right + 128 >> 7 < heights.length && front >= 0) && back + 128 >> 7 < heights[0].length) {
         int tileLeft = left >> 7;
         int tileRight = right + 127 >> 7;
         int tileFront = front >> 7;
         int tileBack = back + 127 >> 7;
         if(heights[tileLeft][tileFront] == height && heights[tileRight][tileFront] == height && heights[tileLeft][tileBack] == height && heights[tileRight][tileBack] == height) {
            return this;
         }
         ModelData model;
         if(copy) {
            model = new ModelData();
            model.vertexCount = this.vertexCount;
            model.faceCount = this.faceCount;
            model.textureFaceCount = this.textureFaceCount;
            model.vertexX = this.vertexX;
            model.vertexZ = this.vertexZ;
            model.faceVertexA = this.faceVertexA;
            model.faceVertexB = this.faceVertexB;
            model.faceVertexC = this.faceVertexC;
            model.faceTypes = this.faceTypes;
            model.facePriorities = this.facePriorities;
            model.faceAlphas = this.faceAlphas;
            model.faceTextureIndex = this.faceTextureIndex;
            model.faceColors = this.faceColors;
            model.faceSkins = this.faceSkins;
            model.defaultPriority = this.defaultPriority;
            model.textureTypes = this.textureTypes;
            model.textureVertexA = this.textureVertexA;
            model.textureVertexB = this.textureVertexB;
            model.textureVertexC = this.textureVertexC;
            model.textureAxisA = this.textureAxisA;
            model.textureAxisB = this.textureAxisB;
            model.textureAxisC = this.textureAxisC;
            model.textureAxisD = this.textureAxisD;
            model.textureFlags = this.textureFlags;
            model.textureSpecial = this.textureSpecial;
            model.textureTranslation = this.textureTranslation;
            model.vertexLabels = this.vertexLabels;
            model.faceLabels = this.faceLabels;
            model.vertexGroups = this.vertexGroups;
            model.faceGroups = this.faceGroups;
            model.anchorX = this.anchorX;
            model.anchorY = this.anchorY;
            model.vertexY = new int[model.vertexCount];
         } else {
            model = this;
         }
         if(fadeDistance == 0) {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int worldX = this.vertexX[vertex] + x;
               int worldZ = this.vertexZ[vertex] + z;
               int fracX = worldX & 0x7f;
               int fracZ = worldZ & 0x7f;
               int tileX = worldX >> 7;
               int tileZ = worldZ >> 7;
               // The inner terms are the two rows already blended along x, and the outer blend
               // runs along z. Example with fracZ 64: rows 144 and 80 blend to (144 * 64 + 80 *
               // 64) >> 7 = 112.
               int groundHeight = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                     + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
               model.vertexY[vertex] = this.vertexY[vertex] + groundHeight - height;
            }
         } else {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               // Same depth measure as in adjustToTerrain; it needs a non-zero depthOffset and
               // skips vertices whose depth is at least fadeDistance.
               int depth = (-this.vertexY[vertex] << 16) / (this.depthOffset * 1745582025);
               if(depth < fadeDistance) {
                  int worldX = this.vertexX[vertex] + x;
                  int worldZ = this.vertexZ[vertex] + z;
                  int fracX = worldX & 0x7f;
                  int fracZ = worldZ & 0x7f;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int groundHeight = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                        + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
                  // The integer division truncates toward zero, so a small offset can fade to 0
                  // before depth reaches fadeDistance; for example 3 * 10 / 100 gives 0.
                  model.vertexY[vertex] = this.vertexY[vertex] + (groundHeight - height) * (fadeDistance - depth) / fadeDistance;
               }
            }
         }
         model.clearCaches();
         return model;
      }
      return this;
   }

   /**
    * Converts labels into index lists with a counting sort: it counts each label, allocates one
    * array per label up to the largest, resets the counters and fills the arrays in vertex order.
    * Example: labels 2, 0, 2, 1 give groups [1], [3] and [0, 2]. Labels must lie between 0 and 255
    * because there are 256 counters; unused labels below the maximum get empty arrays.
    */
   void buildGroups() {
      if(this.vertexLabels != null) {
         int[] groupSizes = new int[256];
         int maxLabel = 0;
         for(int vertex = 0; vertex < this.vertexCount; vertex++) {
            int label = this.vertexLabels[vertex];
            groupSizes[label]++;
            if(label > maxLabel) {
               maxLabel = label;
            }
         }
         this.vertexGroups = new int[maxLabel + 1][];
         for(int group = 0; group <= maxLabel; group++) {
            this.vertexGroups[group] = new int[groupSizes[group]];
            // The counters are reused as fill positions, so each must restart at zero.
            groupSizes[group] = 0;
         }
         for(int vertex = 0; vertex < this.vertexCount; vertex++) {
            int label = this.vertexLabels[vertex];
            this.vertexGroups[label][groupSizes[label]++] = vertex;
         }
         this.vertexLabels = null;
      }
      // Face labels go through the same three passes into faceGroups, after which faceLabels is
      // set to null.
      if(this.faceLabels != null) {
         int[] groupSizes = new int[256];
         int maxLabel = 0;
         for(int face = 0; face < this.faceCount; face++) {
            int label = this.faceLabels[face];
            groupSizes[label]++;
            if(label > maxLabel) {
               maxLabel = label;
            }
         }
         this.faceGroups = new int[maxLabel + 1][];
         for(int group = 0; group <= maxLabel; group++) {
            this.faceGroups[group] = new int[groupSizes[group]];
            groupSizes[group] = 0;
         }
         for(int face = 0; face < this.faceCount; face++) {
            int label = this.faceLabels[face];
            this.faceGroups[label][groupSizes[label]++] = face;
         }
         this.faceLabels = null;
      }
   }

   /**
    * Quarter turn about the vertical axis that maps (x, z) to (z, -x), so (3, 5) becomes (5, -3).
    * A rotation keeps the triangle winding, so faces need no corner swap, unlike the Z mirror
    * methods.
    */
   public void rotateQuarterY() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         // x is saved first because the z line still needs its original value.
         int x = this.vertexX[vertex];
         this.vertexX[vertex] = this.vertexZ[vertex];
         this.vertexZ[vertex] = -x;
      }
      this.clearCaches();
   }

   /**
    * Same lookup-or-append as findOrAddVertex. Example: asking for (0, 0, 0) when index 4 already
    * holds it returns 4 without growing vertexCount; a new position returns the old vertexCount
    * and then raises it by one.
    */
   final int findOrAddVertexCopy(ModelData source, int sourceVertex) {
      int index = -1;
      int x = source.vertexX[sourceVertex];
      int y = source.vertexY[sourceVertex];
      int z = source.vertexZ[sourceVertex];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         if(x == this.vertexX[vertex] && (y == this.vertexY[vertex] && z == this.vertexZ[vertex])) {
            index = vertex;
            break;
         }
      }
      if(index == -1) {
         this.vertexX[this.vertexCount] = x;
         this.vertexY[this.vertexCount] = y;
         this.vertexZ[this.vertexCount] = z;
         if(source.vertexLabels != null) {
            this.vertexLabels[this.vertexCount] = source.vertexLabels[sourceVertex];
         }
         index = this.vertexCount++;
      }
      return index;
   }

   /**
    * Undoes rotateQuarterY by mapping (x, z) to (-z, x), so (5, -3) returns to (3, 5).
    */
   public void rotateQuarterYInverse() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int z = this.vertexZ[vertex];
         this.vertexZ[vertex] = this.vertexX[vertex];
         this.vertexX[vertex] = -z;
      }
      this.clearCaches();
   }

   /**
    * Same mapping as rotateQuarterY. Four calls return every vertex to its start: (1, 0) goes to
    * (0, -1), then (-1, 0), then (0, 1), then back to (1, 0).
    */
   public void rotate90() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         this.vertexX[vertex] = this.vertexZ[vertex];
         this.vertexZ[vertex] = -x;
      }
      this.clearCaches();
   }

   /**
    * Reflects the model across the plane z = 0. A reflection reverses triangle orientation, so A
    * and C are swapped in every face; without that swap computeFaceNormals would produce normals
    * on the opposite side and lighting would invert. The face arrays may be shared with copies, so
    * the swap reaches those copies as well.
    */
   public void mirrorZ() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      for(int face = 0; face < this.faceCount; face++) {
         int first = this.faceVertexA[face];
         this.faceVertexA[face] = this.faceVertexC[face];
         this.faceVertexC[face] = first;
      }
      this.clearCaches();
   }

   /**
    * Replaces exact matches of the raw 16-bit color. faceColors may be shared with copies, which
    * then see the change too; Models already lit keep the colors they computed.
    */
   public void replaceFaceColor(short oldColor, short newColor) {
      for(int face = 0; face < this.faceCount; face++) {
         if(this.faceColors[face] == oldColor) {
            this.faceColors[face] = newColor;
         }
      }
   }

   /**
    * Same single scan as calculateBounds, guarded by boundsComputed; it differs only in the
    * starting values given to minX, maxX and minZ.
    */
   void computeBounds() {
      if(this.boundsComputed) {
         return;
      }
      this.depthOffset = 0;
      this.maxY = 0;
      this.minX = 615085687;
      this.maxX = -324903404;
      this.maxZ = -99999;
      this.minZ = 1400894255;
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         int y = this.vertexY[vertex];
         int z = this.vertexZ[vertex];
         if(x < this.minX) {
            this.minX = x;
         }
         if(x > this.maxX) {
            this.maxX = x;
         }
         if(z < this.minZ) {
            this.minZ = z;
         }
         if(z > this.maxZ) {
            this.maxZ = z;
         }
         // depthOffset is raised whenever a vertex's negated y exceeds its current term, so it
         // stays 0 when no vertex has a negative y.
         if(-y > this.depthOffset * 1745582025) {
            this.depthOffset = -y * 1535529593;
         }
         if(y > this.maxY) {
            this.maxY = y;
         }
      }
      this.boundsComputed = true;
   }

   /**
    * Rotates about the vertical axis by a table angle: x' = (z * sin + x * cos) >> 16 and z' = (z
    * * cos - x * sin) >> 16. The angle must index inside both tables. If sin is 0 and cos is
    * 65536, every vertex keeps its position.
    */
   public void rotateByAngleY(int angle) {
      int sin = sinTable[angle];
      int cos = cosTable[angle];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         // rotatedX is held aside because the z line still needs the original x.
         int rotatedX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 16;
         this.vertexZ[vertex] = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 16;
         this.vertexX[vertex] = rotatedX;
      }
      this.clearCaches();
   }

   /**
    * Same terrain fitting as adjustToTerrain, including the flat fast path and the shared-array
    * copy; only the grouping of the corner test differs, not its result.
    */
   public ModelData conformToTerrain(int[][] heights, int x, int height, int z, boolean copy, int fadeDistance) {
      this.calculateBounds();
      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      if(left >= 0 && right + 128 >> 7 < heights.length && front >= 0 && back + 128 >> 7 < heights[0].length) {
         int tileLeft = left >> 7;
         int tileRight = right + 127 >> 7;
         int tileFront = front >> 7;
         int tileBack = back + 127 >> 7;
         if(heights[tileLeft][tileFront] == height && (heights[tileRight][tileFront] == height && heights[tileLeft][tileBack] == height) && heights[tileRight][tileBack] == height) {
            return this;
         }
         ModelData model;
         if(copy) {
            model = new ModelData();
            model.vertexCount = this.vertexCount;
            model.faceCount = this.faceCount;
            model.textureFaceCount = this.textureFaceCount;
            model.vertexX = this.vertexX;
            model.vertexZ = this.vertexZ;
            model.faceVertexA = this.faceVertexA;
            model.faceVertexB = this.faceVertexB;
            model.faceVertexC = this.faceVertexC;
            model.faceTypes = this.faceTypes;
            model.facePriorities = this.facePriorities;
            model.faceAlphas = this.faceAlphas;
            model.faceTextureIndex = this.faceTextureIndex;
            model.faceColors = this.faceColors;
            model.faceSkins = this.faceSkins;
            model.defaultPriority = this.defaultPriority;
            model.textureTypes = this.textureTypes;
            model.textureVertexA = this.textureVertexA;
            model.textureVertexB = this.textureVertexB;
            model.textureVertexC = this.textureVertexC;
            model.textureAxisA = this.textureAxisA;
            model.textureAxisB = this.textureAxisB;
            model.textureAxisC = this.textureAxisC;
            model.textureAxisD = this.textureAxisD;
            model.textureFlags = this.textureFlags;
            model.textureSpecial = this.textureSpecial;
            model.textureTranslation = this.textureTranslation;
            model.vertexLabels = this.vertexLabels;
            model.faceLabels = this.faceLabels;
            model.vertexGroups = this.vertexGroups;
            model.faceGroups = this.faceGroups;
            model.anchorX = this.anchorX;
            model.anchorY = this.anchorY;
            model.vertexY = new int[model.vertexCount];
         } else {
            model = this;
         }
         if(fadeDistance == 0) {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int worldX = this.vertexX[vertex] + x;
               int worldZ = this.vertexZ[vertex] + z;
               int fracX = worldX & 0x7f;
               int fracZ = worldZ & 0x7f;
               int tileX = worldX >> 7;
               int tileZ = worldZ >> 7;
               int groundHeight = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                     + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
               // Example: a vertex at y -50 over ground 144 with base height 100 ends at -50 + 144
               // - 100 = -6.
               model.vertexY[vertex] = this.vertexY[vertex] + groundHeight - height;
            }
         } else {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int depth = (-this.vertexY[vertex] << 16) / (this.depthOffset * 1745582025);
               if(depth < fadeDistance) {
                  int worldX = this.vertexX[vertex] + x;
                  int worldZ = this.vertexZ[vertex] + z;
                  int fracX = worldX & 0x7f;
                  int fracZ = worldZ & 0x7f;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int nearHeight = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
                  int farHeight = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
                  model.vertexY[vertex] = this.vertexY[vertex] + ((nearHeight * (128 - fracZ) + farHeight * fracZ >> 7) - height) * (fadeDistance - depth) / fadeDistance;
               }
            }
         }
         model.clearCaches();
         return model;
      }
      return this;
   }

   /**
    * Same as translate. The offset is applied in place, so any copy that shares these vertex
    * arrays moves as well.
    */
   public void offsetVertices(int x, int y, int z) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] += x;
         this.vertexY[vertex] += y;
         this.vertexZ[vertex] += z;
      }
      this.clearCaches();
   }

   // Data ending in two 0xFF bytes uses the newer format
   ModelData(byte[] data) {
      // These fields are set before decoding; the decoders fill the rest and leave absent sections
      // null.
      this.faceCount = 0;
      this.defaultPriority = 0;
      this.boundsComputed = false;
      // Only these two trailer bytes choose the decoder; data shorter than two bytes throws
      // ArrayIndexOutOfBoundsException here.
      if(data[data.length - 1] == -1 && data[data.length - 2] == -1) {
         this.decodeModelV1(data);
      } else {
         this.decodeModelLegacy(data);
      }
   }

   /**
    * Negates x and z, a half turn about the vertical axis, so (3, 5) becomes (-3, -5). Two
    * negations keep the winding, so faces are left alone.
    */
   public void negateXZ() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Same mapping as rotateQuarterYInverse, (x, z) to (-z, x); one call undoes rotate90.
    */
   public void rotate270() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int z = this.vertexZ[vertex];
         this.vertexZ[vertex] = this.vertexX[vertex];
         this.vertexX[vertex] = -z;
      }
      this.clearCaches();
   }

   /**
    * Performs the same lighting as lightModel: normals, lightIntensity, texture remap and per-face
    * shading. The call leaves the normals built on this model and its labels converted to groups.
    */
   public final Model light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
      this.computeFaceNormals();
      int lightIntensity = contrast * (int)Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ) >> 8;
      Model model = new Model();
      model.faceColorA = new int[this.faceCount];
      model.faceColorB = new int[this.faceCount];
      model.faceColorC = new int[this.faceCount];
      if(this.textureFaceCount > 0 && this.faceTextureIndex != null) {
         // textureMap first holds usage counts and is then overwritten with new indexes or -1, so
         // its meaning changes between the two loops.
         int[] textureMap = new int[this.textureFaceCount];
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               textureMap[this.faceTextureIndex[face] & 0xff]++;
            }
         }
         model.textureCount = 0;
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureCount++;
            }
         }
         model.textureIndicesA = new int[model.textureCount];
         model.textureIndicesB = new int[model.textureCount];
         model.textureIndicesC = new int[model.textureCount];
         int mappedCount = 0;
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureIndicesA[mappedCount] = this.textureVertexA[texture] & 0xffff;
               model.textureIndicesB[mappedCount] = this.textureVertexB[texture] & 0xffff;
               model.textureIndicesC[mappedCount] = this.textureVertexC[texture] & 0xffff;
               textureMap[texture] = mappedCount++;
            } else {
               textureMap[texture] = -1;
            }
         }
         // faceTextures runs parallel to the faces and holds compact slots, so the Model only ever
         // refers to type 0 texture entries.
         model.faceTextures = new byte[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               model.faceTextures[face] = (byte)textureMap[this.faceTextureIndex[face] & 0xff];
            } else {
               model.faceTextures[face] = -1;
            }
         }
      }
      for(int face = 0; face < this.faceCount; face++) {
         byte type;
         if(this.faceTypes == null) {
            type = 0;
         } else {
            type = this.faceTypes[face];
         }
         byte alpha;
         if(this.faceAlphas == null) {
            alpha = 0;
         } else {
            alpha = this.faceAlphas[face];
         }
         short skin;
         if(this.faceSkins == null) {
            skin = -1;
         } else {
            skin = this.faceSkins[face];
         }
         // Example: a type 1 face with alpha -1 is treated as type 2 and only gets faceColorC =
         // -2, whatever its normal is.
         if(alpha == -2) {
            type = 3;
         }
         if(alpha == -1) {
            type = 2;
         }
         if(skin == -1) {
            if(type == 0) {
               int color = this.faceColors[face] & 0xffff;
               VertexNormal normalA;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
                  normalA = this.mergedNormals[this.faceVertexA[face]];
               } else {
                  normalA = this.vertexNormals[this.faceVertexA[face]];
               }
               // Each corner of a type 0 face is lit from its own vertex normal, so faces that
               // share a vertex get the same shade at that corner.
               int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                     / (lightIntensity * (normalA.magnitude * -648867105));
               model.faceColorA[face] = packShadedColor(color, lightnessA);
               VertexNormal normalB;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
                  normalB = this.mergedNormals[this.faceVertexB[face]];
               } else {
                  normalB = this.vertexNormals[this.faceVertexB[face]];
               }
               int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153)
                     + lightZ * (normalB.z * 1768705515)) / (lightIntensity * (normalB.magnitude * -648867105));
               model.faceColorB[face] = packShadedColor(color, lightnessB);
               VertexNormal normalC;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
                  normalC = this.mergedNormals[this.faceVertexC[face]];
               } else {
                  normalC = this.vertexNormals[this.faceVertexC[face]];
               }
               int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153)
                     + lightZ * (normalC.z * 1768705515)) / (lightIntensity * (normalC.magnitude * -648867105));
               model.faceColorC[face] = packShadedColor(color, lightnessC);
            } else if(type == 1) {
               FaceNormal faceNormal = this.faceNormals[face];
               int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                     / (lightIntensity + lightIntensity / 2);
               model.faceColorA[face] = packShadedColor(this.faceColors[face] & 0xffff, lightness);
               model.faceColorC[face] = -1;
            } else if(type == 3) {
               model.faceColorA[face] = 128;
               model.faceColorC[face] = -1;
            } else {
               model.faceColorC[face] = -2;
            }
         } else if(type == 0) {
            VertexNormal normalA;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
               normalA = this.mergedNormals[this.faceVertexA[face]];
            } else {
               normalA = this.vertexNormals[this.faceVertexA[face]];
            }
            int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                  / (lightIntensity * (normalA.magnitude * -648867105));
            // clampLight keeps the raw lightness between 2 and 126; for example 150 becomes 126
            // and -5 becomes 2.
            model.faceColorA[face] = clampLight(lightnessA);
            VertexNormal normalB;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
               normalB = this.mergedNormals[this.faceVertexB[face]];
            } else {
               normalB = this.vertexNormals[this.faceVertexB[face]];
            }
            int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153) + lightZ * (normalB.z * 1768705515))
                  / (lightIntensity * (normalB.magnitude * -648867105));
            model.faceColorB[face] = clampLight(lightnessB);
            VertexNormal normalC;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
               normalC = this.mergedNormals[this.faceVertexC[face]];
            } else {
               normalC = this.vertexNormals[this.faceVertexC[face]];
            }
            int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153) + lightZ * (normalC.z * 1768705515))
                  / (lightIntensity * (normalC.magnitude * -648867105));
            model.faceColorC[face] = clampLight(lightnessC);
         } else if(type == 1) {
            FaceNormal faceNormal = this.faceNormals[face];
            int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                  / (lightIntensity + lightIntensity / 2);
            model.faceColorA[face] = clampLight(lightness);
            model.faceColorC[face] = -1;
         } else {
            model.faceColorC[face] = -2;
         }
      }
      // buildGroups sets vertexLabels and faceLabels to null here, so copies made from this object
      // afterwards carry groups instead of labels.
      this.buildGroups();
      model.vertexCount = this.vertexCount;
      model.vertexX = this.vertexX;
      model.vertexY = this.vertexY;
      model.vertexZ = this.vertexZ;
      model.faceCount = this.faceCount;
      model.faceVertexA = this.faceVertexA;
      model.faceVertexB = this.faceVertexB;
      model.faceVertexC = this.faceVertexC;
      model.facePriorities = this.facePriorities;
      model.faceAlphas = this.faceAlphas;
      model.defaultPriority = this.defaultPriority;
      model.vertexGroups = this.vertexGroups;
      model.faceGroups = this.faceGroups;
      model.faceSkins = this.faceSkins;
      return model;
   }

   /**
    * Combines a 16-bit color with a lightness. The low seven bits are scaled by lightness / 128
    * and clamped to 2..126, while the bits under 0xff80 are kept. Example: 0x1234 with lightness
    * 100 keeps 0x1200, scales 52 to 100 * 52 >> 7 = 40, and returns 0x1228.
    */
   static final int packShadedColor(int color, int lightness) {
      int shade = lightness * (color & 0x7f) >> 7;
      if(shade < 2) {
         shade = 2;
      } else if(shade > 126) {
         shade = 126;
      }
      return (color & 0xff80) + shade;
   }

   /**
    * Merges the first count entries of models into one model, skipping null entries. A first pass
    * sums the sizes and decides which optional arrays are needed. A second pass copies faces and
    * textures and routes every face corner and simple texture corner through findOrAddVertex, so
    * coincident vertices collapse into one. The arrays stay sized to the sums, while vertexCount
    * ends at the number of distinct positions.
    */
   public ModelData(ModelData[] models, int count) {
      this.faceCount = 0;
      this.defaultPriority = 0;
      this.boundsComputed = false;
      int hasFaceTypes = 0;
      int hasPriorities = 0;
      int hasAlphas = 0;
      int hasFaceLabels = 0;
      int hasFaceSkins = 0;
      int hasTextureIndices = 0;
      this.vertexCount = 0;
      this.faceCount = 0;
      this.textureFaceCount = 0;
      // -1 marks that no default has been chosen yet. The first model without per-face priorities
      // sets it, and a later model with a different default switches the result to per-face
      // priorities. Example: defaults 5 and 7 force facePriorities, and each face of those models
      // takes its own model's default.
      this.defaultPriority = -1;
      for(int index = 0; index < count; index++) {
         ModelData model = models[index];
         if(model != null) {
            this.vertexCount += model.vertexCount;
            this.faceCount += model.faceCount;
            this.textureFaceCount += model.textureFaceCount;
            if(model.facePriorities != null) {
               hasPriorities = 1;
            } else {
               if(this.defaultPriority == -1) {
                  this.defaultPriority = model.defaultPriority;
               }
               if(this.defaultPriority != model.defaultPriority) {
                  hasPriorities = 1;
               }
            }
            // A model that has an optional array makes the merged model allocate it. Faces from
            // models without it get 0 for types, alphas and labels, and -1 for skins and texture
            // indexes.
            hasFaceTypes |= model.faceTypes != null ? 1 : 0;
            hasAlphas |= model.faceAlphas != null ? 1 : 0;
            hasFaceLabels |= model.faceLabels != null ? 1 : 0;
            hasFaceSkins |= model.faceSkins != null ? 1 : 0;
            hasTextureIndices |= model.faceTextureIndex != null ? 1 : 0;
         }
      }
      this.vertexX = new int[this.vertexCount];
      this.vertexY = new int[this.vertexCount];
      this.vertexZ = new int[this.vertexCount];
      // vertexLabels is always allocated so findOrAddVertex can store labels from any source that
      // has them. Vertices from unlabeled models keep label 0 and land in group 0 when buildGroups
      // runs.
      this.vertexLabels = new int[this.vertexCount];
      this.faceVertexA = new int[this.faceCount];
      this.faceVertexB = new int[this.faceCount];
      this.faceVertexC = new int[this.faceCount];
      if(hasFaceTypes != 0) {
         this.faceTypes = new byte[this.faceCount];
      }
      if(hasPriorities != 0) {
         this.facePriorities = new byte[this.faceCount];
      }
      if(hasAlphas != 0) {
         this.faceAlphas = new byte[this.faceCount];
      }
      if(hasFaceLabels != 0) {
         this.faceLabels = new int[this.faceCount];
      }
      if(hasFaceSkins != 0) {
         this.faceSkins = new short[this.faceCount];
      }
      if(hasTextureIndices != 0) {
         this.faceTextureIndex = new byte[this.faceCount];
      }
      this.faceColors = new short[this.faceCount];
      if(this.textureFaceCount > 0) {
         this.textureTypes = new byte[this.textureFaceCount];
         this.textureVertexA = new short[this.textureFaceCount];
         this.textureVertexB = new short[this.textureFaceCount];
         this.textureVertexC = new short[this.textureFaceCount];
         this.textureAxisA = new short[this.textureFaceCount];
         this.textureAxisB = new short[this.textureFaceCount];
         this.textureAxisC = new short[this.textureFaceCount];
         this.textureAxisD = new short[this.textureFaceCount];
         this.textureFlags = new byte[this.textureFaceCount];
         this.textureSpecial = new short[this.textureFaceCount];
         this.textureTranslation = new short[this.textureFaceCount];
      }
      // The counters restart at zero and now serve as write positions.
      this.vertexCount = 0;
      this.faceCount = 0;
      this.textureFaceCount = 0;
      for(int index = 0; index < count; index++) {
         ModelData model = models[index];
         if(model != null) {
            for(int face = 0; face < model.faceCount; face++) {
               if(hasFaceTypes != 0 && model.faceTypes != null) {
                  this.faceTypes[this.faceCount] = model.faceTypes[face];
               }
               if(hasPriorities != 0) {
                  if(model.facePriorities != null) {
                     this.facePriorities[this.faceCount] = model.facePriorities[face];
                  } else {
                     this.facePriorities[this.faceCount] = model.defaultPriority;
                  }
               }
               if(hasAlphas != 0 && model.faceAlphas != null) {
                  this.faceAlphas[this.faceCount] = model.faceAlphas[face];
               }
               if(hasFaceLabels != 0 && model.faceLabels != null) {
                  this.faceLabels[this.faceCount] = model.faceLabels[face];
               }
               if(hasFaceSkins != 0) {
                  if(model.faceSkins != null) {
                     this.faceSkins[this.faceCount] = model.faceSkins[face];
                  } else {
                     this.faceSkins[this.faceCount] = -1;
                  }
               }
               if(hasTextureIndices != 0) {
                  if(model.faceTextureIndex != null && model.faceTextureIndex[face] != -1) {
                     // Texture indexes are shifted by the number of entries already merged,
                     // because this model's textures are appended after its faces. Example: after
                     // a model with 2 entries, a face using slot 1 of the next model gets slot 3.
                     this.faceTextureIndex[this.faceCount] = (byte)(model.faceTextureIndex[face] + this.textureFaceCount);
                  } else {
                     this.faceTextureIndex[this.faceCount] = -1;
                  }
               }
               this.faceColors[this.faceCount] = model.faceColors[face];
               // Face corners are remapped into the merged vertex list. A position seen before, in
               // this or an earlier model, resolves to the first index stored for it.
               this.faceVertexA[this.faceCount] = this.findOrAddVertex(model, model.faceVertexA[face]);
               this.faceVertexB[this.faceCount] = this.findOrAddVertex(model, model.faceVertexB[face]);
               this.faceVertexC[this.faceCount] = this.findOrAddVertex(model, model.faceVertexC[face]);
               this.faceCount++;
            }
            for(int texture = 0; texture < model.textureFaceCount; texture++) {
               byte textureType = this.textureTypes[this.textureFaceCount] = model.textureTypes[texture];
               if(textureType == 0) {
                  // Simple entries refer to vertices, so they are remapped like face corners;
                  // complex entries keep their stored values unchanged.
                  this.textureVertexA[this.textureFaceCount] = (short)this.findOrAddVertex(model, model.textureVertexA[texture]);
                  this.textureVertexB[this.textureFaceCount] = (short)this.findOrAddVertex(model, model.textureVertexB[texture]);
                  this.textureVertexC[this.textureFaceCount] = (short)this.findOrAddVertex(model, model.textureVertexC[texture]);
               }
               if(textureType >= 1 && textureType <= 3) {
                  this.textureVertexA[this.textureFaceCount] = model.textureVertexA[texture];
                  this.textureVertexB[this.textureFaceCount] = model.textureVertexB[texture];
                  this.textureVertexC[this.textureFaceCount] = model.textureVertexC[texture];
                  this.textureAxisA[this.textureFaceCount] = model.textureAxisA[texture];
                  this.textureAxisB[this.textureFaceCount] = model.textureAxisB[texture];
                  this.textureAxisC[this.textureFaceCount] = model.textureAxisC[texture];
                  this.textureAxisD[this.textureFaceCount] = model.textureAxisD[texture];
                  this.textureFlags[this.textureFaceCount] = model.textureFlags[texture];
                  this.textureSpecial[this.textureFaceCount] = model.textureSpecial[texture];
               }
               if(textureType == 2) {
                  this.textureTranslation[this.textureFaceCount] = model.textureTranslation[texture];
               }
               this.textureFaceCount++;
            }
         }
      }
   }

   /**
    * Fetches the file from the archive and decodes it. A missing file gives null rather than a
    * model, so callers must check the result.
    */
   public static ModelData loadModelFromStore(Archive archive, int group, int file) {
      byte[] data = archive.getFile(group, file, -2103385922);
      if(data == null) {
         return null;
      }
      return new ModelData(data);
   }

   /**
    * Decodes the same layout as decodeModelV1, with the 23-byte header at the end, step for step.
    */
   void decodeModelV2(byte[] data) {
      Buffer buffer1 = new Buffer(data);
      Buffer buffer2 = new Buffer(data);
      Buffer buffer3 = new Buffer(data);
      Buffer buffer4 = new Buffer(data);
      Buffer buffer5 = new Buffer(data);
      Buffer buffer6 = new Buffer(data);
      Buffer buffer7 = new Buffer(data);
      buffer1.offset = (data.length - 23) * 779756201;
      int vertices = buffer1.readUnsignedShort((byte) 48);
      int faces = buffer1.readUnsignedShort((byte) 113);
      int textureFaces = buffer1.readUnsignedByte(-1716897381);
      int faceTypesFlag = buffer1.readUnsignedByte(-1716897381);
      int priorityFlag = buffer1.readUnsignedByte(-1716897381);
      int alphasFlag = buffer1.readUnsignedByte(-1716897381);
      int faceLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int texturesFlag = buffer1.readUnsignedByte(-1716897381);
      int vertexLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int xDataLength = buffer1.readUnsignedShort((byte) 66);
      int yDataLength = buffer1.readUnsignedShort((byte) 48);
      int zDataLength = buffer1.readUnsignedShort((byte) 76);
      int faceIndexLength = buffer1.readUnsignedShort((byte) 19);
      int textureCoordLength = buffer1.readUnsignedShort((byte) 29);
      int simpleTextures = 0;
      int complexTextures = 0;
      int cubeTextures = 0;
      if(textureFaces > 0) {
         this.textureTypes = new byte[textureFaces];
         buffer1.offset = 0;
         for(int texture = 0; texture < textureFaces; texture++) {
            byte textureType = this.textureTypes[texture] = buffer1.readByte(188132482);
            if(textureType == 0) {
               simpleTextures++;
            }
            if(textureType >= 1 && textureType <= 3) {
               complexTextures++;
            }
            if(textureType == 2) {
               cubeTextures++;
            }
         }
      }
      // Example with 2 texture entries, 4 vertices, 6 faces and only priorityFlag 255 set: vertex
      // flags start at 2, compression types at 6, priorities at 12, and the next section at 18.
      int dataStart = textureFaces;
      int vertexFlagsOffset = dataStart;
      int afterVertexFlags = dataStart + vertices;
      int faceTypesOffset = afterVertexFlags;
      if(faceTypesFlag == 1) {
         afterVertexFlags += faces;
      }
      int faceCompressOffset = afterVertexFlags;
      int position = afterVertexFlags + faces;
      int prioritiesOffset = position;
      if(priorityFlag == 255) {
         position += faces;
      }
      int faceLabelsOffset = position;
      if(faceLabelsFlag == 1) {
         position += faces;
      }
      int vertexLabelsOffset = position;
      if(vertexLabelsFlag == 1) {
         position += vertices;
      }
      int alphasOffset = position;
      if(alphasFlag == 1) {
         position += faces;
      }
      int faceIndicesOffset = position;
      int afterFaceIndices = position + faceIndexLength;
      int texturesOffset = afterFaceIndices;
      if(texturesFlag == 1) {
         afterFaceIndices += faces * 2;
      }
      int textureCoordsOffset = afterFaceIndices;
      int afterTextureCoords = afterFaceIndices + textureCoordLength;
      int colorsOffset = afterTextureCoords;
      int afterColors = afterTextureCoords + faces * 2;
      int xOffset = afterColors;
      int afterX = afterColors + xDataLength;
      int yOffset = afterX;
      int afterY = afterX + yDataLength;
      int zOffset = afterY;
      int afterZ = afterY + zDataLength;
      int simpleTexturesOffset = afterZ;
      int afterSimpleTextures = afterZ + simpleTextures * 6;
      int complexTexturesOffset = afterSimpleTextures;
      int afterComplexTextures = afterSimpleTextures + complexTextures * 6;
      int textureScalesOffset = afterComplexTextures;
      int afterTextureScales = afterComplexTextures + complexTextures * 6;
      int textureRotationsOffset = afterTextureScales;
      int afterTextureRotations = afterTextureScales + complexTextures * 2;
      int textureDirectionsOffset = afterTextureRotations;
      int afterTextureDirections = afterTextureRotations + complexTextures;
      int textureSpeedsOffset = afterTextureDirections;
      // Example: with one type 2 entry and no simple ones, the tail after the z data is 6 + 6 + 2
      // + 1 + (2 + 2) = 19 bytes before the footer.
      int footerOffset = afterTextureDirections + (complexTextures * 2 + cubeTextures * 2);
      this.vertexCount = vertices;
      this.faceCount = faces;
      this.textureFaceCount = textureFaces;
      this.vertexX = new int[vertices];
      this.vertexY = new int[vertices];
      this.vertexZ = new int[vertices];
      this.faceVertexA = new int[faces];
      this.faceVertexB = new int[faces];
      this.faceVertexC = new int[faces];
      if(vertexLabelsFlag == 1) {
         this.vertexLabels = new int[vertices];
      }
      if(faceTypesFlag == 1) {
         this.faceTypes = new byte[faces];
      }
      if(priorityFlag == 255) {
         this.facePriorities = new byte[faces];
      } else {
         this.defaultPriority = (byte)priorityFlag;
      }
      if(alphasFlag == 1) {
         this.faceAlphas = new byte[faces];
      }
      if(faceLabelsFlag == 1) {
         this.faceLabels = new int[faces];
      }
      if(texturesFlag == 1) {
         this.faceSkins = new short[faces];
      }
      if(texturesFlag == 1 && textureFaces > 0) {
         this.faceTextureIndex = new byte[faces];
      }
      this.faceColors = new short[faces];
      if(textureFaces > 0) {
         this.textureVertexA = new short[textureFaces];
         this.textureVertexB = new short[textureFaces];
         this.textureVertexC = new short[textureFaces];
         if(complexTextures > 0) {
            this.textureAxisA = new short[complexTextures];
            this.textureAxisB = new short[complexTextures];
            this.textureAxisC = new short[complexTextures];
            this.textureAxisD = new short[complexTextures];
            this.textureFlags = new byte[complexTextures];
            this.textureSpecial = new short[complexTextures];
         }
         if(cubeTextures > 0) {
            this.textureTranslation = new short[cubeTextures];
         }
      }
      buffer1.offset = vertexFlagsOffset * 779756201;
      buffer2.offset = xOffset * 779756201;
      buffer3.offset = yOffset * 779756201;
      buffer4.offset = zOffset * 779756201;
      buffer5.offset = vertexLabelsOffset * 779756201;
      int lastX = 0;
      int lastY = 0;
      int lastZ = 0;
      // Example: three vertices with flags 7, 0 and 2 and deltas (4, 2, -1), then y 3, give (4, 2,
      // -1), (4, 2, -1) and (4, 5, -1); a flag of 0 repeats the previous position.
      for(int vertex = 0; vertex < vertices; vertex++) {
         int flags = buffer1.readUnsignedByte(-1716897381);
         int dx = 0;
         if((flags & 1) != 0) {
            dx = buffer2.readSignedSmart(1833620352);
         }
         int dy = 0;
         if((flags & 2) != 0) {
            dy = buffer3.readSignedSmart(1833620352);
         }
         int dz = 0;
         if((flags & 4) != 0) {
            dz = buffer4.readSignedSmart(1833620352);
         }
         this.vertexX[vertex] = lastX + dx;
         this.vertexY[vertex] = lastY + dy;
         this.vertexZ[vertex] = lastZ + dz;
         lastX = this.vertexX[vertex];
         lastY = this.vertexY[vertex];
         lastZ = this.vertexZ[vertex];
         if(vertexLabelsFlag == 1) {
            this.vertexLabels[vertex] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      buffer1.offset = colorsOffset * 779756201;
      buffer2.offset = faceTypesOffset * 779756201;
      buffer3.offset = prioritiesOffset * 779756201;
      buffer4.offset = alphasOffset * 779756201;
      buffer5.offset = faceLabelsOffset * 779756201;
      buffer6.offset = texturesOffset * 779756201;
      buffer7.offset = textureCoordsOffset * 779756201;
      for(int face = 0; face < faces; face++) {
         this.faceColors[face] = (short)buffer1.readUnsignedShort((byte) 90);
         if(faceTypesFlag == 1) {
            this.faceTypes[face] = buffer2.readByte(-1248445363);
         }
         if(priorityFlag == 255) {
            this.facePriorities[face] = buffer3.readByte(240233809);
         }
         if(alphasFlag == 1) {
            this.faceAlphas[face] = buffer4.readByte(-916239127);
         }
         if(faceLabelsFlag == 1) {
            this.faceLabels[face] = buffer5.readUnsignedByte(-1716897381);
         }
         if(texturesFlag == 1) {
            this.faceSkins[face] = (short)(buffer6.readUnsignedShort((byte) 27) - 1);
         }
         // faceSkins for this face is read just above this check, and faceTextureIndex is only
         // ever allocated together with faceSkins.
         if(this.faceTextureIndex != null && this.faceSkins[face] != -1) {
            this.faceTextureIndex[face] = (byte)(buffer7.readUnsignedByte(-1716897381) - 1);
         }
      }
      buffer1.offset = faceIndicesOffset * 779756201;
      buffer2.offset = faceCompressOffset * 779756201;
      int indexA = 0;
      int indexB = 0;
      int indexC = 0;
      int lastIndex = 0;
      // Types 2 to 4 each keep two corners of the previous face, so consecutive faces share an
      // edge and cost only one delta; type 1 starts over with three fresh deltas.
      for(int face = 0; face < faces; face++) {
         int compression = buffer2.readUnsignedByte(-1716897381);
         if(compression == 1) {
            indexA = buffer1.readSignedSmart(1833620352) + lastIndex;
            indexB = buffer1.readSignedSmart(1833620352) + indexA;
            indexC = buffer1.readSignedSmart(1833620352) + indexB;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 2) {
            indexB = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 3) {
            indexA = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 4) {
            int swap = indexA;
            indexA = indexB;
            indexB = swap;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
      }
      buffer1.offset = simpleTexturesOffset * 779756201;
      buffer2.offset = complexTexturesOffset * 779756201;
      buffer3.offset = textureScalesOffset * 779756201;
      buffer4.offset = textureRotationsOffset * 779756201;
      buffer5.offset = textureDirectionsOffset * 779756201;
      buffer6.offset = textureSpeedsOffset * 779756201;
      // Type 1 and type 3 entries read the same fields; only type 2 adds the translation read.
      for(int texture = 0; texture < textureFaces; texture++) {
         int textureType = this.textureTypes[texture] & 0xff;
         if(textureType == 0) {
            this.textureVertexA[texture] = (short)buffer1.readUnsignedShort((byte) 53);
            this.textureVertexB[texture] = (short)buffer1.readUnsignedShort((byte) 82);
            this.textureVertexC[texture] = (short)buffer1.readUnsignedShort((byte) 23);
         }
         if(textureType == 1) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 72);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 19);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 108);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 48);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 79);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 58);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 23);
            this.textureFlags[texture] = buffer5.readByte(-2112951);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 109);
         }
         if(textureType == 2) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 17);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 123);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 82);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 107);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 27);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 110);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 77);
            this.textureFlags[texture] = buffer5.readByte(-1568972857);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 126);
            this.textureTranslation[texture] = (short)buffer6.readUnsignedShort((byte) 105);
         }
         if(textureType == 3) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 92);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 86);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 50);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 59);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 86);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 31);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 80);
            this.textureFlags[texture] = buffer5.readByte(-1432883565);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 21);
         }
      }
      buffer1.offset = footerOffset * 779756201;
      if(buffer1.readUnsignedByte(-1716897381) != 0) {
         new ModelExtraData();
         buffer1.readUnsignedShort((byte) 30);
         buffer1.readUnsignedShort((byte) 92);
         buffer1.readUnsignedShort((byte) 126);
         buffer1.readInt(-2099397155);
      }
   }

   /**
    * Decodes the same layout as decodeModelV1 in the same order of sections and reads.
    */
   void decodeModelV3(byte[] data) {
      Buffer buffer1 = new Buffer(data);
      Buffer buffer2 = new Buffer(data);
      Buffer buffer3 = new Buffer(data);
      Buffer buffer4 = new Buffer(data);
      Buffer buffer5 = new Buffer(data);
      Buffer buffer6 = new Buffer(data);
      Buffer buffer7 = new Buffer(data);
      buffer1.offset = (data.length - 23) * 779756201;
      int vertices = buffer1.readUnsignedShort((byte) 48);
      int faces = buffer1.readUnsignedShort((byte) 120);
      int textureFaces = buffer1.readUnsignedByte(-1716897381);
      int faceTypesFlag = buffer1.readUnsignedByte(-1716897381);
      int priorityFlag = buffer1.readUnsignedByte(-1716897381);
      int alphasFlag = buffer1.readUnsignedByte(-1716897381);
      int faceLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int texturesFlag = buffer1.readUnsignedByte(-1716897381);
      int vertexLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int xDataLength = buffer1.readUnsignedShort((byte) 36);
      int yDataLength = buffer1.readUnsignedShort((byte) 36);
      int zDataLength = buffer1.readUnsignedShort((byte) 54);
      int faceIndexLength = buffer1.readUnsignedShort((byte) 53);
      int textureCoordLength = buffer1.readUnsignedShort((byte) 86);
      int simpleTextures = 0;
      int complexTextures = 0;
      int cubeTextures = 0;
      if(textureFaces > 0) {
         this.textureTypes = new byte[textureFaces];
         buffer1.offset = 0;
         for(int texture = 0; texture < textureFaces; texture++) {
            byte textureType = this.textureTypes[texture] = buffer1.readByte(-203422222);
            if(textureType == 0) {
               simpleTextures++;
            }
            if(textureType >= 1 && textureType <= 3) {
               complexTextures++;
            }
            if(textureType == 2) {
               cubeTextures++;
            }
         }
      }
      int dataStart = textureFaces;
      int vertexFlagsOffset = dataStart;
      int afterVertexFlags = dataStart + vertices;
      int faceTypesOffset = afterVertexFlags;
      if(faceTypesFlag == 1) {
         afterVertexFlags += faces;
      }
      int faceCompressOffset = afterVertexFlags;
      int position = afterVertexFlags + faces;
      int prioritiesOffset = position;
      if(priorityFlag == 255) {
         position += faces;
      }
      int faceLabelsOffset = position;
      if(faceLabelsFlag == 1) {
         position += faces;
      }
      int vertexLabelsOffset = position;
      if(vertexLabelsFlag == 1) {
         position += vertices;
      }
      int alphasOffset = position;
      if(alphasFlag == 1) {
         position += faces;
      }
      // The size of the index section comes from the header rather than from the face count,
      // because type 1 faces read three deltas and the other types only one.
      int faceIndicesOffset = position;
      int afterFaceIndices = position + faceIndexLength;
      int texturesOffset = afterFaceIndices;
      if(texturesFlag == 1) {
         afterFaceIndices += faces * 2;
      }
      int textureCoordsOffset = afterFaceIndices;
      int afterTextureCoords = afterFaceIndices + textureCoordLength;
      int colorsOffset = afterTextureCoords;
      int afterColors = afterTextureCoords + faces * 2;
      int xOffset = afterColors;
      int afterX = afterColors + xDataLength;
      int yOffset = afterX;
      int afterY = afterX + yDataLength;
      int zOffset = afterY;
      int afterZ = afterY + zDataLength;
      int simpleTexturesOffset = afterZ;
      int afterSimpleTextures = afterZ + simpleTextures * 6;
      int complexTexturesOffset = afterSimpleTextures;
      int afterComplexTextures = afterSimpleTextures + complexTextures * 6;
      int textureScalesOffset = afterComplexTextures;
      int afterTextureScales = afterComplexTextures + complexTextures * 6;
      int textureRotationsOffset = afterTextureScales;
      int afterTextureRotations = afterTextureScales + complexTextures * 2;
      int textureDirectionsOffset = afterTextureRotations;
      int afterTextureDirections = afterTextureRotations + complexTextures;
      int textureSpeedsOffset = afterTextureDirections;
      int footerOffset = afterTextureDirections + (complexTextures * 2 + cubeTextures * 2);
      this.vertexCount = vertices;
      this.faceCount = faces;
      this.textureFaceCount = textureFaces;
      this.vertexX = new int[vertices];
      this.vertexY = new int[vertices];
      this.vertexZ = new int[vertices];
      this.faceVertexA = new int[faces];
      this.faceVertexB = new int[faces];
      this.faceVertexC = new int[faces];
      if(vertexLabelsFlag == 1) {
         this.vertexLabels = new int[vertices];
      }
      if(faceTypesFlag == 1) {
         this.faceTypes = new byte[faces];
      }
      if(priorityFlag == 255) {
         this.facePriorities = new byte[faces];
      } else {
         this.defaultPriority = (byte)priorityFlag;
      }
      if(alphasFlag == 1) {
         this.faceAlphas = new byte[faces];
      }
      if(faceLabelsFlag == 1) {
         this.faceLabels = new int[faces];
      }
      if(texturesFlag == 1) {
         this.faceSkins = new short[faces];
      }
      if(texturesFlag == 1 && textureFaces > 0) {
         this.faceTextureIndex = new byte[faces];
      }
      this.faceColors = new short[faces];
      if(textureFaces > 0) {
         this.textureVertexA = new short[textureFaces];
         this.textureVertexB = new short[textureFaces];
         this.textureVertexC = new short[textureFaces];
         if(complexTextures > 0) {
            this.textureAxisA = new short[complexTextures];
            this.textureAxisB = new short[complexTextures];
            this.textureAxisC = new short[complexTextures];
            this.textureAxisD = new short[complexTextures];
            this.textureFlags = new byte[complexTextures];
            this.textureSpecial = new short[complexTextures];
         }
         if(cubeTextures > 0) {
            this.textureTranslation = new short[cubeTextures];
         }
      }
      buffer1.offset = vertexFlagsOffset * 779756201;
      buffer2.offset = xOffset * 779756201;
      buffer3.offset = yOffset * 779756201;
      buffer4.offset = zOffset * 779756201;
      buffer5.offset = vertexLabelsOffset * 779756201;
      int lastX = 0;
      int lastY = 0;
      int lastZ = 0;
      for(int vertex = 0; vertex < vertices; vertex++) {
         int flags = buffer1.readUnsignedByte(-1716897381);
         int dx = 0;
         if((flags & 1) != 0) {
            dx = buffer2.readSignedSmart(1833620352);
         }
         int dy = 0;
         if((flags & 2) != 0) {
            dy = buffer3.readSignedSmart(1833620352);
         }
         int dz = 0;
         if((flags & 4) != 0) {
            dz = buffer4.readSignedSmart(1833620352);
         }
         this.vertexX[vertex] = lastX + dx;
         this.vertexY[vertex] = lastY + dy;
         this.vertexZ[vertex] = lastZ + dz;
         lastX = this.vertexX[vertex];
         lastY = this.vertexY[vertex];
         lastZ = this.vertexZ[vertex];
         if(vertexLabelsFlag == 1) {
            this.vertexLabels[vertex] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      // Colors take two bytes per face and are always present, so faceColors is never null after
      // decoding.
      buffer1.offset = colorsOffset * 779756201;
      buffer2.offset = faceTypesOffset * 779756201;
      buffer3.offset = prioritiesOffset * 779756201;
      buffer4.offset = alphasOffset * 779756201;
      buffer5.offset = faceLabelsOffset * 779756201;
      buffer6.offset = texturesOffset * 779756201;
      buffer7.offset = textureCoordsOffset * 779756201;
      for(int face = 0; face < faces; face++) {
         this.faceColors[face] = (short)buffer1.readUnsignedShort((byte) 16);
         if(faceTypesFlag == 1) {
            this.faceTypes[face] = buffer2.readByte(-353683664);
         }
         if(priorityFlag == 255) {
            this.facePriorities[face] = buffer3.readByte(14263461);
         }
         if(alphasFlag == 1) {
            this.faceAlphas[face] = buffer4.readByte(-233871388);
         }
         if(faceLabelsFlag == 1) {
            this.faceLabels[face] = buffer5.readUnsignedByte(-1716897381);
         }
         if(texturesFlag == 1) {
            this.faceSkins[face] = (short)(buffer6.readUnsignedShort((byte) 40) - 1);
         }
         if(this.faceTextureIndex != null && this.faceSkins[face] != -1) {
            this.faceTextureIndex[face] = (byte)(buffer7.readUnsignedByte(-1716897381) - 1);
         }
      }
      buffer1.offset = faceIndicesOffset * 779756201;
      buffer2.offset = faceCompressOffset * 779756201;
      int indexA = 0;
      int indexB = 0;
      int indexC = 0;
      int lastIndex = 0;
      // The decoding state starts at zero, so a first face of type 2 to 4 builds on vertex 0.
      for(int face = 0; face < faces; face++) {
         int compression = buffer2.readUnsignedByte(-1716897381);
         if(compression == 1) {
            indexA = buffer1.readSignedSmart(1833620352) + lastIndex;
            indexB = buffer1.readSignedSmart(1833620352) + indexA;
            indexC = buffer1.readSignedSmart(1833620352) + indexB;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 2) {
            indexB = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 3) {
            indexA = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 4) {
            int swap = indexA;
            indexA = indexB;
            indexB = swap;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
      }
      buffer1.offset = simpleTexturesOffset * 779756201;
      buffer2.offset = complexTexturesOffset * 779756201;
      buffer3.offset = textureScalesOffset * 779756201;
      buffer4.offset = textureRotationsOffset * 779756201;
      buffer5.offset = textureDirectionsOffset * 779756201;
      buffer6.offset = textureSpeedsOffset * 779756201;
      // Masking with 0xff makes the type unsigned before the comparisons, so a type byte of 128 or
      // more matches none of the four branches.
      for(int texture = 0; texture < textureFaces; texture++) {
         int textureType = this.textureTypes[texture] & 0xff;
         if(textureType == 0) {
            this.textureVertexA[texture] = (short)buffer1.readUnsignedShort((byte) 86);
            this.textureVertexB[texture] = (short)buffer1.readUnsignedShort((byte) 90);
            this.textureVertexC[texture] = (short)buffer1.readUnsignedShort((byte) 98);
         }
         if(textureType == 1) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 121);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 17);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 56);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 102);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 99);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 68);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 33);
            this.textureFlags[texture] = buffer5.readByte(151829579);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 44);
         }
         if(textureType == 2) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 26);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 110);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 40);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 118);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 125);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 32);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 45);
            this.textureFlags[texture] = buffer5.readByte(417889245);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 12);
            this.textureTranslation[texture] = (short)buffer6.readUnsignedShort((byte) 27);
         }
         if(textureType == 3) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 56);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 28);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 120);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 26);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 34);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 43);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 33);
            this.textureFlags[texture] = buffer5.readByte(-598154152);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 99);
         }
      }
      buffer1.offset = footerOffset * 779756201;
      if(buffer1.readUnsignedByte(-1716897381) != 0) {
         new ModelExtraData();
         buffer1.readUnsignedShort((byte) 76);
         buffer1.readUnsignedShort((byte) 117);
         buffer1.readUnsignedShort((byte) 90);
         buffer1.readInt(-2109069383);
      }
   }

   /**
    * Same terrain fitting as adjustToTerrain. The no-fade branch uses the split near and far
    * interpolation and the fade branch the combined one; both forms compute identical values.
    */
   public ModelData contourToTerrain(int[][] heights, int x, int height, int z, boolean copy, int fadeDistance) {
      this.calculateBounds();
      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      if(left >= 0 && right + 128 >> 7 < heights.length && (front >= 0 && back + 128 >> 7 < heights[0].length)) {
         int tileLeft = left >> 7;
         int tileRight = right + 127 >> 7;
         int tileFront = front >> 7;
         int tileBack = back + 127 >> 7;
         if(heights[tileLeft][tileFront] == height && heights[tileRight][tileFront] == height && (heights[tileLeft][tileBack] == height && heights[tileRight][tileBack] == height)) {
            return this;
         }
         ModelData model;
         if(copy) {
            model = new ModelData();
            model.vertexCount = this.vertexCount;
            model.faceCount = this.faceCount;
            model.textureFaceCount = this.textureFaceCount;
            model.vertexX = this.vertexX;
            model.vertexZ = this.vertexZ;
            model.faceVertexA = this.faceVertexA;
            model.faceVertexB = this.faceVertexB;
            model.faceVertexC = this.faceVertexC;
            model.faceTypes = this.faceTypes;
            model.facePriorities = this.facePriorities;
            model.faceAlphas = this.faceAlphas;
            model.faceTextureIndex = this.faceTextureIndex;
            model.faceColors = this.faceColors;
            model.faceSkins = this.faceSkins;
            model.defaultPriority = this.defaultPriority;
            model.textureTypes = this.textureTypes;
            model.textureVertexA = this.textureVertexA;
            model.textureVertexB = this.textureVertexB;
            model.textureVertexC = this.textureVertexC;
            model.textureAxisA = this.textureAxisA;
            model.textureAxisB = this.textureAxisB;
            model.textureAxisC = this.textureAxisC;
            model.textureAxisD = this.textureAxisD;
            model.textureFlags = this.textureFlags;
            model.textureSpecial = this.textureSpecial;
            model.textureTranslation = this.textureTranslation;
            model.vertexLabels = this.vertexLabels;
            model.faceLabels = this.faceLabels;
            model.vertexGroups = this.vertexGroups;
            model.faceGroups = this.faceGroups;
            model.anchorX = this.anchorX;
            model.anchorY = this.anchorY;
            model.vertexY = new int[model.vertexCount];
         } else {
            model = this;
         }
         if(fadeDistance == 0) {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int worldX = this.vertexX[vertex] + x;
               int worldZ = this.vertexZ[vertex] + z;
               int fracX = worldX & 0x7f;
               int fracZ = worldZ & 0x7f;
               int tileX = worldX >> 7;
               int tileZ = worldZ >> 7;
               int nearHeight = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
               int farHeight = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
               // Example: fracZ 0 takes the near row alone, since (near * 128 + far * 0) >> 7 =
               // near.
               model.vertexY[vertex] = this.vertexY[vertex] + (nearHeight * (128 - fracZ) + farHeight * fracZ >> 7) - height;
            }
         } else {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               // depth uses the bounds cached by calculateBounds, so a direct vertex edit without
               // clearCaches would leave stale bounds feeding this fade.
               int depth = (-this.vertexY[vertex] << 16) / (this.depthOffset * 1745582025);
               if(depth < fadeDistance) {
                  int worldX = this.vertexX[vertex] + x;
                  int worldZ = this.vertexZ[vertex] + z;
                  int fracX = worldX & 0x7f;
                  int fracZ = worldZ & 0x7f;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int groundHeight = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                        + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
                  model.vertexY[vertex] = this.vertexY[vertex] + (groundHeight - height) * (fadeDistance - depth) / fadeDistance;
               }
            }
         }
         model.clearCaches();
         return model;
      }
      return this;
   }

   // Averages the normals of vertices that the two models share, and optionally marks their shared faces with type 2
   static void mergeNormals(ModelData first, ModelData second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
      // Bounds and normals of both models must exist before matching; these calls do nothing when
      // the values are already cached.
      first.calculateBounds();
      first.computeFaceNormals();
      second.calculateBounds();
      second.computeFaceNormals();
      // A new stamp invalidates marks from earlier calls without clearing the static arrays.
      // Because that state is shared, merge calls must not run concurrently.
      stamp++;
      int sharedCount = 0;
      int[] secondX = second.vertexX;
      int secondVertexCount = second.vertexCount;
      // Each first-model vertex is moved into the second model's frame by subtracting the offsets.
      // It is rejected early if it lies above maxY or outside the x and z bounds of the second
      // model, before the linear scan runs.
      for(int vertex = 0; vertex < first.vertexCount; vertex++) {
         VertexNormal normal = first.vertexNormals[vertex];
         // Only vertices whose normal passes the magnitude test take part; the same test is
         // applied to each candidate in the second model.
         if(normal.magnitude * -648867105 != 0) {
            int y = first.vertexY[vertex] - offsetY;
            if(y <= second.maxY) {
               int x = first.vertexX[vertex] - offsetX;
               if(x >= second.minX && x <= second.maxX) {
                  int z = first.vertexZ[vertex] - offsetZ;
                  if(z >= second.minZ && z <= second.maxZ) {
                     // Every matching vertex of the second model is paired, so one first-model
                     // vertex can pair with several coincident second-model vertices.
                     for(int other = 0; other < secondVertexCount; other++) {
                        VertexNormal otherNormal = second.vertexNormals[other];
                        if(x == secondX[other] && z == second.vertexZ[other] && y == second.vertexY[other] && otherNormal.magnitude * -648867105 != 0) {
                           // The merged arrays are created on the first pair and kept until
                           // clearCaches, so a vertex shared with several neighbours, over one
                           // call or many, sums all of their normals.
                           if(first.mergedNormals == null) {
                              first.mergedNormals = new VertexNormal[first.vertexCount];
                           }
                           if(second.mergedNormals == null) {
                              second.mergedNormals = new VertexNormal[secondVertexCount];
                           }
                           VertexNormal merged = first.mergedNormals[vertex];
                           if(merged == null) {
                              merged = first.mergedNormals[vertex] = new VertexNormal(normal);
                           }
                           VertexNormal otherMerged = second.mergedNormals[other];
                           if(otherMerged == null) {
                              otherMerged = second.mergedNormals[other] = new VertexNormal(otherNormal);
                           }
                           // Each side adds the other's plain vertexNormals entry to its own
                           // merged entry. If both merged entries start with their own normal's
                           // values, x fields 10 and 30 both end at 40.
                           merged.x += otherNormal.x * 1;
                           merged.y += otherNormal.y * 1;
                           merged.z += otherNormal.z * 1;
                           merged.magnitude += otherNormal.magnitude * 1;
                           otherMerged.x += normal.x * 1;
                           otherMerged.y += normal.y * 1;
                           otherMerged.z += normal.z * 1;
                           otherMerged.magnitude += normal.magnitude * 1;
                           // sharedCount counts pairs, not distinct vertices.
                           sharedCount++;
                           vertexMarks[vertex] = stamp;
                           otherVertexMarks[other] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }
      // Face hiding needs at least three pairs and the flag. A face is marked only when all three
      // of its corners were matched in this call, and faceTypes is allocated on demand, which
      // leaves the other faces at type 0.
      if(sharedCount >= 3 && hideShared) {
         for(int face = 0; face < first.faceCount; face++) {
            if(vertexMarks[first.faceVertexA[face]] == stamp && vertexMarks[first.faceVertexB[face]] == stamp && vertexMarks[first.faceVertexC[face]] == stamp) {
               if(first.faceTypes == null) {
                  first.faceTypes = new byte[first.faceCount];
               }
               // light gives type 2 faces -2 in faceColorC and no shading.
               first.faceTypes[face] = 2;
            }
         }
         // The second model's faces are checked against its own mark array in the same way.
         for(int face = 0; face < second.faceCount; face++) {
            if(otherVertexMarks[second.faceVertexA[face]] == stamp && otherVertexMarks[second.faceVertexB[face]] == stamp && otherVertexMarks[second.faceVertexC[face]] == stamp) {
               if(second.faceTypes == null) {
                  second.faceTypes = new byte[second.faceCount];
               }
               second.faceTypes[face] = 2;
            }
         }
         return;
      }
   }

   /**
    * Decodes the same layout as decodeModelV1 with the same section order.
    */
   void decodeModelV4(byte[] data) {
      Buffer buffer1 = new Buffer(data);
      Buffer buffer2 = new Buffer(data);
      Buffer buffer3 = new Buffer(data);
      Buffer buffer4 = new Buffer(data);
      Buffer buffer5 = new Buffer(data);
      Buffer buffer6 = new Buffer(data);
      Buffer buffer7 = new Buffer(data);
      buffer1.offset = (data.length - 23) * 779756201;
      int vertices = buffer1.readUnsignedShort((byte) 78);
      int faces = buffer1.readUnsignedShort((byte) 73);
      int textureFaces = buffer1.readUnsignedByte(-1716897381);
      int faceTypesFlag = buffer1.readUnsignedByte(-1716897381);
      int priorityFlag = buffer1.readUnsignedByte(-1716897381);
      int alphasFlag = buffer1.readUnsignedByte(-1716897381);
      int faceLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int texturesFlag = buffer1.readUnsignedByte(-1716897381);
      int vertexLabelsFlag = buffer1.readUnsignedByte(-1716897381);
      int xDataLength = buffer1.readUnsignedShort((byte) 66);
      int yDataLength = buffer1.readUnsignedShort((byte) 121);
      int zDataLength = buffer1.readUnsignedShort((byte) 110);
      int faceIndexLength = buffer1.readUnsignedShort((byte) 98);
      int textureCoordLength = buffer1.readUnsignedShort((byte) 83);
      int simpleTextures = 0;
      int complexTextures = 0;
      int cubeTextures = 0;
      // Type bytes are read signed, so a byte of 128 or more counts as neither simple nor complex
      // here, and the later loop skips it as well.
      if(textureFaces > 0) {
         this.textureTypes = new byte[textureFaces];
         buffer1.offset = 0;
         for(int texture = 0; texture < textureFaces; texture++) {
            byte textureType = this.textureTypes[texture] = buffer1.readByte(-1612087286);
            if(textureType == 0) {
               simpleTextures++;
            }
            if(textureType >= 1 && textureType <= 3) {
               complexTextures++;
            }
            if(textureType == 2) {
               cubeTextures++;
            }
         }
      }
      int dataStart = textureFaces;
      int vertexFlagsOffset = dataStart;
      int afterVertexFlags = dataStart + vertices;
      int faceTypesOffset = afterVertexFlags;
      if(faceTypesFlag == 1) {
         afterVertexFlags += faces;
      }
      int faceCompressOffset = afterVertexFlags;
      int position = afterVertexFlags + faces;
      int prioritiesOffset = position;
      if(priorityFlag == 255) {
         position += faces;
      }
      int faceLabelsOffset = position;
      if(faceLabelsFlag == 1) {
         position += faces;
      }
      int vertexLabelsOffset = position;
      if(vertexLabelsFlag == 1) {
         position += vertices;
      }
      int alphasOffset = position;
      if(alphasFlag == 1) {
         position += faces;
      }
      int faceIndicesOffset = position;
      int afterFaceIndices = position + faceIndexLength;
      int texturesOffset = afterFaceIndices;
      if(texturesFlag == 1) {
         afterFaceIndices += faces * 2;
      }
      int textureCoordsOffset = afterFaceIndices;
      int afterTextureCoords = afterFaceIndices + textureCoordLength;
      int colorsOffset = afterTextureCoords;
      int afterColors = afterTextureCoords + faces * 2;
      int xOffset = afterColors;
      int afterX = afterColors + xDataLength;
      int yOffset = afterX;
      int afterY = afterX + yDataLength;
      int zOffset = afterY;
      int afterZ = afterY + zDataLength;
      int simpleTexturesOffset = afterZ;
      int afterSimpleTextures = afterZ + simpleTextures * 6;
      int complexTexturesOffset = afterSimpleTextures;
      int afterComplexTextures = afterSimpleTextures + complexTextures * 6;
      int textureScalesOffset = afterComplexTextures;
      int afterTextureScales = afterComplexTextures + complexTextures * 6;
      int textureRotationsOffset = afterTextureScales;
      int afterTextureRotations = afterTextureScales + complexTextures * 2;
      int textureDirectionsOffset = afterTextureRotations;
      int afterTextureDirections = afterTextureRotations + complexTextures;
      int textureSpeedsOffset = afterTextureDirections;
      // Every offset is computed before any array is filled, so no section has to be scanned to
      // find where the next one starts.
      int footerOffset = afterTextureDirections + (complexTextures * 2 + cubeTextures * 2);
      this.vertexCount = vertices;
      this.faceCount = faces;
      this.textureFaceCount = textureFaces;
      this.vertexX = new int[vertices];
      this.vertexY = new int[vertices];
      this.vertexZ = new int[vertices];
      this.faceVertexA = new int[faces];
      this.faceVertexB = new int[faces];
      this.faceVertexC = new int[faces];
      if(vertexLabelsFlag == 1) {
         this.vertexLabels = new int[vertices];
      }
      if(faceTypesFlag == 1) {
         this.faceTypes = new byte[faces];
      }
      if(priorityFlag == 255) {
         this.facePriorities = new byte[faces];
      } else {
         this.defaultPriority = (byte)priorityFlag;
      }
      if(alphasFlag == 1) {
         this.faceAlphas = new byte[faces];
      }
      if(faceLabelsFlag == 1) {
         this.faceLabels = new int[faces];
      }
      if(texturesFlag == 1) {
         this.faceSkins = new short[faces];
      }
      if(texturesFlag == 1 && textureFaces > 0) {
         this.faceTextureIndex = new byte[faces];
      }
      this.faceColors = new short[faces];
      if(textureFaces > 0) {
         this.textureVertexA = new short[textureFaces];
         this.textureVertexB = new short[textureFaces];
         this.textureVertexC = new short[textureFaces];
         if(complexTextures > 0) {
            this.textureAxisA = new short[complexTextures];
            this.textureAxisB = new short[complexTextures];
            this.textureAxisC = new short[complexTextures];
            this.textureAxisD = new short[complexTextures];
            this.textureFlags = new byte[complexTextures];
            this.textureSpecial = new short[complexTextures];
         }
         if(cubeTextures > 0) {
            this.textureTranslation = new short[cubeTextures];
         }
      }
      buffer1.offset = vertexFlagsOffset * 779756201;
      buffer2.offset = xOffset * 779756201;
      buffer3.offset = yOffset * 779756201;
      buffer4.offset = zOffset * 779756201;
      buffer5.offset = vertexLabelsOffset * 779756201;
      int lastX = 0;
      int lastY = 0;
      int lastZ = 0;
      // Coordinates accumulate over the whole model, so a flag byte of 0 places the vertex on the
      // previous vertex's position.
      for(int vertex = 0; vertex < vertices; vertex++) {
         int flags = buffer1.readUnsignedByte(-1716897381);
         int dx = 0;
         if((flags & 1) != 0) {
            dx = buffer2.readSignedSmart(1833620352);
         }
         int dy = 0;
         if((flags & 2) != 0) {
            dy = buffer3.readSignedSmart(1833620352);
         }
         int dz = 0;
         if((flags & 4) != 0) {
            dz = buffer4.readSignedSmart(1833620352);
         }
         this.vertexX[vertex] = lastX + dx;
         this.vertexY[vertex] = lastY + dy;
         this.vertexZ[vertex] = lastZ + dz;
         lastX = this.vertexX[vertex];
         lastY = this.vertexY[vertex];
         lastZ = this.vertexZ[vertex];
         if(vertexLabelsFlag == 1) {
            this.vertexLabels[vertex] = buffer5.readUnsignedByte(-1716897381);
         }
      }
      buffer1.offset = colorsOffset * 779756201;
      buffer2.offset = faceTypesOffset * 779756201;
      buffer3.offset = prioritiesOffset * 779756201;
      buffer4.offset = alphasOffset * 779756201;
      buffer5.offset = faceLabelsOffset * 779756201;
      buffer6.offset = texturesOffset * 779756201;
      buffer7.offset = textureCoordsOffset * 779756201;
      for(int face = 0; face < faces; face++) {
         this.faceColors[face] = (short)buffer1.readUnsignedShort((byte) 91);
         if(faceTypesFlag == 1) {
            this.faceTypes[face] = buffer2.readByte(-553153916);
         }
         if(priorityFlag == 255) {
            this.facePriorities[face] = buffer3.readByte(-1184424088);
         }
         if(alphasFlag == 1) {
            this.faceAlphas[face] = buffer4.readByte(-792294922);
         }
         if(faceLabelsFlag == 1) {
            this.faceLabels[face] = buffer5.readUnsignedByte(-1716897381);
         }
         if(texturesFlag == 1) {
            this.faceSkins[face] = (short)(buffer6.readUnsignedShort((byte) 28) - 1);
         }
         if(this.faceTextureIndex != null && this.faceSkins[face] != -1) {
            this.faceTextureIndex[face] = (byte)(buffer7.readUnsignedByte(-1716897381) - 1);
         }
      }
      buffer1.offset = faceIndicesOffset * 779756201;
      buffer2.offset = faceCompressOffset * 779756201;
      int indexA = 0;
      int indexB = 0;
      int indexC = 0;
      int lastIndex = 0;
      // lastIndex always equals the most recent C, and each delta in types 2 to 4 is relative to
      // it rather than to the corner being replaced.
      for(int face = 0; face < faces; face++) {
         int compression = buffer2.readUnsignedByte(-1716897381);
         if(compression == 1) {
            indexA = buffer1.readSignedSmart(1833620352) + lastIndex;
            indexB = buffer1.readSignedSmart(1833620352) + indexA;
            indexC = buffer1.readSignedSmart(1833620352) + indexB;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 2) {
            indexB = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 3) {
            indexA = indexC;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
         if(compression == 4) {
            int swap = indexA;
            indexA = indexB;
            indexB = swap;
            indexC = buffer1.readSignedSmart(1833620352) + lastIndex;
            lastIndex = indexC;
            this.faceVertexA[face] = indexA;
            this.faceVertexB[face] = indexB;
            this.faceVertexC[face] = indexC;
         }
      }
      buffer1.offset = simpleTexturesOffset * 779756201;
      buffer2.offset = complexTexturesOffset * 779756201;
      buffer3.offset = textureScalesOffset * 779756201;
      buffer4.offset = textureRotationsOffset * 779756201;
      buffer5.offset = textureDirectionsOffset * 779756201;
      buffer6.offset = textureSpeedsOffset * 779756201;
      // Type 0 entries take three shorts from the simple section; complex types advance several
      // streams each, which keeps the streams aligned entry by entry.
      for(int texture = 0; texture < textureFaces; texture++) {
         int textureType = this.textureTypes[texture] & 0xff;
         if(textureType == 0) {
            this.textureVertexA[texture] = (short)buffer1.readUnsignedShort((byte) 28);
            this.textureVertexB[texture] = (short)buffer1.readUnsignedShort((byte) 96);
            this.textureVertexC[texture] = (short)buffer1.readUnsignedShort((byte) 87);
         }
         if(textureType == 1) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 77);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 58);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 16);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 64);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 37);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 29);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 29);
            this.textureFlags[texture] = buffer5.readByte(-2092549537);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 119);
         }
         if(textureType == 2) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 50);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 119);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 33);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 72);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 46);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 105);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 97);
            this.textureFlags[texture] = buffer5.readByte(-91269875);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 58);
            this.textureTranslation[texture] = (short)buffer6.readUnsignedShort((byte) 26);
         }
         if(textureType == 3) {
            this.textureVertexA[texture] = (short)buffer2.readUnsignedShort((byte) 119);
            this.textureVertexB[texture] = (short)buffer2.readUnsignedShort((byte) 79);
            this.textureVertexC[texture] = (short)buffer2.readUnsignedShort((byte) 17);
            this.textureAxisA[texture] = (short)buffer3.readUnsignedShort((byte) 22);
            this.textureAxisB[texture] = (short)buffer3.readUnsignedShort((byte) 121);
            this.textureAxisC[texture] = (short)buffer3.readUnsignedShort((byte) 17);
            this.textureAxisD[texture] = (short)buffer4.readUnsignedShort((byte) 10);
            this.textureFlags[texture] = buffer5.readByte(-1761499317);
            this.textureSpecial[texture] = (short)buffer6.readUnsignedShort((byte) 100);
         }
      }
      buffer1.offset = footerOffset * 779756201;
      if(buffer1.readUnsignedByte(-1716897381) != 0) {
         new ModelExtraData();
         buffer1.readUnsignedShort((byte) 126);
         buffer1.readUnsignedShort((byte) 34);
         buffer1.readUnsignedShort((byte) 48);
         buffer1.readInt(-1951830182);
      }
   }

   /**
    * Same half turn as negateXZ; applying it twice restores the model.
    */
   public void negateXZ2() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Drops the cached normals, merged normals and bounds so the next calculateBounds and
    * computeFaceNormals rebuild them. Results of earlier merge calls are lost and need a new merge
    * call.
    */
   void resetCaches() {
      this.vertexNormals = null;
      this.mergedNormals = null;
      this.faceNormals = null;
      this.boundsComputed = false;
   }

   /**
    * Same pairing and face marking as mergeNormals. Example: with offsetX 128, a first-model
    * vertex at x 128 pairs with a second-model vertex at x 0 when y and z also agree.
    */
   static void shareNormals(ModelData first, ModelData second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
      first.calculateBounds();
      first.computeFaceNormals();
      second.calculateBounds();
      second.computeFaceNormals();
      stamp++;
      int sharedCount = 0;
      int[] secondX = second.vertexX;
      int secondVertexCount = second.vertexCount;
      for(int vertex = 0; vertex < first.vertexCount; vertex++) {
         VertexNormal normal = first.vertexNormals[vertex];
         if(normal.magnitude * -648867105 != 0) {
            int y = first.vertexY[vertex] - offsetY;
            if(y <= second.maxY) {
               int x = first.vertexX[vertex] - offsetX;
               if(x >= second.minX && x <= second.maxX) {
                  int z = first.vertexZ[vertex] - offsetZ;
                  if(z >= second.minZ && z <= second.maxZ) {
                     for(int other = 0; other < secondVertexCount; other++) {
                        VertexNormal otherNormal = second.vertexNormals[other];
                        if(x == secondX[other] && (z == second.vertexZ[other] && y == second.vertexY[other] && otherNormal.magnitude * -648867105 != 0)) {
                           if(first.mergedNormals == null) {
                              first.mergedNormals = new VertexNormal[first.vertexCount];
                           }
                           if(second.mergedNormals == null) {
                              second.mergedNormals = new VertexNormal[secondVertexCount];
                           }
                           VertexNormal merged = first.mergedNormals[vertex];
                           if(merged == null) {
                              merged = first.mergedNormals[vertex] = new VertexNormal(normal);
                           }
                           VertexNormal otherMerged = second.mergedNormals[other];
                           if(otherMerged == null) {
                              otherMerged = second.mergedNormals[other] = new VertexNormal(otherNormal);
                           }
                           merged.x += otherNormal.x * 1;
                           merged.y += otherNormal.y * 1;
                           merged.z += otherNormal.z * 1;
                           merged.magnitude += otherNormal.magnitude * 1;
                           otherMerged.x += normal.x * 1;
                           otherMerged.y += normal.y * 1;
                           otherMerged.z += normal.z * 1;
                           otherMerged.magnitude += normal.magnitude * 1;
                           sharedCount++;
                           vertexMarks[vertex] = stamp;
                           otherVertexMarks[other] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }
      // With hideShared false only the normals are merged, and no face type changes.
      if(sharedCount >= 3 && hideShared) {
         for(int face = 0; face < first.faceCount; face++) {
            if(vertexMarks[first.faceVertexA[face]] == stamp && vertexMarks[first.faceVertexB[face]] == stamp && vertexMarks[first.faceVertexC[face]] == stamp) {
               if(first.faceTypes == null) {
                  first.faceTypes = new byte[first.faceCount];
               }
               first.faceTypes[face] = 2;
            }
         }
         for(int face = 0; face < second.faceCount; face++) {
            if(otherVertexMarks[second.faceVertexA[face]] == stamp && otherVertexMarks[second.faceVertexB[face]] == stamp && otherVertexMarks[second.faceVertexC[face]] == stamp) {
               if(second.faceTypes == null) {
                  second.faceTypes = new byte[second.faceCount];
               }
               second.faceTypes[face] = 2;
            }
         }
         return;
      }
   }

   /**
    * Same result as copyModel and shallowCopy: private face types and everything else shared.
    * Because vertexNormals is shared, building normals through one object makes computeFaceNormals
    * on the other return at once, while clearCaches on one drops only its own references.
    */
   public ModelData cloneModel() {
      ModelData copy = new ModelData();
      if(this.faceTypes != null) {
         copy.faceTypes = new byte[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            copy.faceTypes[face] = this.faceTypes[face];
         }
      }
      copy.vertexCount = this.vertexCount;
      copy.faceCount = this.faceCount;
      copy.textureFaceCount = this.textureFaceCount;
      copy.vertexX = this.vertexX;
      copy.vertexY = this.vertexY;
      copy.vertexZ = this.vertexZ;
      copy.faceVertexA = this.faceVertexA;
      copy.faceVertexB = this.faceVertexB;
      copy.faceVertexC = this.faceVertexC;
      copy.facePriorities = this.facePriorities;
      copy.faceAlphas = this.faceAlphas;
      copy.faceTextureIndex = this.faceTextureIndex;
      copy.faceColors = this.faceColors;
      copy.faceSkins = this.faceSkins;
      copy.defaultPriority = this.defaultPriority;
      copy.textureTypes = this.textureTypes;
      copy.textureVertexA = this.textureVertexA;
      copy.textureVertexB = this.textureVertexB;
      copy.textureVertexC = this.textureVertexC;
      copy.textureAxisA = this.textureAxisA;
      copy.textureAxisB = this.textureAxisB;
      copy.textureAxisC = this.textureAxisC;
      copy.textureAxisD = this.textureAxisD;
      copy.textureFlags = this.textureFlags;
      copy.textureSpecial = this.textureSpecial;
      copy.textureTranslation = this.textureTranslation;
      copy.vertexLabels = this.vertexLabels;
      copy.faceLabels = this.faceLabels;
      copy.vertexGroups = this.vertexGroups;
      copy.faceGroups = this.faceGroups;
      copy.vertexNormals = this.vertexNormals;
      copy.faceNormals = this.faceNormals;
      copy.anchorX = this.anchorX;
      copy.anchorY = this.anchorY;
      return copy;
   }

   /**
    * Builds a model from source, deep-copying the vertices, colors, skins or alphas when the
    * matching flag is false and sharing them when it is true. Every other array, including the
    * normals and merged normals, is shared. Example: shareColors false lets recolor change this
    * model without touching source, while shareVertices true means translating this model moves
    * source too.
    */
   public ModelData(ModelData source, boolean shareVertices, boolean shareColors, boolean shareSkins, boolean shareAlphas) {
      this.faceCount = 0;
      this.defaultPriority = 0;
      this.boundsComputed = false;
      this.vertexCount = source.vertexCount;
      this.faceCount = source.faceCount;
      this.textureFaceCount = source.textureFaceCount;
      if(shareVertices) {
         this.vertexX = source.vertexX;
         this.vertexY = source.vertexY;
         this.vertexZ = source.vertexZ;
      } else {
         this.vertexX = new int[this.vertexCount];
         this.vertexY = new int[this.vertexCount];
         this.vertexZ = new int[this.vertexCount];
         for(int vertex = 0; vertex < this.vertexCount; vertex++) {
            this.vertexX[vertex] = source.vertexX[vertex];
            this.vertexY[vertex] = source.vertexY[vertex];
            this.vertexZ[vertex] = source.vertexZ[vertex];
         }
      }
      if(shareColors) {
         this.faceColors = source.faceColors;
      } else {
         this.faceColors = new short[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            this.faceColors[face] = source.faceColors[face];
         }
      }
      // Skins are copied only when unshared and present; a null source array stays null either
      // way.
      if(!shareSkins && source.faceSkins != null) {
         this.faceSkins = new short[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            this.faceSkins[face] = source.faceSkins[face];
         }
      } else {
         this.faceSkins = source.faceSkins;
      }
      // Unshared alphas always get an array, filled with zeros when the source has none, so
      // per-face alpha writes on this model always have an array to land in.
      if(shareAlphas) {
         this.faceAlphas = source.faceAlphas;
      } else {
         this.faceAlphas = new byte[this.faceCount];
         if(source.faceAlphas == null) {
            for(int face = 0; face < this.faceCount; face++) {
               this.faceAlphas[face] = 0;
            }
         } else {
            for(int face = 0; face < this.faceCount; face++) {
               this.faceAlphas[face] = source.faceAlphas[face];
            }
         }
      }
      this.faceVertexA = source.faceVertexA;
      this.faceVertexB = source.faceVertexB;
      this.faceVertexC = source.faceVertexC;
      this.faceTypes = source.faceTypes;
      this.facePriorities = source.facePriorities;
      this.faceTextureIndex = source.faceTextureIndex;
      this.defaultPriority = source.defaultPriority;
      this.textureTypes = source.textureTypes;
      this.textureVertexA = source.textureVertexA;
      this.textureVertexB = source.textureVertexB;
      this.textureVertexC = source.textureVertexC;
      this.textureAxisA = source.textureAxisA;
      this.textureAxisB = source.textureAxisB;
      this.textureAxisC = source.textureAxisC;
      this.textureAxisD = source.textureAxisD;
      this.textureFlags = source.textureFlags;
      this.textureSpecial = source.textureSpecial;
      this.textureTranslation = source.textureTranslation;
      this.vertexLabels = source.vertexLabels;
      this.faceLabels = source.faceLabels;
      this.vertexGroups = source.vertexGroups;
      this.faceGroups = source.faceGroups;
      // Cached normals are shared while boundsComputed starts false, so the bounds are rescanned
      // but the normals are reused until clearCaches.
      this.vertexNormals = source.vertexNormals;
      this.faceNormals = source.faceNormals;
      this.mergedNormals = source.mergedNormals;
      this.anchorX = source.anchorX;
      this.anchorY = source.anchorY;
   }

   /**
    * Scales each axis by factor / 128, so 128 leaves the model unchanged and 256 doubles it. The
    * division truncates toward zero: x -3 with factor 64 gives -192 / 128 = -1.
    */
   public void scale(int scaleX, int scaleY, int scaleZ) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = this.vertexX[vertex] * scaleX / 128;
         this.vertexY[vertex] = this.vertexY[vertex] * scaleY / 128;
         this.vertexZ[vertex] = this.vertexZ[vertex] * scaleZ / 128;
      }
      this.clearCaches();
   }

   /**
    * Same counting sort as buildGroups. Example: face labels 1, 1, 0 give faceGroups [2] and [0,
    * 1].
    */
   void buildGroupsAlt() {
      if(this.vertexLabels != null) {
         int[] groupSizes = new int[256];
         int maxLabel = 0;
         for(int vertex = 0; vertex < this.vertexCount; vertex++) {
            int label = this.vertexLabels[vertex];
            groupSizes[label]++;
            if(label > maxLabel) {
               maxLabel = label;
            }
         }
         this.vertexGroups = new int[maxLabel + 1][];
         for(int group = 0; group <= maxLabel; group++) {
            this.vertexGroups[group] = new int[groupSizes[group]];
            groupSizes[group] = 0;
         }
         for(int vertex = 0; vertex < this.vertexCount; vertex++) {
            int label = this.vertexLabels[vertex];
            this.vertexGroups[label][groupSizes[label]++] = vertex;
         }
         this.vertexLabels = null;
      }
      if(this.faceLabels != null) {
         int[] groupSizes = new int[256];
         int maxLabel = 0;
         for(int face = 0; face < this.faceCount; face++) {
            int label = this.faceLabels[face];
            groupSizes[label]++;
            if(label > maxLabel) {
               maxLabel = label;
            }
         }
         this.faceGroups = new int[maxLabel + 1][];
         for(int group = 0; group <= maxLabel; group++) {
            this.faceGroups[group] = new int[groupSizes[group]];
            groupSizes[group] = 0;
         }
         for(int face = 0; face < this.faceCount; face++) {
            int label = this.faceLabels[face];
            this.faceGroups[label][groupSizes[label]++] = face;
         }
         this.faceLabels = null;
      }
   }

   /**
    * Empty model used by the copy paths; every array stays null until a caller assigns it.
    */
   ModelData() {
      this.faceCount = 0;
      this.defaultPriority = 0;
      this.boundsComputed = false;
   }

   /**
    * Same mapping as rotateQuarterY, (x, z) to (z, -x); for example (128, 0) goes to (0, -128).
    */
   public void rotateClockwise() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         this.vertexX[vertex] = this.vertexZ[vertex];
         this.vertexZ[vertex] = -x;
      }
      this.clearCaches();
   }

   /**
    * Same mapping as rotateQuarterY; like the other quarter turns it never touches y.
    */
   public void quarterTurn() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         this.vertexX[vertex] = this.vertexZ[vertex];
         this.vertexZ[vertex] = -x;
      }
      this.clearCaches();
   }

   /**
    * Same mapping as rotateQuarterY. The new minX equals the old minZ, so the bounds must be
    * rescanned, which clearCaches arranges.
    */
   public void rotateRight() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         this.vertexX[vertex] = this.vertexZ[vertex];
         this.vertexZ[vertex] = -x;
      }
      this.clearCaches();
   }

   /**
    * Same half turn as negateXZ; the bounds swap sign and order, so the new minX is minus the old
    * maxX.
    */
   public void negateXZC() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Same as negateXZ, and equal to two calls of rotateQuarterY: (3, 5) goes to (5, -3) and then
    * to (-3, -5).
    */
   public void rotate180() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Same half turn as negateXZ; unlike the Z mirror it needs no corner swap because it negates
    * two axes.
    */
   public void flipXZ() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Same rotation as rotateByAngleY; the new x is computed from both old coordinates before z is
    * overwritten.
    */
   public void rotateY(int angle) {
      int sin = sinTable[angle];
      int cos = cosTable[angle];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int rotatedX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 16;
         this.vertexZ[vertex] = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 16;
         this.vertexX[vertex] = rotatedX;
      }
      this.clearCaches();
   }

   /**
    * Same per-axis scaling as scale; a factor of 0 collapses that axis onto 0.
    */
   public void resize(int scaleX, int scaleY, int scaleZ) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = this.vertexX[vertex] * scaleX / 128;
         this.vertexY[vertex] = this.vertexY[vertex] * scaleY / 128;
         this.vertexZ[vertex] = this.vertexZ[vertex] * scaleZ / 128;
      }
      this.clearCaches();
   }

   /**
    * Same mapping as rotateQuarterYInverse, (x, z) to (-z, x), so (0, 128) goes to (-128, 0).
    */
   public void rotateCounterClockwise() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int z = this.vertexZ[vertex];
         this.vertexZ[vertex] = this.vertexX[vertex];
         this.vertexX[vertex] = -z;
      }
      this.clearCaches();
   }

   /**
    * Replaces exact matches of a skin value, and returns without change when the model has no
    * skins. Replacing a value with -1 turns those faces back into colored faces for the light
    * methods.
    */
   public void replaceFaceSkin(short oldSkin, short newSkin) {
      if(this.faceSkins == null) {
         return;
      }
      for(int face = 0; face < this.faceCount; face++) {
         if(this.faceSkins[face] == oldSkin) {
            this.faceSkins[face] = newSkin;
         }
      }
   }

   /**
    * Same rotation as rotateByAngleY; an angle outside the table bounds throws
    * ArrayIndexOutOfBoundsException before any vertex changes.
    */
   public void rotateAngle(int angle) {
      int sin = sinTable[angle];
      int cos = cosTable[angle];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int rotatedX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 16;
         this.vertexZ[vertex] = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 16;
         this.vertexX[vertex] = rotatedX;
      }
      this.clearCaches();
   }

   /**
    * Scans the vertices once for minX, maxX, minZ, maxZ, maxY and the depthOffset field, and skips
    * the scan while boundsComputed is true. Example: x values -50 and 30 give minX -50 and maxX
    * 30. With no vertices the starting values remain, leaving minX 999999 above maxX -999999.
    */
   void calculateBounds() {
      if(this.boundsComputed) {
         return;
      }
      this.depthOffset = 0;
      this.maxY = 0;
      this.minX = 999999;
      this.maxX = -999999;
      // z starts from -99999 and 99999, so a model whose z values all lie beyond that range on one
      // side keeps the starting value for that bound.
      this.maxZ = -99999;
      this.minZ = 99999;
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         int y = this.vertexY[vertex];
         int z = this.vertexZ[vertex];
         if(x < this.minX) {
            this.minX = x;
         }
         if(x > this.maxX) {
            this.maxX = x;
         }
         if(z < this.minZ) {
            this.minZ = z;
         }
         if(z > this.maxZ) {
            this.maxZ = z;
         }
         if(-y > this.depthOffset * 1745582025) {
            this.depthOffset = -y * 1535529593;
         }
         if(y > this.maxY) {
            this.maxY = y;
         }
      }
      this.boundsComputed = true;
   }

   /**
    * Same table rotation as rotateByAngleY; it also ends with clearCaches so normals are rebuilt
    * from the rotated positions.
    */
   public void rotateYaw(int angle) {
      int sin = sinTable[angle];
      int cos = cosTable[angle];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int rotatedX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 16;
         this.vertexZ[vertex] = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 16;
         this.vertexX[vertex] = rotatedX;
      }
      this.clearCaches();
   }

   /**
    * Same table rotation as rotateByAngleY. The results are shifted and truncated, so rotating by
    * an angle and back need not restore the exact coordinates.
    */
   public void yaw(int angle) {
      int sin = sinTable[angle];
      int cos = cosTable[angle];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int rotatedX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 16;
         this.vertexZ[vertex] = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 16;
         this.vertexX[vertex] = rotatedX;
      }
      this.clearCaches();
   }

   /**
    * Same as translate: the offset is added to each of the first vertexCount vertices.
    */
   public void moveVertices(int x, int y, int z) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] += x;
         this.vertexY[vertex] += y;
         this.vertexZ[vertex] += z;
      }
      this.clearCaches();
   }

   /**
    * Same as loadModelFromStore.
    */
   public static ModelData loadModel(Archive archive, int group, int file) {
      // Returns null when the archive has no data for this group and file.
      byte[] data = archive.getFile(group, file, -2142611256);
      if(data == null) {
         return null;
      }
      return new ModelData(data);
   }

   /**
    * Same as translate. Only the first vertexCount entries move, which matters after a merge, when
    * the arrays are longer than vertexCount.
    */
   public void shiftVertices(int x, int y, int z) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] += x;
         this.vertexY[vertex] += y;
         this.vertexZ[vertex] += z;
      }
      this.clearCaches();
   }

   /**
    * Same lookup-or-append as findOrAddVertex; when the model already holds duplicate positions,
    * the first match in index order wins.
    */
   final int addOrFindVertex(ModelData source, int sourceVertex) {
      int index = -1;
      int x = source.vertexX[sourceVertex];
      int y = source.vertexY[sourceVertex];
      int z = source.vertexZ[sourceVertex];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         if(x == this.vertexX[vertex] && (y == this.vertexY[vertex] && z == this.vertexZ[vertex])) {
            index = vertex;
            break;
         }
      }
      if(index == -1) {
         this.vertexX[this.vertexCount] = x;
         this.vertexY[this.vertexCount] = y;
         this.vertexZ[this.vertexCount] = z;
         if(source.vertexLabels != null) {
            this.vertexLabels[this.vertexCount] = source.vertexLabels[sourceVertex];
         }
         index = this.vertexCount++;
      }
      return index;
   }

   /**
    * Same as replaceFaceColor. Example: colors 100, 200, 100 with recolor(100, 300) become 300,
    * 200, 300.
    */
   public void recolor(short oldColor, short newColor) {
      for(int face = 0; face < this.faceCount; face++) {
         if(this.faceColors[face] == oldColor) {
            this.faceColors[face] = newColor;
         }
      }
   }

   /**
    * Same as mirrorZ: z is negated and A is swapped with C. Calling it twice restores both the
    * positions and the winding.
    */
   public void mirror() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      for(int face = 0; face < this.faceCount; face++) {
         int first = this.faceVertexA[face];
         this.faceVertexA[face] = this.faceVertexC[face];
         this.faceVertexC[face] = first;
      }
      this.clearCaches();
   }

   /**
    * Same as mirrorZ. Example: face (0, 1, 2) becomes (2, 1, 0) while its middle corner stays in
    * place.
    */
   public void flipZ() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      for(int face = 0; face < this.faceCount; face++) {
         int first = this.faceVertexA[face];
         this.faceVertexA[face] = this.faceVertexC[face];
         this.faceVertexC[face] = first;
      }
      this.clearCaches();
   }

   /**
    * Same as mirrorZ. Because the face index arrays can be shared with copies, the corner swap
    * reaches them even when their vertex arrays are separate.
    */
   public void reflectZ() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      for(int face = 0; face < this.faceCount; face++) {
         int first = this.faceVertexA[face];
         this.faceVertexA[face] = this.faceVertexC[face];
         this.faceVertexC[face] = first;
      }
      this.clearCaches();
   }

   /**
    * Invalidates every derived value so the bounds and normal builders start over. Each geometry
    * edit here ends with this call, and any direct write to the vertex arrays must be followed by
    * it too.
    */
   void clearCaches() {
      this.vertexNormals = null;
      this.mergedNormals = null;
      this.faceNormals = null;
      this.boundsComputed = false;
   }

   /**
    * Same scaling as scale; each coordinate times its factor must stay within the int range before
    * the division by 128.
    */
   public void scaleBy(int scaleX, int scaleY, int scaleZ) {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = this.vertexX[vertex] * scaleX / 128;
         this.vertexY[vertex] = this.vertexY[vertex] * scaleY / 128;
         this.vertexZ[vertex] = this.vertexZ[vertex] * scaleZ / 128;
      }
      this.clearCaches();
   }

   /**
    * Same computation as computeFaceNormals. Example: a cross product of (0, 20000, 0) halves
    * twice to (0, 5000, 0), whose length 5000 gives the unit (0, 256, 0).
    */
   public void computeFaceNormalsAlt() {
      if(this.vertexNormals != null) {
         return;
      }
      this.vertexNormals = new VertexNormal[this.vertexCount];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexNormals[vertex] = new VertexNormal();
      }
      int face = 0;
      while(face < this.faceCount) {
         int vertexA = this.faceVertexA[face];
         int vertexB = this.faceVertexB[face];
         int vertexC = this.faceVertexC[face];
         int dx1 = this.vertexX[vertexB] - this.vertexX[vertexA];
         int dy1 = this.vertexY[vertexB] - this.vertexY[vertexA];
         int dz1 = this.vertexZ[vertexB] - this.vertexZ[vertexA];
         int dx2 = this.vertexX[vertexC] - this.vertexX[vertexA];
         int dy2 = this.vertexY[vertexC] - this.vertexY[vertexA];
         int dz2 = this.vertexZ[vertexC] - this.vertexZ[vertexA];
         int normalX = dy1 * dz2 - dy2 * dz1;
         int normalY = dz1 * dx2 - dz2 * dx1;
         int normalZ = dx1 * dy2 - dx2 * dy1;
         // The face index advances only inside the branch that fits, so each face keeps halving
         // until its components are in range.
         while(true) {
            if(normalX <= 8192
                  && (normalY <= 8192 && normalZ <= 8192 && normalX >= -8192 && normalY >= -8192 && normalZ >= -8192)) {
               int length = (int)Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
               if(length <= 0) {
                  length = 1;
               }
               int unitX = normalX * 256 / length;
               int unitY = normalY * 256 / length;
               int unitZ = normalZ * 256 / length;
               byte type;
               if(this.faceTypes == null) {
                  type = 0;
               } else {
                  type = this.faceTypes[face];
               }
               if(type == 0) {
                  VertexNormal normalA = this.vertexNormals[vertexA];
                  normalA.x += unitX * -1786678135;
                  normalA.y += unitY * 2001451591;
                  normalA.z += unitZ * -34966845;
                  normalA.magnitude += 1601513759;
                  VertexNormal normalB = this.vertexNormals[vertexB];
                  normalB.x += unitX * -1786678135;
                  normalB.y += unitY * 2001451591;
                  normalB.z += unitZ * -34966845;
                  normalB.magnitude += 1601513759;
                  VertexNormal normalC = this.vertexNormals[vertexC];
                  normalC.x += unitX * -1786678135;
                  normalC.y += unitY * 2001451591;
                  normalC.z += unitZ * -34966845;
                  normalC.magnitude += 1601513759;
               } else if(type == 1) {
                  if(this.faceNormals == null) {
                     this.faceNormals = new FaceNormal[this.faceCount];
                  }
                  FaceNormal faceNormal = this.faceNormals[face] = new FaceNormal();
                  faceNormal.x = unitX * -1384779405;
                  faceNormal.y = unitY * 1219469793;
                  faceNormal.z = unitZ * -1951712803;
               }
               face++;
               break;
            }
            normalX >>= 1;
            normalY >>= 1;
            normalZ >>= 1;
         }
      }
   }

   /**
    * Same scan as calculateBounds, with its own starting value for maxX.
    */
   void computeBoundsB() {
      if(this.boundsComputed) {
         return;
      }
      this.depthOffset = 0;
      this.maxY = 0;
      this.minX = 999999;
      this.maxX = -371980004;
      this.maxZ = -99999;
      this.minZ = 99999;
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         int y = this.vertexY[vertex];
         int z = this.vertexZ[vertex];
         if(x < this.minX) {
            this.minX = x;
         }
         if(x > this.maxX) {
            this.maxX = x;
         }
         if(z < this.minZ) {
            this.minZ = z;
         }
         if(z > this.maxZ) {
            this.maxZ = z;
         }
         if(-y > this.depthOffset * 1745582025) {
            this.depthOffset = -y * 1535529593;
         }
         if(y > this.maxY) {
            this.maxY = y;
         }
      }
      this.boundsComputed = true;
   }

   /**
    * Same as clearCaches; normals shared with copies stay alive through those copies' own
    * references.
    */
   void clearCachesB() {
      this.vertexNormals = null;
      this.mergedNormals = null;
      this.faceNormals = null;
      this.boundsComputed = false;
   }

   /**
    * Same half turn as negateXZ, (x, z) to (-x, -z).
    */
   public void turnAround() {
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexX[vertex] = -this.vertexX[vertex];
         this.vertexZ[vertex] = -this.vertexZ[vertex];
      }
      this.clearCaches();
   }

   /**
    * Same scan and starting values as calculateBounds.
    */
   void updateBounds() {
      if(this.boundsComputed) {
         return;
      }
      this.depthOffset = 0;
      this.maxY = 0;
      this.minX = 999999;
      this.maxX = -999999;
      this.maxZ = -99999;
      this.minZ = 99999;
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         int x = this.vertexX[vertex];
         int y = this.vertexY[vertex];
         int z = this.vertexZ[vertex];
         if(x < this.minX) {
            this.minX = x;
         }
         if(x > this.maxX) {
            this.maxX = x;
         }
         if(z < this.minZ) {
            this.minZ = z;
         }
         if(z > this.maxZ) {
            this.maxZ = z;
         }
         if(-y > this.depthOffset * 1745582025) {
            this.depthOffset = -y * 1535529593;
         }
         if(y > this.maxY) {
            this.maxY = y;
         }
      }
      this.boundsComputed = true;
   }

   /**
    * Same terrain fitting as adjustToTerrain, using the split near and far interpolation in both
    * branches.
    */
   public ModelData clipToTerrainPadded(int[][] heights, int x, int height, int z, boolean copy, int fadeDistance) {
      this.calculateBounds();
      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      if(left >= 0 && (right + 128 >> 7 < heights.length && front >= 0 && back + 128 >> 7 < heights[0].length)) {
         int tileLeft = left >> 7;
         int tileRight = right + 127 >> 7;
         int tileFront = front >> 7;
         int tileBack = back + 127 >> 7;
         if(heights[tileLeft][tileFront] == height && heights[tileRight][tileFront] == height && heights[tileLeft][tileBack] == height && heights[tileRight][tileBack] == height) {
            return this;
         }
         ModelData model;
         if(copy) {
            model = new ModelData();
            model.vertexCount = this.vertexCount;
            model.faceCount = this.faceCount;
            model.textureFaceCount = this.textureFaceCount;
            model.vertexX = this.vertexX;
            model.vertexZ = this.vertexZ;
            model.faceVertexA = this.faceVertexA;
            model.faceVertexB = this.faceVertexB;
            model.faceVertexC = this.faceVertexC;
            model.faceTypes = this.faceTypes;
            model.facePriorities = this.facePriorities;
            model.faceAlphas = this.faceAlphas;
            model.faceTextureIndex = this.faceTextureIndex;
            model.faceColors = this.faceColors;
            model.faceSkins = this.faceSkins;
            model.defaultPriority = this.defaultPriority;
            model.textureTypes = this.textureTypes;
            model.textureVertexA = this.textureVertexA;
            model.textureVertexB = this.textureVertexB;
            model.textureVertexC = this.textureVertexC;
            model.textureAxisA = this.textureAxisA;
            model.textureAxisB = this.textureAxisB;
            model.textureAxisC = this.textureAxisC;
            model.textureAxisD = this.textureAxisD;
            model.textureFlags = this.textureFlags;
            model.textureSpecial = this.textureSpecial;
            model.textureTranslation = this.textureTranslation;
            model.vertexLabels = this.vertexLabels;
            model.faceLabels = this.faceLabels;
            model.vertexGroups = this.vertexGroups;
            model.faceGroups = this.faceGroups;
            model.anchorX = this.anchorX;
            model.anchorY = this.anchorY;
            model.vertexY = new int[model.vertexCount];
         } else {
            model = this;
         }
         if(fadeDistance == 0) {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int worldX = this.vertexX[vertex] + x;
               int worldZ = this.vertexZ[vertex] + z;
               int fracX = worldX & 0x7f;
               int fracZ = worldZ & 0x7f;
               int tileX = worldX >> 7;
               int tileZ = worldZ >> 7;
               // nearHeight blends the tileZ row along x and farHeight the tileZ + 1 row; the
               // final blend along z uses fracZ. Example: fracX 0 picks heights[tileX][tileZ] and
               // heights[tileX][tileZ + 1] exactly.
               int nearHeight = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
               int farHeight = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
               model.vertexY[vertex] = this.vertexY[vertex] + (nearHeight * (128 - fracZ) + farHeight * fracZ >> 7) - height;
            }
         } else {
            for(int vertex = 0; vertex < model.vertexCount; vertex++) {
               int depth = (-this.vertexY[vertex] << 16) / (this.depthOffset * 1745582025);
               if(depth < fadeDistance) {
                  int worldX = this.vertexX[vertex] + x;
                  int worldZ = this.vertexZ[vertex] + z;
                  int fracX = worldX & 0x7f;
                  int fracZ = worldZ & 0x7f;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int nearHeight = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
                  int farHeight = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
                  model.vertexY[vertex] = this.vertexY[vertex] + ((nearHeight * (128 - fracZ) + farHeight * fracZ >> 7) - height) * (fadeDistance - depth) / fadeDistance;
               }
            }
         }
         model.clearCaches();
         return model;
      }
      return this;
   }

   /**
    * Clamps a raw lightness into 2..126 for faces with a skin, the same bounds that
    * packShadedColor applies to its shade.
    */
   static final int clampLight(int lightness) {
      if(lightness < 2) {
         lightness = 2;
      } else if(lightness > 126) {
         lightness = 126;
      }
      return lightness;
   }

   /**
    * Same as mergeNormals. Matching needs exact integer equality after the offsets are applied, so
    * vertices even one unit apart never pair.
    */
   static void blendNormals(ModelData first, ModelData second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
      first.calculateBounds();
      first.computeFaceNormals();
      second.calculateBounds();
      second.computeFaceNormals();
      stamp++;
      int sharedCount = 0;
      int[] secondX = second.vertexX;
      int secondVertexCount = second.vertexCount;
      for(int vertex = 0; vertex < first.vertexCount; vertex++) {
         VertexNormal normal = first.vertexNormals[vertex];
         if(normal.magnitude * -648867105 != 0) {
            int y = first.vertexY[vertex] - offsetY;
            if(y <= second.maxY) {
               int x = first.vertexX[vertex] - offsetX;
               if(x >= second.minX && x <= second.maxX) {
                  int z = first.vertexZ[vertex] - offsetZ;
                  if(z >= second.minZ && z <= second.maxZ) {
                     for(int other = 0; other < secondVertexCount; other++) {
                        VertexNormal otherNormal = second.vertexNormals[other];
                        if(x == secondX[other] && (z == second.vertexZ[other] && y == second.vertexY[other] && otherNormal.magnitude * -648867105 != 0)) {
                           if(first.mergedNormals == null) {
                              first.mergedNormals = new VertexNormal[first.vertexCount];
                           }
                           if(second.mergedNormals == null) {
                              second.mergedNormals = new VertexNormal[secondVertexCount];
                           }
                           VertexNormal merged = first.mergedNormals[vertex];
                           if(merged == null) {
                              merged = first.mergedNormals[vertex] = new VertexNormal(normal);
                           }
                           VertexNormal otherMerged = second.mergedNormals[other];
                           if(otherMerged == null) {
                              otherMerged = second.mergedNormals[other] = new VertexNormal(otherNormal);
                           }
                           merged.x += otherNormal.x * 1;
                           merged.y += otherNormal.y * 1;
                           merged.z += otherNormal.z * 1;
                           merged.magnitude += otherNormal.magnitude * 1;
                           otherMerged.x += normal.x * 1;
                           otherMerged.y += normal.y * 1;
                           otherMerged.z += normal.z * 1;
                           otherMerged.magnitude += normal.magnitude * 1;
                           sharedCount++;
                           vertexMarks[vertex] = stamp;
                           otherVertexMarks[other] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }
      if(sharedCount >= 3 && hideShared) {
         for(int face = 0; face < first.faceCount; face++) {
            if(vertexMarks[first.faceVertexA[face]] == stamp && vertexMarks[first.faceVertexB[face]] == stamp && vertexMarks[first.faceVertexC[face]] == stamp) {
               if(first.faceTypes == null) {
                  first.faceTypes = new byte[first.faceCount];
               }
               first.faceTypes[face] = 2;
            }
         }
         for(int face = 0; face < second.faceCount; face++) {
            if(otherVertexMarks[second.faceVertexA[face]] == stamp && otherVertexMarks[second.faceVertexB[face]] == stamp && otherVertexMarks[second.faceVertexC[face]] == stamp) {
               if(second.faceTypes == null) {
                  second.faceTypes = new byte[second.faceCount];
               }
               second.faceTypes[face] = 2;
            }
         }
         return;
      }
   }

   /**
    * Same as mergeNormals. The first model's bounds are computed, but only the second model's
    * bounds filter the candidates.
    */
   static void combineNormals(ModelData first, ModelData second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
      first.calculateBounds();
      first.computeFaceNormals();
      second.calculateBounds();
      second.computeFaceNormals();
      stamp++;
      int sharedCount = 0;
      int[] secondX = second.vertexX;
      int secondVertexCount = second.vertexCount;
      for(int vertex = 0; vertex < first.vertexCount; vertex++) {
         VertexNormal normal = first.vertexNormals[vertex];
         if(normal.magnitude * -648867105 != 0) {
            int y = first.vertexY[vertex] - offsetY;
            if(y <= second.maxY) {
               int x = first.vertexX[vertex] - offsetX;
               if(x >= second.minX && x <= second.maxX) {
                  int z = first.vertexZ[vertex] - offsetZ;
                  if(z >= second.minZ && z <= second.maxZ) {
                     for(int other = 0; other < secondVertexCount; other++) {
                        VertexNormal otherNormal = second.vertexNormals[other];
                        if(x == secondX[other] && z == second.vertexZ[other] && (y == second.vertexY[other] && otherNormal.magnitude * -648867105 != 0)) {
                           if(first.mergedNormals == null) {
                              first.mergedNormals = new VertexNormal[first.vertexCount];
                           }
                           if(second.mergedNormals == null) {
                              second.mergedNormals = new VertexNormal[secondVertexCount];
                           }
                           VertexNormal merged = first.mergedNormals[vertex];
                           if(merged == null) {
                              merged = first.mergedNormals[vertex] = new VertexNormal(normal);
                           }
                           VertexNormal otherMerged = second.mergedNormals[other];
                           if(otherMerged == null) {
                              otherMerged = second.mergedNormals[other] = new VertexNormal(otherNormal);
                           }
                           merged.x += otherNormal.x * 1;
                           merged.y += otherNormal.y * 1;
                           merged.z += otherNormal.z * 1;
                           merged.magnitude += otherNormal.magnitude * 1;
                           otherMerged.x += normal.x * 1;
                           otherMerged.y += normal.y * 1;
                           otherMerged.z += normal.z * 1;
                           otherMerged.magnitude += normal.magnitude * 1;
                           sharedCount++;
                           vertexMarks[vertex] = stamp;
                           otherVertexMarks[other] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }
      if(sharedCount >= 3 && hideShared) {
         for(int face = 0; face < first.faceCount; face++) {
            if(vertexMarks[first.faceVertexA[face]] == stamp && vertexMarks[first.faceVertexB[face]] == stamp && vertexMarks[first.faceVertexC[face]] == stamp) {
               if(first.faceTypes == null) {
                  first.faceTypes = new byte[first.faceCount];
               }
               first.faceTypes[face] = 2;
            }
         }
         for(int face = 0; face < second.faceCount; face++) {
            if(otherVertexMarks[second.faceVertexA[face]] == stamp && otherVertexMarks[second.faceVertexB[face]] == stamp && otherVertexMarks[second.faceVertexC[face]] == stamp) {
               if(second.faceTypes == null) {
                  second.faceTypes = new byte[second.faceCount];
               }
               second.faceTypes[face] = 2;
            }
         }
         return;
      }
   }

   /**
    * Same pairing, summing and face marking as mergeNormals, with the same static marks and stamp.
    */
   static void joinNormals(ModelData first, ModelData second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
      first.calculateBounds();
      first.computeFaceNormals();
      second.calculateBounds();
      second.computeFaceNormals();
      stamp++;
      int sharedCount = 0;
      int[] secondX = second.vertexX;
      int secondVertexCount = second.vertexCount;
      for(int vertex = 0; vertex < first.vertexCount; vertex++) {
         VertexNormal normal = first.vertexNormals[vertex];
         if(normal.magnitude * -648867105 != 0) {
            int y = first.vertexY[vertex] - offsetY;
            if(y <= second.maxY) {
               int x = first.vertexX[vertex] - offsetX;
               if(x >= second.minX && x <= second.maxX) {
                  int z = first.vertexZ[vertex] - offsetZ;
                  if(z >= second.minZ && z <= second.maxZ) {
                     for(int other = 0; other < secondVertexCount; other++) {
                        VertexNormal otherNormal = second.vertexNormals[other];
                        if(x == secondX[other] && z == second.vertexZ[other] && y == second.vertexY[other] && otherNormal.magnitude * -612830851 != 0) {
                           if(first.mergedNormals == null) {
                              first.mergedNormals = new VertexNormal[first.vertexCount];
                           }
                           if(second.mergedNormals == null) {
                              second.mergedNormals = new VertexNormal[secondVertexCount];
                           }
                           VertexNormal merged = first.mergedNormals[vertex];
                           if(merged == null) {
                              merged = first.mergedNormals[vertex] = new VertexNormal(normal);
                           }
                           VertexNormal otherMerged = second.mergedNormals[other];
                           if(otherMerged == null) {
                              otherMerged = second.mergedNormals[other] = new VertexNormal(otherNormal);
                           }
                           merged.x += otherNormal.x * 1;
                           merged.y += otherNormal.y * 1;
                           merged.z += otherNormal.z * 1;
                           merged.magnitude += otherNormal.magnitude * 1;
                           otherMerged.x += normal.x * 1;
                           otherMerged.y += normal.y * 1;
                           otherMerged.z += normal.z * 1;
                           otherMerged.magnitude += normal.magnitude * 1;
                           sharedCount++;
                           vertexMarks[vertex] = stamp;
                           otherVertexMarks[other] = stamp;
                        }
                     }
                  }
               }
            }
         }
      }
      if(sharedCount >= 3 && hideShared) {
         for(int face = 0; face < first.faceCount; face++) {
            if(vertexMarks[first.faceVertexA[face]] == stamp && vertexMarks[first.faceVertexB[face]] == stamp && vertexMarks[first.faceVertexC[face]] == stamp) {
               if(first.faceTypes == null) {
                  first.faceTypes = new byte[first.faceCount];
               }
               first.faceTypes[face] = 2;
            }
         }
         for(int face = 0; face < second.faceCount; face++) {
            if(otherVertexMarks[second.faceVertexA[face]] == stamp && (otherVertexMarks[second.faceVertexB[face]] == stamp && otherVertexMarks[second.faceVertexC[face]] == stamp)) {
               if(second.faceTypes == null) {
                  second.faceTypes = new byte[second.faceCount];
               }
               second.faceTypes[face] = 2;
            }
         }
         return;
      }
   }

   /**
    * Same lighting as lightModel: normals, lightIntensity, texture remap, per-face shading and
    * groups.
    */
   public final Model applyLighting(int ambient, int contrast, int lightX, int lightY, int lightZ) {
      this.computeFaceNormals();
      // Example: contrast 512 and light (0, -100, 0) give sqrt(10000) = 100 and 512 * 100 >> 8 =
      // 200.
      int lightIntensity = contrast * (int)Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ) >> 8;
      Model model = new Model();
      model.faceColorA = new int[this.faceCount];
      model.faceColorB = new int[this.faceCount];
      model.faceColorC = new int[this.faceCount];
      // Remapping is skipped entirely when faceTextureIndex is null, which leaves
      // model.faceTextures unset even if texture entries exist.
      if(this.textureFaceCount > 0 && this.faceTextureIndex != null) {
         int[] textureMap = new int[this.textureFaceCount];
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               textureMap[this.faceTextureIndex[face] & 0xff]++;
            }
         }
         model.textureCount = 0;
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureCount++;
            }
         }
         model.textureIndicesA = new int[model.textureCount];
         model.textureIndicesB = new int[model.textureCount];
         model.textureIndicesC = new int[model.textureCount];
         int mappedCount = 0;
         for(int texture = 0; texture < this.textureFaceCount; texture++) {
            if(textureMap[texture] > 0 && this.textureTypes[texture] == 0) {
               model.textureIndicesA[mappedCount] = this.textureVertexA[texture] & 0xffff;
               model.textureIndicesB[mappedCount] = this.textureVertexB[texture] & 0xffff;
               model.textureIndicesC[mappedCount] = this.textureVertexC[texture] & 0xffff;
               textureMap[texture] = mappedCount++;
            } else {
               textureMap[texture] = -1;
            }
         }
         model.faceTextures = new byte[this.faceCount];
         for(int face = 0; face < this.faceCount; face++) {
            if(this.faceTextureIndex[face] != -1) {
               model.faceTextures[face] = (byte)textureMap[this.faceTextureIndex[face] & 0xff];
            } else {
               model.faceTextures[face] = -1;
            }
         }
      }
      for(int face = 0; face < this.faceCount; face++) {
         byte type;
         if(this.faceTypes == null) {
            type = 0;
         } else {
            type = this.faceTypes[face];
         }
         byte alpha;
         if(this.faceAlphas == null) {
            alpha = 0;
         } else {
            alpha = this.faceAlphas[face];
         }
         short skin;
         if(this.faceSkins == null) {
            skin = -1;
         } else {
            skin = this.faceSkins[face];
         }
         // Alpha -2 and -1 take precedence over any stored type, including a type 2 mark from the
         // merge methods.
         if(alpha == -2) {
            type = 3;
         }
         if(alpha == -1) {
            type = 2;
         }
         if(skin == -1) {
            if(type == 0) {
               int color = this.faceColors[face] & 0xffff;
               VertexNormal normalA;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
                  normalA = this.mergedNormals[this.faceVertexA[face]];
               } else {
                  normalA = this.vertexNormals[this.faceVertexA[face]];
               }
               int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                     / (lightIntensity * (normalA.magnitude * -648867105));
               model.faceColorA[face] = packShadedColor(color, lightnessA);
               VertexNormal normalB;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
                  normalB = this.mergedNormals[this.faceVertexB[face]];
               } else {
                  normalB = this.vertexNormals[this.faceVertexB[face]];
               }
               int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153)
                     + lightZ * (normalB.z * 1768705515)) / (lightIntensity * (normalB.magnitude * -648867105));
               model.faceColorB[face] = packShadedColor(color, lightnessB);
               VertexNormal normalC;
               if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
                  normalC = this.mergedNormals[this.faceVertexC[face]];
               } else {
                  normalC = this.vertexNormals[this.faceVertexC[face]];
               }
               int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153)
                     + lightZ * (normalC.z * 1768705515)) / (lightIntensity * (normalC.magnitude * -648867105));
               model.faceColorC[face] = packShadedColor(color, lightnessC);
            } else if(type == 1) {
               FaceNormal faceNormal = this.faceNormals[face];
               int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                     / (lightIntensity + lightIntensity / 2);
               model.faceColorA[face] = packShadedColor(this.faceColors[face] & 0xffff, lightness);
               model.faceColorC[face] = -1;
            } else if(type == 3) {
               model.faceColorA[face] = 128;
               model.faceColorC[face] = -1;
            } else {
               model.faceColorC[face] = -2;
            }
         } else if(type == 0) {
            VertexNormal normalA;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexA[face]] != null) {
               normalA = this.mergedNormals[this.faceVertexA[face]];
            } else {
               normalA = this.vertexNormals[this.faceVertexA[face]];
            }
            int lightnessA = ambient + (lightX * (normalA.x * 1627144633) + lightY * (normalA.y * -1477718153) + lightZ * (normalA.z * 1768705515))
                  / (lightIntensity * (normalA.magnitude * -648867105));
            model.faceColorA[face] = clampLight(lightnessA);
            VertexNormal normalB;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexB[face]] != null) {
               normalB = this.mergedNormals[this.faceVertexB[face]];
            } else {
               normalB = this.vertexNormals[this.faceVertexB[face]];
            }
            int lightnessB = ambient + (lightX * (normalB.x * 1627144633) + lightY * (normalB.y * -1477718153) + lightZ * (normalB.z * 1768705515))
                  / (lightIntensity * (normalB.magnitude * -648867105));
            model.faceColorB[face] = clampLight(lightnessB);
            VertexNormal normalC;
            if(this.mergedNormals != null && this.mergedNormals[this.faceVertexC[face]] != null) {
               normalC = this.mergedNormals[this.faceVertexC[face]];
            } else {
               normalC = this.vertexNormals[this.faceVertexC[face]];
            }
            int lightnessC = ambient + (lightX * (normalC.x * 1627144633) + lightY * (normalC.y * -1477718153) + lightZ * (normalC.z * 1768705515))
                  / (lightIntensity * (normalC.magnitude * -648867105));
            model.faceColorC[face] = clampLight(lightnessC);
         } else if(type == 1) {
            FaceNormal faceNormal = this.faceNormals[face];
            int lightness = ambient + (lightX * (faceNormal.x * -1917281349) + lightY * (faceNormal.y * 1508139553) + lightZ * (faceNormal.z * 145417845))
                  / (lightIntensity + lightIntensity / 2);
            model.faceColorA[face] = clampLight(lightness);
            model.faceColorC[face] = -1;
         } else {
            model.faceColorC[face] = -2;
         }
      }
      // The groups reach the Model by reference: faceGroups holds face indices and vertexGroups
      // vertex indices.
      this.buildGroups();
      model.vertexCount = this.vertexCount;
      model.vertexX = this.vertexX;
      model.vertexY = this.vertexY;
      model.vertexZ = this.vertexZ;
      model.faceCount = this.faceCount;
      model.faceVertexA = this.faceVertexA;
      model.faceVertexB = this.faceVertexB;
      model.faceVertexC = this.faceVertexC;
      model.facePriorities = this.facePriorities;
      model.faceAlphas = this.faceAlphas;
      model.defaultPriority = this.defaultPriority;
      model.vertexGroups = this.vertexGroups;
      model.faceGroups = this.faceGroups;
      model.faceSkins = this.faceSkins;
      return model;
   }

   /**
    * Builds vertex normals for type 0 faces and face normals for type 1 faces from each triangle's
    * cross product, and does nothing when vertexNormals already exists. Faces of other types
    * contribute nothing, and vertices used only by them keep fresh VertexNormal objects.
    */
   public void computeFaceNormals() {
      if(this.vertexNormals != null) {
         return;
      }
      // Every vertex gets an object, so the light methods never find null in vertexNormals.
      this.vertexNormals = new VertexNormal[this.vertexCount];
      for(int vertex = 0; vertex < this.vertexCount; vertex++) {
         this.vertexNormals[vertex] = new VertexNormal();
      }
      int face = 0;
      while(face < this.faceCount) {
         int vertexA = this.faceVertexA[face];
         int vertexB = this.faceVertexB[face];
         int vertexC = this.faceVertexC[face];
         int dx1 = this.vertexX[vertexB] - this.vertexX[vertexA];
         int dy1 = this.vertexY[vertexB] - this.vertexY[vertexA];
         int dz1 = this.vertexZ[vertexB] - this.vertexZ[vertexA];
         int dx2 = this.vertexX[vertexC] - this.vertexX[vertexA];
         int dy2 = this.vertexY[vertexC] - this.vertexY[vertexA];
         int dz2 = this.vertexZ[vertexC] - this.vertexZ[vertexA];
         // This is (B - A) x (C - A); its sign depends on the corner order, which is why the Z
         // mirror methods swap A and C.
         int normalX = dy1 * dz2 - dy2 * dz1;
         int normalY = dz1 * dx2 - dz2 * dx1;
         int normalZ = dx1 * dy2 - dx2 * dy1;
         // Halve the cross product until each component fits in [-8192, 8192]
         while(true) {
            // Limiting each component to 8192 keeps the sum of squares at most 3 * 8192 * 8192 =
            // 201,326,592, inside the int range, before the square root.
            if(normalX <= 8192 && normalY <= 8192 && normalZ <= 8192 && normalX >= -8192 && normalY >= -8192 && normalZ >= -8192) {
               int length = (int)Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
               // A degenerate triangle has length 0; using 1 avoids division by zero and yields a
               // zero unit vector.
               if(length <= 0) {
                  length = 1;
               }
               // Each component is scaled to a length of 256. Example: (3000, 4000, 0) has length
               // 5000 and gives (153, 204, 0) after truncation.
               int unitX = normalX * 256 / length;
               int unitY = normalY * 256 / length;
               int unitZ = normalZ * 256 / length;
               byte type;
               if(this.faceTypes == null) {
                  type = 0;
               } else {
                  type = this.faceTypes[face];
               }
               // Type 0 faces add their unit normal to all three corners, and the light methods
               // later divide these sums by the magnitude field.
               if(type == 0) {
                  VertexNormal normalA = this.vertexNormals[vertexA];
                  normalA.x += unitX * -1786678135;
                  normalA.y += unitY * 2001451591;
                  normalA.z += unitZ * -34966845;
                  normalA.magnitude += 1601513759;
                  VertexNormal normalB = this.vertexNormals[vertexB];
                  normalB.x += unitX * -1786678135;
                  normalB.y += unitY * 2001451591;
                  normalB.z += unitZ * -34966845;
                  normalB.magnitude += 1601513759;
                  VertexNormal normalC = this.vertexNormals[vertexC];
                  normalC.x += unitX * -1786678135;
                  normalC.y += unitY * 2001451591;
                  normalC.z += unitZ * -34966845;
                  normalC.magnitude += 1601513759;
               } else if(type == 1) {
                  if(this.faceNormals == null) {
                     this.faceNormals = new FaceNormal[this.faceCount];
                  }
                  FaceNormal faceNormal = this.faceNormals[face] = new FaceNormal();
                  faceNormal.x = unitX * -1384779405;
                  faceNormal.y = unitY * 1219469793;
                  faceNormal.z = unitZ * -1951712803;
               }
               face++;
               break;
            }
            normalX >>= 1;
            normalY >>= 1;
            normalZ >>= 1;
         }
      }
   }

   /**
    * Same as packShadedColor. Example: low bits 5 with lightness 10 give 50 >> 7 = 0, which is
    * raised to the floor of 2.
    */
   static final int shadeColor(int color, int lightness) {
      int shade = lightness * (color & 0x7f) >> 7;
      if(shade < 2) {
         shade = 2;
      } else if(shade > 126) {
         shade = 126;
      }
      return (color & 0xff80) + shade;
   }

   /**
    * Same as packShadedColor. Example: low bits 127 with lightness 200 give 198, capped at 126,
    * while the upper bits never change.
    */
   static final int applyShade(int color, int lightness) {
      int shade = lightness * (color & 0x7f) >> 7;
      if(shade < 2) {
         shade = 2;
      } else if(shade > 126) {
         shade = 126;
      }
      return (color & 0xff80) + shade;
   }

   /**
    * Same clamp as clampLight: values below 2 become 2 and values above 126 become 126.
    */
   static final int clampLightness(int lightness) {
      if(lightness < 2) {
         lightness = 2;
      } else if(lightness > 126) {
         lightness = 126;
      }
      return lightness;
   }
}
