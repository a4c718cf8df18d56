package com.lannolor.deathrace;

public final class SpriteSetLoader
{
	// Class fields

	private static final short[] frontIds;

	private static final short[] backIds;

	private static final short[] mainIds;

	private static final short[] smokeIds;

	private static final short[] flameIds;

	private static final short[] wheelIds;

	private static final short[] lowLodIds;

	private static final short[] midLodIds;

	private static final short[] highLodIds;

	// Fields

	private int lastType = -1;

	/**
	 * Starting at -1 makes the first selectSprites call load, unless it is passed -1 for both
	 * values.
	 */
	private int lastVariant = -1;

	// Class initializer

	static
	{
		frontIds = new short[] {
				23, 41, 101, 67, 130, 143, 147, 148, 124, 44, 24
		};
		backIds = new short[] {
				96, 145, 84, 83, 118, 113, 141, 75, 74, 73, 72, 71, 78, 77, 76, 142, 120, 42, 70
		};
		mainIds = new short[] {
				61, 60, 58, 56, 55, 53, 52, 51, 49, 62, 131, 126, 122, 111, 146, 87, 86, 80, 93,
				66, 68, 95, 92, 79, 114, 100, 115, 102, 127, 140, 85, 91, 63, 119, 57, 47, 117, 98, 116, 82, 123, 143, 147,
				89, 110, 135, 144, 69, 105, 65
		};
		// Some ids appear in several sets, and 64 twice here. Each occurrence calls addSprite
		// again.
		smokeIds = new short[] {
				43, 22, 64, 134, 48, 64
		};
		flameIds = new short[] {
				43, 37, 134, 48
		};
		wheelIds = new short[] {
				43, 22, 46, 134, 48, 45
		};
		lowLodIds = new short[] {
				21, 36, 35, 34, 33, 40, 133, 90, 108
		};
		midLodIds = new short[] {
				20, 32, 31, 30, 29, 39, 132, 129, 112, 121, 81, 107, 99, 109
		};
		highLodIds = new short[] {
				19, 28, 27, 26, 25, 38, 104, 97, 88, 106, 125, 139
		};
	}

	// Methods

	public static void resetResources()
	{
		GameEngine.clearSprites();
	}

	/**
	 * For type 18 the order is detail set, then vehicle set, then mainIds. Only logicType and
	 * objectMaterialType are compared with the last call, so a change in vehicleType alone loads
	 * nothing.
	 */
	public final void selectSprites(final int logicType,
			final int objectMaterialType,
			final int vehicleType)
	{
		// Check if anything changed
		if (logicType == lastType && objectMaterialType == lastVariant)
		{
			return;
		}
		lastType = logicType;
		lastVariant = objectMaterialType;
		switch (logicType)
		{
		case 15:
			loadIds(frontIds);
			break;
		case 17:
			loadIds(backIds);
			break;
		case 18:
			switch (objectMaterialType)
			{
			case 3:
				loadIds(highLodIds);
				break;
			case 2:
				loadIds(midLodIds);
				break;
			case 1:
				loadIds(lowLodIds);
				break;
			case 0:
			default:
				break;
			}
			switch (vehicleType)
			{
			case 4:
				loadIds(wheelIds);
				break;
			case 5:
				loadIds(flameIds);
				break;
			case 6:
				loadIds(smokeIds);
				break;
			case 0:
			default:
				break;
			}
			loadIds(mainIds);
			break;
		default:
			break;
		}
		// Runs on every call past the early return, including unhandled logic types.
		GameEngine.setSpriteLayer(-1);
	}

	/**
	 * Releases only what types 17 and 18 load; type 15 front ids stay. lastType and lastVariant
	 * are reset, so selecting the same pair right after this loads it again.
	 */
	public final void deselectSprites(final int logicType,
			final int objectMaterialType,
			final int vehicleType)
	{
		lastType = -1;
		lastVariant = -1;
		switch (logicType)
		{
			case 17:
			unloadIds(backIds);
			break;
		case 18:
			switch (objectMaterialType)
			{
				case 3:
				unloadIds(highLodIds);
				break;
			case 2:
				unloadIds(midLodIds);
				break;
			case 1:
				unloadIds(lowLodIds);
				break;
			case 0:
			default:
				break;
			}
			switch (vehicleType)
			{
			case 4:
				unloadIds(wheelIds);
				break;
			case 5:
				unloadIds(flameIds);
				break;
			case 6:
				unloadIds(smokeIds);
				break;
			case 0:
			default:
				break;
			}
			unloadIds(mainIds);
			break;
		default:
			break;
		}
	}

	/**
	 * Yields one frame after the ids at index 0, 10, 20 and so on, so the 50-entry mainIds yields
	 * five times.
	 */
	private static void loadIds(final short[] ids)
	{
		for (short i = 0; i < ids.length; i++)
		{
			GameEngine.addSprite(ids[i]);
			if (i % 10 == 0)
			{
				GameEngine.addProgress(1);
			}
		}
	}

	private static void unloadIds(final short[] ids)
	{
		for (short i = 0; i < ids.length; i++)
		{
			GameEngine.unloadSprite(ids[i]);
			if (i % 10 == 0)
			{
				GameEngine.addProgress(1);
			}
		}
	}

	/**
	 * Adds one sprite without the frame yield used for whole sets.
	 */
	public static void loadId(final int id)
	{
		GameEngine.addSprite(id);
	}
}
