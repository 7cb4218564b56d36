/*
 * Int progression iterator whose cursor fields live on the object itself, cast to
 * ProgressionState; remove is unsupported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class ProgressionIterator implements Iterator
{
    @Override public Object next()
    {
        // the iteration state lives in the concrete subclass
        ProgressionState thisObj = (ProgressionState)this;
        int next = (int) (thisObj).next;
        // Reaching last returns it once and clears hasNext, then throws; next 1, last 5, step 2
        // yields 1, 3, 5.
        if (next == (thisObj).last)
        {
            if (!(((thisObj).hasNext))) throw new NoSuchElementException();
            (thisObj).hasNext = false;
        }
        else
        {
            (thisObj).next += (thisObj).step;
        }
        return (int) next;
    }

    @Override public void remove()
    {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
