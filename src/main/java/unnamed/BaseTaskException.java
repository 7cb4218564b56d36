package unnamed;

/** Unchecked failure of a task; {@link TaskException} is its one subtype. */
public class BaseTaskException extends RuntimeException {
}
