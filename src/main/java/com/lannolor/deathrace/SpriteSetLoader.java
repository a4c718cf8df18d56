package com.lannolor.deathrace;

public final class SpriteSetLoader
{
	// Class fields

	private static final short[] sharedIds;

	private static final short[] menuIds;

	private static final short[] raceIds;

	private static final short[] lapRacePickupIds;

	private static final short[] countdownPickupIds;

	private static final short[] targetRacePickupIds;

	private static final short[] region1Ids;

	private static final short[] region2Ids;

	private static final short[] region3Ids;

	// Fields

	private int lastGroup = -1;

	/**
	 * Starting at -1 makes the first selectSprites call load, unless it is passed -1 for both
	 * values.
	 */
	private int lastRegion = -1;

	// Class initializer

	static
	{
		sharedIds = new short[] {
				23, 41, 101, 67, 130, 143, 147, 148, 124, 44, 24
		};
		menuIds = new short[] {
				96, 145, 84, 83, 118, 113, 141, 75, 74, 73, 72, 71, 78, 77, 76, 142, 120, 42, 70
		};
		raceIds = new short[] {
				61, 60, 58, 56, 55, 53, 52, 51, 49, 62, 131, 126, 122, 111, 146, 87, 86, 80, 93,
				66, 68, 95, 92, 79, 114, 100, 115, 102, 127, 140, 85, 91, 63, 119, 57, 47, 117, 98, 116, 82, 123, 143, 147,
				89, 110, 135, 144, 69, 105, 65
		};
		// Some ids appear in several sets, and 64 twice here. Each occurrence calls addSprite
		// again.
		lapRacePickupIds = new short[] {
				43, 22, 64, 134, 48, 64
		};
		countdownPickupIds = new short[] {
				43, 37, 134, 48
		};
		targetRacePickupIds = new short[] {
				43, 22, 46, 134, 48, 45
		};
		region1Ids = new short[] {
				21, 36, 35, 34, 33, 40, 133, 90, 108
		};
		region2Ids = new short[] {
				20, 32, 31, 30, 29, 39, 132, 129, 112, 121, 81, 107, 99, 109
		};
		region3Ids = new short[] {
				19, 28, 27, 26, 25, 38, 104, 97, 88, 106, 125, 139
		};
	}

	// Methods

	public static void resetResources()
	{
		GameEngine.clearSprites();
	}

	/**
	 * For group 18 the order is region set, then pickup set, then raceIds. Only group and
	 * region are compared with the last call, so a change in raceType alone loads
	 * nothing.
	 */
	public final void selectSprites(final int group,
			final int region,
			final int raceType)
	{
		// Check if anything changed
		if (group == lastGroup && region == lastRegion)
		{
			return;
		}
		lastGroup = group;
		lastRegion = region;
		switch (group)
		{
		case 15:
			loadIds(sharedIds);
			break;
		case 17:
			loadIds(menuIds);
			break;
		case 18:
			switch (region)
			{
			case 3:
				loadIds(region3Ids);
				break;
			case 2:
				loadIds(region2Ids);
				break;
			case 1:
				loadIds(region1Ids);
				break;
			case 0:
			default:
				break;
			}
			switch (raceType)
			{
			case 4:
				loadIds(targetRacePickupIds);
				break;
			case 5:
				loadIds(countdownPickupIds);
				break;
			case 6:
				loadIds(lapRacePickupIds);
				break;
			case 0:
			default:
				break;
			}
			loadIds(raceIds);
			break;
		default:
			break;
		}
		// Runs on every call past the early return, including unhandled logic types.
		GameEngine.endSpriteBatch(-1);
	}

	/**
	 * Releases only what groups 17 and 18 load; group 15 shared ids stay. lastGroup and lastRegion
	 * are reset, so selecting the same pair right after this loads it again.
	 */
	public final void deselectSprites(final int group,
			final int region,
			final int raceType)
	{
		lastGroup = -1;
		lastRegion = -1;
		switch (group)
		{
			case 17:
			unloadIds(menuIds);
			break;
		case 18:
			switch (region)
			{
				case 3:
				unloadIds(region3Ids);
				break;
			case 2:
				unloadIds(region2Ids);
				break;
			case 1:
				unloadIds(region1Ids);
				break;
			case 0:
			default:
				break;
			}
			switch (raceType)
			{
			case 4:
				unloadIds(targetRacePickupIds);
				break;
			case 5:
				unloadIds(countdownPickupIds);
				break;
			case 6:
				unloadIds(lapRacePickupIds);
				break;
			case 0:
			default:
				break;
			}
			unloadIds(raceIds);
			break;
		default:
			break;
		}
	}

	/**
	 * Yields one frame after the ids at index 0, 10, 20 and so on, so the 50-entry raceIds yields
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
