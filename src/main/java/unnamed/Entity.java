package unnamed;

/**
 * A map object that is updated and painted every frame.
 */
public interface Entity extends Updatable
{
}
