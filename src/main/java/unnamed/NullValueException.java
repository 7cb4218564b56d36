/*
 * Marker subtype of NullPointerException with no fields or constructors of its own.
 */
package unnamed;

public class NullValueException extends NullPointerException
{
}
