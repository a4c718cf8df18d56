/*
 * Maps byte map-entry ids to the data needed to place a sprite on the map: an object type, a
 * position offset, one or two sets of area values, image ids that may vary by level, and an
 * always-empty range. Each lookup is a static switch over the id, and the class is abstract with
 * only static members. Results come back in static arrays that each call to the same method
 * overwrites, so a caller must read or copy one result before asking for the next. Unknown ids
 * either throw BuildingException (object type, images) or fall back to zero or placeholder
 * defaults (offsets, sizes, alternate sizes).
 */
package com.game.deathrace;

import unnamed.BuildingException;

/**
 * Sprite properties of the map entries
 */
public abstract class SpriteTable 
{

  /**
   * Shared result buffer for getOffsets; index 0 is x and index 1 is y, and both are rewritten on
   * each call.
   */
  private static final int[] offsets = new int[2];
  
  /**
   * Return object type for map entry id
   * 
   * @param id Mapentry id
   * @return object type
   * @throws BuildingException if the id has no object type
   */
  public static int getObjectType(byte id) throws BuildingException
  {
    // Ids not listed in any group reach the throw below, so for example 0x26 or 0x01 has no object
    // type even though getSizes or getImageIds know them.
    switch (id)
    {
      // The run 0x09 to 0x1c plus 0x67 to 0x69 is the same id set that getSizes gives width 20 and
      // that the generic image table maps to image 91, so a change to this group should be
      // mirrored in those places.
      case 0x09:
      case 0x0a:
      case 0x0b:
      case 0x0c:
      case 0x0d:
      case 0x0e:
      case 0x0f:
      case 0x10:
      case 0x11:
      case 0x12:
      case 0x13:
      case 0x14:
      case 0x15:
      case 0x16:
      case 0x17:
      case 0x18:
      case 0x19:
      case 0x1a:
      case 0x1b:
      case 0x1c:
      case 0x67:
      case 0x68:
      case 0x69: 
        return 1;

      case 0x1d: 
      case 0x42:
      case 0x43:
      case 0x44: 
        return 6;

      case 0x1e:
      case 0x1f:
      case 0x20:
      case 0x21:
      case 0x3b:
      case 0x45:    
      case 0x47:
      case 0x48:
      case 0x4a:
      case 0x4c:
      case 0x59:
      case 0x5d:
      case 0x5e:
      case 0x5f:
      case 0x63:
      case 0x64:
        return 3;

      case 0x22:
      case 0x24:
      case 0x25:
      case 0x3f:
      case 0x40:
      case 0x41:
      case 0x57:
      case 0x58:
      case 0x5a:
      case 0x61:
      case 0x62:
      case 0x65:
        return 4;

      case 0x3c:
      case 0x3d:
      case 0x3e:
      case 0x5b:
      case 0x5c:
        return 5;
    }
    
    // The message shows the id as a signed decimal byte, so for example 0x3b prints as 59.
    throw new BuildingException("No object type for id=" + id);
  }
  
  /**
   * Return the positioning offset for the MapEntry id, used to position the sprite on the 
   * map
   * 
   * @param id Mapentry id
   * @return offset array with offset[0]=x and offset[1]=y
   */
  public static int[] getOffsets(byte id)
  {
    // x,y default offset 
    offsets[0] = 0;
    // Defaults are written before the switch because the array is shared; without this reset an id
    // with no case would return the previous call's offsets.
    offsets[1] = 0;
    
    // Only ids with a case get a nonzero offset; for example 0x24 returns x=-2, y=56, while 0x09
    // keeps {0, 0}.
    switch (id)
    {
      case 0x1f: offsets[0] = 0; offsets[1] = 5; break;
      case 0x20: offsets[0] = 0; offsets[1] = 3; break;
      case 0x21: offsets[0] = 0; offsets[1] = 3; break;
      case 0x22: offsets[0] = -5; offsets[1] = 6; break;
      case 0x24: offsets[0] = -2; offsets[1] = 56; break;
      case 0x25: offsets[0] = 1; offsets[1] = 46; break;
      case 0x3b: offsets[0] = 5; offsets[1] = 13; break;
      case 0x3c: offsets[0] = 0; offsets[1] = 2; break;
      case 0x3d: offsets[0] = 0; offsets[1] = 0; break;
      case 0x3e: offsets[0] = 0; offsets[1] = 0; break;
      case 0x3f: offsets[0] = -2; offsets[1] = 18; break;
      case 0x40: offsets[0] = -4; offsets[1] = 15; break;
      case 0x41: offsets[0] = 0; offsets[1] = 11; break;
      case 0x45: offsets[0] = 0; offsets[1] = 10; break;
      case 0x47: offsets[0] = 0; offsets[1] = 0; break;
      case 0x48: offsets[0] = 0; offsets[1] = 10; break;
      case 0x4a: offsets[0] = 0; offsets[1] = 0; break;
      case 0x4c: offsets[0] = 0; offsets[1] = 0; break;
      case 0x57: offsets[0] = 0; offsets[1] = 12; break;
      case 0x58: offsets[0] = 0; offsets[1] = 19; break;
      case 0x59: offsets[0] = -2; offsets[1] = 7; break;
      case 0x5a: offsets[0] = 0; offsets[1] = 48; break;
      case 0x5b: offsets[0] = 0; offsets[1] = 0; break;
      case 0x5c: offsets[0] = -10; offsets[1] = 0; break;
      case 0x5d: offsets[0] = 0; offsets[1] = 5; break;
      case 0x5e: offsets[0] = 2; offsets[1] = 1; break;
      case 0x5f: offsets[0] = 1; offsets[1] = 1; break;
      case 0x61: offsets[0] = 2; offsets[1] = 4; break;
      case 0x62: offsets[0] = 0; offsets[1] = 9; break;
      case 0x63: offsets[0] = 0; offsets[1] = 6; break;
      case 0x64: offsets[0] = 2; offsets[1] = 6; break;
      case 0x65: offsets[0] = 0; offsets[1] = 12; break;
    }
    
    return offsets;
  }
  
  
  /**
   * Shared result buffer for getSizes, overwritten on every call in the same way as offsets.
   */
  private static final int[] sizes = new int[3]; 
  
  /**
   * Return the area taken by the object.
   * 
   * @param id Mapentry id
   * @return array of three size values, zero where not set
   */
  public static int[] getSizes(byte id)
  {
    // default size 
    sizes[0] = 0;
    sizes[1] = 0;
    sizes[2] = 0;

    // Most ids set only index 0, or indexes 0 and 1; index 2 is nonzero only for 0x5d, 0x5e and
    // 0x64. Ids 0x26 to 0x31 share sizes in groups of four.
    switch (id)
    {
      case 0x1f: sizes[0] = 41; sizes[1] = 11; break;
      case 0x20: sizes[0] = 26; sizes[1] = 8; break;
      case 0x21: sizes[0] = 44; sizes[1] = 12; break;
      case 0x22: sizes[0] = 9; break;
      case 0x24: sizes[0] = 10; break;
      case 0x25: sizes[0] = 9; break;
      case 0x26: 
      case 0x27: 
      case 0x28: 
      case 0x29: sizes[0] = 24; sizes[1] = 46; break;
      
      case 0x2a: 
      case 0x2b: 
      case 0x2c: 
      case 0x2d: sizes[0] = 24; sizes[1] = 40; break;
      
      case 0x2e: 
      case 0x2f: 
      case 0x30: 
      case 0x31: sizes[0] = 26; sizes[1] = 54; break;
      
      case 0x3b: sizes[0] = 80; sizes[1] = 25; break;
      case 0x3c: sizes[0] = 46; sizes[1] = 20; break;
      case 0x3d: sizes[0] = 34; sizes[1] = 32; break;
      case 0x3e: sizes[0] = 20; sizes[1] = 20; break;
      case 0x3f: sizes[0] = 5; break;
      case 0x40: sizes[0] = 5; break;
      case 0x41: sizes[0] = 8; break;
      case 0x45: sizes[0] = 94; sizes[1] = 46; break;
      case 0x47: sizes[0] = 66; sizes[1] = 15; break;
      case 0x48: sizes[0] = 86; sizes[1] = 32; break;
      case 0x4a: sizes[0] = 54; sizes[1] = 37; break;
      case 0x4c: sizes[0] = 50; sizes[1] = 25; break;
      case 0x57: sizes[0] = 16; break;
      case 0x58: sizes[0] = 24; break;
      case 0x59: sizes[0] = 130; sizes[1] = 20; break;
      case 0x5a: sizes[0] = 10; break;
      case 0x5b: sizes[0] = 80; sizes[1] = 30; break;
      case 0x5c: sizes[0] = 70; sizes[1] = 54; break;
      case 0x5d: sizes[0] = 58; sizes[1] = 14; sizes[2] = 20; break;
      case 0x5e: sizes[0] = 20; sizes[1] = 14; sizes[2] = 40; break;
      case 0x5f: sizes[0] = 48; sizes[1] = 23; break;
      case 0x61: sizes[0] = 9; break;
      case 0x62: sizes[0] = 13; break;
      case 0x63: sizes[0] = 45; sizes[1] = 30; break;
      case 0x64: sizes[0] = 48; sizes[1] = 26; sizes[2] = 30; break;
      case 0x65: sizes[0] = 4; break;

      default:
        // Listed cases never reach this range test, so it covers only the unlisted ids; for
        // example 0x0c yields {20, 0, 0}, while 0x01 stays {0, 0, 0}.
        if ((id >= 0x09 && id <= 0x1c) ||
            (id >= 0x67 && id <= 0x69) )
        {
          sizes[0] = 20;
          sizes[1] = 0;
        }
        break;
    }
    
    return sizes;
  }
  
  /**
   * Shared result buffer for getAltSizes; it is not reset up front because every branch of the
   * switch writes both slots.
   */
  private static final int[] altSizes = new int[2];
  
  /**
   * Return the alternate area taken by the object.
   * 
   * @param id Mapentry id
   * @return array of two size values, {0, 1} where not set
   */
  public static int[] getAltSizes(byte id)
  {
    switch (id)
    {
      case 0x24: altSizes[0] = 9; altSizes[1] = 78; break;
      case 0x25: altSizes[0] = 13; altSizes[1] = 64; break;
      case 0x3b: altSizes[0] = 31; altSizes[1] = 49; break;
      case 0x3f: altSizes[0] = 9; altSizes[1] = 33; break;
      case 0x40: altSizes[0] = 8; altSizes[1] = 28; break;
      case 0x41: altSizes[0] = 16; altSizes[1] = 24; break;
      case 0x5a: altSizes[0] = 25; altSizes[1] = 67; break;

      default:
        // Any id without its own case gets {0, 1}, so checking index 1 for zero will not detect
        // this fallback.
        altSizes[0] = 0; 
        altSizes[1] = 1;
        break;
    }
    
    return altSizes;
  }

  
  /**
   * Shared result buffer for getImageIds; index 0 holds -1 as a not-found marker until one of the
   * tables fills it in.
   */
  private static final int[] imageIds = new int[3]; 

  /**
   * Return the imageIds for the given mapEntryId and level. Image might differ from level to
   * level.
   * 
   * @param level Level Number in Worldmap Table
   * @param id Mapentry id
   * @return array of 3 ints, 1st value is the mainImageId, 2nd is an additional index,
   *         3rd is the imageId of the 2nd image (or zero)
   * @throws BuildingException if image for level/id is not known
   */
  public static int[] getImageIds(int level, byte id) throws BuildingException
  {
    // Level spezific image definitions
    switch (level)
    {
      // Each level branch resets all three slots before its own switch, so values from a previous
      // call never leak into the result.
      case 1: 
        imageIds[0] = -1;
        imageIds[1] = 0;
        imageIds[2] = 0;
        
        switch (id)
        {
          case 1: imageIds[0] = 25; break;
          case 2: imageIds[0] = 40; break;
          case 3: imageIds[0] = 39; break;
          case 5: imageIds[0] = 38; break;
          // Index 2 is set to 2 only for ids 6, 8, 0x38, 0x3a, 0x54 and 0x56; for every other id
          // it stays 0.
          case 6: imageIds[0] = 39; imageIds[2] = 2; break;
          case 7: imageIds[0] = 37; break;
          case 8: imageIds[0] = 37; imageIds[2] = 2; break;
          case 0x1d: imageIds[0] = 112; imageIds[1] = 0; break;
          // These throws are IllegalArgumentException, not the declared BuildingException, so they
          // pass callers that only catch BuildingException; the generic table is never consulted for
          // them.
          case 0x1f: throw new IllegalArgumentException("STONE1 not available"); // Stone 1
          case 0x20: throw new IllegalArgumentException("STONE2 not available"); // Stone 2
          case 0x21: imageIds[0] = 137; imageIds[1] = 0; break;
          case 0x23: imageIds[0] = 44; break;  
          case 0x24: imageIds[0] = 94; imageIds[1] = 0; break;  
          case 0x25: throw new IllegalArgumentException("TREE2 not available"); // Tree 2
        }
        break;

      case 2: 
        imageIds[0] = -1;
        imageIds[1] = 0;
        imageIds[2] = 0;
        
        switch (id)
        {
          case 0x33: imageIds[0] = 24; break;
          case 0x34: imageIds[0] = 36; break;
          case 0x35: imageIds[0] = 35; break;
          case 0x37: imageIds[0] = 34; break;
          case 0x38: imageIds[0] = 35; imageIds[2] = 2; break;
          case 0x39: imageIds[0] = 33; break;
          case 0x3a: imageIds[0] = 33; imageIds[2] = 2; break;
          case 0x3b: throw new IllegalArgumentException("BUSH1 not available"); // Bush 1
          case 0x3c: imageIds[0] = 136; imageIds[1] = 0; break;
          case 0x3d: imageIds[0] = 133; imageIds[1] = 0; break;
          case 0x3e: throw new IllegalArgumentException("BUSH4 not available"); // Bush 4
          case 0x3f: imageIds[0] = 116; break;  
          case 0x40: throw new IllegalArgumentException("CACTUS2 not available"); // Cactus 2
          case 0x41: imageIds[0] = 125; imageIds[1] = 0; break;  
          case 0x42: throw new IllegalArgumentException("DRYGROUND1 not available"); // dry ground1
          case 0x43: throw new IllegalArgumentException("DRYGROUND2 not available"); // dry ground2
          case 0x44: imageIds[0] = 85; imageIds[1] = 0; break;
          case 0x45: throw new IllegalArgumentException("ROCK1 not available"); // rock 1
          case 0x47: imageIds[0] = 111; imageIds[1] = 0; break;
          case 0x48: imageIds[0] = 103; imageIds[1] = 0; break;
          case 0x4a: imageIds[0] = 113; imageIds[1] = 0; break;
          case 0x4c: throw new IllegalArgumentException("SANDSTONE5 not available"); // sandstone 5
          case 0x4e: imageIds[0] = 43; break;
        }
        break;

      case 3: 
        imageIds[0] = -1;
        imageIds[1] = 0;
        imageIds[2] = 0;
        
        switch (id)
        {
          case 0x4f: imageIds[0] = 23; break;
          case 0x50: imageIds[0] = 32; break;
          case 0x51: imageIds[0] = 31; break;
          case 0x53: imageIds[0] = 30; break;
          case 0x54: imageIds[0] = 31; imageIds[2] = 2; break;
          case 0x55: imageIds[0] = 29; break;
          case 0x56: imageIds[0] = 29; imageIds[2] = 2; break;
          case 0x57: imageIds[0] = 108; imageIds[1] = 0; break;
          case 0x58: throw new IllegalArgumentException("CHOINKA2 not available"); // Choinka 2
          case 0x59: imageIds[0] = 101; imageIds[1] = 0; break;
          case 0x5a: imageIds[0] = 92; imageIds[1] = 0; break;
          case 0x5b: imageIds[0] = 110; imageIds[1] = 0; break;
          case 0x5c: throw new IllegalArgumentException("ZASPA2 not available"); // zaspa 2  
          case 0x5d: throw new IllegalArgumentException("ZASPA3 not available"); // zaspa 3
          case 0x5e: throw new IllegalArgumentException("ZASPA4 not available"); // zaspa 4
          case 0x5f: imageIds[0] = 129; imageIds[1] = 0; break;
          case 0x60: imageIds[0] = 42; imageIds[1] = 0; break;
          case 0x61: imageIds[0] = 143; imageIds[1] = 0; break;
        }
        break;
        
      // Levels other than 1 to 3, such as 0 or 4, rely only on the generic table below.
      default: imageIds[0] = -1;
        imageIds[1] = 0;
        imageIds[2] = 0;
        break;
    }
    
    // Generic image definitions
    if (imageIds[0] == -1)
    {
      // Reached only when the level table left index 0 at -1, either because the level has no case
      // for the id or because the level is not 1 to 3; for example level 1 with id 0x22 ends up
      // here and gets {135, 0, 0}.
      switch (id)
      {
          // Ids 0x09 to 0x1c and 0x67 to 0x69 all share image 91 and differ only in the index in
          // slot 1, which ranges from 0 to 7.
          case 0x09: imageIds[0] = 91; imageIds[1] = 2; break;
          case 0x0a: imageIds[0] = 91; imageIds[1] = 2; break;
          case 0x0b: imageIds[0] = 91; imageIds[1] = 2; break;
          
          case 0x0c: imageIds[0] = 91; imageIds[1] = 7; break;
          
          case 0x0d: imageIds[0] = 91; imageIds[1] = 6; break;
          case 0x0e: imageIds[0] = 91; imageIds[1] = 6; break;
          case 0x0f: imageIds[0] = 91; imageIds[1] = 6; break;
          case 0x10: imageIds[0] = 91; imageIds[1] = 6; break;
          
          case 0x11: imageIds[0] = 91; imageIds[1] = 1; break;
          case 0x12: imageIds[0] = 91; imageIds[1] = 1; break;
          case 0x13: imageIds[0] = 91; imageIds[1] = 1; break;
          
          case 0x14: imageIds[0] = 91; imageIds[1] = 4; break;
          case 0x15: imageIds[0] = 91; imageIds[1] = 4; break;
          case 0x16: imageIds[0] = 91; imageIds[1] = 4; break;
          
          case 0x17: imageIds[0] = 91; imageIds[1] = 3; break;
          case 0x18: imageIds[0] = 91; imageIds[1] = 3; break;
          case 0x19: imageIds[0] = 91; imageIds[1] = 3; break;
          
          case 0x1a: imageIds[0] = 91; imageIds[1] = 0; break;
          case 0x1b: imageIds[0] = 91; imageIds[1] = 0; break;
          case 0x1c: imageIds[0] = 91; imageIds[1] = 0; break;
          
          
          case 0x67: 
          case 0x68: 
          case 0x69: imageIds[0] = 91; imageIds[1] = 5; break;

          case 0x22: imageIds[0] = 135; imageIds[1] = 0; break;

          case 0x26: imageIds[0] = 63; imageIds[1] = 0; break;
          case 0x27: imageIds[0] = 64; imageIds[1] = 0; break;
          case 0x28: imageIds[0] = 65; imageIds[1] = 0; break;
          case 0x29: imageIds[0] = 62; imageIds[1] = 0; break;
          
          case 0x2a: imageIds[0] = 58; imageIds[1] = 0; break;
          case 0x2b: imageIds[0] = 59; imageIds[1] = 0; break;
          case 0x2c: imageIds[0] = 60; imageIds[1] = 0; break;
          case 0x2d: imageIds[0] = 57; imageIds[1] = 0; break;
          
          case 0x2e: imageIds[0] = 54; imageIds[1] = 0; break;
          case 0x2f: imageIds[0] = 55; imageIds[1] = 0; break;
          case 0x30: imageIds[0] = 56; imageIds[1] = 0; break;
          case 0x31: imageIds[0] = 53; imageIds[1] = 0; break;

          case 0x62: imageIds[0] = 130; imageIds[1] = 0; break;

          case 0x63: imageIds[0] = 126; imageIds[1] = 0; break;

          case 0x64: imageIds[0] = 115; imageIds[1] = 0; break;

          case 0x65: imageIds[0] = 150; imageIds[1] = 0; break;
      }    
    }

    // Still -1 means neither table knew the id; for example level 2 with id 0x1f has no level case
    // and no generic case, so it ends here with BuildingException, whereas level 1 with 0x1f
    // throws IllegalArgumentException earlier.
    if (imageIds[0] == -1)
    {
      throw new BuildingException("No image for id=" + id + " , region=" + level);
    }

    return imageIds;
  }

  
  private static final int[] emptyRange = new int[2]; 
  
  /**
   * Return the range of emptyRange objects [0]= start, [1]=end. Always {-1, -1}.
   * 
   * @param level Level Number in Worldmap Table
   * @return the range array
   */
  public static int[] getEmptyRange(byte level)
  {
    // Both values are rewritten on each call, so a caller that altered the shared array does not
    // change what the next caller sees.
    emptyRange[0] = -1;
    emptyRange[1] = -1;

    return emptyRange;
  }
  
  
}
