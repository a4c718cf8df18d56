/*
 * Static lookup tables map a one-byte object id to layout data: a type number, a pair of offsets,
 * a size triple, a pair of extra values, and image references as {image id, frame, flags} triples
 * chosen by region. Each lookup is a switch on the id. Each method that returns int[] fills a
 * private static array that only it uses and returns that same array, so a result stays valid only
 * until the next call to the same method and must be copied if kept. The image lookups try the
 * region's own table first and fall back to a shared table while the first element is still -1; if
 * neither table has the id they throw BuildingException. getObjectType and getBounds give the same
 * results as getObjectTypeForId and getExtras, while getImageIds and getImageRegion give different
 * image numbers, and no method needs any other to be called first.
 */
package com.lannolor.deathrace;

import unnamed.BuildingException;

public abstract class ObjectTables {
	/**
	 * Each buffer below is written and returned by exactly one method, so results of different
	 * methods never overwrite each other, while a second call to the same method replaces the
	 * first result in place.
	 */
	private static final int offsetPair[] = new int[2];
	private static final int extraPair[] = new int[2];
	private static final int sizeTriple[] = new int[3];
	private static final int imageTriple[] = new int[3];
	private static final int imagePair[] = new int[2];
	/**
	 * imageBuf, pairBuf and emptyBuf serve getImageIds, getBounds and getEmptyRegion in the same
	 * way as the buffers above serve their methods.
	 */
	private static final int[] imageBuf = new int[3];
	private static final int[] pairBuf = new int[2];
	private static final int[] emptyBuf = new int[2];

	public ObjectTables() {
	}

	/**
	 * Maps an object id to its type number. Any id not listed throws BuildingException with
	 * the id in the message instead of returning a default.
	 */
	public static int getObjectTypeForId(byte id) throws BuildingException {
		// Ids 9–28 and 103–105 give 1, four ids give 6, sixteen give 3, twelve give 4 and five
		// give 5; for example id 66 returns 6. getObjectType returns the same number for every id.
		switch (id) {
		default:
			break;

		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 103:
		case 104:
		case 105:
			return 1;

		case 29:
		case 66:
		case 67:
		case 68:
			return 6;

		case 30:
		case 31:
		case 32:
		case 33:
		case 59:
		case 69:
		case 71:
		case 72:
		case 74:
		case 76:
		case 89:
		case 93:
		case 94:
		case 95:
		case 99:
		case 100:
			return 3;

		case 34:
		case 36:
		case 37:
		case 63:
		case 64:
		case 65:
		case 87:
		case 88:
		case 90:
		case 97:
		case 98:
		case 101:
			return 4;

		case 60:
		case 61:
		case 62:
		case 91:
		case 92:
			return 5;
		}
		// Only the empty default branch reaches this throw. The message shows the signed byte, so
		// (byte)200 is reported as id=-56. Ids 38–49 have sizes and images in this class but no
		// type, so they also end here.
		throw new BuildingException((new StringBuffer()).append("No object type for id=").append(id).toString());
	}

	/**
	 * Returns a pair; unlisted ids and the listed ids 60–62, 71, 74, 76, 91 and 98 all give {0,
	 * 0}. Only 34 and 92 give a negative first element (-2 and -10).
	 */
	public static int[] getOffsets(byte id) {
		switch (id) {
		case 30:
			offsetPair[0] = 0;
			offsetPair[1] = 20;
			break;

		case 31:
			offsetPair[0] = 0;
			offsetPair[1] = 4;
			break;

		case 32:
			offsetPair[0] = 0;
			offsetPair[1] = 3;
			break;

		case 33:
			offsetPair[0] = 0;
			offsetPair[1] = 3;
			break;

		case 34:
			offsetPair[0] = -2;
			offsetPair[1] = 4;
			break;

		case 36:
			offsetPair[0] = 0;
			offsetPair[1] = 37;
			break;

		case 37:
			offsetPair[0] = 0;
			offsetPair[1] = 23;
			break;

		case 59:
			offsetPair[0] = 15;
			offsetPair[1] = 14;
			break;

		case 60:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 61:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 62:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 63:
			offsetPair[0] = 0;
			offsetPair[1] = 15;
			break;

		case 64:
			offsetPair[0] = 0;
			offsetPair[1] = 12;
			break;

		case 65:
			offsetPair[0] = 0;
			offsetPair[1] = 11;
			break;

		case 69:
			offsetPair[0] = 10;
			offsetPair[1] = 0;
			break;

		case 71:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 72:
			offsetPair[0] = 0;
			offsetPair[1] = 10;
			break;

		case 74:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 76:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 87:
			offsetPair[0] = 0;
			offsetPair[1] = 6;
			break;

		case 88:
			offsetPair[0] = 0;
			offsetPair[1] = 10;
			break;

		case 89:
			offsetPair[0] = 0;
			offsetPair[1] = 7;
			break;

		case 90:
			offsetPair[0] = 0;
			offsetPair[1] = 30;
			break;

		case 91:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 92:
			offsetPair[0] = -10;
			offsetPair[1] = 0;
			break;

		case 93:
			offsetPair[0] = 0;
			offsetPair[1] = 5;
			break;

		case 94:
			offsetPair[0] = 2;
			offsetPair[1] = 1;
			break;

		case 95:
			offsetPair[0] = 0;
			offsetPair[1] = 3;
			break;

		case 97:
			offsetPair[0] = 0;
			offsetPair[1] = 4;
			break;

		case 98:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;

		case 99:
			offsetPair[0] = 0;
			offsetPair[1] = 4;
			break;

		case 100:
			offsetPair[0] = 2;
			offsetPair[1] = 4;
			break;

		case 101:
			offsetPair[0] = 0;
			offsetPair[1] = 8;
			break;

		default:
			offsetPair[0] = 0;
			offsetPair[1] = 0;
			break;
		}
		// Every branch writes both elements, so nothing from an earlier call survives in the
		// returned array.
		return offsetPair;
	}

	/**
	 * Returns a triple whose third element is non-zero only for ids 93, 94 and 100.
	 */
	public static int[] getSizes(byte id) {
		// All three slots are cleared first because most branches set only one or two of them;
		// without this a value would carry over, for example the third element 40 from id 94 would
		// remain after a later call for id 30.
		sizeTriple[0] = 0;
		sizeTriple[1] = 0;
		sizeTriple[2] = 0;
		switch (id) {
		case 30:
			sizeTriple[0] = 128;
			sizeTriple[1] = 16;
			break;

		case 31:
			sizeTriple[0] = 24;
			sizeTriple[1] = 7;
			break;

		case 32:
			sizeTriple[0] = 16;
			sizeTriple[1] = 4;
			break;

		case 33:
			sizeTriple[0] = 30;
			sizeTriple[1] = 5;
			break;

		case 34:
			sizeTriple[0] = 6;
			break;

		case 36:
			sizeTriple[0] = 7;
			break;

		case 37:
			sizeTriple[0] = 6;
			break;

		case 38:
		case 39:
		case 40:
		case 41:
			sizeTriple[0] = 17;
			sizeTriple[1] = 33;
			break;

		case 42:
		case 43:
		case 44:
		case 45:
			sizeTriple[0] = 19;
			sizeTriple[1] = 30;
			break;

		case 46:
		case 47:
		case 48:
		case 49:
			sizeTriple[0] = 20;
			sizeTriple[1] = 36;
			break;

		case 59:
			sizeTriple[0] = 55;
			sizeTriple[1] = 12;
			break;

		case 60:
			sizeTriple[0] = 35;
			sizeTriple[1] = 18;
			break;

		case 61:
			sizeTriple[0] = 25;
			sizeTriple[1] = 25;
			break;

		case 62:
			sizeTriple[0] = 15;
			sizeTriple[1] = 15;
			break;

		case 63:
			sizeTriple[0] = 3;
			break;

		case 64:
			sizeTriple[0] = 2;
			break;

		case 65:
			sizeTriple[0] = 5;
			break;

		case 69:
			sizeTriple[0] = 60;
			sizeTriple[1] = 30;
			break;

		case 71:
			sizeTriple[0] = 48;
			sizeTriple[1] = 10;
			break;

		case 72:
			sizeTriple[0] = 60;
			sizeTriple[1] = 20;
			break;

		case 74:
			sizeTriple[0] = 38;
			sizeTriple[1] = 28;
			break;

		case 76:
			sizeTriple[0] = 40;
			sizeTriple[1] = 20;
			break;

		case 87:
			sizeTriple[0] = 12;
			break;

		case 88:
			sizeTriple[0] = 19;
			break;

		case 89:
			sizeTriple[0] = 80;
			sizeTriple[1] = 15;
			break;

		case 90:
			sizeTriple[0] = 7;
			break;

		case 91:
			sizeTriple[0] = 60;
			sizeTriple[1] = 26;
			break;

		case 92:
			sizeTriple[0] = 50;
			sizeTriple[1] = 40;
			break;

		case 93:
			sizeTriple[0] = 25;
			sizeTriple[1] = 8;
			sizeTriple[2] = 20;
			break;

		case 94:
			sizeTriple[0] = 14;
			sizeTriple[1] = 10;
			sizeTriple[2] = 40;
			break;

		case 95:
			sizeTriple[0] = 35;
			sizeTriple[1] = 14;
			break;

		case 97:
			sizeTriple[0] = 8;
			break;

		case 98:
			sizeTriple[0] = 8;
			break;

		case 99:
			sizeTriple[0] = 25;
			sizeTriple[1] = 16;
			break;

		case 100:
			sizeTriple[0] = 25;
			sizeTriple[1] = 12;
			sizeTriple[2] = 30;
			break;

		case 101:
			sizeTriple[0] = 3;
			break;

		default:
			// Ids 9–28 and 103–105, the type-1 ids, get {14, 0, 0}; any other unlisted id,
			// including every negative byte, keeps the zeros set above.
			if (id >= 9 && id <= 28 || id >= 103 && id <= 105) {
				sizeTriple[0] = 14;
				sizeTriple[1] = 0;
			}
			break;
		}
		return sizeTriple;
	}

	/**
	 * Seven ids are listed; every other id gives {0, 1}, not {0, 0}. getBounds returns the same
	 * values for every id but in its own buffer.
	 */
	public static int[] getExtras(byte id) {
		switch (id) {
		case 36:
			extraPair[0] = 9;
			extraPair[1] = 78;
			break;

		case 37:
			extraPair[0] = 13;
			extraPair[1] = 64;
			break;

		case 59:
			extraPair[0] = 31;
			extraPair[1] = 49;
			break;

		case 63:
			extraPair[0] = 9;
			extraPair[1] = 33;
			break;

		case 64:
			extraPair[0] = 8;
			extraPair[1] = 28;
			break;

		case 65:
			extraPair[0] = 16;
			extraPair[1] = 24;
			break;

		case 90:
			extraPair[0] = 25;
			extraPair[1] = 67;
			break;

		default:
			extraPair[0] = 0;
			extraPair[1] = 1;
			break;
		}
		return extraPair;
	}

	/**
	 * Returns {image id, frame, flags} for regions 1, 2 and 3; any other region goes straight to
	 * the shared table. Each region case resets all three slots, and the shared table never sets
	 * flags, so flags stay 0 unless a region entry sets them. Example: region 2, id 56 gives {34,
	 * 0, 2}; region 1, id 12 misses its region table and gets {92, 7, 0} from the shared one.
	 */
	public static int[] getImageRegion(int region, byte id) throws BuildingException {
		switch (region) {
		default:
			imageTriple[0] = -1;
			imageTriple[1] = 0;
			imageTriple[2] = 0;
			break;

		case 1:
			imageTriple[0] = -1;
			imageTriple[1] = 0;
			imageTriple[2] = 0;
			switch (id) {
			case 1:
				imageTriple[0] = 22;
				break;

			case 2:
				imageTriple[0] = 39;
				break;

			case 3:
				imageTriple[0] = 38;
				break;

			case 5:
				imageTriple[0] = 37;
				break;

			case 6:
				imageTriple[0] = 38;
				// Flag value 2 appears only for ids 6, 8, 56, 58, 84 and 86, and each reuses the
				// image number of another id in its region; here 6 shares 38 with id 3.
				imageTriple[2] = 2;
				break;

			case 7:
				imageTriple[0] = 36;
				break;

			case 8:
				imageTriple[0] = 36;
				imageTriple[2] = 2;
				break;

			case 29:
				imageTriple[0] = 116;
				imageTriple[1] = 0;
				break;

			case 31:
				imageTriple[0] = 144;
				break;

			case 32:
				imageTriple[0] = 159;
				break;

			case 33:
				imageTriple[0] = 136;
				imageTriple[1] = 0;
				break;

			case 35:
				imageTriple[0] = 75;
				break;

			case 36:
				imageTriple[0] = 91;
				imageTriple[1] = 0;
				break;

			case 37:
				imageTriple[0] = 95;
				break;
			}
			break;

		case 2:
			imageTriple[0] = -1;
			imageTriple[1] = 0;
			imageTriple[2] = 0;
			switch (id) {
			case 51:
				imageTriple[0] = 21;
				break;

			case 52:
				imageTriple[0] = 35;
				break;

			case 53:
				imageTriple[0] = 34;
				break;

			case 55:
				imageTriple[0] = 33;
				break;

			case 56:
				imageTriple[0] = 34;
				imageTriple[2] = 2;
				break;

			case 57:
				imageTriple[0] = 32;
				break;

			case 58:
				imageTriple[0] = 32;
				imageTriple[2] = 2;
				break;

			case 59:
				imageTriple[0] = 89;
				break;

			case 60:
				imageTriple[0] = 138;
				imageTriple[1] = 0;
				break;

			case 61:
				imageTriple[0] = 143;
				imageTriple[1] = 0;
				break;

			case 62:
				imageTriple[0] = 160;
				break;

			case 63:
				imageTriple[0] = 126;
				break;

			case 64:
				imageTriple[0] = 137;
				break;

			case 65:
				imageTriple[0] = 140;
				imageTriple[1] = 0;
				break;

			case 66:
				imageTriple[0] = 84;
				break;

			case 67:
				imageTriple[0] = 96;
				break;

			case 68:
				imageTriple[0] = 72;
				imageTriple[1] = 0;
				break;

			case 69:
				imageTriple[0] = 90;
				break;

			case 71:
				imageTriple[0] = 113;
				imageTriple[1] = 0;
				break;

			case 72:
				imageTriple[0] = 107;
				imageTriple[1] = 0;
				break;

			case 74:
				imageTriple[0] = 117;
				imageTriple[1] = 0;
				break;

			case 76:
				imageTriple[0] = 131;
				break;

			case 78:
				imageTriple[0] = 74;
				break;
			}
			break;

		case 3:
			imageTriple[0] = -1;
			imageTriple[1] = 0;
			imageTriple[2] = 0;
			switch (id) {
			case 79:
				imageTriple[0] = 20;
				break;

			case 80:
				imageTriple[0] = 31;
				break;

			case 81:
				imageTriple[0] = 30;
				break;

			case 83:
				imageTriple[0] = 29;
				break;

			case 84:
				imageTriple[0] = 30;
				imageTriple[2] = 2;
				break;

			case 85:
				imageTriple[0] = 28;
				break;

			case 86:
				imageTriple[0] = 28;
				imageTriple[2] = 2;
				break;

			case 87:
				imageTriple[0] = 111;
				imageTriple[1] = 0;
				break;

			case 88:
				imageTriple[0] = 97;
				break;

			case 89:
				imageTriple[0] = 106;
				imageTriple[1] = 0;
				break;

			case 90:
				imageTriple[0] = 88;
				imageTriple[1] = 0;
				break;

			case 91:
				imageTriple[0] = 112;
				imageTriple[1] = 0;
				break;

			case 92:
				imageTriple[0] = 100;
				break;

			case 93:
				imageTriple[0] = 119;
				break;

			case 94:
				imageTriple[0] = 162;
				break;

			case 95:
				imageTriple[0] = 141;
				imageTriple[1] = 0;
				break;

			case 96:
				imageTriple[0] = 73;
				imageTriple[1] = 0;
				break;

			case 97:
				imageTriple[0] = 151;
				imageTriple[1] = 0;
				break;
			}
			break;
		}
		// ids without a region-specific image fall back to the shared images
		if (imageTriple[0] == -1) {
			// Ids 9–28 and 103–105 all use image 92 and differ only in frame, which runs from 0 to
			// 7 across the groups; for example id 20 gives {92, 4, 0}.
			switch (id) {
			case 9:
			case 10:
			case 11:
				imageTriple[0] = 92;
				imageTriple[1] = 2;
				break;

			case 12:
				imageTriple[0] = 92;
				imageTriple[1] = 7;
				break;

			case 13:
			case 14:
			case 15:
			case 16:
				imageTriple[0] = 92;
				imageTriple[1] = 6;
				break;

			case 17:
			case 18:
			case 19:
				imageTriple[0] = 92;
				imageTriple[1] = 1;
				break;

			case 20:
			case 21:
			case 22:
				imageTriple[0] = 92;
				imageTriple[1] = 4;
				break;

			case 23:
			case 24:
			case 25:
				imageTriple[0] = 92;
				imageTriple[1] = 3;
				break;

			case 26:
			case 27:
			case 28:
				imageTriple[0] = 92;
				imageTriple[1] = 0;
				break;

			case 34:
				imageTriple[0] = 152;
				imageTriple[1] = 0;
				break;

			case 38:
				imageTriple[0] = 56;
				imageTriple[1] = 0;
				break;

			case 39:
				imageTriple[0] = 57;
				imageTriple[1] = 0;
				break;

			case 40:
				imageTriple[0] = 58;
				imageTriple[1] = 0;
				break;

			case 41:
				imageTriple[0] = 55;
				imageTriple[1] = 0;
				break;

			case 42:
				imageTriple[0] = 48;
				imageTriple[1] = 0;
				break;

			case 43:
				imageTriple[0] = 49;
				imageTriple[1] = 0;
				break;

			case 44:
				imageTriple[0] = 50;
				imageTriple[1] = 0;
				break;

			case 45:
				imageTriple[0] = 47;
				imageTriple[1] = 0;
				break;

			case 46:
				imageTriple[0] = 52;
				imageTriple[1] = 0;
				break;

			case 47:
				imageTriple[0] = 53;
				imageTriple[1] = 0;
				break;

			case 48:
				imageTriple[0] = 54;
				imageTriple[1] = 0;
				break;

			case 49:
				imageTriple[0] = 51;
				imageTriple[1] = 0;
				break;

			case 98:
				imageTriple[0] = 146;
				imageTriple[1] = 0;
				break;

			case 99:
				imageTriple[0] = 150;
				imageTriple[1] = 0;
				break;

			case 100:
				imageTriple[0] = 130;
				imageTriple[1] = 0;
				break;

			case 101:
				imageTriple[0] = 163;
				imageTriple[1] = 0;
				break;

			case 103:
			case 104:
			case 105:
				imageTriple[0] = 92;
				imageTriple[1] = 5;
				break;

			default:
				break;
			}
		}
		// Id 30 reaches this throw in every region: it has a type, offsets and sizes, but no entry
		// in either image table.
		if (imageTriple[0] == -1) throw new BuildingException((new StringBuffer()).append("No image for id=").append(id).append(" , region=").append(region).toString());
		else return imageTriple;
	}

	/**
	 * Returns {image, 0} for the same seven ids that getExtras lists, and {-1, -1} for all others.
	 * It never throws, so a first element of -1 is the only sign that there is no image.
	 */
	public static int[] getFrameImage(byte id) {
		switch (id) {
		case 36:
		case 37:
			imagePair[0] = 145;
			imagePair[1] = 0;
			break;

		case 59:
			imagePair[0] = 147;
			imagePair[1] = 0;
			break;

		case 63:
		case 64:
		case 65:
			imagePair[0] = 167;
			imagePair[1] = 0;
			break;

		case 90:
			imagePair[0] = 155;
			imagePair[1] = 0;
			break;

		default:
			imagePair[0] = -1;
			imagePair[1] = -1;
			break;
		}
		return imagePair;
	}

	// The members below come from the 240x432 build's copy of this class; getImageIds gives ids of
	// its sprite table (SpriteTable.SPRITES).
	// Lookup tables for the road-side objects: types, offsets, sizes, bounds and images.
	// The returned arrays are shared buffers that are overwritten on every call.

	public static int[] getBounds( byte ID ) {
		// Each branch writes both slots, so for every id the result equals getExtras, with {0, 1}
		// as the default.
		switch( ID )	{
			case 36: pairBuf[0] = 9; pairBuf[1] = 78; break;
			case 37: pairBuf[0] = 13; pairBuf[1] = 64; break;
			case 59: pairBuf[0] = 31; pairBuf[1] = 49; break;
			case 63: pairBuf[0] = 9; pairBuf[1] = 33; break;
			case 64: pairBuf[0] = 8; pairBuf[1] = 28; break;
			case 65: pairBuf[0] = 16; pairBuf[1] = 24; break;
			case 90: pairBuf[0] = 25; pairBuf[1] = 67; break;
			default:	
			pairBuf[0] = 0; 
			pairBuf[1] = 1; 
		}
		return pairBuf;
	}


	// returns {image id, frame, flags}; region specific images first, then the shared ones
	public static int[] getImageIds(int region, byte ID) 
	throws BuildingException {
		// Regions 1 to 3 look up their own IDs first; an ID missing from a region's table falls
		// through to the shared table below, so getImageIds(1, (byte)51) ends in
		// BuildingException.
		switch (region) {
		// The reset to -1 matters because the shared fallback below runs only when imageBuf[0] is
		// still -1, and it writes only the first two slots.
		case 1:
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;

			// IDs listed but lacking an image throw IllegalArgumentException, which is unchecked
			// and not a BuildingException, so callers catching only the latter do not see it.
			switch( ID )	{
			case 1: 
			imageBuf[0] = 26; 
			break;
			case 2: 
			imageBuf[0] = 41; 
			break;
			case 3: 
			imageBuf[0] = 40; 
			break;
			case 5: 
			imageBuf[0] = 39; 
			break;
			case 6: 
			imageBuf[0] = 40; 
			imageBuf[2] = 2; 
			break;
			case 7: 
			imageBuf[0] = 38; 
			break;
			case 8: 
			imageBuf[0] = 38; 
			imageBuf[2] = 2; 
			break;
			case 29: 
			imageBuf[0] = 109; 
			imageBuf[1] = 0; 
			break;
			case 31: 
				// Compare getImageIds(2, (byte)31): region 2 has no case for 31, so the lookup
				// reaches the shared table, misses and throws BuildingException instead.
				throw new IllegalArgumentException( "STONE1 not available" ); 
			case 32: 
				throw new IllegalArgumentException( "STONE2 not available" ); 
			case 33: 
			imageBuf[0] = 127; 
			imageBuf[1] = 0; 
			break;
			case 35: 
				throw new IllegalArgumentException( "TRASS1 not available" ); 
			case 36: 
			imageBuf[0] = 88;
			imageBuf[1] = 0; 
			break; 
			case 37: 
				throw new IllegalArgumentException( "TREE2 not available" ); 
			// This empty default leaves imageBuf[0] at -1, which sends the id on to the shared
			// table.
			default:
		}
			break;

		case 2: 
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;		

			// Eight ids here (59, 62, 64, 66, 67, 69, 76, 78) throw instead of returning an image,
			// and 56 and 58 get flag 2 with the images of 53 and 57.
			switch( ID )	{
			case 51:
			imageBuf[0] = 25; 
			break;
			case 52:
			imageBuf[0] = 37; 
			break;
			case 53:
			imageBuf[0] = 36; 
			break;
			case 55:
			imageBuf[0] = 35; 
			break;
			case 56:
			imageBuf[0] = 36; 
			imageBuf[2] = 2; 
			break;
			case 57:
			imageBuf[0] = 34; 
			break;
			case 58:
			imageBuf[0] = 34; 
			imageBuf[2] = 2; 
			break;
			case 59:
			throw new IllegalArgumentException( "BUSH1 not available" ); 
			case 60: 
			imageBuf[0] = 128;
			imageBuf[1] = 0;
			break;
			case 61: 
			imageBuf[0] = 133;
			imageBuf[1] = 0;
			break;
			case 62:
			throw new IllegalArgumentException( "BUSH4 not available" ); 
			case 63:
			imageBuf[0] = 118; 
			break;
			case 64:
			throw new IllegalArgumentException( "CACTUS2 not available" ); 
			case 65:
			imageBuf[0] = 130; 
			imageBuf[1] = 0;
			break;
			case 66:
			throw new IllegalArgumentException( "DRYGROUND1 not available" ); 
			case 67:
			throw new IllegalArgumentException( "DRYGROUND2 not available" ); 
			case 68:
			imageBuf[0] = 75;
			imageBuf[1] = 0;
			break;
			case 69:
			throw new IllegalArgumentException( "ROCK1 not available" ); 
			case 71: {
				imageBuf[0] = 106;
				imageBuf[1] = 0;
			} break;
			case 72:
			imageBuf[0] = 99;
			imageBuf[1] = 0;
			break; 
			case 74:
			{
				imageBuf[0] = 110; 
				imageBuf[1] = 0;
			} break;
			case 76:
			throw new IllegalArgumentException( "SANDSTONE5 not available" ); 
			case 78:
			throw new IllegalArgumentException( "TRASS2 not available" ); 
			default:
			}
			break;

		case 3: 
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;

			// Ids 88, 92, 93, 94 and 96 throw here; 84 and 86 get flag 2 with the images of 81 and
			// 85.
			switch( ID )	{
			case 79:
				imageBuf[0] = 24; 
				break;
			case 80:
				imageBuf[0] = 33; 
				break;
			case 81:
				imageBuf[0] = 32; 
				break;
			case 83:
				imageBuf[0] = 31; 
				break;
			case 84:
				imageBuf[0] = 32; 
				imageBuf[2] = 2; 
				break;
			case 85:
				imageBuf[0] = 30; 
				break;
			case 86:
				imageBuf[0] = 30; 
				imageBuf[2] = 2; 
				break;
			case 87: 
				imageBuf[0] = 104; 
				imageBuf[1] = 0; 
			break;
			case 88: 
				throw new IllegalArgumentException( "CHOINKA2 not available");
			case 89: 
			imageBuf[0] = 98;
			imageBuf[1] = 0; 
			break;
			case 90:
			imageBuf[0] = 87;
			imageBuf[1] = 0; 
			break;
			case 91:
				imageBuf[0] =    105; 
				imageBuf[1] = 0; 
			break;
			case 92:
				throw new IllegalArgumentException( "ZASPA2 not available");
			case 93:
				throw new IllegalArgumentException( "ZASPA3 not available");
			case 94:
				throw new IllegalArgumentException( "ZASPA4 not available");
			case 95: {
				imageBuf[0] = 131; 
				imageBuf[1] = 0; 
				break;
			} 
			case 96:
				throw new IllegalArgumentException( "TRASS3 not available");
			case 97:
			imageBuf[0] = 138; 
			imageBuf[1] = 0; 
			break;
			default:
			} // switch....
			break;

		// Regions outside 1 to 3, including 0 and negative values, are answered only by the shared
		// table below.
		default:
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;
			break;
		} // case...
		// This shared fallback uses image 89 where getImageRegion uses 92 for the multi-frame ids,
		// with the same frame for each id. Ids 38–41 give the same images, 56, 57, 58 and 55, in
		// both methods, while the other entries differ.
		if (imageBuf[0]==-1) {
			switch( ID ) 	{
			case 9:
			case 10:
			case 11:
			imageBuf[0] = 89; 
			imageBuf[1] = 2; 
			break;
			case 12:
			imageBuf[0] = 89; 
			imageBuf[1] = 7; 
			break;
			case 13:
			case 14:
			case 15:
			case 16:
			imageBuf[0] = 89; 
			imageBuf[1] = 6; 
			break;
			case 17:
			case 18:
			case 19:
			imageBuf[0] = 89; 
			imageBuf[1] = 1; 
			break;
			case 20:
			case 21:
			case 22:
			imageBuf[0] = 89; 
			imageBuf[1] = 4; 
			break;
			case 23:
			case 24:
			case 25:
			imageBuf[0] = 89; 
			imageBuf[1] = 3; 
			break;
			case 26:
			case 27:
			case 28:
			imageBuf[0] = 89; 
			imageBuf[1] = 0; 
			break;
			case 34:
			imageBuf[0] = 139; 
			imageBuf[1] = 0; 
			break;
			case 38:
			imageBuf[0] = 56; 
			imageBuf[1] = 0; 
			break;
			case 39:
			imageBuf[0] = 57; 
			imageBuf[1] = 0; 
			break;
			case 40:
			imageBuf[0] = 58; 
			imageBuf[1] = 0; 
			break;
			case 41:
			imageBuf[0] = 55; 
			imageBuf[1] = 0; 
			break;
			case 42:
			imageBuf[0] = 46; 
			imageBuf[1] = 0; 
			break;
			case 43:
			imageBuf[0] = 47; 
			imageBuf[1] = 0; 
			break;
			case 44:
			imageBuf[0] = 48; 
			imageBuf[1] = 0; 
			break;
			case 45:
			imageBuf[0] = 45; 
			imageBuf[1] = 0; 
			break;
			case 46:
			imageBuf[0] = 50; 
			imageBuf[1] = 0; 
			break;
			case 47:
			imageBuf[0] = 51; 
			imageBuf[1] = 0; 
			break;
			case 48:
			imageBuf[0] = 52; 
			imageBuf[1] = 0; 
			break;
			case 49:
			imageBuf[0] = 49; 
			imageBuf[1] = 0; 
			break;
			case 98:
			imageBuf[0] = 134; 
			imageBuf[1] = 0; 
			break;
			case 99:
			imageBuf[0] = 137; 
			imageBuf[1] = 0; 
			break;
			case 100:
			imageBuf[0] = 122; 
			imageBuf[1] = 0; 
			break;
			case 101:
			imageBuf[0] = 147; 
			imageBuf[1] = 0; 
			break;
			case 103:
			case 104:
			case 105:
			imageBuf[0] = 89; 
			imageBuf[1] = 5; 
			break;
			default:
			} // switch...
		}
		// For example getImageIds(0, (byte)35) reaches this throw, whereas getImageIds(1,
		// (byte)35) leaves earlier with IllegalArgumentException.
		if (imageBuf[0]==-1) throw new BuildingException( "No image for id="+ID+" , region="+region );
		return imageBuf;
	}

	/**
	 * Ignores ID and returns {-1, -1} on every call; the byte casts keep -1 unchanged. Both slots
	 * are rewritten each time, so the result is correct even if a caller wrote into the previous
	 * one.
	 */
	public static int[] getEmptyRegion( byte ID ) {
		emptyBuf[0] = (byte)-1;
		emptyBuf[1] = (byte)-1;
		return emptyBuf;
	}


	/**
	 * Gives the same type as getObjectTypeForId for every id; only the way the error message is
	 * built differs.
	 */
	public static int getObjectType( byte ID ) throws BuildingException {
		switch( ID ) {
		case 9: 	case 10: 
		case 11: 	case 12: 
		case 13: 	case 14: 
		case 15: 	case 16: 
		case 17: 	case 18: 
		case 19: 	case 20: 
		case 21: 	case 22: 
		case 23: 	case 24: 
		case 25: 	case 26: 
		case 27: 	case 28: 
		case 103: 
		case 104: 
		case 105: 
			return 1;
			
		case 29: 
		case 66: 
		case 67: 
		case 68: 
			return 6;

		case 30: 
		case 31: 
		case 32: 
		case 33: 
		case 59: 
		case 69: 
		case 71: 
		case 72: 
		case 74: 
		case 76: 
		case 89: 
		case 93: 
		case 94: 
		case 95: 
		case 99: 
		case 100: 
			return 3;

		case 34: 
		case 36: 
		case 37: 
		case 63: 
		case 64: 
		case 65: 
		case 87: 
		case 88: 
		case 90: 
		case 97: 
		case 98: 
		case 101: 
			return 4;

		case 60: 
		case 61: 
		case 62: 
		case 91: 
		case 92: 
			return 5;

		// Ids 1–8, 35, 38–58, unlisted values above 58 such as 70 or 102, and all negative bytes
		// throw here.
		default: 
			throw new BuildingException( "No object type for id="+ID );
		}
	}

}
