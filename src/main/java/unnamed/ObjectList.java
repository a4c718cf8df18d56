package unnamed;

/**
 * A growable list of objects; size is the number of elements held.
 */
public class ObjectList
{
    public int size;
    private Object[] items = new Object[8];

    public void add(Object o)
    {
        insertAt(o, size);
    }

    public Object get(int i)
    {
        return items[i];
    }

    public void setAt(Object o, int i)
    {
        items[i] = o;
    }

    /**
     * Inserts o at i; the elements from i on move up by one.
     */
    public void insertAt(Object o, int i)
    {
        if (size == items.length)
        {
            Object[] grown = new Object[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        System.arraycopy(items, i, items, i + 1, size - i);
        items[i] = o;
        size++;
    }

    public void remove(Object o)
    {
        int i = find(o);
        if (i >= 0)
        {
            removeAt(i);
        }
    }

    public void removeAt(int i)
    {
        System.arraycopy(items, i + 1, items, i, size - i - 1);
        items[--size] = null;
    }

    /**
     * The index of the first element equal to o at or after from, or -1.
     */
    public int indexOf(Object o, int from)
    {
        for (int i = from; i < size; i++)
        {
            if (o == null ? items[i] == null : o.equals(items[i]))
            {
                return i;
            }
        }
        return -1;
    }

    public int find(Object o)
    {
        return indexOf(o, 0);
    }

    public Object first()
    {
        return items[0];
    }

    public boolean isEmpty()
    {
        return size == 0;
    }

    public void clear()
    {
        truncate(0);
    }

    /**
     * Drops the elements from n on.
     */
    public void truncate(int n)
    {
        while (size > n)
        {
            items[--size] = null;
        }
    }
}
