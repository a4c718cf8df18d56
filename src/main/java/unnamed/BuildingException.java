package unnamed;

/**
 * Thrown by the map tables for an object id with no type, image or building type.
 */
public class BuildingException extends Exception
{
    public BuildingException(String message)
    {
        super(message);
    }
}
