package com.lannolor.deathrace;

import unnamed.BuildingTypeException;

// Lookup tables for the road-side objects: types, offsets, sizes, bounds and images.
// The returned arrays are shared buffers that are overwritten on every call.
public abstract class ObjectTables {

	/**
	 * Each method owns one buffer, so results of different methods never overwrite each other;
	 * copy a result before calling the same method again.
	 */
	private static final int[] sizeBuf = new int[3];
	private static final int[] offsetBuf = new int[2];
	private static final int[] imageBuf = new int[3];
	private static final int[] pairBuf = new int[2];
	private static final int[] emptyBuf = new int[2];
	
	/**
	 * Every case writes both entries, so no value survives from an earlier call; unlisted IDs give
	 * {0, 0}.
	 */
	public static int[] getOffsets( byte ID ) {
		switch( ID ) 	{
		case 30:
			offsetBuf[0] = 0;  offsetBuf[1] = 20; break;
		case 31:
			offsetBuf[0] = 0;  offsetBuf[1] = 4; break;
		case 32:
			offsetBuf[0] = 0;  offsetBuf[1] = 3; break;
		case 33:
			offsetBuf[0] = 0;  offsetBuf[1] = 3; break;
		case 34:
			offsetBuf[0] =-2;  offsetBuf[1] = 4; break;
		case 36:
			offsetBuf[0] = 0; offsetBuf[1] = 37;	break;
		case 37:
			offsetBuf[0] = 0; offsetBuf[1] = 23;	break;
		case 59:
			offsetBuf[0] = 15; offsetBuf[1] = 14;	break;
		case 60:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 61:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 62:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 63:
			offsetBuf[0] = 0; offsetBuf[1] = 15;	break;
		case 64:
			offsetBuf[0] = 0; offsetBuf[1] = 12;	break;
		case 65:
			offsetBuf[0] = 0; offsetBuf[1] = 11;	break;
		case 69:
			offsetBuf[0] = 10; offsetBuf[1] = 0;	break;
		case 71:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 72:
			offsetBuf[0] = 0; offsetBuf[1] = 10;	break;
		case 74:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 76:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 87:
			offsetBuf[0] = 0; offsetBuf[1] = 6;	break;
		case 88:
			offsetBuf[0] = 0; offsetBuf[1] = 10;	break;
		case 89:
			offsetBuf[0] = 0; offsetBuf[1] = 7;	break;
		case 90:
			offsetBuf[0] = 0; offsetBuf[1] = 30;	break;
		case 91:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 92:
			offsetBuf[0] = -10; offsetBuf[1] = 0;	break;
		case 93:
			offsetBuf[0] = 0; offsetBuf[1] = 5;	break;
		case 94:
			offsetBuf[0] = 2; offsetBuf[1] = 1;	break;
		case 95:
			offsetBuf[0] = 0; offsetBuf[1] = 3;	break;
		case 97:
			offsetBuf[0] = 0; offsetBuf[1] = 4;	break;
		case 98:
			offsetBuf[0] = 0; offsetBuf[1] = 0;	break;
		case 99:
			offsetBuf[0] = 0; offsetBuf[1] = 4;	break;
		case 100:
			offsetBuf[0] = 2; offsetBuf[1] = 4;	break;
		case 101:
			offsetBuf[0] = 0; offsetBuf[1] = 8;	break;
		default:
			offsetBuf[0] = 0; offsetBuf[1] = 0;
		}
		return offsetBuf;
	}

	
	/**
	 * All three entries are cleared first because most cases set only one or two of them.
	 */
	public static int[] getSizes( byte ID ) {
		sizeBuf[0] = 0;
		sizeBuf[1] = 0;
		sizeBuf[2] = 0;
		switch( ID ) {
			case 30:
			sizeBuf[0] = 128; sizeBuf[1] = 16;	break;
			case 31:
			sizeBuf[0] = 24; sizeBuf[1] = 7;	break;
			case 32:
			sizeBuf[0] = 16; sizeBuf[1] = 4;	break;
			case 33:
			sizeBuf[0] = 30; sizeBuf[1] = 5;	break;
			case 34:
			sizeBuf[0] = 6;
			break;
			case 36:
			sizeBuf[0] = 7;
			break;
			case 37:
			sizeBuf[0] = 6;
			break;
			case 38:
			case 39:
			case 40:
			case 41:
			sizeBuf[0] = 17; sizeBuf[1] = 33;	break;
			case 42:
			case 43:
			case 44:
			case 45:
			sizeBuf[0] = 19; sizeBuf[1] = 30;	break;
			case 46:
			case 47:
			case 48:
			case 49:
			sizeBuf[0] = 20; sizeBuf[1] = 36;	break;
			case 59:
			sizeBuf[0] = 55; sizeBuf[1] = 12; break;
			case 60:
			sizeBuf[0] = 35; sizeBuf[1] = 18; break;
			case 61:
			sizeBuf[0] = 25; sizeBuf[1] = 25; break;
			case 62:
			sizeBuf[0] = 15; sizeBuf[1] = 15; break;
			case 63:
			sizeBuf[0] = 3; break;
			case 64:
			sizeBuf[0] = 2; break;
			case 65:
			sizeBuf[0] = 5; break;
			case 69:
			sizeBuf[0] = 60; sizeBuf[1] = 30; break;
			case 71:
			sizeBuf[0] = 48; sizeBuf[1] = 10; break;
			case 72:
			sizeBuf[0] = 60; sizeBuf[1] = 20; break;
			case 74:
			sizeBuf[0] = 38; sizeBuf[1] = 28; break;
			case 76:
			sizeBuf[0] = 40; sizeBuf[1] = 20; break;
			case 87:
			sizeBuf[0] = 12; break;
			case 88:
			sizeBuf[0] = 19; break;
			case 89:
			sizeBuf[0] = 80; sizeBuf[1] = 15; break;
			case 90:
			sizeBuf[0] = 7; break;
			case 91:
			sizeBuf[0] = 60; sizeBuf[1] = 26; break;
			case 92:
			sizeBuf[0] = 50; sizeBuf[1] = 40; break;
			case 93:
			sizeBuf[0] = 25; sizeBuf[1] = 8;
			// Only IDs 93, 94 and 100 set a third size value; all others leave it 0.
			sizeBuf[2] = 20; 
			break;
			case 94:
			sizeBuf[0] = 14; sizeBuf[1] = 10;
			sizeBuf[2] = 40; 
			break;
			case 95:
			sizeBuf[0] = 35; sizeBuf[1] = 14; break;
			case 97:
			sizeBuf[0] = 8; break;
			case 98:
			sizeBuf[0] = 8; break;
			case 99:
			sizeBuf[0] = 25; sizeBuf[1] = 16; break;
			case 100:
			sizeBuf[0] = 25; sizeBuf[1] = 12;
			sizeBuf[2] = 30; 
			break;
			case 101:
			sizeBuf[0] = 3; break;
			default:
			// && binds tighter than ||, so this tests the two ranges 9..28 or 103..105, the same
			// IDs that getObjectType maps to 1.
			if ((ID>=9) && (ID<=28) || (ID>=103) && (ID<=105)) {
				sizeBuf[0] = 14;
				sizeBuf[1] = 0;
			} 
			break;
		}
		return sizeBuf;
	}


	/**
	 * Only seven IDs have their own pair; unlisted IDs give {0, 1}, not {0, 0}.
	 */
	public static int[] getBounds( byte ID ) {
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
	throws BuildingTypeException {
		// Regions 1 to 3 look up their own IDs first; an ID missing from a region's table falls
		// through to the shared table below, so getImageIds(1, (byte)51) ends in
		// BuildingTypeException.
		switch (region) {
		case 1:
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;

			// IDs listed but lacking an image throw IllegalArgumentException, which is unchecked
			// and not a BuildingTypeException, so callers catching only the latter do not see it.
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
			// ID 6 reuses the image of ID 3 with flag 2; IDs 8, 56, 58, 84 and 86 follow the same
			// pattern.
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
			default:
		}
			break;

		case 2: 
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			imageBuf[2] = 0;		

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

		default:
			// Only image id and frame are reset here; the flag entry keeps whatever the previous
			// call left.
			imageBuf[0] = -1;
			imageBuf[1] = 0;
			break;
		} // case...
		// Reached when the region table found nothing, including unknown regions; a
		// region-specific match is never overridden by this table.
		if (imageBuf[0]==-1) {
			// IDs 9..28 and 103..105 all share image 89 and differ only in frame, e.g. ID 12 gives
			// image 89, frame 7.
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
		// -1 here means neither table knew the ID for this region.
		if (imageBuf[0]==-1) throw new BuildingTypeException( "No image for id="+ID+" , region="+region );
		return imageBuf;
	}

	/**
	 * The ID is ignored; the result is always {-1, -1}, and the byte cast leaves -1 unchanged.
	 */
	public static int[] getEmptyRegion( byte ID ) {
		emptyBuf[0] = (byte)-1;
		emptyBuf[1] = (byte)-1;
		return emptyBuf;
	}


	/**
	 * Types returned are 1, 3, 4, 5 and 6; 2 is never returned. IDs that do have region images,
	 * such as 1, 51 or 79, still throw here.
	 */
	public static int getObjectType( byte ID ) throws BuildingTypeException {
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
			// Same IDs that get the default width 14 in getSizes and image 89 in getImageIds.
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

		default: 
			throw new BuildingTypeException( "No object type for id="+ID );
		}
	}

} // class ObjectTables
