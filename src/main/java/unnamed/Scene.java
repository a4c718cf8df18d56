package unnamed;

import java.util.Hashtable;

/**
 * Grid over the map: each cell is an ObjectList of the map objects registered in it.
 */
public final class Scene
{
	private final int cellSize;

	private final Hashtable cells = new Hashtable();

	public Scene(int cellSize)
	{
		this.cellSize = cellSize;
	}

	/**
	 * The cells the pixel rectangle touches; create makes the missing ones, else they are left out.
	 */
	public ObjectList query(int left, int top, int right, int bottom, boolean create)
	{
		ObjectList found = new ObjectList();
		for (int cx = floor(left); cx <= floor(right); cx++)
		{
			for (int cy = floor(top); cy <= floor(bottom); cy++)
			{
				Long key = new Long(((long) cx << 32) | (cy & 0xFFFFFFFFL));
				ObjectList cell = (ObjectList) cells.get(key);
				if (cell == null && create)
				{
					cell = new ObjectList();
					cells.put(key, cell);
				}
				if (cell != null)
				{
					found.add(cell);
				}
			}
		}
		return found;
	}

	private int floor(int v)
	{
		return v >= 0 ? v / cellSize : -((cellSize - 1 - v) / cellSize);
	}
}
