package unnamed;

import java.util.Arrays;

public class NullChecks {

    /**
     * Removes the frames of this class from the top of the exception stack trace
     *
     * @param exception the exception to clean up
     * @param <T>  the type parameter
     * @return T
     */
    public static <T extends Throwable> T sanitizeStackTrace(T exception) {
        // Frames up to the deepest NullChecks frame are dropped. For [NullChecks.checkNotNull,
        // Foo.bar] only Foo.bar remains. With no match, lastIntrinsic stays -1 and nothing is
        // removed.
        String name = NullChecks.class.getName();
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int lastIntrinsic = -1;

        for (int i = 0, n = stackTrace.length; i < n; ++i) {
            if (name.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }

        /* Collapse all invocations from this class away from the topmost entry */
        StackTraceElement[] newStackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, stackTrace.length);
        exception.setStackTrace(newStackTrace);
        
        return exception;
    }

    /**
     * Throws a NullValueException.
     */
    public static void throwUnchecked() {
        // The trace is trimmed before the throw, so it starts at the caller.
        NullValueException ex = new NullValueException();
        sanitizeStackTrace(ex);
        throw ex;
    }

    /**
     * Check not null.
     *
     * @param param the param
     * @param message the message
     */
    public static void checkNotNull(Object param, String message) {
        // The message gets " must not be null" appended, so "user" becomes "user must not be
        // null".
        if (param == null) {
            IllegalStateException ex = new IllegalStateException(message + " must not be null");
            sanitizeStackTrace(ex);
            throw ex;
        }
    }

    /**
     * Throws for a null parameter of the calling method.
     *
     * @param parameterName the parameter name
     */
    public static void checkParameterNotNull(String parameterName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 3 assumes a fixed number of frames between getStackTrace and the method that
        // received null. Calling through an extra wrapper changes which method is named.
        StackTraceElement element = stackTrace[3];

        String methodName = element.getMethodName();
        String fullMethodName = element.getClassName() + "." + methodName;

        IllegalArgumentException ex = new IllegalArgumentException("Parameter specified as non-null is null:" +
                " method " + fullMethodName + ", parameter " + parameterName);
        sanitizeStackTrace(ex);
        throw ex;
    }

    /**
     * Null-safe equality.
     *
     * @param o1 the first object
     * @param o2 the second object
     * @return the boolean
     */
    public static boolean equal(Object o1, Object o2) {
        // Two nulls are equal. Otherwise the result is o1.equals(o2).
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
