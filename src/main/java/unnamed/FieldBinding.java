package unnamed;

import java.lang.annotation.Annotation;

/** The binding read from one field annotation (attributes parsed by {@link AnnotationMapper}). */
public abstract class FieldBinding<T extends Annotation> extends AnnotationMapper<T> {
    public FieldBinding(T annotation) {
        super(annotation);
    }
}
