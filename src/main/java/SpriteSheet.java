/*
 * Loads indexed-color sprite frames from a packed resource read through GameEngine, decodes raw or
 * run-length pixel streams of 8-bit or 4-bit values, maps them through shared ARGB palettes, and
 * draws them with drawRGB or drawRegion. loadResource must run first, because it sizes the static
 * per-entry tables and computes the palette offsets that createSprite and decodePalette depend on.
 * createSprite either decodes every frame to ARGB at once, or in lazy mode keeps compact frame
 * bytes and decodes on demand in paintFrame through a keyed slot cache. bake then adds flipped
 * copies or turns frames into Image objects. The 32-slot palette cache, its age clock, the scratch
 * buffer and the clip size are static and shared by all sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵图片/动画资源类。
 * 负责从资源包中加载色板、像素数据，支持帧缓存和多种绘制变换。
 */
public final class SpriteSheet
{
	/**
	 * Indexed by drawFlags bits 9 to 12, that is (drawFlags & 0x1e00) >> 9 in the range 0 to 15;
	 * the entry found is the transform argument that paintFrame passes to Graphics.drawRegion for
	 * image-backed frames.
	 */
	private static int[] TRANSFORMS = 
			{0, 2, 1, 3, 5, 7, 4, 6, 3, 1, 2, 0, 6, 4, 7, 5
			};
	/**
	 * Compact frame bytes per resource entry, indexed by entry id. appendFrameData or a raw read
	 * in createSprite fills it, and paintFrame reads it in lazy mode at frameOffsets positions.
	 */
	private static byte[][] frameData = null;
	/** 扫描线解码工作缓冲区 */
    private static int[] scratchBuffer = null;
    /**
     * Capacity of scratchBuffer, or -1 before the first allocation; getScratchBuffer only ever
     * grows the buffer.
     */
    private static int scratchBufferSize = -1;
	/**
	 * Per-palette color count. After loadResource decrements each byte, the value read as unsigned
	 * is the number of stored two-byte colors; the palette array adds a transparent index 0 to it.
	 */
	private static byte paletteColorCounts[];
	/**
	 * Per-entry table that maps 4-bit pixel values to palette indices; it is used only for formats
	 * below 8.
	 */
	private static byte[][] remapTables = null;
	/**
	 * True when createSprite allocated the remap table itself. Eager sprites then drop it after
	 * remapping, while a table that another sprite allocated is kept.
	 */
	private static boolean remapTableOwned[] = null;
	/**
	 * Absolute position in the pack of each palette's color bytes, computed once in loadResource.
	 */
	private static short paletteOffsets[] = null;
	/**
	 * Width and height pairs. There is one pair when all frames share a size (flags[0]), otherwise
	 * one pair per frame. With flags[12] two more values follow that hold the logical size
	 * returned by getFrameWidth and getFrameHeight.
	 */
	private short[] frameDims = null;
	/**
	 * Per-entry draw offsets, one shared entry or one per frame: two signed bytes each, or three
	 * bytes that pack two 12-bit values when flags[6] is set.
	 */
	static byte[][] drawOffsets = null;
	/**
	 * Per entry, the start of each frame's bytes, either within frameData or, when streaming,
	 * relative to the end of the entry header.
	 */
	private static int frameOffsets[][] = null;
	/**
	 * Bytes from the start of an entry to its first frame byte, so a streamed frame can be read
	 * directly at entryOffset + headerLength + frameOffset.
	 */
	private static short headerLengths[] = null;
	/**
	 * Up to 32 decoded ARGB palettes. The slot with the same number in cacheInfo holds the age and
	 * identity of each one.
	 */
	private static int paletteCache[][];
	/** 像素缓存数据 */
    private int[][] pixels = null;
	/** 帧缓存 */
    private int[][] pixelCache = null;
	private static int DEFAULT_CLIP_WIDTH = 128;
	private static int DEFAULT_CLIP_HEIGHT = 116;
	/**
	 * Per palette slot: [0] age stamp from nextCacheAge, [5] palette id, and [1] to [4] fixed
	 * values that isPaletteCached requires to match.
	 */
	private static int[][] cacheInfo;
	/**
	 * Either one Image per frame after bake in image mode, or one Image per cache slot in
	 * image-cache mode.
	 */
	private Image[] frames;
	/** 图片索引 */
    int index;
	/**
	 * Slots: [0] frame count, [1] mod flags, [2] pixel encoding (0 raw, 1 run-length), [4] cache
	 * size (negative in image-cache mode), [5] part of the cache key, [6] and [11] palette slot
	 * hints, [7] paint clock for cache ages, [8] to [10] bases of the flipped frame copies.
	 */
	private short[] header = new short[12];
	/**
	 * Slots: [0] shared size, [1] image cache, [2] lazy decode, [4] build Images, [5] baked, [6]
	 * wide offsets, [7] alpha mask runs, [8] 4-bit remapped pixels, [9] frames re-encoded into
	 * frameData, [10] per-frame offsets, [11] shared offset, [12] logical size.
	 */
	private boolean flags[] = new boolean[14];
	/**
	 * Deferred operations as short arrays {type, frame or 0x4000 for all frames, flags}. Type 1
	 * runs applyFlags at decode time, type 3 calls mirrorSize, and bake handles type 5.
	 */
	private short[][] commands = null;
	/**
	 * Reused lookup key of 10 shorts. paintFrame writes only the first four, so the other six stay
	 * 0 in every stored key.
	 */
	private static short[] cacheKeyBuffer = new short[10];
	private static int clipWidth = DEFAULT_CLIP_WIDTH;
	private static int clipHeight = DEFAULT_CLIP_HEIGHT;
	private static boolean cacheMiss = true;
	/**
	 * Palette slot that the last decodePalette call hit or filled, or -1 before it finds one.
	 */
	private static int lastSlot = -1;
	/**
	 * Global palette age clock; nextCacheAge rescales it once it reaches 127.
	 */
	private static byte cacheAge = 0;

	static
	{
		// 未被使用的常量数据
		byte[] pngHeader =
			{
				-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
				 0, 0, 0, 8, 0, 0, 0, 8, 8, 3, 0, 0, 0, -13,
				-47, 78, -71, 0, 0, 0, 90, 80, 76, 84, 69, -127, 0,
				-127
			};
		byte[] pngTrailer =
			{
				0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102, 0,
				 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
			};
		int[] bufferSizes =
			{
				368640, 217620, 114985, 58368, 29297, 14663, 7333, 3667,
				1833, 917, 458, 229
			};
	}

    /**
     * 加载图片资源包，读取大小编码和数据偏移
     */
    static void loadResource(String image)
    {
    	// The pack starts with 6 bytes, then 4 bytes per entry, then one count byte per palette,
    	// then every palette's two-byte colors back to back. For example, with 3 entries and 2
    	// palettes whose count bytes are 17 and 5, the first palette starts at 6+12+2 = 20 and the
    	// second at 20 + 16*2 = 52.
    	GameEngine.loadIndex(image);
        GameEngine.seek(6 + 4 * GameEngine.entryCount);
        paletteColorCounts = new byte[GameEngine.paletteCount];
        paletteOffsets = new short[GameEngine.paletteCount];
        GameEngine.readBytes(paletteColorCounts);
        int offset = 6 + (GameEngine.entryCount << 2) + GameEngine.paletteCount;
        for(int k = 0; k < GameEngine.paletteCount; k++)
        {
            // Stored as count minus one, so the offset advance and decodePalette both use the
            // number of real colors; index 0 of each palette is added later as transparent.
            paletteColorCounts[k]--;
            paletteOffsets[k] = (short)offset;
            offset += GameEngine.toUnsigned(paletteColorCounts[k]) << 1;
        }

        remapTables = new byte[GameEngine.entryCount][];
        remapTableOwned = new boolean[GameEngine.entryCount];
        frameData = new byte[GameEngine.entryCount][];
        drawOffsets = new byte[GameEngine.entryCount][];
        frameOffsets = new int[GameEngine.entryCount][];
        headerLengths = new short[GameEngine.entryCount];
        GameEngine.release();
        // Both palette tables are reset to 32 empty slots, so palettes from an earlier resource
        // are not found again.
        SpriteSheet.paletteCache = new int[32][];

        SpriteSheet.cacheInfo = new int[32][];
        return;
    }
    
    /**
     * 释放帧数据，减少内存占用
     */
    static void releaseFrameData(int id)
    {
        // When keepData is set, the frame bytes stay. Otherwise a lazy sprite that is not streamed
        // draws nothing after this, because paintFrame returns when frameData is null.
        if(!BoxALMidlet.keepData)
        {
        	frameData[id] = null;
        	GameEngine.collectGarbage();
        }
    }
    
    static void releaseScratch()
    {
        // Only the buffer is dropped; the next getScratchBuffer call allocates a new one of the
        // size asked for.
        if(!BoxALMidlet.keepData)
        {
        	scratchBuffer = null;
        	GameEngine.collectGarbage();
        }
    }
    
    /** 触发垃圾回收 */
    static final void clearCache()
    {
    	GameEngine.collectGarbage();
        return;
    }

    static SpriteSheet create(int fileId, int modFlags)
    {
        // Passes -1 for both size arguments of createSprite.
        return SpriteSheet.createSprite(fileId, modFlags, -1, -1);
    }
    
    private static SpriteSheet createSprite(int resId, int modFlags, int rW, int rH)
    {
    	// A fresh sprite gets frames decoded eagerly into pixels, or, when mod bit 4 is set and
    	// keepData is off, lazy mode with compact frame bytes. Any exception during loading is
    	// caught, and the partly built sprite is still returned.
    	GameEngine.collectGarbage();
        SpriteSheet x = new SpriteSheet();
        try
        {
	        x.flags[13] = false;
	        x.header[3] = -1;
	        x.header[1] = (short)modFlags;
	        if((modFlags & 4) > 0 && !BoxALMidlet.keepData)
	            x.flags[2] = true;
	        // An entry value of -2 means no data is read for this sprite; only the flags set here
	        // and the index are kept.
	        boolean isIA = GameEngine.getEntryValue(resId) == -2;
	        x.index = resId;
	        // forceImages or mod bit 64 makes bake convert frames into Image objects.
	        boolean bA = BoxALMidlet.forceImages || ((modFlags & 64) > 0);
	        if(bA)
	            x.flags[4] = true;
	        if(!isIA)
	        {
	            int version;
	            int fileOffset = GameEngine.entryOffsets[x.index];
	            GameEngine.seek(GameEngine.entryOffsets[x.index]);
	            // Bit fields of the version word: low 4 bits format, 16 shared offset, 32
	            // per-frame offsets, 64 wide offsets, 128 alpha runs, 256 to 768 encoding, 1024
	            // per-frame sizes, 2048 logical size. For example 0x0483 gives format 3, alpha
	            // runs, per-frame sizes and encoding 0.
	            int format = (version = GameEngine.readUnsignedShort()) & 15;
	            boolean perFrameSizes = (version & 1024) != 0;
	            boolean hasAlpha = (version & 128) != 0;
	            boolean perFrameOffsets = (version & 32) != 0;
	            boolean sharedOffset = (version & 16) != 0;
	            boolean wideOffsets = (version & 64) != 0;
	            int pixelEncoding = (version & 768) >> 8;
	            boolean md = (version & 2048) != 0;
	            x.header[2] = (short)pixelEncoding;
	
	            x.flags[0] = !perFrameSizes;
	            x.flags[7] = hasAlpha;
	            x.flags[10] = perFrameOffsets;
	            x.flags[11] = sharedOffset;
	            x.flags[6] = wideOffsets;
	            x.flags[12] = md;
	            
	            // 格式小于8时像素为4位，并经过重映射表
	            int nibbleFlag = 0;
	            if(format < 8)
	            {
	                int entryId = x.index;
	                x.flags[8] = true;
	                nibbleFlag = 1;
	                int remapLength = GameEngine.readUnsignedByte();
	                // If another sprite already allocated this entry's table, it is refilled in
	                // place and marked as not owned, so this sprite will not drop it.
	                if(remapTables[entryId] == null)
	                {
	                    remapTables[entryId] = new byte[remapLength];
	                    remapTableOwned[entryId] = true;
	                } else
	                {
	                	remapTableOwned[entryId] = false;
	                }
	                GameEngine.readBytes(remapTables[entryId]);
	            }
	            int numFrames = GameEngine.readUnsignedShort();
	            x.header[0] = (short)numFrames;
	
	            int offsetCount = 0;
	            if(perFrameOffsets)
	            {
	                offsetCount = numFrames;
	            }
	            // If both offset bits are set, the shared offset wins and only one entry is read.
	            if(sharedOffset)
	            {
	                offsetCount = 1;
	            }
	
	            if(offsetCount > 0)
	            {
	                // For example, 4 per-frame offsets take 12 bytes in wide mode and 8 bytes
	                // otherwise.
	                int indSize = wideOffsets ? offsetCount * 3 : offsetCount * 2;
	
	                byte[] t = drawOffsets[x.index] = new byte[indSize];
	                GameEngine.readBytes(t);
	            }
	            int offset = 0;
	
	            byte buffer[];
	            frameOffsets[x.index] = new int[numFrames];
	            if(!perFrameSizes)
	            {
	                // 所有帧共用一组尺寸
	                x.flags[0] = true;
	                x.frameDims = new short[2];
	                short dims3[] = new short[3];
	                // Three bytes give two 12-bit sizes: the first two bytes are the low 8 bits,
	                // and the low and high nibbles of the third byte add bits 8 to 11. Bytes 0x20,
	                // 0x10, 0x01 give width 288 and height 16.
	                GameEngine.readUnsignedBytes(dims3);
	                x.frameDims[0] = (short)(dims3[0] + ((dims3[2] & 15) << 8));
	                x.frameDims[1] = (short)(dims3[1] + ((dims3[2] & 240) << 4));
	                frameData[x.index] = null;
	                byte[] buffer8 = new byte[x.getEndOffset() - GameEngine.bytePosition];
	                GameEngine.readBytes(buffer8);
	                int readOffset = 0;
	                int area = x.frameDims[0] * x.frameDims[1];
	                int total = area * numFrames;
	                byte buffer0[] = new byte[total + 1];
	                // All frames are stored as one pixel stream of area*numFrames values. It is
	                // decoded whole into buffer0, which has one spare byte, and j1 is the byte
	                // position after the stream where the alpha runs begin.
	                int j1 = decodePixels(buffer8, total, buffer0, readOffset, 0, null, nibbleFlag, x.header[2]);
	                // Worst-case room for one re-encoded frame: one and a half bytes per pixel
	                // plus 8.
	                byte buffer2[] = new byte[(area >> 1) * 3 + 8];
	                int frameOffset = 0;
	                for(int frame = 0; frame < numFrames; frame++)
	                {
	                    // Each frame is re-encoded on its own as a run-length stream, so the
	                    // frames get separate offsets and paintFrame can decode one frame without
	                    // the others.
	                    int size2 = encodePixels(buffer0, buffer2, frame * area, 0, area, nibbleFlag);
	                    frameOffsets[x.index][frame] = frameOffset;
	                    frameOffset += size2;
	                    SpriteSheet.appendFrameData(x.index, buffer2, 0, size2);
	                    if(x.flags[7])
	                    {
	                        int k4;
	                        // The frame's alpha runs end at the first 0xFF byte after their first
	                        // byte; the copy includes that terminator, and j1 moves past it to the
	                        // next frame's runs.
	                        for(k4 = 0; buffer8[++k4 + j1] != -1;);
	                        SpriteSheet.appendFrameData(x.index, buffer8, j1, ++k4);
	                        j1 += k4;
	                        frameOffset += k4;
	                    }
	                }
	                buffer = frameData[x.index];
	                // The stored data is now run-length encoded and held in frameData, which
	                // paintFrame checks through flags[9].
	                x.header[2] = 1;
	                x.flags[9] = true;
	            }
	            else
	            {
	            	int ofsW = 0;
	            	int ofs2 = 0;
	            	// With the logical-size bit, a 3-byte size packed like a frame size comes
	            	// first and is stored after all frame pairs.
	            	if(md)
	            	{
	                    int offsetX = GameEngine.readUnsignedByte();
	                    int offsetY = GameEngine.readUnsignedByte();
	                    int num = GameEngine.readUnsignedByte();
	                    ofsW = offsetX + ((num & 15) << 8);
	                    ofs2 = offsetY + ((num & 240) << 4);
	                    x.frameDims = new short[(numFrames << 1) + 2];
	            	} else
	            	{
	            		x.frameDims = new short[numFrames << 1];
	            	}
	                x.flags[0] = false;
	                short buffer1[] = new short[6];
	                int count = 0;
	                int fOffset = 0;
	                for(int frame = 0; frame < numFrames; frame++)
	                {
	                    GameEngine.readUnsignedBytes(buffer1);
	                    x.frameDims[count++] = (short)(buffer1[0] + ((buffer1[2] & 15) << 8));
	                    x.frameDims[count++] = (short)(buffer1[1] + ((buffer1[2] & 240) << 4));
	                    // Each 6-byte frame record has a 3-byte little-endian delta, and the
	                    // deltas add up into the offsets. For example, deltas 0, 40 and 25 give
	                    // offsets 0, 40 and 65.
	                    fOffset += buffer1[3] + (buffer1[4] << 8) + (buffer1[5] << 16);
	                    frameOffsets[x.index][frame] = fOffset;
	                }
	                if(md)
	                {
	                	x.frameDims[count++] = (short)ofsW;
	                	x.frameDims[count] = (short)ofs2;
	                }
	                headerLengths[x.index] = (short)(GameEngine.bytePosition - fileOffset);
	                // Frame bytes are read into memory unless this is a lazy sprite with streaming
	                // on; in that case nothing is kept, and paintFrame reads each frame from the
	                // pack on demand.
	                if(!BoxALMidlet.streamData || x.flags[9] || !x.flags[2])
	                {
	                    frameData[x.index] = null;
	                    if(frameData[x.index] == null)
	                    {
	                        buffer = new byte[x.getEndOffset() - GameEngine.bytePosition];
	                        GameEngine.readBytes(buffer);
	                        if(x.flags[2])
	                        {
	                            frameData[x.index] = buffer;
	                            // Raw frames of a lazy sprite are decoded and re-encoded one by
	                            // one as run-length data, with each alpha run copied after its
	                            // frame, so later decodes use the compact form; frames with zero
	                            // area are skipped.
	                            if(x.header[2] == 0)
	                            {
	                                // 重新编码为按帧存放的数据
	                                frameData[x.index] = null;
	                                int length = 0;
	                                for(int i2 = 0; i2 < numFrames; i2++)
	                                {
	                                    int area;
	                                    if((area = x.frameDims[i2 << 1] * x.frameDims[1 + (i2 << 1)]) == 0)
	                                    {
	                                        continue;
	                                    }
	                                    byte buf3[] = new byte[area + 1];
	                                    // buf3Offset is the byte position just past this frame's
	                                    // pixels, where its alpha runs start.
	                                    int buf3Offset = decodePixels(buffer, area, buf3, frameOffsets[x.index][i2], 0, null, nibbleFlag, x.header[2]);
	                                    byte buf4[] = new byte[(area / 2) * 3 + 8];
	                                    int csize = encodePixels(buf3, buf4, 0, 0, area, nibbleFlag);
	                                    frameOffsets[x.index][i2] = length;
	                                    length += csize;
	                                    SpriteSheet.appendFrameData(x.index, buf4, 0, csize);
	                                    if(x.flags[7])
	                                    {
	                                        int pos = 0;
	                                        // Copies the alpha runs up to and including the first
	                                        // 0xFF byte after their first byte, as in the
	                                        // shared-size path.
	                                        do
	                                            pos++;
	                                        while(buffer[buf3Offset + pos] != -1);
	                                        SpriteSheet.appendFrameData(x.index, buffer, buf3Offset, ++pos);
	                                        length += pos;
	                                    }
	                                }
	
	                                buffer = frameData[x.index];
	                                x.header[2] = 1;
	                            }
	                        }
	                    } else
	                    {
	                        buffer = frameData[x.index];
	                    }
	                } else
	                {
	                    buffer = null;
	                    offset = GameEngine.entryOffsets[x.index];
	                    offset += headerLengths[x.index];
	                }
	            }
	        	GameEngine.release();
	            // Eager mode decodes every frame now. The palette is looked up once and its slot
	            // is saved in header[6] as the hint for later lookups.
	            if(!x.flags[2])
	            {
	                x.pixels = new int[numFrames][];
	                int palette[] = x.decodePalette(false);
	                if(SpriteSheet.lastSlot >= 0)
	                	x.header[6] = (short)lastSlot;
	                
	                for(int i1 = 0; i1 < numFrames; i1++)
	                {
	                    int w = x.readWidth(i1);
	                    int h = x.readHeight(i1);
	                    int area2 = w * h;
	                    // Byte position of this frame's pixels in buffer; offset is 0 whenever the
	                    // bytes were read into memory.
	                    int colorIndex = offset + frameOffsets[x.index][i1];
	                    if(area2 > 0)
	                    {
	                        x.pixels[i1] = new int[area2];
	                        // The return value is the position just past the pixels, so colorIndex
	                        // then points at the frame's alpha runs.
	                        colorIndex = decodePixels(buffer, area2, null, colorIndex, 0, x.pixels[i1], nibbleFlag, x.header[2]);
	                    }
	                    
	                    if(x.flags[8])
	                    {
	                        int buf[] = x.pixels[i1];
	                        byte abuf[] = remapTables[x.index];
	                        // 4-bit values are turned into real palette indices before the palette
	                        // lookup below.
	                        for(int k12 = area2 - 1; k12 >= 0; k12--)
	                        {
	                            buf[k12] = abuf[buf[k12]] & 255;
	                        }
	
	                    }
	                    // The alpha bytes are counts of runs that alternate between plain and
	                    // masked, starting with plain. A count of 0 only switches the run type.
	                    // With counts 3 and 2, the first 3 pixels are left alone and the next 2
	                    // have bit 24 cleared.
	                    int k = 0;
	                    int byteMask = 1;
	                    int byteMaskNom = 0;
	                    
	                    if(x.flags[7])
	                    for(int i2 = 0; i2 < h; i2++)
	                    {
	                        for(int j2 = 0; j2 < w; j2++)
	                        {
	                            int pix = x.pixels[i1][k];
	                            x.pixels[i1][k] = palette[pix];
	                            // 透明掩码为游程编码，交替切换
	                            if(x.flags[7] && byteMaskNom != 255)
	                            {
	                                do
	                                {
	                                    if(byteMaskNom < 1)
	                                    {
	                                        byteMask = byteMask != 0 ? 0 : 1;
	                                        byteMaskNom = GameEngine.toUnsigned(buffer[colorIndex++]);
	                                    }
	                                } while(byteMaskNom < 1);
	                                byteMaskNom--;
	                                if(byteMask != 0)
	                                {
	                                	x.pixels[i1][k] &= 0xFEFFFFFF;
	                                }
	                            }
	                            k++;
	                        }
	
	                    } else{
	                        // Without alpha runs each index maps straight to ARGB; index 0 maps to
	                        // palette[0], which is 0, so it stays transparent.
	                        int buf[] = x.pixels[i1];
	                        for(int i1x = area2 - 1; i1x >= 0; i1x--){
	                        	buf[i1x] = palette[buf[i1x]];
	                        }
	                    }
	                }
	            }
	
	            // Lazy sprites cannot apply the mod flags to pixels yet, so the flags are stored
	            // as a type 1 command for all frames (0x4000), and paintFrame applies it after
	            // each decode. On a new sprite commands is null, so the list holds this one entry.
	            if(x.flags[2])
	            {
	                short s[] = new short[3];
	                s[0] = 1;
	                s[1] = 0x4000;
	                s[2] = (short)modFlags;
	                int l = 0;
	                if(x.commands == null)
	                {
	                    x.commands = new short[1][];
	                } else
	                {
	                    short grown[][] = new short[(l = x.commands.length) + 1][];
	                    System.arraycopy(x.commands, 0, grown, 0, l);
	                    x.commands = grown;
	                    GameEngine.collectGarbage();
	                }
	                x.commands[l] = s;
	            } else
	            {
	                for(int i3 = x.header[0] - 1; i3 >= 0; i3--)
	                {
	                    x.applyFlags(modFlags, i3, x.pixels[i3]);
	                }
	
	            }
	            GameEngine.collectGarbage();
	            // Eager sprites have already remapped all pixels, so a table that this sprite
	            // allocated is released.
	            if(!x.flags[2])
	            if(remapTableOwned[x.index])
	            {
	                remapTables[x.index] = null;
	            }
	        }
        }catch (Exception ex) {}

        return x;
    }

    static void releaseAll()
    {
        releaseScratch();
    }

    /**
     * 分配帧缓存空间
     * @param size 缓存帧数
     */
    final void allocateFrames(int size)
    {
        // Has an effect only on lazy sprites. In image-cache mode the size is stored negated, and
        // the slots hold only keys because decoded pixels go to Images. Otherwise each slot is
        // sized for the largest frame; for frames of 16x16 and 24x8 that is 256 pixels.
        if(flags[2])
        {
            if(BoxALMidlet.imageCache)
            {
                header[4] = (short)(0 - size);
                frames = new Image[size];
                allocateCache(size, 0);
                flags[1] = true;
            } else{
                int m = 0;
                for(int frame = 0, count = header[0]; frame < count; frame++){
					int tevar1 = readWidth(frame);
					int tevar2 = readHeight(frame);
					{
                   		m = (m < tevar1 * tevar2 ? tevar1 * tevar2 : m);
                   	}
                }
                if(size != 0){
                    header[4] = (short)size;
                    allocateCache(size, m);
                } else{
                    // A size of 0 turns the cache off, and paintFrame then decodes into the
                    // scratch buffer on every paint.
                    pixelCache = null;
                    header[4] = 0;
                    frames = null;
                    GameEngine.collectGarbage();
                }
            }
        }
    }
    
	private void allocateCache(int count, int maxPixels)
    {
        pixelCache = new int[count][];
        for(int i = 0; i < count; i++)
        {
        	// The age stamp goes at index maxPixels and the 10 key values after it. The -1 written
        	// into the first key value marks the slot as empty for paintFrame's search.
        	pixelCache[i] = new int[(maxPixels + 10) + 1];
        	pixelCache[i][maxPixels + 1] = -1;
        }

    }

	/** 烘焙翻转帧，转换为最终渲染格式 */
    final void bake()
    {
        // Marks the sprite as baked; lazy sprites have no decoded pixels, so nothing else happens
        // for them.
        flags[5] = true;
        if(flags[2])
            return;
        if(flags[4])
        {
            // In image mode, flip commands of type 5 are dropped without building pixel copies.
            if(commands != null)
            {
                for(int command = 0; command < commands.length; command++)
                {
                    if(!(commands[command] == null) && commands[command][0] == 5)
                        commands[command] = null;
                }

            }
        } else
        if(!flags[2])
        {
            int frames = header[0];
            int frame = 0;
            do
            {
                if(frame >= frames){
                	break;
                }
            	try{
            		// Sets bit 24 on every non-zero pixel; frames with zero area have null arrays,
            		// and the caught exception skips them.
            		for(int i = 0; i < pixels[frame].length; i++){
            			if(pixels[frame][i] != 0)
            				pixels[frame][i] |= 0x1000000;
            		}
            	}catch(Exception e){
            		
            	}
                frame++;
            } while(true);
            short modFlags = header[1];
            if(!flags[4])
            {
                int offset = frames;
                // Reserves a block of frame-count slots for each flipped variant. For 4 frames and
                // mod flag 0x2000, header[8] = 4 and, because 0x2000 & 0x6000 is non-zero,
                // header[10] = 8, so 12 slots in total.
                if((modFlags & 0x2000) > 0 || header[8] == -1)
                {
                    header[8] = (short)frames;
                    offset += frames;
                }
                if((modFlags & 0x4000) > 0 || header[9] == -1)
                {
                    header[9] = (short)offset;
                    offset += frames;
                }
                if((modFlags & 0x6000) > 0 || header[10] == -1)
                {
                    header[10] = (short)offset;
                    offset += frames;
                }
                int buf[][] = new int[offset][];
                for(int i2 = 0; i2 < frames; i2++)
                {
                    buf[i2] = pixels[i2];
                }

                pixels = buf;
                for(int frame1 = 0; frame1 < frames; frame1++)
                {
                    buildFlippedFrames(frame1, modFlags);
                }

                if(commands != null)
                {
                    for(int cmd = 0; cmd < commands.length; cmd++)
                    {
                        // Type 5 commands build flipped copies for one frame with their own flags,
                        // and are then cleared so they do not run again.
                        if(!(commands[cmd] == null) && commands[cmd][0] == 5)
                        {
                            buildFlippedFrames(commands[cmd][1], commands[cmd][2]);
                            commands[cmd] = null;
                        }
                    }

                }
            }
        }
        if(flags[4])
        {
            int frames = header[0];
            this.frames = new Image[frames];
            int i = 0;
            do
            {
                // Once every frame has an Image, the pixel arrays are dropped, so the drawRGB path
                // is no longer available for this sprite.
                if(i >= frames)
                {
                    pixels = null;
                    GameEngine.collectGarbage();
                    return;
                }
                Image dspImage = null;
                int frame = i;
                int h = readHeight(frame);
                int w;
                // Frames with zero area keep a null Image, and paintFrame then draws nothing for
                // them.
                if((w = readWidth(frame)) > 0 && h > 0)
                {
                    dspImage = Image.createRGBImage(pixels[i], w, h, true);
                    pixels[i] = null;
                    GameEngine.collectGarbage();
                }
                this.frames[i] = dspImage;
                i++;
            } while(true);
        } else
        {
            return;
        }
    }
    /**
     * 应用垂直翻转、水平翻转等效果参数
     */
    private void buildFlippedFrames(int frame, int flags)
    {
        // Writes the copies into the slots reserved by bake: 0x2000 gives a horizontal copy,
        // 0x4000 a vertical copy, and either bit also gives a copy flipped both ways at
        // header[10].
        int w = readWidth(frame);
        int h = readHeight(frame);
        if((flags & 0x2000) > 0)
        {
            pixels[header[8] + frame] = flipHorizontal(pixels[frame], w, h);
        }
        if((flags & 0x4000) > 0)
        {
            pixels[header[9] + frame] = flipVertical(pixels[frame], w, h);
        }
        if((flags & 0x6000) > 0)
        {
            int p[] = flipHorizontal(pixels[frame], w, h);
            pixels[header[10] + frame] = flipVertical(p, w, h);
        }
    }
    
    private static int[] flipHorizontal(int pixels[], int width, int height)
    {
        // Builds a new array with each row reversed; a 3-pixel row a,b,c becomes c,b,a.
        int buffer[] = new int[width * height];
        int k = 0;
        for(int i = 0; i < height; i++)
        {
            int i2 = k;
            for(int j = k + width - 1, k2 = 0; k2 < width;)
            {
                buffer[j--] = pixels[i2++];
                k2++;
            }

            k += width;
        }

        return buffer;
    }
    
    private static int[] flipVertical(int pixels[], int width, int height)
    {
        // Builds a new array in which row i is copied to row height-1-i; l starts at the first
        // index of the last row and moves up one row per step.
        int buffer[] = new int[width * height];
        int i = 0;
        for(int j = 0, l = ((width * height) - width) - j; j < height;)
        {
            int i2 = i;
            for(int k = l, j2 = 0; j2 < width;)
            {
                buffer[k++] = pixels[i2++];
                j2++;
            }

            l -= width;
            i += width;
            j++;
        }

        return buffer;
    }
    
    private void applyFlags(int flags, int index, int pixels[])
    {
        // Changes pixels in place: 0x100 clears every pixel whose (x + y) is odd, 0x200 mirrors
        // each row, 0x400 swaps rows top to bottom, applied in that order.
        int h = readHeight(index);
        int w = readWidth(index);
        boolean flipH = false;
        boolean flipV = false;
        if((flags & 0x200) > 0)
            flipH = true;
        if((flags & 0x400) > 0)
            flipV = true;
        if((flags & 0x100) > 0)
        {
            // 棋盘格方式清除像素
            int p = 0;
            for(int i = 0; i < h; i++)
            {
                for(int j = 0; j < w; j++)
                {
                    if((j + i & 1) == 1)
                        pixels[p] = 0;
                    p++;
                }

            }

        }
        if(flipH)
        {
            int j1 = 0;
            // Only w/2 pairs are swapped per row, so in an odd width the middle pixel stays put.
            int k = w >> 1;
            for(int l = 0; l < h;)
            {
                int j2 = j1;
                int i3 = j1 + w - 1;
                for(int l2 = 0; l2 < k;)
                {
                    int p = pixels[j2];
                    pixels[j2] = pixels[i3];
                    pixels[i3] = p;
                    j2++;
                    i3--;
                    l2++;
                }

                j1 += w;
                l++;
            }

        }
        if(flipV)
        {
            // j2 is the first index of the last row; each column swaps h/2 pairs while l2 steps
            // down by w and the partner index steps up by w.
            int j2 = w * (h - 1);
            for(int i3 = 0; i3 < w; i3++)
            {
                int l2 = 0;
                for(int l3 = 0; l3 < h >> 1;)
                {
                    int p = pixels[l2 + i3];
                    pixels[l2 + i3] = pixels[(i3 + j2) - l2];
                    pixels[(i3 + j2) - l2] = p;
                    l2 += w;
                    l3++;
                }

            }

        }
    }
    
    private boolean hasExtraData()
    {
    	// Counts the size values the layout needs: one pair or one pair per frame, plus 2 for the
    	// logical size. Any values beyond that are treated as extra size data for mirrorSize.
    	int b = 2;
    	if(!flags[0])
    		b = header[0] << 1;
        if(flags[12])
        	b += 2;
        return frameDims.length > b;
    }

    private void mirrorSize(int frame)
	{
		int p = 0;
		if(!flags[0])
		    p = frame << 1;
        // Overwrites the frame's pair with values taken from the end of the array, in reversed
        // order. For length 8 and frame 1, width takes frameDims[5] and height takes frameDims[4].
        // The change stays for later calls.
        frameDims[p] = frameDims[(frameDims.length - 1) - p];
        frameDims[p + 1] = frameDims[(frameDims.length - 2) - p];
	}
    
    final void paint(Graphics g, int sx, int sy, int drawFlags)
    {
        paintFrame(g, sx, sy, 0, drawFlags);
    }

	/** 设置裁剪区域 */
	static void setClip(int w, int h){
    	// Sets the bounds that paintFrame uses to skip frames lying wholly outside them.
    	clipWidth = w;
    	clipHeight = h;
	}
	
	/** 重置裁剪区域为默认值 */
	static void resetClip(){
    	clipWidth = DEFAULT_CLIP_WIDTH;
    	clipHeight = DEFAULT_CLIP_HEIGHT;
	}
	
	static void setDefaultClip(int width, int height){
		// Changes only the defaults; the active clip is updated on the next resetClip.
		DEFAULT_CLIP_WIDTH = width;
		DEFAULT_CLIP_HEIGHT = height;
	}
    
	/**
	 * 绘制精灵帧
	 * @param g 图形上下文
	 * @param x 绘制X坐标
	 * @param y 绘制Y坐标
	 * @param frame 帧序号
	 * @param drawFlags 绘制标志位(锚点、翻转、裁剪等)
	 */
    final void paintFrame(Graphics g, int x, int y, int frame, int drawFlags)
    {
        // Frames with zero area are never drawn.
        if(readWidth(frame) * readHeight(frame) == 0)
            return;
        
        int indexed[] = null;
        Image dspi = null;
        boolean useImage = false;
		
        int width = getFrameWidth(frame);
        int height = getFrameHeight(frame);
        // Anchor bits use the same values as the Graphics anchors: 1 centers horizontally, 8
        // aligns right, 2 centers vertically and 0x20 aligns bottom. For width 20 with bit 1 set,
        // x moves left by 10.
        if((drawFlags & 0x2b) > 0)
        {
            if((drawFlags & 1) > 0)
                x -= width >> 1;
            else
            if((drawFlags & 8) > 0)
                x -= width;
            if((drawFlags & 2) > 0)
                y -= height >> 1;
            else
            if((drawFlags & 0x20) > 0)
                y -= height;
        }
        int mdex = -1;
        if(flags[11])
            mdex = 0;
        if(flags[10])
            mdex = frame;
        // Bit 0x40000000 skips the stored draw offsets; in eager mode it also forces the pixel
        // path instead of the Image.
        if((drawFlags & 0x40000000) == 0)
   		 {
        	if(mdex >= 0)
        	{
	        	int trx;
	        	int trt;
	        	if(this.flags[6])
	        	{
	                int odx = mdex * 3;
	                short x1 = GameEngine.toUnsigned(drawOffsets[index][odx++]);
	                short y1 = GameEngine.toUnsigned(drawOffsets[index][odx++]);
	            	int misc = x1 + ((GameEngine.toUnsigned(drawOffsets[index][odx]) & 15) << 8);
	            	trt = y1 + (((GameEngine.toUnsigned(drawOffsets[index][odx]) & 240)) << 4);
	            	// 12位有符号偏移
	            	{
	                	// Wide offsets are 12-bit two's complement, so 0xFFE (4094) becomes -2.
	                	if(misc > 2047)
	                		misc -= 4096;
	                	if(trt > 2047)
	                		trt -= 4096;
	            	}
	            	trx = misc;
	        	} else
	        	{
	                int odx = mdex << 1;
	                trx = drawOffsets[index][odx++];
	                trt = drawOffsets[index][odx++];
	        	}
	        	boolean horizontalflip = false;
	        	boolean vertiflip = false;
	        	boolean translate = false;
	            // Draw bits 0x200 and 0x400 flip, 0x800 flips both ways and 0x1000 swaps axes;
	            // each of the sprite's own mod bits toggles the same state again, and a swap also
	            // toggles the vertical flip.
	            if((drawFlags & 0x1000) > 0)
	                translate = true;
	            if((drawFlags & 0x200) > 0)
	                horizontalflip = true;
	            if((drawFlags & 0x400) > 0)
	                vertiflip = true;
	            if((drawFlags & 0x800) > 0)
	            {
	                horizontalflip = horizontalflip != true;
	                vertiflip = vertiflip != true;
	            }
	            int fl = this.header[1];
	            if((fl & 0x1000) > 0)
	            	translate = translate != true;
	            if((fl & 0x200) > 0)
	            	horizontalflip = horizontalflip != true;
	            if((fl & 0x400) > 0)
	            	vertiflip = vertiflip != true;
	            if((fl & 0x800) > 0)
	            {
	            	horizontalflip = horizontalflip != true;
	            	vertiflip = vertiflip != true;
	            }
	            if(translate){
	            	vertiflip = vertiflip != true;
	            }
	            // A flipped offset is mirrored inside the logical size when there is one: logical
	            // width 32, frame width 10 and offset 4 give 18. Without a logical size it is
	            // mirrored around 0, giving -10-4 = -14.
	            if(this.flags[12])
	            {
	                if(horizontalflip == true)
	                	trx = width - readWidth(frame) - trx;
	                if(vertiflip == true)
	                    trt = height - readHeight(frame) - trt;
	            }else{
	                if(horizontalflip == true)
	                	trx = 0 - readWidth(frame) - trx;
	                if(vertiflip == true)
	                    trt = 0 - readHeight(frame) - trt;
	            }
	            if(translate == true)
	            {
					int temp = trx;
					trx = trt;
					trt = temp;
	            }
	            x += trx;
	            y += trt;
        	}
   		}
        // Unless bit 0x8000 is set, a frame whose logical box lies wholly outside 0..clipWidth by
        // 0..clipHeight is not drawn.
        if((32768 & drawFlags) == 0)
        {
            if((x + width) <= 0)
                return;
            if((y + height) <= 0)
                return;
            if(x >= clipWidth)
                return;
            if(y >= clipHeight)
                return;
        }
        if(flags[2])
        {
            int framePixelSize = -1;
            int flags1 = drawFlags;
            // In image-cache mode, transform bits 9 to 12 are cleared from the key and from the
            // decode flags, because drawRegion applies them from drawFlags at draw time; one
            // cached Image thus serves every transform.
            if(flags[1])
            {
                flags1 = drawFlags & 0xFFFFE1FF;
            }
            // 每个缓存条目末尾存放：使用计数 + 10个键值
            int keyOffset = 0;
            if(pixelCache != null)
            	keyOffset = pixelCache[0].length - 1 - 10;
            cacheMiss = true;
            int cacheindex = -1;
            // The key is the frame's data offset, the decode flags and header[5], so each flag
            // combination of a frame has its own slot. header[7] is the clock that stamps every
            // use.
            if(header[4] != 0)
            {
                int pframe = frameOffsets[index][frame];
                cacheKeyBuffer[0] = 0;
                cacheKeyBuffer[1] = (short)pframe;
                cacheKeyBuffer[2] = (short)flags1;
                cacheKeyBuffer[3] = header[5];
                short cacheKey[] = cacheKeyBuffer;
                int cacheSize = header[4];
                if(cacheSize < 0)
                    cacheSize = 0 - cacheSize;
                header[7]++;
               	for(int i2 = 0; i2 < cacheSize && cacheindex == -1; i2++)
               	{
	                int key[] = pixelCache[i2];
	                boolean hasKey = false;
	                if(cacheKey != null && key != null)
	                {
	                    hasKey = true;
	                    for(int i = 0; i < 10; i++)
	                    {
	                        if((short)key[keyOffset + 1 + i] != cacheKey[i])
	                        {
	                            hasKey = false;
	                            break;
	                        }
	                    }
				
	                }
					if(hasKey == true)
	                    cacheindex = i2;
                }
                boolean incs = false;
                if(cacheindex > -1)
                {
                    cacheMiss = false;
                } else
                {
                    cacheMiss = true;
                    int oldest = 0;
                    int maxAge = 0;
                    int i2 = 0;
                    // On a miss the first never-used slot is taken; otherwise the slot with the
                    // greatest age wins. With clock 100 and stamps 90 and 40, the ages are 10 and
                    // 60 and the second slot is reused.
                    while(i2 < cacheSize && cacheindex == -1) 
                	{
                        if(cacheindex < 0)
                            if(!(pixelCache[i2][keyOffset + 1] != -1))
                            {
                                cacheindex = i2;
                            } else
                            {
                                int age;
                                // header[7] is a short and can wrap negative; a negative age then
                                // gets 65536 added, and all stamps are quartered afterwards.
                                if((age = header[7] - (pixelCache[i2][keyOffset] & 32767)) < 0)
                                {
                                    incs = true;
                                    age += 65536;
                                }
                                if(age > maxAge)
                                {
                                    maxAge = age;
                                    oldest = i2;
                                }
                            }
                        i2++;
                    }
                    if(cacheindex < 0)
                        cacheindex = oldest;
                }
                // The stamp and key are written on hits too, so a hit refreshes the slot's age.
                pixelCache[cacheindex][keyOffset] = header[7];
                for(int i = 0; i < 10; i++)
                    pixelCache[cacheindex][i + 1 + keyOffset] = cacheKey[i];
		
                if(incs == true)
                    for(int i2 = 0; i2 < pixelCache.length; i2++)
                        pixelCache[i2][keyOffset] = (short)(pixelCache[i2][keyOffset] >> 2 & 16383);
            }
            int oldcacheindex = cacheindex;
            // A slot index of -1 happens only when the cache size is 0; the frame is then decoded
            // into the shared scratch buffer on each paint.
            if(cacheindex == -1)
            {
                if(hasExtraData())
                	mirrorSize(frame);
                cacheMiss = true;
                framePixelSize = readWidth(frame) * readHeight(frame);
                indexed = getScratchBuffer(framePixelSize);
            } else
            if(flags[1])
            	useImage = true;
            else
                indexed = pixelCache[oldcacheindex];
            if(cacheMiss)
            {
            	if(hasExtraData())
            		mirrorSize(frame);
            	if(useImage)
            	{
                    indexed = getScratchBuffer(readWidth(frame) * readHeight(frame));
            	}
	            int nibbleFlag = 0;
                if(flags[8])
                {
                    // A 4-bit sprite whose remap table has been released draws nothing.
                    if(remapTables[index] == null)
                        return;
                    nibbleFlag = 1;
                }
                if(framePixelSize == -1)
                    framePixelSize = readWidth(frame) * readHeight(frame);
                byte source[];
                int fbufferOffset;
                // Frame bytes come from memory unless streaming is on, or unless flags[13] is set
                // and the frames have not been re-encoded. When streaming, the bytes from the
                // frame's start to the entry end are read and decoding starts at 0.
                if((!BoxALMidlet.streamData) && !flags[13] || flags[9])
                {
                    if(frameData[index] == null)
                        return;
                    source = frameData[index];
                    fbufferOffset = frameOffsets[index][frame];
                } else
                {
                    int entryOffset = GameEngine.entryOffsets[index];
                    fbufferOffset = frameOffsets[index][frame] + headerLengths[index] + entryOffset;
                    GameEngine.seek(fbufferOffset);
                    source = GameEngine.readBytes(new byte[getEndOffset() - fbufferOffset]);
                    GameEngine.release();
                    fbufferOffset = 0;
                }
                // len is the byte position after the pixels, where this frame's alpha runs begin.
                int len = decodePixels(source, framePixelSize, null, fbufferOffset, 0, indexed, nibbleFlag, header[2]);
                int palette[] = decodePalette(true);
                if(SpriteSheet.lastSlot >= 0)
                	header[6] = (short)lastSlot;
                int keys[] = null;
                if(flags[7])
                {
                	// Pixels inside masked alpha runs take their colors from this second lookup,
                	// whose slot is saved in header[11].
                	keys = decodePalette(false);
                	if(SpriteSheet.lastSlot >= 0)
                	{
                		header[11] = (short)lastSlot;
                	}
                }
                int w = readWidth(frame);
                int h = readHeight(frame);
                int maxPixels = 0;
                int keyIndex = 0;
                int skip = 1;
                if(flags[8])
                {
                	for(int i2 = 0; i2 < h; i2++)
                	{
                		for(int j2 = 0; j2 < w; j2++)
                		{
	                        indexed[maxPixels] = GameEngine.toUnsigned(remapTables[index][indexed[maxPixels]]);
	                        maxPixels++;
                		}
                	}
                }
                int p = 0;
                for(int i2 = 0; i2 < h; i2++)
                {
                    for(int j2 = 0; j2 < w; j2++)
                    {
                        int pix = indexed[p];
                        indexed[p] = palette[pix];
                        // 游程编码的掩码在两种调色板之间切换
                        if(flags[7] && keyIndex != 255)
                        {
                        	do
                        	{
	                            if(keyIndex < 1)
	                            {
	                                skip = skip != 0 ? 0 : 1;
	                                keyIndex = GameEngine.toUnsigned(source[len++]);
	                            }
                        	}while(keyIndex < 1);
                            keyIndex--;
                            if(skip != 0)
                            {
                            	indexed[p] = keys[pix];
                            }
                        }
                        p++;
                    }

                }

				// Deferred commands run after decoding so they act on the fresh pixels; type 1
				// entries with 0x4000 act on every frame.
				if(commands != null)
                for(int cmd = 0; cmd < commands.length; cmd++)
                {
                    short cmdf[];
                    if((cmdf = commands[cmd]) != null)
                    {
                        if(cmdf[0] == 1)
                        {
                            if(cmdf[1] == 0x4000 || cmdf[1] == frame)
                                applyFlags(cmdf[2], frame, indexed);
                        } else
                        {
                            if(cmdf[0] == 3 && (cmdf[1] == 0x4000 || cmdf[1] == frame))
                                mirrorSize(frame);
                        }
                    }
                }

				// The draw flags are applied last and are part of the cache key, so flipped or
				// checkered variants are stored in their own slots.
				applyFlags(flags1, frame, indexed);
                if(useImage)
                {
                    frames[oldcacheindex] = Image.createRGBImage(indexed, readWidth(frame), readHeight(frame), true);
                }
            }
            if(useImage)
                dspi = frames[oldcacheindex];
        } else
        {
            if(flags[4] && (0x40000000 & drawFlags) == 0)
            {
                useImage = true;
                dspi = frames[frame];
            } else
            {
            	short offs = 0;
                // Bits 0x200, 0x400 or both choose the flipped copy at header[8], header[9] or
                // header[10]. A missing copy falls back to the original frame, and an index past
                // the array leaves nothing to draw.
                if((drawFlags & 0x600) != 0)
                {
                	offs = header[7 + ((drawFlags & 0x600) >> 9)];
                }
                int frm;
                if((frm = offs + frame) < pixels.length)
                {
                	if(pixels[frm] != null)
                		indexed = pixels[frm];
                	else
                		indexed = pixels[frame];
                }
            }
        }
	
        if(useImage)
        {
            if(dspi != null)
            {
                // The Image holds untransformed pixels; the transform comes from TRANSFORMS, and
                // the anchor is top-left because the position was already adjusted above.
                int mdx = TRANSFORMS[(drawFlags & 0x1e00) >> 9];
                g.drawRegion(dspi, 0, 0, readWidth(frame), readHeight(frame), mdx, x, y, 0 | 0x4 | 0x10 );
                return;
            }
        } else
        if(indexed != null)
        {
            int firstWidth = readWidth(frame);
            // Uses processAlpha, so pixels with alpha 0, such as palette index 0, are not painted.
            g.drawRGB(indexed, 0, firstWidth, x, y, firstWidth, readHeight(frame) , true);
        }
    }
    
	private static int[] getScratchBuffer(int size)
	{
		// Grows only: sizes 100 then 50 reuse the 100-entry array, and 200 then allocates a new
		// one. When keepData is set the method returns null.
		if(!BoxALMidlet.keepData)
		{
		    boolean reset = false;
		    if(scratchBuffer == null)
		        reset = true;
		    else
		    if(scratchBufferSize < size)
		        reset = true;
		    if(reset)
		    {
		        scratchBuffer = new int[size];
		        scratchBufferSize = size;
		    }
		    return scratchBuffer;
		}else{
			return null;
		}
	}
    
    /** 解码调色板数据 */
    private int[] decodePalette(boolean usePalette)
    {
        int k;
        // Reset so that callers can tell from lastSlot whether a cached or new slot was used.
        SpriteSheet.lastSlot = -1;
        int palI = header[11];
        if(usePalette)
        	palI = header[6];
        byte bid = GameEngine.entryPalettes[index];
        int cached[] = null;
        // The hint slot is tried first. If it is invalid or now holds another palette, all 32
        // slots are searched for the same palette id, and a hit refreshes that slot's age.
        if(palI < 0 || !SpriteSheet.isPaletteCached(palI, bid))
        {
            for(k = 0; k < 32; k++)
            {
                if(SpriteSheet.isPaletteCached(k, bid))
                {
                    SpriteSheet.lastSlot = k;
                    SpriteSheet.cacheInfo[k][0] = SpriteSheet.nextCacheAge();
                    cached = SpriteSheet.paletteCache[k];
                    break;
                }
            }
        } else
        {
            SpriteSheet.cacheInfo[palI][0] = SpriteSheet.nextCacheAge();
            cached = SpriteSheet.paletteCache[palI];
        }
        if(cached != null)
        {
            return cached;
        }
        int off = 0;
        byte colorBytes[] = null;
        // When streaming, exactly two bytes per color are read; otherwise (count + 1) * 3 bytes
        // are read. Both paths parse two-byte little-endian colors starting at 0.
        if(BoxALMidlet.streamData)
        {
            GameEngine.seek(paletteOffsets[bid]);
            colorBytes = GameEngine.readBytes(new byte[GameEngine.toUnsigned(paletteColorCounts[bid]) * 2]);
            GameEngine.release();
        }
        if(!BoxALMidlet.streamData)
        {
            GameEngine.seek(paletteOffsets[bid]);
            byte abyte1[] = new byte[(GameEngine.toUnsigned(paletteColorCounts[bid]) + 1) * 3];
            GameEngine.readBytes(abyte1);
            GameEngine.release();
            colorBytes = abyte1;
            off = 0;
        }
        int palette[] = new int[GameEngine.toUnsigned(paletteColorCounts[bid]) + 1];
        k = off;
        palette[0] = 0;
        for(int j2 = 1; j2 < palette.length; j2++)
        {
            int fix = GameEngine.toUnsigned(colorBytes[k++]) + (GameEngine.toUnsigned(colorBytes[k++]) << 8);
            // 15位颜色：低5位为红，高5位为蓝，转换为不透明ARGB
            int r = ((fix & 31) << 3) + 3;
            // Each 5-bit value c becomes c*8+3, and subtracting 0x1000000 sets alpha to 0xFF. For
            // example 0x7FFF gives 0xFFFBFBFB and 0x001F gives 0xFFFB0303.
            palette[j2] = (((fix >> 10) & 31) << 3) + 3 + ((((fix >> 5) & 31) << 3) + 3 << 8) + (r << 16) - 16777216;
        }

        // 选择空槽位或最久未使用的槽位
        int oldestCacheAge = Integer.MAX_VALUE;
        // An empty slot drops the best age to near the minimum, so no filled slot can beat it;
        // among empty slots the last one wins, otherwise the first slot with the lowest age.
        for(int k1 = 0; k1 < 32; k1++)
        {
            boolean doit = false;
            if(SpriteSheet.cacheInfo[k1] == null)
            {
                oldestCacheAge = Integer.MIN_VALUE+1;
                doit = true;
            } else
            if(SpriteSheet.cacheInfo[k1][0] < oldestCacheAge)
            {
                doit = true;
                oldestCacheAge = SpriteSheet.cacheInfo[k1][0];
            }
            if(doit)
                palI = k1;
        }
        if(!(palI >= 0 && palI < 32))
            palI = 0;

        if(SpriteSheet.cacheInfo[palI] == null)
            SpriteSheet.cacheInfo[palI] = new int[6];
        SpriteSheet.cacheInfo[palI][0] = SpriteSheet.nextCacheAge();
        SpriteSheet.cacheInfo[palI][5] = GameEngine.toByte(bid);
        SpriteSheet.cacheInfo[palI][1] = 256;
        SpriteSheet.cacheInfo[palI][2] = 256;
        SpriteSheet.cacheInfo[palI][3] = 256;
        SpriteSheet.cacheInfo[palI][4] = 32;
        SpriteSheet.paletteCache[palI] = palette;
        SpriteSheet.lastSlot = palI;
        return palette;
    }

	/**
	 * A slot counts as holding a palette only if its info exists, its id matches, and its four
	 * fixed values equal those that decodePalette writes.
	 */
	private static boolean isPaletteCached(int colorSlot, int byteIndex)
    {
        if(SpriteSheet.paletteCache == null)
            return false;
        if(SpriteSheet.paletteCache.length <= colorSlot)
            return false;
        int light[];
        if((light = SpriteSheet.cacheInfo[colorSlot]) == null)
            return false;
        if(light[5] != byteIndex)
            return false;
        if(light[1] != 256)
            return false;
        if(light[2] != 256)
            return false;
        if(light[3] != 256)
            return false;
        if(light[4] != 32)
            return false;
        return true;
    }
	
	private static byte nextCacheAge()
    {
        // When the clock reaches 127, every stamp is quartered and the clock restarts at 32. A
        // stamp of 120 becomes 30, so existing slots stay older than new ones.
        if(SpriteSheet.cacheAge >= 127)
        {
            for(int n = 0; n < 32; n++)
                if(SpriteSheet.cacheInfo[n] != null)
                    SpriteSheet.cacheInfo[n][0] >>= 2;

            return SpriteSheet.cacheAge = 32;
        }
        return ++SpriteSheet.cacheAge;
    }
	
	final int getWidth()
    {
	    return getFrameWidth(0);
    }
    
	final int getHeight()
    {
	    return getFrameHeight(0);
    }
    
    final int getFrameWidth(int frame)
    {
	    // With a logical size, every frame reports the pair stored after the per-frame pairs.
	    if(flags[12])
	        return frameDims[header[0] << 1];
	    else
	        return readWidth(frame);
    }

	final int getFrameHeight(int frame)
    {
	    if(flags[12])
	    {
		    byte b = 1;
		    return frameDims[(header[0] << 1) + b];
	    } else
	    {
	        return readHeight(frame);
	    }
    }
    
    private int readWidth(int frame)
    {
    	// With shared sizes, every frame reads the single pair.
    	if(flags[0])
    		return frameDims[0];
	    int b = 0;
	    return frameDims[(frame << 1) + b];
    }

	private int readHeight(int frame)
    {
	    if(flags[0])
	    {
	        return frameDims[1];
	    }
	    byte b = 1;
	    return frameDims[(frame << 1) + b];
    }
    
	final int getFrameCount()
    {
	    return header[0];
    }
	
    /**
     * 返回当前资源数据的结束位置
     */
	private int getEndOffset()
    {
    	// An entry ends where the next entry starts, and the last entry ends at the file size.
    	if(index < GameEngine.entryCount - 1){
        	return GameEngine.entryOffsets[index + 1];
    	}
    	return GameEngine.fileSize;
    }
	
	/**
	 * 解码像素数据（原始或游程编码，8位或4位），
	 * 返回读取结束后的数据位置
	 */
	private static int decodePixels(byte raw[], int area, byte unpacked[],
			int rawOffset, int reserved, int pixels[], int flags, int type)
	{
		// flags bit 0 selects 4-bit values, and type is 0 for raw or 1 for run-length. Output goes
		// to unpacked as bytes, or to pixels as ints when unpacked is null. The return value is
		// the byte position after the data, rounded up in 4-bit mode.
		int amu = 0;
		int written = 0;
		int length = rawOffset;
	    int rawsize = 127;
	    boolean dbpp = (flags & 0x00000001) > 0;
	    if(dbpp)
	    {
	    	// 4位模式下位置以半字节计
	    	length = 0;
	        rawsize = 7;
	    }
	    boolean generate = unpacked != null;
	    if(type == 1)//RLE encoded
	    {
	        if(dbpp)
	        {
	            length++;
	            amu = readNibble(raw, rawOffset, 0);
	            // A run-length stream whose first code is the maximum (15 or 255) holds raw data
	            // after that code.
	            if(amu == 15)
	                type = 0;
	        } else
	        {
	            length++;
	            amu = 0xFF & raw[rawOffset];
	            if(amu == 255)
	                type = 0;
	        }
	    }
	    if(type == 0)//Raw, no encoding
	    {
	        int remaining = area;
	        if(!generate)
	        {
	            if(dbpp)
	            {
	                // If one nibble was already used as the escape code, the first pixel is the
	                // high nibble of the first byte.
	                int j = rawOffset + (length >> 1);
	                if((length & 1) != 0 && area > 0)
	                {
	                    written++;
	                    pixels[0] = raw[j++] >> 4 & 0xF;
	                    remaining--;
	                }
	                for(; remaining > 1; remaining -= 2)
	                {
	                    int curr = raw[j++] & 0xFF;
	                    pixels[written++] = curr & 0xF;
	                    pixels[written++] = curr >> 4;
	                }
	
	                if(remaining > 0)
	                    pixels[written] = raw[j++] & 0xF;
	                return j;
	            }
	            while(written < area) 
	            	pixels[written++] = raw[length++] & 0xFF;
	        } else
	        if(dbpp)
	        {
	            while(written < area) 
	            	unpacked[written++] = readNibble(raw, rawOffset, length++);
	        } else
	        {
	            System.arraycopy(raw, length, unpacked, 0, area);
	            length += area;
	        }
	        if(dbpp)
	            return rawOffset + (length + 1 >> 1);
	        return length;
	    }
	    //RLE
	    if(!generate)
	    {
	        if(dbpp)
	        {
	            while(true)
	            {
	                // A code above 7 or 127 is a literal run of code minus 7 or 127 values;
	                // otherwise the next value repeats code+2 times. In 8-bit mode, bytes 130, 5,
	                // 6, 7, 1, 9 decode to 5, 6, 7, 9, 9, 9.
	                if(amu > rawsize)//Literal
	                {
	                    int j = rawOffset + (length >> 1);
	                    int lit = amu - rawsize;
	                    if((length & 1) != 0)
	                    {
	                        pixels[written++] = raw[j++] >> 4 & 0xF;
	                        lit--;
	                        length++;
	                    }
	                    length += lit;
	                    for(; lit > 1; lit -= 2)
	                    {
	                        int curr = raw[j++] & 0xFF;
	                        pixels[written++] = curr & 0xF;
	                        pixels[written++] = curr >> 4;
	                    }
	
	                    if(lit > 0)
	                        pixels[written++] = raw[j] & 0xF;
	                } else
	                {
	                    byte k2 = readNibble(raw, rawOffset, length++);
	                    pixels[written++] = k2;
	                    pixels[written++] = k2;
	                    if((amu & 1) > 0)
	                    {
	                        pixels[written++] = k2;
	                        amu--;
	                    }
	                    for(; amu > 0; amu -= 2)
	                    {
	                        pixels[written++] = k2;
	                        pixels[written++] = k2;
	                    }
	                }
	                // Decoding stops only when the written count equals area exactly, so every run
	                // in the stream must end on a frame boundary.
	                if(written == area)
	                    break;
	                amu = readNibble(raw, rawOffset, length++);
	            }
	        } else
	        {
	            while(true)
	            {
	                if(amu > rawsize)//Literal
	                {
	                    int lit = amu - rawsize;
	                    do
	                        pixels[written++] = raw[length++] & 0xFF;
	                    while(--lit > 0);
	                } else
	                {
	                    int l1 = raw[length++] & 0xFF;
	                    pixels[written++] = l1;
	                    pixels[written++] = l1;
	                    for(; amu > 0; amu--)
	                        pixels[written++] = l1;
	                }
	                if(written == area)
	                    break;
	                amu = raw[length++] & 0xFF;
	            }
	        }
	    } else
	    {
	        while(true)
	        {
	            if(amu > rawsize)//Literal
	            {
	                int lit = amu - rawsize;
	                if(dbpp)
	                {
	                	do
	                		unpacked[written++] = readNibble(raw, rawOffset, length++);
	                	while(--lit > 0);
	                } else
	                {
	                    System.arraycopy(raw, length, unpacked, written, lit);
	                    length += lit;
	                    written += lit;
	                }
	            } else
	            {
	            	// Code n means n+2 copies, matching the repeat path that writes two values and
	            	// then n more.
	            	amu += 2;
	                byte l2;
	                if(dbpp)
	                    l2 = readNibble(raw, rawOffset, length++);
	                else
	                    l2 = raw[length++];
	                do
	                    unpacked[written++] = l2;
	                while(--amu > 0);
	            }
	            if(written == area)
	                break;
	            if(dbpp)
	            {
	                amu = readNibble(raw, rawOffset, length++);
	                continue;
	            }
	            amu = raw[length++] & 0xFF;
	        }
	    }
	
	    if(dbpp)
	        return rawOffset + (length + 1 >> 1);
	    return length;
	}
    
	/**
	 * 对一段像素进行游程编码，4位模式下再打包为半字节，
	 * 返回编码后的长度
	 */
    private static int encodePixels(byte image[], byte encoded[], int startPosition, int alphaEncoded, int area, int flags)
    {
        // Produces codes that decodePixels reads back. For 8-bit values 4, 4, 4, 4, 7, 8 the
        // output is 2, 4 (four copies of 4), then 129, 7, 8 (two literals).
        if(area == 0)
            return 0;
        int encounterLimit = 127;
        if((flags & 1) > 0)
            encounterLimit = 7;
        int minimalConcurrountLength = encounterLimit + 2;
        int maximalCounterLength = encounterLimit + 1 - 1;
        int k2 = startPosition;
        int encodedLength = 0;
        int lastEncodedLength = 0;
        int k3 = area + startPosition;
        do
        {
            // Fewer than 3 values left are always written as one literal run.
            if(k3 - k2 < 3)
            {
                encoded[encodedLength++] = GameEngine.toByte(encounterLimit + k3 - k2);
                do
                    encoded[encodedLength++] = image[k2++];
                while(k2 < k3);
                break;
            }
            if(image[k2] == image[k2 + 1])
            {
                int encounterLength = 1;
                do
                {
                    // Repeat runs stop at encounterLimit+2 values, so the written code n =
                    // length-2 never exceeds the limit and stays a repeat code.
                    if(++encounterLength >= minimalConcurrountLength || k2 + encounterLength >= k3
                    		|| image[k2] != image[k2 + encounterLength])
                        break;
                } while(true);
                k2 += encounterLength;
                lastEncodedLength = encounterLength;
                encounterLength -= 2;
                encoded[encodedLength++] = GameEngine.toByte(encounterLength);
                encoded[encodedLength++] = image[k2 - 1];
            } else
            {
                int fbdeLength;
                int k6;
                // A length-2 repeat just before is folded into this literal: the code position
                // steps back over it, its value is written once more, and k6 starts at 2.
                if(lastEncodedLength == 2)
                {
                    fbdeLength = encodedLength - 2;
                    encoded[encodedLength] = encoded[encodedLength - 1];
                    k6 = 2;
                } else
                {
                    fbdeLength = encodedLength;
                    k6 = 0;
                }
                lastEncodedLength = 0;
                encodedLength++;
                do
                    encoded[encodedLength++] = image[k2++];
                while(++k6 < maximalCounterLength && k2 < k3 && image[k2] != image[k2 + 1] || k6 + 1 < maximalCounterLength && k2 + 1 < k3 && image[k2 + 1] != image[k2 + 1 + 1]);
                encoded[fbdeLength] = GameEngine.toByte(k6 + encounterLimit);
                maximalCounterLength = encounterLimit + 1;
            }
        } while(k2 < k3);
        // In 4-bit mode each code or value is one nibble, and pairs are packed low nibble first
        // with a 0 pad. Nibbles 9, 3, 5 become bytes 0x39 and 0x05, and 2 is returned.
        if((flags & 1) > 0)
        {
            encoded[encodedLength] = 0;
            int len = 0;
            encodedLength++;
            encodedLength >>= 1;
            int k8 = 0;
            do
            {
                if(k8 >= encodedLength)
                    break;
                encoded[k8++] = (byte)(encoded[len + 1] << 4 | encoded[len] & 0xF);
                len += 2;
            } while(true);
        }
        return encodedLength;
    }
    
    private static void appendFrameData(int entryId, byte bufferb[], int start, int length)
    {
        // Each call reallocates the array to the exact new size and copies the old bytes, so the
        // length is always the total appended.
        int k = 0;
        if(frameData[entryId] != null)
        {
            k = frameData[entryId].length;
            byte abyte0[] = new byte[length + k];
            System.arraycopy(frameData[entryId], 0, abyte0, 0, k);
            frameData[entryId] = abyte0;
        } else
        {
            frameData[entryId] = new byte[length];
        }
        for(int i = 0; i < length; i++)
        {
            frameData[entryId][k++] = bufferb[start + i];
        }

        GameEngine.collectGarbage();
    }
    
    private static byte readNibble(byte source[], int sayac, int index)
    {
        // An even index reads the low nibble and an odd index the high nibble of byte sayac +
        // index/2. Adding 256 makes a negative byte non-negative before the shift, so 0xA5 gives
        // 0xA.
        if((index & 1) == 0)
            return (byte)(source[sayac + (index >> 1)] & 0xF);
        else
            return (byte)(256 + source[sayac + (index >> 1)] >> 4 & 0xF);
    }
    
    final int getPixelWidth()
    {
    	// Same result as getWidth: the logical width, or frame 0's width.
    	return getFrameWidth(0);
    }
    
    final int getPixelHeight()
    {
    	return getFrameHeight(0);
    }
    
}
