/*
 * Marker subtype of BaseTaskException adding no fields or constructors.
 */
package unnamed;

public class TaskException extends BaseTaskException
{
}
