/*
 * Maps a byte object id to fixed layout data: a shape type, a drawing offset, up to three extent
 * values, a width and height, and an image id with frame and flag chosen per region. Each lookup
 * is a switch over literal ids that writes into its own static array and returns that array, so
 * the numbers stay valid only until the same lookup runs again. getObjectType and getImageIds
 * throw BuildingException for ids they do not know, and getImageIds also throws
 * IllegalArgumentException for some region ids, while getOffsets, getExtents and getSizes fall
 * back to defaults. The tables cover overlapping but different id sets, and no call order between
 * the lookups is required.
 */
package com.lannolor.deathrace;

import unnamed.BuildingException;

/**
 * Every lookup fills a static buffer and returns that same array. The next call of the same lookup
 * overwrites what an earlier caller still holds, and two threads calling it see each other's
 * values. Copy the numbers before the next lookup.
 */
public abstract class TileTable {
    /**
     * Written only by getOffsets, x in slot 0 and y in slot 1. Because each lookup owns its
     * buffer, calling getExtents or getSizes leaves a held offsets result unchanged.
     */
    private static final int[] offsetBuf = new int[2];
    /**
     * Written only by getSizes, width in slot 0 and height in slot 1; every branch of getSizes
     * writes both slots.
     */
    private static final int[] sizeBuf = new int[2];

    /**
     * Only ids 93, 94 and 100 set the third slot; every other id leaves it at 0.
     */
    private static final int[] extentBuf = new int[3];

    /**
     * The slots are image id, frame and flag. A -1 in slot 0 means no image has been found yet.
     */
    private static final int[] imageIdBuf = new int[3];
    /**
     * Kept apart from imageIdBuf, so a getNoImage result and a getImageIds result can be held side
     * by side without one overwriting the other.
     */
    private static final int[] noImageBuf = new int[2];

    // Returns the shape type of an object id; unknown ids are rejected
    public static int getObjectType(byte objectId) throws BuildingException {
        // Ids are bytes, so only -128..127 reach here. Ids 9–28 and 103–105 are type 1. Any
        // unlisted id ends in the BuildingException below, including negative ids and ids such as
        // 1–8, 35 and 38–49 that the other lookups accept.
        switch (objectId) {
            // Ids 9–28 and 103–105 form the type-1 group. getExtents and getImageIds test the same
            // two ranges in their own code, so adding or removing an id here leaves those lookups
            // unchanged unless they are edited as well.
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
            // Type 6 ids 29 and 66–68 have no case in getOffsets, getExtents or getSizes, so those
            // lookups give them (0, 0), (0, 0, 0) and (0, 1).
            case 29:
            case 66:
            case 67:
            case 68:
                return 6;
            // Every type-3 id except 30 has two extent values in getExtents, and 93, 94 and 100
            // have three; id 30 has no extent case and gets all zeros.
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
            // Each type-4 id has exactly one extent value in getExtents, slot 0 only, for example
            // 9 for id 34 and 4 for id 101.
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
            // The five type-5 ids each have two extent values, such as (46, 20) for id 60. No id
            // in this switch returns 2, so the possible results are 1, 3, 4, 5 and 6.
            case 60:
            case 61:
            case 62:
            case 91:
            case 92:
                return 5;

        }
        // Reached for every id not matched above. The id is concatenated as a signed byte, so a
        // negative id appears with its minus sign in the message.
        throw new BuildingException("No object type for id=" + objectId);
    }

    // Drawing offset (x, y) of an object; the returned array is shared
    public static int[] getOffsets(byte objectId) {
        // The reset means an id without a case gets (0, 0), not the previous caller's offsets.
        // This lookup never throws, even for ids unknown to getObjectType.
        offsetBuf[0] = 0;
        offsetBuf[1] = 0;
        switch (objectId) {
            // Cases that write (0, 0), namely 61, 62, 71, 74, 76 and 91, give the same result the
            // default would.
            case 31:
                offsetBuf[0] = 0;
                offsetBuf[1] = 5;
                break;
            case 32:
                offsetBuf[0] = 0;
                offsetBuf[1] = 3;
                break;
            case 33:
                offsetBuf[0] = 0;
                offsetBuf[1] = 3;
                break;
            case 34:
                offsetBuf[0] = -5;
                offsetBuf[1] = 6;
                break;
            // The largest y shifts are 56 for id 36 and 48 for id 90; across all cases x stays
            // between -10 and 5.
            case 36:
                offsetBuf[0] = -2;
                offsetBuf[1] = 56;
                break;
            case 37:
                offsetBuf[0] = 1;
                offsetBuf[1] = 46;
                break;
            case 59:
                offsetBuf[0] = 5;
                offsetBuf[1] = 13;
                break;
            case 60:
                offsetBuf[0] = 0;
                offsetBuf[1] = 2;
                break;
            case 61:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case 62:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case 63:
                offsetBuf[0] = -2;
                offsetBuf[1] = 18;
                break;
            case 64:
                offsetBuf[0] = -4;
                offsetBuf[1] = 15;
                break;
            case 65:
                offsetBuf[0] = 0;
                offsetBuf[1] = 11;
                break;
            case 69:
                offsetBuf[0] = 0;
                offsetBuf[1] = 10;
                break;
            case 71:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case 72:
                offsetBuf[0] = 0;
                offsetBuf[1] = 10;
                break;
            case  74:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case  76:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case 87:
                offsetBuf[0] = 0;
                offsetBuf[1] = 12;
                break;
            case 88:
                offsetBuf[0] = 0;
                offsetBuf[1] = 19;
                break;
            case 89:
                offsetBuf[0] = -2;
                offsetBuf[1] = 7;
                break;
            case 90:
                offsetBuf[0] = 0;
                offsetBuf[1] = 48;
                break;
            case 91:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
            case 92:
                offsetBuf[0] = -10;
                offsetBuf[1] = 0;
                break;
            case  93:
                offsetBuf[0] = 0;
                offsetBuf[1] = 5;
                break;
            case 94:
                offsetBuf[0] = 2;
                offsetBuf[1] = 1;
                break;
            case 95:
                offsetBuf[0] = 1;
                offsetBuf[1] = 1;
                break;
            case 97:
                offsetBuf[0] = 2;
                offsetBuf[1] = 4;
                break;
            case 98:
                offsetBuf[0] = 0;
                offsetBuf[1] = 9;
                break;
            case 99:
                offsetBuf[0] = 0;
                offsetBuf[1] = 6;
                break;
            case 100:
                offsetBuf[0] =  2;
                offsetBuf[1] = 6;
                break;
            case 101:
                offsetBuf[0] = 0;
                offsetBuf[1] = 12;
                break;
            // Rewrites the zeros already set by the reset. Ids 30, 35, 38–49 and every type-1 id
            // land here and get (0, 0).
            default:
                offsetBuf[0] = 0;
                offsetBuf[1] = 0;
                break;
        }
        // The caller gets offsetBuf itself: getOffsets(36) returns {-2, 56}, and a later
        // getOffsets(37) turns that same array into {1, 46} under the first caller.
        return offsetBuf;
    }

    // Extents of an object (up to three values); the returned array is shared
    public static int[] getExtents(byte objectId) {
        // The reset means ids that fill only one or two slots leave the rest at 0, not at the last
        // call's values. Single-value ids such as 34, 36, 87 or 101 fill slot 0 only.
        extentBuf[0] = 0;
        extentBuf[1] = 0;
        extentBuf[2] = 0;
        // The switch compares the signed byte value, so negative ids match no case, fail the range
        // test in the default and get all zeros.
        switch (objectId) {
            case 31:
                extentBuf[0] = 41;
                extentBuf[1] = 11;
                break;
            case 32:
                extentBuf[0] = 26;
                extentBuf[1] = 8;
                break;
            case 33:
                extentBuf[0] = 44;
                extentBuf[1] = 12;
                break;
            case 34:
                extentBuf[0] = 9;
                break;
            case 36:
                extentBuf[0] = 10;
                break;
            case 37:
                extentBuf[0] = 9;
                break;
            // Each run of four shares one pair: 38–41 give (24, 46), 42–45 give (24, 40) and 46–49
            // give (26, 54).
            case 38:
            case 39:
            case 40:
            case 41:
                extentBuf[0] = 24;
                extentBuf[1] = 46;
                break;
            case  42:
            case  43:
            case  44:
            case  45:
                extentBuf[0] = 24;
                extentBuf[1] = 40;
                break;
            case  46:
            case  47:
            case  48:
            case  49:
                extentBuf[0] = 26;
                extentBuf[1] = 54;
                break;
            case 59:
                extentBuf[0] = 80;
                extentBuf[1] = 25;
                break;
            case 60:
                extentBuf[0] = 46;
                extentBuf[1] = 20;
                break;
            case 61:
                extentBuf[0] = 34;
                extentBuf[1] = 32;
                break;
            case 62:
                extentBuf[0] = 20;
                extentBuf[1] = 20;
                break;
            case  63:
                extentBuf[0] = 5;
                break;
            case  64:
                extentBuf[0] = 5;
                break;
            case  65:
                extentBuf[0] = 8;
                break;
            case 69:
                extentBuf[0] = 94;
                extentBuf[1] = 46;
                break;
            case  71:
                extentBuf[0] = 66;
                extentBuf[1] = 15;
                break;
            case  72:
                extentBuf[0] = 86;
                extentBuf[1] = 32;
                break;
            case  74:
                extentBuf[0] = 54;
                extentBuf[1] = 37;
                break;
            case  76:
                extentBuf[0] = 50;
                extentBuf[1] = 25;
                break;
            case  87:
                extentBuf[0] = 16;
                break;
            case  88:
                extentBuf[0] = 24;
                break;
            case  89:
                extentBuf[0] = 130;
                extentBuf[1] = 20;
                break;
            case  90:
                extentBuf[0] = 10;
                break;
            case  91:
                extentBuf[0] = 80;
                extentBuf[1] = 30;
                break;
            case  92:
                extentBuf[0] = 70;
                extentBuf[1] = 54;
                break;
            // getExtents(93) yields {58, 14, 20}; 94 and 100 follow the same three-slot pattern.
            case  93:
                extentBuf[0] = 58;
                extentBuf[1] = 14;
                extentBuf[2] = 20;
                break;
            case 94:
                extentBuf[0] = 20;
                extentBuf[1] = 14;
                extentBuf[2] = 40;
                break;
            case 95:
                extentBuf[0] = 48;
                extentBuf[1] = 23;
                break;
            case 97:
                extentBuf[0] = 9;
                break;
            case 98:
                extentBuf[0] = 13;
                break;
            case 99:
                extentBuf[0] = 45;
                extentBuf[1] = 30;
                break;
            case 100:
                extentBuf[0] = 48;
                extentBuf[1] = 26;
                extentBuf[2] = 30;
                break;
            case 101:
                extentBuf[0] = 4;
                break;
            default:
                extentBuf[0] = 0;
                extentBuf[1] = 0;
                extentBuf[2] = 0;
                // Ids 9–28 and 103–105, the type-1 ids of getObjectType, get {20, 0, 0}. Every
                // other unlisted id, including 38–49's neighbours outside the cases, gets all
                // zeros.
                if ((objectId >= 9 && objectId <= 28) || (objectId >= 103 && objectId <= 105)) {
                    // Slots 1 and 2 are already zero from the reset, so only slot 0 changes:
                    // getExtents(10) yields {20, 0, 0}, while getExtents(29), just outside the
                    // range, yields {0, 0, 0}.
                    extentBuf[0] = 20;
                    extentBuf[1] = 0;
                }
                break;
        }
        // Because the field itself is returned, a holder of getExtents(93) sees {9, 0, 0} after a
        // later getExtents(34), since the reset clears slot 2 too.
        return extentBuf;
    }

    // Size (width, height) of an object; the returned array is shared
    public static int[] getSizes(byte objectId) {
        // No reset is needed because every branch, the default included, writes both slots.
        // Unlisted ids get (0, 1), not (0, 0).
        switch (objectId) {
            // Id 36 pairs this size (9, 78) with its offset (-2, 56) from getOffsets and its
            // single extent 10 from getExtents.
            case 36:
                sizeBuf[0] = 9;
                sizeBuf[1] = 78;
                break;
            case 37:
                sizeBuf[0] = 13;
                sizeBuf[1] = 64;
                break;
            case 59:
                sizeBuf[0] = 31;
                sizeBuf[1] = 49;
                break;
            case 63:
                sizeBuf[0] = 9;
                sizeBuf[1] = 33;
                break;
            case 64:
                sizeBuf[0] = 8;
                sizeBuf[1] = 28;
                break;
            case 65:
                sizeBuf[0] = 16;
                sizeBuf[1] = 24;
                break;
            case 90:
                sizeBuf[0] = 25;
                sizeBuf[1] = 67;
                break;
            default:
                sizeBuf[0] = 0;
                sizeBuf[1] = 1;
                break;
        }
        // Only the seven listed ids get a real size; six are type 4 in getObjectType and 59 is
        // type 3, while every type-1, type-5 and type-6 id gets (0, 1).
        return sizeBuf;
    }

    // Image id, frame and flag for an object in the given region; the returned array is shared
    public static int[] getImageIds(int theme, byte objectId) throws BuildingException {
        // Regions 1, 2 and 3 first reset all three slots to (-1, 0, 0). An id a region does not
        // list keeps -1 in slot 0 and is then looked up in the shared table below.
        switch (theme) {
            // Region 1 lists ids 1–3, 5–8, 29, 31–33 and 35–37; id 4 is missing here and has no
            // shared entry, so it always ends in BuildingException.
            case 1:
                imageIdBuf[0] = -1;
                imageIdBuf[1] = 0;
                imageIdBuf[2] = 0;

                // Ids 1–8 appear only in this table, not in the shared one, so under any other
                // theme they end in BuildingException.
                switch (objectId) {
                    case 1:
                        imageIdBuf[0] = 21;
                        break;

                    case 2:
                        imageIdBuf[0] = 36;
                        break;

                    case 3:
                        imageIdBuf[0] = 35;
                        break;

                    case 5:
                        imageIdBuf[0] = 34;
                        break;

                    case 6:
                        imageIdBuf[0] = 35;
                        // Reuses id 3's image with slot 2 set to 2. Ids 8, 56, 58, 84 and 86 do
                        // the same with the images of 7, 53, 57, 81 and 85.
                        imageIdBuf[2] = 2;
                        break;

                    case 7:
                        imageIdBuf[0] = 33;
                        break;

                    case 8:
                        imageIdBuf[0] = 33;
                        imageIdBuf[2] = 2;
                        break;

                    // Setting slot 1 to 0 repeats the reset value; id 29 yields (108, 0, 0).
                    case 29:
                        imageIdBuf[0] = 108;
                        imageIdBuf[1] = 0;
                        break;

                    case 31:
                        // Ids of this kind throw IllegalArgumentException, which is unchecked and
                        // not a BuildingException. A caller catching only BuildingException lets
                        // it propagate. The throw happens only in this region and before the
                        // shared table is consulted.
                        throw new IllegalArgumentException("STONE1 not available");

                    case 32:
                        throw new IllegalArgumentException("STONE2 not available");

                    case 33:
                        // Id 33 has an image only in region 1; under any other theme it reaches
                        // the shared table, which has no entry for it, and ends in
                        // BuildingException.
                        imageIdBuf[0] = 133;
                        imageIdBuf[1] = 0;
                        break;

                    case 35:
                        imageIdBuf[0] = 40;
                        break;

                    case 36:
                        imageIdBuf[0] = 90;
                        imageIdBuf[1] = 0;
                        break;

                    // In regions 2 and 3, and under any other theme, ids 31, 32 and 37 are
                    // unlisted and have no shared entry, so there they end in BuildingException
                    // instead.
                    case 37:
                        throw new IllegalArgumentException("TREE2 not available");

                    // Unlisted ids keep (-1, 0, 0) and fall through to the shared table; for
                    // example id 12 in region 1 becomes (87, 7, 0).
                    default:
                        break;
                }
                break;

            // Region 2 covers 51–78 with gaps at 54, 70, 73, 75 and 77; those have no shared entry
            // either, so they end in BuildingException.
            case 2:
                imageIdBuf[0] = -1;
                imageIdBuf[1] = 0;
                imageIdBuf[2] = 0;

                switch (objectId) {
                    // Pairs share an image here as in region 1: 53 and 56 both use 31, 57 and 58
                    // both use 29, and the second of each pair sets slot 2 to 2.
                    case 51:
                        imageIdBuf[0] = 20;
                        break;

                    case 52:
                        imageIdBuf[0] = 32;
                        break;

                    case 53:
                        imageIdBuf[0] = 31;
                        break;

                    case 55:
                        imageIdBuf[0] = 30;
                        break;

                    case 56:
                        imageIdBuf[0] = 31;
                        imageIdBuf[2] = 2;
                        break;

                    case 57:
                        imageIdBuf[0] = 29;
                        break;

                    case 58:
                        imageIdBuf[0] = 29;
                        imageIdBuf[2] = 2;
                        break;

                    // Seven ids throw here: 59, 62, 64, 66, 67, 69 and 76. None of them has a
                    // shared entry, so under any other theme they end in BuildingException
                    // instead.
                    case 59:
                        throw new IllegalArgumentException("BUSH1 not available");

                    case 60:
                        imageIdBuf[0] = 132;
                        imageIdBuf[1] = 0;
                        break;

                    case 61:
                        imageIdBuf[0] = 129;
                        imageIdBuf[1] = 0;
                        break;

                    case 62:
                        throw new IllegalArgumentException("BUSH4 not available");

                    case 63:
                        // Id 63 writes slot 0 only; slot 1 stays 0 from the reset, the same result
                        // as entries that write 0 explicitly.
                        imageIdBuf[0] = 112;
                        break;

                    case 64:
                        throw new IllegalArgumentException("CACTUS2 not available");

                    case 65:
                        imageIdBuf[0] = 121;
                        imageIdBuf[1] = 0;
                        break;

                    case 66:
                        throw new IllegalArgumentException("DRYGROUND1 not available");

                    case 67:
                        throw new IllegalArgumentException("DRYGROUND2 not available");

                    case 68:
                        imageIdBuf[0] = 81;
                        imageIdBuf[1] = 0;
                        break;

                    case 69:
                        throw new IllegalArgumentException("ROCK1 not available");

                    case 71:
                        imageIdBuf[0] = 107;
                        imageIdBuf[1] = 0;
                        break;

                    case 72:
                        imageIdBuf[0] = 99;
                        imageIdBuf[1] = 0;
                        break;

                    case 74:
                        imageIdBuf[0] = 109;
                        imageIdBuf[1] = 0;
                        break;

                    case 76:
                        throw new IllegalArgumentException("SANDSTONE5 not available");

                    case 78:
                        imageIdBuf[0] = 39;
                        break;

                    default:
                        break;
                }
                break;

            // Region 3 covers 79–97 with one gap at 82, which has no shared entry and so ends in
            // BuildingException; 88, 92, 93 and 94 throw IllegalArgumentException.
            case 3:
                imageIdBuf[0] = -1;
                imageIdBuf[1] = 0;
                imageIdBuf[2] = 0;
                switch (objectId) {
                    // Pairs share an image here too: 81 and 84 both use 27, 85 and 86 both use 25,
                    // and the second of each pair sets slot 2 to 2.
                    case 79:
                        imageIdBuf[0] = 19;
                        break;

                    case 80:
                        imageIdBuf[0] = 28;
                        break;

                    case 81:
                        imageIdBuf[0] = 27;
                        break;

                    case 83:
                        imageIdBuf[0] = 26;
                        break;

                    case 84:
                        imageIdBuf[0] = 27;
                        imageIdBuf[2] = 2;
                        break;

                    case 85:
                        imageIdBuf[0] = 25;
                        break;

                    case 86:
                        imageIdBuf[0] = 25;
                        imageIdBuf[2] = 2;
                        break;

                    case 87:
                        imageIdBuf[0] = 104;
                        imageIdBuf[1] = 0;
                        break;

                    case 88:
                        throw new IllegalArgumentException("CHOINKA2 not available");

                    case 89:
                        imageIdBuf[0] = 97;
                        imageIdBuf[1] = 0;
                        break;

                    case 90:
                        imageIdBuf[0] = 88;
                        imageIdBuf[1] = 0;
                        break;

                    case 91:
                        imageIdBuf[0] = 106;
                        imageIdBuf[1] = 0;
                        break;

                    case 92:
                        throw new IllegalArgumentException("ZASPA2 not available");

                    case 93:
                        throw new IllegalArgumentException("ZASPA3 not available");

                    case 94:
                        throw new IllegalArgumentException("ZASPA4 not available");

                    case 95:
                        imageIdBuf[0] = 125;
                        imageIdBuf[1] = 0;
                        break;

                    // Id 96 is mapped only here, and getObjectType has no case for it, so
                    // getObjectType(96) throws even though region 3 supplies an image.
                    case 96:
                        imageIdBuf[0] = 38;
                        imageIdBuf[1] = 0;
                        break;

                    case 97:
                        // Id 97 gets 139 only in region 3; under any other theme it has no shared
                        // entry and ends in BuildingException.
                        imageIdBuf[0] = 139;
                        imageIdBuf[1] = 0;
                        break;

                    default:
                        break;
                }
                break;

            // Any theme other than 1, 2 or 3, including 0 and negative values, skips every region
            // table, so getImageIds(7, 12) yields (87, 7, 0) and getImageIds(7, 1) throws
            // BuildingException.
            default:
                imageIdBuf[0] = -1;
                imageIdBuf[1] = 0;
                imageIdBuf[2] = 0;
                break;
        }

        // Objects without a region-specific image use the shared ones
        if (imageIdBuf[0] == -1) {


            // A region-specific image always wins because this table is read only while slot 0 is
            // -1. For example, id 36 gives 90 in region 1, but in regions 2 and 3 it has no shared
            // entry and ends in the exception below. Id 34 maps to 131 in every region.
            switch (objectId) {
                // Shared entries never write slot 2, so it keeps the 0 from the reset; only region
                // ids such as 6, 56 or 84 return a nonzero flag.
                case 9:
                case 10:
                case 11:
                    // Ids 9–28 and 103–105 all use image 87 and differ only by the frame in slot
                    // 1. For example, 12 is frame 7, 26–28 are frame 0, and 103–105 are frame 5.
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 2;
                    break;

                // Id 12 is the only type-1 id with frame 7.
                case 12:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 7;
                    break;

                case 13:
                case 14:
                case 15:
                case 16:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 6;
                    break;

                case 17:
                case 18:
                case 19:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 1;
                    break;

                case 20:
                case 21:
                case 22:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 4;
                    break;

                case 23:
                case 24:
                case 25:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 3;
                    break;

                case 26:
                case 27:
                case 28:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 0;
                    break;

                case 34:
                    imageIdBuf[0] = 131;
                    imageIdBuf[1] = 0;
                    break;

                // In each run of four the last id gets the lowest image: 41 gives 58, 45 gives 53
                // and 49 gives 49, while the other three count up from one above it.
                case 38:
                    imageIdBuf[0] = 59;
                    imageIdBuf[1] = 0;
                    break;

                case 39:
                    imageIdBuf[0] = 60;
                    imageIdBuf[1] = 0;
                    break;

                case 40:
                    imageIdBuf[0] = 61;
                    imageIdBuf[1] = 0;
                    break;

                case 41:
                    imageIdBuf[0] = 58;
                    imageIdBuf[1] = 0;
                    break;

                case 42:
                    imageIdBuf[0] = 54;
                    imageIdBuf[1] = 0;
                    break;

                case 43:
                    imageIdBuf[0] = 55;
                    imageIdBuf[1] = 0;
                    break;

                case 44:
                    imageIdBuf[0] = 56;
                    imageIdBuf[1] = 0;
                    break;

                case 45:
                    imageIdBuf[0] = 53;
                    imageIdBuf[1] = 0;
                    break;

                case 46:
                    imageIdBuf[0] = 50;
                    imageIdBuf[1] = 0;
                    break;

                case 47:
                    imageIdBuf[0] = 51;
                    imageIdBuf[1] = 0;
                    break;

                case 48:
                    imageIdBuf[0] = 52;
                    imageIdBuf[1] = 0;
                    break;

                case 49:
                    imageIdBuf[0] = 49;
                    imageIdBuf[1] = 0;
                    break;

                // No region table lists 98–101, so these entries apply under every theme.
                case 98:
                    imageIdBuf[0] = 126;
                    imageIdBuf[1] = 0;
                    break;

                case 99:
                    imageIdBuf[0] = 122;
                    imageIdBuf[1] = 0;
                    break;

                case 100:
                    imageIdBuf[0] = 111;
                    imageIdBuf[1] = 0;
                    break;

                case 101:
                    imageIdBuf[0] = 146;
                    imageIdBuf[1] = 0;
                    break;

                // No region table lists any type-1 id, so the frames in this table apply to them
                // under every theme.
                case 103:
                case 104:
                case 105:
                    imageIdBuf[0] = 87;
                    imageIdBuf[1] = 5;
                    break;

                // Leaves slot 0 at -1 for ids known to neither table, such as 4, 30, 50, 54, 82 or
                // 102.
                default:
                    break;
            }
        }
        // Slot 0 still holding -1 means neither the region table nor the shared table has the id.
        // The message names both the id and the region.
        if (imageIdBuf[0] == -1) {
            // Both this throw and each IllegalArgumentException happen after the reset to (-1, 0,
            // 0), so an array returned by an earlier call reads that afterwards even though this
            // call failed.
            throw new BuildingException("No image for id=" + objectId + " , region=" + theme);
        }
        // Example: getImageIds(2, 56) resets to (-1, 0, 0), sets slot 0 to 31 and slot 2 to 2,
        // skips the shared table and returns (31, 0, 2).
        return imageIdBuf;
    }

    /**
     * Returns (-1, -1) for every id; the id is never read. The array is shared like the other
     * buffers, so a caller that writes into it changes what the next caller gets.
     */
    static public int[] getNoImage(byte objectId) {
        // Both slots are rewritten on each call, so a value a caller stored in the array lasts
        // only until the next getNoImage call.
        noImageBuf[0] = -1;
        noImageBuf[1] = -1;
        return noImageBuf;
    }
}
